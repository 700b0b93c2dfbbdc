/*
 * Holds one page of posts together with the page fields and the thread's ids and favourite values.
 */
package com.nornelix.tvpartner.module.hebeibar.entry;

import java.io.Serializable;
import java.util.List;

public class ResultForum implements Serializable {

	public String pagetotal;
	public String page;
	public List<Post> data;
	public String errornum;
	public String subject;
	public int fid;
	public int tid;
	public int postno;
	public int favid;
	public int is_fav;
	public int pid;

}
