/*
 * Persists the forum login's uid, token and admin flag in one fixed SharedPreferences file, shared
 * by every account on the device, and reads or clears it.
 */
package com.nornelix.tvpartner.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class ForumUserKeeper {

	//SharedPerferences key
	private static final String PREFERENCES_NAME = "tvpartner_forum_token";
	
	private static final String KEY_UID = "uid";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_ALLOW = "allowadmincp";
	
	/**
	 * A null context or user skips the write; commit stores all three values together.
	 */
	public static void writeAccessToken(final Context tContext, final ForumUser forumUser) {
		if (tContext != null && forumUser != null) {
			final SharedPreferences pref = tContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
			final SharedPreferences.Editor editor = pref.edit();
			editor.putString(KEY_UID, forumUser.getUid());
			editor.putString(KEY_TOKEN, forumUser.getToken());
			editor.putInt(KEY_ALLOW, forumUser.getAllowadmincp());
			editor.commit();
		}
	}
	
	/**
	 * Returns null only for a null context; before any write it gives an empty uid and token and a
	 * flag of 0.
	 */
	public static ForumUser readAccessToken(final Context tContext) {
		ForumUser result;
		if (tContext == null) {
			result = null;
		}
		else {
			result = new ForumUser();
			final SharedPreferences pref = tContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
			result.setUid(pref.getString(KEY_UID, ""));
			result.setToken(pref.getString(KEY_TOKEN, ""));
			result.setAllowadmincp(pref.getInt(KEY_ALLOW, 0));
		}
		return result;
	}
	
	/**
	 * Wipes all three values at once, so a later read returns the empty defaults.
	 */
	public static void clear(final Context tContext) {
		if (tContext != null) {
			final SharedPreferences pref = tContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
			final SharedPreferences.Editor editor = pref.edit();
			editor.clear().commit();
		}
	}
}
