// Stand-in for the Gotye IM client library (com.gotye.api, not available): an in-process IM client; users, sessions and history live in this process, no network.
package com.gotye.api;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Callbacks reach the listeners on the main thread. History is kept per logged-in user and other
 * party; getMessageList pages through it, newest page first. Messages from the other side come in
 * through {@link #deliverMessage}.
 */
public class GotyeAPI {

	public static final int CODE_OK = 0;
	/** A request that needs a logged-in user came while none was. */
	public static final int CODE_NOT_LOGIN = 700;
	/** The recording could not be started. */
	public static final int CODE_RECORD_FAILED = 803;
	/** The recording was shorter than one second. */
	public static final int CODE_VOICE_TOO_SHORT = 804;

	private static final int PAGE = 10;

	private static final GotyeAPI instance = new GotyeAPI();

	public static GotyeAPI getInstance() {
		return instance;
	}

	private final List<GotyeDelegate> listeners = new CopyOnWriteArrayList<GotyeDelegate>();
	private final Map<String, GotyeUser> users = new HashMap<String, GotyeUser>();
	private final Map<String, List<GotyeMessage>> histories = new HashMap<String, List<GotyeMessage>>();
	private final Map<String, Integer> pageStarts = new HashMap<String, Integer>();
	private Context context;
	private GotyeUser loginUser;
	private GotyeChatTarget activeTarget;
	private int unread;

	private MediaRecorder recorder;
	private GotyeChatTarget talkTarget;
	private String talkPath;
	private long talkStart;
	private int talkMax;
	private boolean talkRealtime;

	private GotyeAPI() {
	}

	public int init(Context ctx, String appKey) {
		context = ctx.getApplicationContext();
		return CODE_OK;
	}

	public void addListener(GotyeDelegate listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(GotyeDelegate listener) {
		listeners.remove(listener);
	}

	/** Nothing is held back for an offline user in this process, so nothing arrives here. */
	public void beginReceiveCSOfflineMessage() {
	}

	/** A user name seen for the first time gets the next id; the password is not checked. */
	public synchronized int login(String name, String password) {
		GotyeUser user = users.get(name);
		if (user == null) {
			user = new GotyeUser(10000 + users.size(), name);
			users.put(name, user);
		}
		loginUser = user;
		final GotyeUser u = user;
		post(() -> {
			for (GotyeDelegate l : listeners) {
				l.onLogin(CODE_OK, u);
			}
		});
		return CODE_OK;
	}

	public synchronized int logout() {
		loginUser = null;
		post(() -> {
			for (GotyeDelegate l : listeners) {
				l.onLogout(CODE_OK);
			}
		});
		return CODE_OK;
	}

	public synchronized boolean isOnline() {
		return loginUser != null;
	}

	public synchronized GotyeUser getLoginUser() {
		return loginUser;
	}

	/** Opens the session on its newest page and clears the unread count. */
	public synchronized void activeSession(GotyeChatTarget target) {
		activeTarget = target;
		unread = 0;
		String key = key(loginUser, target);
		pageStarts.put(key, Math.max(0, history(key).size() - PAGE));
	}

	public synchronized void deactiveSession(GotyeChatTarget target) {
		activeTarget = null;
	}

	/**
	 * more=false: the pages loaded so far (a copy). more=true: one older page more, or null when
	 * there is none left.
	 */
	public synchronized List<GotyeMessage> getMessageList(GotyeChatTarget target, boolean more) {
		String key = key(loginUser, target);
		List<GotyeMessage> history = history(key);
		Integer start = pageStarts.get(key);
		int s = start != null ? start : Math.max(0, history.size() - PAGE);
		if (more) {
			if (s == 0) {
				return null;
			}
			s = Math.max(0, s - PAGE);
		}
		pageStarts.put(key, s);
		return new ArrayList<GotyeMessage>(history.subList(s, history.size()));
	}

	public synchronized int getTotalUnreadMessageCount() {
		return unread;
	}

	public int getUnreadNotifyCount() {
		return 0;
	}

	/** Kept in the history and reported by onSendMessage; fails when no user is logged in. */
	public int sendMessage(final GotyeMessage message) {
		final int code = isOnline() ? CODE_OK : CODE_NOT_LOGIN;
		post(() -> {
			if (code == CODE_OK) {
				synchronized (this) {
					history(key(message.getSender(), message.getReceiver())).add(message);
				}
				message.setStatus(GotyeMessageStatus.GotyeMessageStatusSent);
			} else {
				message.setStatus(GotyeMessageStatus.GotyeMessageStatusSendingFailed);
			}
			for (GotyeDelegate l : listeners) {
				l.onSendMessage(code, message);
			}
		});
		return code;
	}

	/** Records from the microphone until stopTalk, or until maxMillis have passed. */
	public synchronized int startTalk(GotyeChatTarget target, WhineMode mode, final boolean realtime,
			int maxMillis) {
		if (loginUser == null) {
			return CODE_NOT_LOGIN;
		}
		talkPath = new File(context.getCacheDir(), "voice_" + System.currentTimeMillis() + ".amr").getPath();
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(talkPath);
			recorder.setMaxDuration(maxMillis);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			recorder.release();
			recorder = null;
			return CODE_RECORD_FAILED;
		}
		talkTarget = target;
		talkStart = SystemClock.elapsedRealtime();
		talkMax = maxMillis;
		talkRealtime = realtime;
		post(() -> {
			for (GotyeDelegate l : listeners) {
				l.onStartTalk(CODE_OK, realtime, 0, target);
			}
		});
		return CODE_OK;
	}

	/** Reports the recorded voice message (not yet sent) by onStopTalk. */
	public synchronized void stopTalk() {
		if (recorder == null) {
			return;
		}
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stopped already at maxMillis, or nothing recorded
		}
		recorder.release();
		recorder = null;
		int duration = (int) Math.min(SystemClock.elapsedRealtime() - talkStart, talkMax);
		final GotyeMessage message = duration < 1000 ? null : new GotyeMessage(loginUser, talkTarget,
				GotyeMessageType.GotyeMessageTypeAudio, "", new GotyeMedia(talkPath, talkPath, duration));
		final int code = message == null ? CODE_VOICE_TOO_SHORT : CODE_OK;
		final boolean realtime = talkRealtime;
		post(() -> {
			for (GotyeDelegate l : listeners) {
				l.onStopTalk(code, message, realtime);
			}
		});
	}

	/** The media of a message in this process is a local file already. */
	public void downloadMediaInMessage(final GotyeMessage message) {
		post(() -> {
			for (GotyeDelegate l : listeners) {
				l.onDownloadMediaInMessage(CODE_OK, message);
			}
		});
	}

	/**
	 * The stand-in's server side: a message from another party (sender) to a user (receiver) is
	 * kept in that user's history and reported by onReceiveMessage.
	 */
	public synchronized void deliverMessage(final GotyeMessage message) {
		message.setStatus(GotyeMessageStatus.GotyeMessageStatusSent);
		history(key(message.getReceiver(), message.getSender())).add(message);
		if (activeTarget == null || activeTarget.getId() != message.getSender().getId()) {
			unread++;
		}
		post(() -> {
			for (GotyeDelegate l : listeners) {
				l.onReceiveMessage(message);
			}
		});
	}

	private static String key(GotyeChatTarget user, GotyeChatTarget other) {
		return (user == null ? null : user.getName()) + "/" + other.getId();
	}

	private List<GotyeMessage> history(String key) {
		List<GotyeMessage> list = histories.get(key);
		if (list == null) {
			list = new ArrayList<GotyeMessage>();
			histories.put(key, list);
		}
		return list;
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
