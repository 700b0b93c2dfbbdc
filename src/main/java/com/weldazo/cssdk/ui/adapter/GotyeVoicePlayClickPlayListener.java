package com.weldazo.cssdk.ui.adapter;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.gotye.api.GotyeMessage;
import com.weldazo.cssdk.ui.ClientChatActivity;

/**
 * A tap on a voice bubble plays its recording, or stops it when it is the one playing. The
 * activity's playing id marks the bubble that animates.
 */
public class GotyeVoicePlayClickPlayListener implements View.OnClickListener {

	private static MediaPlayer player;

	private GotyeMessage message;
	private ClientChatActivity activity;

	public GotyeVoicePlayClickPlayListener(GotyeMessage message, ImageView imageView, ChatListAdapter adapter,
			ClientChatActivity activity) {
		this.message = message;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		boolean wasPlaying = activity.getPlayingId() == message.getDbId();
		stop();
		if (wasPlaying) {
			return;
		}
		player = new MediaPlayer();
		try {
			player.setDataSource(message.getMedia().getPath());
			player.prepare();
		} catch (Exception e) {
			stop();
			return;
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stop();
			}
		});
		player.start();
		activity.setPlayingId(message.getDbId());
	}

	private void stop() {
		if (player != null) {
			player.release();
			player = null;
		}
		activity.setPlayingId(-1);
	}
}
