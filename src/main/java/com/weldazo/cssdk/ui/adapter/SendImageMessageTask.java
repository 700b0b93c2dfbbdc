package com.weldazo.cssdk.ui.adapter;

import android.os.AsyncTask;

import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeCustomerService;
import com.gotye.api.GotyeMessage;
import com.weldazo.cssdk.ui.ClientChatActivity;

/**
 * Sends the picture at the given path to the service, then hands the message to the chat screen.
 */
public class SendImageMessageTask extends AsyncTask<String, Void, GotyeMessage> {

	private ClientChatActivity activity;
	private GotyeCustomerService target;

	public SendImageMessageTask(ClientChatActivity activity, GotyeCustomerService target) {
		this.activity = activity;
		this.target = target;
	}

	@Override
	protected GotyeMessage doInBackground(String... paths) {
		GotyeAPI api = GotyeAPI.getInstance();
		GotyeMessage msg = GotyeMessage.createImageMessage(api.getLoginUser(), target, paths[0]);
		api.sendMessage(msg);
		return msg;
	}

	@Override
	protected void onPostExecute(GotyeMessage msg) {
		activity.callBackSendImageMessage(msg);
	}
}
