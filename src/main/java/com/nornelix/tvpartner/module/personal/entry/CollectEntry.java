/*
 * Carries a long result code and a list of Collect records, each with an id, title, url, creation
 * time and user id.
 */
package com.nornelix.tvpartner.module.personal.entry;

import java.io.Serializable;
import java.util.List;

// 返回结果实例类
public class CollectEntry  implements Serializable {
	public long ret;
	public List<Collect> favorites;

	public static class Collect {
		public int id;
		public String title;
		public String url;
		public long createtime;
		public int uid;
	}
}
