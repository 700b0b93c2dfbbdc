/*
 * Holds the process-wide application object. At creation it sets up the AsyncHttp queue and
 * GameDownloader. It keeps the auto-login flag, user name and password in one private preferences
 * file. relogin reads those values to choose between a background LoginRequest and sending the
 * user to LoginActivity, while openLogin and outLongin both wipe the stored token through
 * AuthenticTokenKeeper. The statistics methods send a GET to Link.DownloadLink and ignore the
 * reply.
 */
package com.nornelix.tvpartner.base.baseclass;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.hzgames.AsyncHttp;
import cn.hzgames.http.volley.Listener;
import cn.hzgames.http.volley.VolleyError;
import cn.hzgames.utils.StringUtils;

import com.nornelix.tvpartner.common.http.KJStringRequest;
import com.nornelix.tvpartner.common.utils.Account;
import com.nornelix.tvpartner.common.utils.AccountKeeper;
import com.nornelix.tvpartner.common.utils.AuthenticTokenKeeper;
import com.nornelix.tvpartner.common.utils.ForumUserKeeper;
import com.nornelix.tvpartner.common.utils.Link;
import com.nornelix.tvpartner.module.game.util.GameDownloader;
import com.nornelix.tvpartner.module.personal.activity.LoginActivity;
import com.nornelix.tvpartner.module.personal.request.LoginRequest;

/**
 * 应用: 记住登录的用户名/密码, 初始化网络框架和游戏下载.
 */
public class BaseApplication extends Application {

	private static final String PREFERENCES_NAME = "tvpartner_login";
	private static final String KEY_ISAUTO = "isauto";
	private static final String KEY_USERNAME = "username";
	private static final String KEY_PASSWORD = "password";

	private static final String LOGIN_URL = "http://api.example:8080/hbxp_tvpartner/account2/login";

	/**
	 * Null until Application.onCreate has run; getInstance simply returns whatever was last
	 * assigned here.
	 */
	private static BaseApplication instance;

	public static BaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before the init calls, so code they run can already reach getInstance.
		instance = this;
		AsyncHttp.init(this);
		try {
			GameDownloader.setContext(this);
		} catch (IllegalStateException e) {
			// 已设置 (同一进程中再次创建应用, 如测试)
		}
	}

	/**
	 * Every accessor reopens the same file by name; the setters use commit(), which writes
	 * synchronously, so the value is saved before they return.
	 */
	private SharedPreferences prefs() {
		return getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
	}

	public void setIsauto(boolean isauto) {
		prefs().edit().putBoolean(KEY_ISAUTO, isauto).commit();
	}

	public void setUsername(String username) {
		prefs().edit().putString(KEY_USERNAME, username).commit();
	}

	public String getUsername() {
		return prefs().getString(KEY_USERNAME, null);
	}

	public void setPassword(String password) {
		prefs().edit().putString(KEY_PASSWORD, password).commit();
	}

	public String getPassword() {
		return prefs().getString(KEY_PASSWORD, null);
	}

	/** 令牌过期: 用记住的用户名/密码重新登录; 没有记住或登录失败时打开登录页. */
	public void relogin(final Activity activity) {
		// Auto-login needs all three: the flag true and a non-empty name and password. The flag
		// defaults to false when never written, so a first run always goes to the login page.
		if (!prefs().getBoolean(KEY_ISAUTO, false) || StringUtils.isEmpty(getUsername())
				|| StringUtils.isEmpty(getPassword())) {
			openLogin(activity);
			return;
		}
		// The request runs asynchronously: relogin returns at once and the current screen stays
		// until onError opens the login page.
		AsyncHttp.getInstance().addRequest(new LoginRequest(this, LOGIN_URL, getUsername(), getPassword(),
				new Listener<Account>() {
					@Override
					public void onSuccess(Account account) {
						// LoginRequest 已保存新的令牌
					}

					@Override
					public void onError(VolleyError error) {
						openLogin(activity);
					}
				}));
	}

	private void openLogin(Activity activity) {
		// The token is wiped before LoginActivity starts, so screens that read
		// AuthenticTokenKeeper treat the user as logged out.
		AuthenticTokenKeeper.clear(this);
		activity.startActivity(new Intent(activity, LoginActivity.class));
	}

	/** 令牌无效: 退出登录. */
	public void outLongin() {
		ForumUserKeeper.clear(this);
		// The uid has to be read before AuthenticTokenKeeper.clear on the next line; after
		// clearing, readAccessToken yields uid 0.
		AccountKeeper.clear(this, AuthenticTokenKeeper.readAccessToken(this).getUid());
		AuthenticTokenKeeper.clear(this);
		// With the flag off, relogin goes straight to the login page even though the remembered
		// name and password stay stored.
		setIsauto(false);
	}

	public void statistics_launch_game(long gameId) {
		statistics(gameId, "launch");
	}

	public void statistics_download_game(long gameId) {
		statistics(gameId, "download");
	}

	/**
	 * The id and action are joined unencoded into the query. For example, game 42 with "launch"
	 * gives DownloadLink?id=42&action=launch, and the reply is discarded.
	 */
	private void statistics(long gameId, String action) {
		AsyncHttp.getInstance().addRequest(new KJStringRequest(Link.DownloadLink + "?id=" + gameId
				+ "&action=" + action, new Listener<String>() {
			@Override
			public void onSuccess(String response) {
			}
		}));
	}
}
