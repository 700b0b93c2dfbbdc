/*
 * Holds one attachment's fields; Post keeps these in a map keyed by string.
 */
package com.nornelix.tvpartner.module.hebeibar.entry;

import java.io.Serializable;

public class Attachment implements Serializable {

	public String attachment;
	public String aid;
	public int remote;
	public int isimage;
	public String thumbattachurl;
	public int thumbheight;
	public int thumbwidth;

}
