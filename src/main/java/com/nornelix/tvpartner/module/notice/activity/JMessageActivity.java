/*
 * Shows the detail page of a push notice: the trimmed content of the JpushMessage extra is used as
 * the notice id in a preview URL, which a WebFragment loads.
 */
package com.nornelix.tvpartner.module.notice.activity;

import android.support.v4.app.FragmentTransaction;

import com.nornelix.tvpartner.R;
import com.nornelix.tvpartner.base.baseclass.BaseActivity;
import com.nornelix.tvpartner.module.news.fragment.WebFragment;
import com.nornelix.tvpartner.module.notice.entry.JpushMessage;

/**
 * 推送通知详情
 *
 */
public class JMessageActivity extends BaseActivity {

	private JpushMessage msg;

	@Override
	public void setRootView() {
		setContentView(R.layout.jmessage_aty);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		showBack();
		setTitlebarText("通知公告");
		// Must be read before setListFragment, which dereferences msg to build the URL.
		msg = (JpushMessage) getIntent().getSerializableExtra("JpushMessage");
		setListFragment();
	}

	private void setListFragment() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// set fragement to the layout
		String url = "http://app.example:8080/tvpartner"
				+ "/common/notice/preview?id=" + msg.content.trim();
		ft.replace(R.id.notice_webview_fragment, WebFragment.newInstance(url));
		ft.commit();
	}

	@Override
	protected void onBackClick() {
		super.onBackClick();
		// Back goes through onBackPressed, so the activity's normal back handling decides whether
		// it closes.
		onBackPressed();
	}
}
