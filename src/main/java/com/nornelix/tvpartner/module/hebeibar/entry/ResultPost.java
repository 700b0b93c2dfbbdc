/*
 * Holds the reply response; ReplyActivity treats errornum E00000 as success and E00001 as a login
 * problem.
 */
package com.nornelix.tvpartner.module.hebeibar.entry;

import java.io.Serializable;

public class ResultPost implements Serializable{

	public String errornum;
	public String errormsg;
}
