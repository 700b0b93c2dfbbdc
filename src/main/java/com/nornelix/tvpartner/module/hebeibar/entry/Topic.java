/*
 * Holds one thread entry of a topic list with its counters and a nested Post, serialized as part
 * of Data.
 */
package com.nornelix.tvpartner.module.hebeibar.entry;

import java.io.Serializable;

public class Topic implements Serializable {

	public String author;
	public int authorid;
	public String dateline;
	public int digest;
	public int fid;
	public String displayorder;
	public String lastname;
	public String lastpost;
	public String lastposter;
	public int replies;
	public String subject;
	public int tid;
	public int views;
	public int typeid;
	public int ispicture;

	public Post post;

}
