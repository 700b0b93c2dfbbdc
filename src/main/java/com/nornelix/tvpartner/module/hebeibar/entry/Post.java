/*
 * Carries one post's content, author and attachments. ReplyActivity receives it as a Serializable
 * extra and sends its tid, pid and fid with the reply.
 */
package com.nornelix.tvpartner.module.hebeibar.entry;

import java.io.Serializable;
import java.util.Map;

public class Post implements Serializable {

	// 便于进入回复页面
	public int tid;
	public int pid;
	public int fid;

	public Map<String, Attachment> attachments;
	public String author;
	public String authoravatar;
	public int authorid;
	public String authorname;
	public String dateline;
	public String dbdateline;
	public int first;
	public String message;
	public int position;
	public Power power;
	public String subject;

}
