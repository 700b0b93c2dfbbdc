/*
 * Holds the app server login token with its user id and an absolute expiry time in milliseconds.
 */
package com.nornelix.tvpartner.common.utils;

/**
 * 应用服务器令牌 (login/register: id, token, expire).
 */
public class AuthenticToken {

	private long uid;
	private String token;
	/** 过期时间 (毫秒) */
	private long expireTime;

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public long getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}

	/**
	 * Counts as expired from the exact expiry moment on. A token read with no saved expiry has 0,
	 * so it is always expired.
	 */
	public boolean isExpired() {
		return System.currentTimeMillis() >= expireTime;
	}
}
