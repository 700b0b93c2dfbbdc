/*
 * Holds a thread list response: the Data list plus its error code and message.
 */
package com.nornelix.tvpartner.module.hebeibar.entry;

import java.io.Serializable;

public class ResultTopic implements Serializable {

	public Data data;
	public String errornum;
	public String errormsg;

}
