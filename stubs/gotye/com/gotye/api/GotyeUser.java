// Stand-in for the Gotye IM client library (com.gotye.api, not available): a user.
package com.gotye.api;

public class GotyeUser extends GotyeChatTarget {

	public GotyeUser(long id, String name) {
		super(id, name);
	}
}
