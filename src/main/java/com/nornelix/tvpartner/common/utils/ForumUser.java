/*
 * Plain holder for forum login data: user id and token as strings, and allowadmincp as an int.
 */
package com.nornelix.tvpartner.common.utils;

/**
 * 论坛用户 (forum login: data.uid, data.token, data.allowadmincp).
 */
public class ForumUser {

	private String uid;
	private String token;
	private int allowadmincp;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getAllowadmincp() {
		return allowadmincp;
	}

	public void setAllowadmincp(int allowadmincp) {
		this.allowadmincp = allowadmincp;
	}
}
