/*
 * Serializable comment record; CommentFragment shows nickname, content and timestamp and uses id
 * as its paging cursor.
 */
package com.nornelix.tvpartner.module.guide.entry;

import java.io.Serializable;

public class Comment implements Serializable {
	public long id;
	public String content;
	public long accountId;
	public String timestamp;
	public String nickname;
	public long serialId;
}
