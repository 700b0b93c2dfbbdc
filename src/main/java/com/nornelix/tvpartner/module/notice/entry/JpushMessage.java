/*
 * Serializable push message whose natural order puts the newest publish time first.
 */
package com.nornelix.tvpartner.module.notice.entry;

import java.io.Serializable;

/**
 * 极光推送消息类
 * 
 *
 */
public class JpushMessage implements Serializable, Comparable<JpushMessage> {
	public int id;
	
	public String title;
	
	public String content;
	
	public int type;
	
	public long publishtime;
	
	public int Unread;
	
	// 按发布时间倒序
	@Override
	public int compareTo(JpushMessage another) {
		// The arguments are swapped to get descending order: a message published at 200 sorts
		// before one at 100.
		return Long.compare(another.publishtime, this.publishtime);
	}
	
	@Override
	public boolean equals(Object other) {
		if (this != other) {
			if (other == null) {
				return false;
			}			
			JpushMessage o = (JpushMessage) other;
			// Only id is compared, so two messages with id 7 but different titles are equal.
			if (this.id != o.id) {
				return false;
			}
		}
		return true;
	}
}
