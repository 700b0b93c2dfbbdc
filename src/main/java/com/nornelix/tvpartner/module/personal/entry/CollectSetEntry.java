/*
 * Carries a long result code and one Collect record with an id, title, url, creation time and user
 * id.
 */
package com.nornelix.tvpartner.module.personal.entry;

import java.io.Serializable;

public class CollectSetEntry implements Serializable {
	public long ret;
	public Collect favorite;

	public static class Collect {
		public int id;
		public String title;
		public String url;
		public long createtime;
		public int uid;
	}
}
