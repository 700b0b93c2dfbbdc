/*
 * Plays the video at the intent's "url" extra in a VideoView with standard media controls, titled
 * by the "name" extra.
 */
package com.nornelix.tvpartner.module.live.activity;

import android.net.Uri;
import android.widget.MediaController;
import android.widget.VideoView;

import cn.hzgames.ui.BindView;

import com.nornelix.tvpartner.R;
import com.nornelix.tvpartner.base.baseclass.BaseActivity;

/**
 * 视频播放: extra url (视频地址), name (标题, 可无)
 */
public class VideoActivity extends BaseActivity {

	@BindView(id = R.id.video_view)
	private VideoView mVideoView;

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_video);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		showBack();
		setTitlebarText(getIntent().getStringExtra("name"));
		mVideoView.setMediaController(new MediaController(this));
		// The url extra is required; a missing one reaches Uri.parse as null.
		mVideoView.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
		// Asks to play right away; VideoView begins once the stream is prepared.
		mVideoView.start();
	}

	@Override
	protected void onBackClick() {
		super.onBackClick();
		finish();
	}
}
