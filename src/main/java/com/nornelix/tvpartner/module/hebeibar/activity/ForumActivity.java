/*
 * Shows a thread's posts in a ForumFragment and lets the user reply. The Post from the launching
 * intent supplies the title and thread id. The menu button passes the Post on to ReplyActivity,
 * and an OK result from that screen makes the fragment request its data again.
 */
package com.nornelix.tvpartner.module.hebeibar.activity;

import android.content.Intent;

import com.nornelix.tvpartner.R;
import com.nornelix.tvpartner.base.baseclass.BaseActivity;
import com.nornelix.tvpartner.module.hebeibar.entry.Post;
import com.nornelix.tvpartner.module.hebeibar.fragment.ForumFragment;

/**
 * 帖子页: the posts of the thread whose opening post came as extra "post"; the menu replies.
 */
public class ForumActivity extends BaseActivity {
	/*请求回复*/
	static public final int REQUEST_REPLY = 0;

	private Post post;
	private ForumFragment forumFragment;

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_forum);
	}

	@Override
	public void initData() {
		super.initData();
		// The launching intent must carry extras holding a Serializable Post under "post";
		// getExtras() is null when there are none.
		post = (Post) getIntent().getExtras().getSerializable("post");
	}

	@Override
	public void initWidget() {
		super.initWidget();
		showBack();
		showMenu(R.drawable.img_reply);
		setTitlebarText(post.subject);
		// Kept in a field so onActivityResult can ask this same fragment to reload.
		forumFragment = ForumFragment.newInstance(post.tid);
		setFragment(R.id.forum_fragment, forumFragment);
	}

	@Override
	protected void onBackClick() {
		super.onBackClick();
		finish();
	}

	@Override
	protected void onMenuClick() {
		super.onMenuClick();
		Intent intent = new Intent(this, ReplyActivity.class);
		intent.putExtra("post", post);
		startActivityForResult(intent, REQUEST_REPLY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both checks must pass, so a cancelled reply screen causes no reload.
		if (resultCode == RESULT_OK && requestCode == REQUEST_REPLY) {
			forumFragment.request(true);
		}
	}
}
