/*
 * Saves, loads and wipes one AuthenticToken in its own preferences file. With a null Context, the
 * write and clear methods do nothing and readAccessToken returns null.
 */
package com.nornelix.tvpartner.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class AuthenticTokenKeeper {

	//SharedPerferences key
	private static final String PREFERENCES_NAME = "tvpartner_token";

	private static final String KEY_UID = "uid";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_EXPIRE = "expire";

	/**
	 * A null token leaves the stored values unchanged.
	 */
	public static void writeAccessToken(final Context tContext, final AuthenticToken token) {
		if (tContext != null && token != null) {
			final SharedPreferences pref = tContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
			final SharedPreferences.Editor editor = pref.edit();
			editor.putLong(KEY_UID, token.getUid());
			editor.putString(KEY_TOKEN, token.getToken());
			editor.putLong(KEY_EXPIRE, token.getExpireTime());
			editor.commit();
		}
	}

	/**
	 * When nothing is saved, the result is uid 0, token "" and expiry 0. Callers such as
	 * PersonalActivity treat the empty token as logged out.
	 */
	public static AuthenticToken readAccessToken(final Context tContext) {
		AuthenticToken result;
		if (tContext == null) {
			result = null;
		}
		else {
			result = new AuthenticToken();
			final SharedPreferences pref = tContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
			result.setUid(pref.getLong(KEY_UID, 0));
			result.setToken(pref.getString(KEY_TOKEN, ""));
			result.setExpireTime(pref.getLong(KEY_EXPIRE, 0));
		}
		return result;
	}

	public static void clear(final Context tContext) {
		if (tContext != null) {
			final SharedPreferences pref = tContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
			final SharedPreferences.Editor editor = pref.edit();
			// Removes all three keys, so the next read returns those defaults.
			editor.clear().commit();
		}
	}
}
