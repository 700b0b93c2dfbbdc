package com.nornelix.tvpartner.base.baseclass;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.hzgames.AsyncHttp;
import cn.hzgames.http.volley.Listener;

import com.nornelix.tvpartner.common.http.KJStringRequest;
import com.nornelix.tvpartner.common.utils.AccountKeeper;
import com.nornelix.tvpartner.common.utils.AuthenticTokenKeeper;
import com.nornelix.tvpartner.common.utils.ForumUserKeeper;
import com.nornelix.tvpartner.common.utils.Link;
import com.nornelix.tvpartner.module.game.util.GameDownloader;

/**
 * 应用: 记住登录的用户名/密码, 初始化网络框架和游戏下载.
 */
public class BaseApplication extends Application {

	private static final String PREFERENCES_NAME = "tvpartner_login";
	private static final String KEY_ISAUTO = "isauto";
	private static final String KEY_USERNAME = "username";
	private static final String KEY_PASSWORD = "password";

	/** 基础包不依赖各模块, 按类名打开登录页 */
	private static final String LOGIN_ACTIVITY = "com.nornelix.tvpartner.module.personal.activity.LoginActivity";

	private static BaseApplication instance;

	public static BaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		AsyncHttp.init(this);
		try {
			GameDownloader.setContext(this);
		} catch (IllegalStateException e) {
			// 已设置 (同一进程中再次创建应用, 如测试)
		}
	}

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

	/** 令牌过期: 清除令牌, 打开登录页 (用户名/密码已预填). */
	public void relogin(Activity activity) {
		AuthenticTokenKeeper.clear(this);
		activity.startActivity(new Intent().setClassName(activity, LOGIN_ACTIVITY));
	}

	/** 令牌无效: 退出登录. */
	public void outLongin() {
		ForumUserKeeper.clear(this);
		AccountKeeper.clear(this, AuthenticTokenKeeper.readAccessToken(this).getUid());
		AuthenticTokenKeeper.clear(this);
		setIsauto(false);
	}

	public void statistics_launch_game(long gameId) {
		statistics(gameId, "launch");
	}

	public void statistics_download_game(long gameId) {
		statistics(gameId, "download");
	}

	private void statistics(long gameId, String action) {
		AsyncHttp.getInstance().addRequest(new KJStringRequest(Link.DownloadLink + "?id=" + gameId
				+ "&action=" + action, new Listener<String>() {
			@Override
			public void onSuccess(String response) {
			}
		}));
	}
}
