/*
 * Saves, loads and wipes part of an Account in a SharedPreferences file named after the user id,
 * one file per user. Only username, password, avatar, nickname, gender, address and area
 * round-trip. The id, the token and the other fields come back at their defaults.
 */
package com.nornelix.tvpartner.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AccountKeeper {

	private static final String KEY_USERNAME = "username";
	private static final String KEY_PASSWORD = "password";
	private static final String KEY_AVATAR = "avatar";
	private static final String KEY_NICKNAME = "nickname";
	private static final String KEY_SEX = "sex";
	private static final String KEY_MAIL = "mail";
	private static final String KEY_AREA = "area";
	
	/**
	 * 写入账号信息.
	 * @param tContext 上下文
	 * @param account 账号信息
	 * @param userid 用户ID
	 */
	public static void writeAccount(final Context tContext, final Account account, final Long userid ) {
		// A null context or account makes this a no-op; userid must be non-null because its string
		// names the file.
		if (tContext != null && account != null) {
			final SharedPreferences pref = tContext.getSharedPreferences(userid.toString(), Context.MODE_APPEND);
			final SharedPreferences.Editor editor = pref.edit();
			editor.putString(KEY_USERNAME, account.username);
			editor.putString(KEY_PASSWORD, account.password);
			editor.putString(KEY_AVATAR, account.avatar);
			editor.putString(KEY_NICKNAME, account.nickname);
			editor.putInt(KEY_SEX, account.gender);
			editor.putString(KEY_MAIL, account.address);
			editor.putString(KEY_AREA, account.area);
			// commit writes synchronously, so the values are stored when this returns.
			editor.commit();
		}
	}
	
	/**
	 * 读取账号信息.
	 * @param tContext 上下文
	 * @param userid 用户ID
	 * @return 账号信息
	 */
	public static Account readAccount(final Context tContext, final Long userid ) {
		// Returns null only for a null context; with nothing stored it still returns an Account
		// whose strings are empty and whose gender is 0.
		Account result;
		if (tContext == null) {
			result = null;
		}
		else {
			result = new Account();
			final SharedPreferences pref = tContext.getSharedPreferences(userid.toString(), Context.MODE_APPEND);
			result.username = pref.getString(KEY_USERNAME, "");
			result.password = pref.getString(KEY_PASSWORD, "");
			result.avatar = pref.getString(KEY_AVATAR, ""); //用户头像
			result.nickname = pref.getString(KEY_NICKNAME, ""); //用户昵称
			result.gender = pref.getInt(KEY_SEX, 0);
			result.address = pref.getString(KEY_MAIL, "");
			result.area = pref.getString(KEY_AREA, ""); //区域
		}
		return result;
	}
	
	/**
	 * 清空账号信息.
	 * @param tContext 上下文
	 * @param userid 用户ID
	 */
	public static void clear(final Context tContext, final Long userid) {
		if (tContext != null) {
			final SharedPreferences pref = tContext.getSharedPreferences(userid.toString(), Context.MODE_APPEND);
			final SharedPreferences.Editor editor = pref.edit();
			// Empties this user's file and leaves other users' files untouched.
			editor.clear().commit();
		}
	}
}
