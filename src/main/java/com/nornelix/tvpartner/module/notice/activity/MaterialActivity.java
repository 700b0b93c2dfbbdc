/*
 * Hosts the notice list, a NoticeFragment created with argument 1, under a titled bar with a back
 * button.
 */
package com.nornelix.tvpartner.module.notice.activity;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;

import com.nornelix.tvpartner.R;
import com.nornelix.tvpartner.base.baseclass.BaseActivity;
import com.nornelix.tvpartner.module.main.activity.MainActivity;
import com.nornelix.tvpartner.module.notice.fragment.NoticeFragment;

/**
 * 通知公告列表
 *
 */
public class MaterialActivity extends BaseActivity {
	
	@Override
	public void setRootView() {
		setContentView(R.layout.material_aty);
	}
	
	@Override
	public void initData() {
		super.initData();
	}
	
	@Override
	public void initWidget() {
		super.initWidget();
		showBack();
		setTitlebarText("通知公告");
		setListFragment();
	}
	
	/**
	 * Using replace leaves only the new list fragment in the container.
	 */
	private void setListFragment() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// set fragement to the layout
		ft.replace(R.id.notice_fragment, NoticeFragment.newInstance(1));
		ft.commit();
	}
	
	@Override
	protected void onBackClick() {
		super.onBackClick();
		// When MainActivity.instance is null, MainActivity is started before this activity
		// finishes, so back opens the main screen; otherwise back only finishes this activity.
		if (MainActivity.instance != null) {
			finish();
		} else {
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
	}
}
