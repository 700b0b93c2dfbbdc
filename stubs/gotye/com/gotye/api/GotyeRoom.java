// Stand-in for the Gotye IM client library (com.gotye.api, not available): a chat room.
package com.gotye.api;

public class GotyeRoom extends GotyeChatTarget {

	public GotyeRoom(long id) {
		super(id, null);
	}
}
