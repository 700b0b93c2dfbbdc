// Stand-in for the Gotye IM client library (com.gotye.api, not available): callbacks, all no-ops, delivered on the main thread.
package com.gotye.api;

import java.util.List;

public class GotyeDelegate {

	public void onLogin(int code, GotyeUser user) {
	}

	public void onLogout(int code) {
	}

	public void onReconnecting(int code, GotyeUser user) {
	}

	public void onSendMessage(int code, GotyeMessage message) {
	}

	public void onReceiveMessage(GotyeMessage message) {
	}

	public void onDownloadMediaInMessage(int code, GotyeMessage message) {
	}

	public void onGetMessageList(int code, List<GotyeMessage> list) {
	}

	public void onStartTalk(int code, boolean isRealTime, int targetType, GotyeChatTarget target) {
	}

	public void onStopTalk(int code, GotyeMessage message, boolean isVoiceReal) {
	}

	public void onPlayStart(int code, GotyeMessage message) {
	}

	public void onPlaying(int code, int progress) {
	}

	public void onPlayStop(int code) {
	}

	public void onRealPlayStart(int code, GotyeRoom room, GotyeUser who) {
	}

	public void onGetCustomerService(int code, GotyeUser cs, int onlineStatus, String welcomeMsg) {
	}

	public void onGetUserDetail(int code, GotyeUser user) {
	}

	public void onDownloadMedia(int code, GotyeMedia media) {
	}

	public void onReport(int code, GotyeMessage message) {
	}

	public void onDecodeMessage(int code, GotyeMessage message) {
	}
}
