/*
 * Single shared receiver. For each broadcast matching the actions added with addFilterAction, it
 * checks connectivity through Util and passes the result to every registered netEventHandler.
 * Actions must be added before startReceive, which registers with the Context from the latest
 * getInstance call.
 */
package com.solvetra.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.solvetra.util.Util;

import java.util.ArrayList;

/** 网络状态变化的广播接收器：在 startReceive 时注册到 getInstance 给的 Context 上 */
public class MainReceiver extends BroadcastReceiver {

	public interface netEventHandler {
		void onNetChange(boolean State);
	}

	private static MainReceiver receiver;
	private Context context;
	private ArrayList<netEventHandler> callbacks = new ArrayList<netEventHandler>();
	private IntentFilter filter = new IntentFilter();

	public static MainReceiver getInstance(Context context) {
		if (receiver == null) {
			receiver = new MainReceiver();
		}
		// Every call replaces the stored Context, so startReceive registers with whichever Context
		// came last.
		receiver.context = context;
		return receiver;
	}

	public void addCallback(netEventHandler handler) {
		// Duplicates are not checked, so a handler added twice is called twice per broadcast.
		callbacks.add(handler);
	}

	public void addFilterAction(String action) {
		// Skips actions already in the filter, so repeated calls add no duplicates.
		if (!filter.hasAction(action)) {
			filter.addAction(action);
		}
	}

	public void startReceive() {
		context.registerReceiver(this, filter);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The Intent's contents are not used; each matching broadcast triggers a fresh
		// connectivity check.
		boolean connected = Util.getUtilInstance().checkNetworkState(context);
		for (netEventHandler handler : callbacks) {
			handler.onNetChange(connected);
		}
	}
}
