/*
 * Serializable reply to a comment query: status ret, total count num and one page of comments in
 * data.
 */
package com.nornelix.tvpartner.module.guide.entry;

import java.io.Serializable;
import java.util.List;

public class CommentList implements Serializable {
	public int ret;
	public int num;
	public List<Comment> data;
}
