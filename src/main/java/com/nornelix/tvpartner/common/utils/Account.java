/*
 * Serializable record of a user's profile, credentials and token fields; two accounts are equal
 * when their usernames match.
 */
package com.nornelix.tvpartner.common.utils;

import java.io.Serializable;

public class Account implements Serializable {
	private static final long serialVersionUID = 9038671713549021870L;
	public long id; //用户id
	public String username;
	public String password;
	public String nickname; //用户昵称
	public String mail;
	public String avatar; //用户头像
	public String area; //区域
	public int gender;
	public String address;
	public String token;
	public String title;
	public String inviteCode;
	public long invited;
	public Long expire;
	public String birthday;
	public String sex;

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}

		if (!(o instanceof Account)) {
			return false;
		}

		// Compares only usernames, so this account's username must be non-null; id and every other
		// field are ignored.
		return username.equals(((Account)o).username);
	}
}
