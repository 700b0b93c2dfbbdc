// Stand-in for the Gotye IM client library (com.gotye.api, not available): a chat target (user, room or service).
package com.gotye.api;

public class GotyeChatTarget {

	private long id;
	private String name;

	public GotyeChatTarget(long id, String name) {
		this.id = id;
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
