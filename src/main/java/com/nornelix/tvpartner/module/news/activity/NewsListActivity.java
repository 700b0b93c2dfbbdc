package com.nornelix.tvpartner.module.news.activity;

import android.support.v4.app.FragmentTransaction;

import com.nornelix.tvpartner.R;
import com.nornelix.tvpartner.base.baseclass.BaseActivity;
import com.nornelix.tvpartner.module.news.fragment.NewsListFragment;

/**
 * 资讯列表
 *
 */
public class NewsListActivity extends BaseActivity {
	/**
	 * Always 1 here; NewsListFragment turns it into the typeid query parameter.
	 */
	private int typeid=1;
	@Override
	public void setRootView() {
		setContentView(R.layout.activity_newslist);
	}
	
	@Override
	public void initWidget() {
		super.initWidget();
		showBack();
		setTitlebarText("资讯");
		setListFragment();
	}
	
	private void setListFragment() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// set fragement to the layout
		// Replaces the fragment a recreated activity restores, so the container holds a single list fragment.
		ft.replace(R.id.newslist_fragment, NewsListFragment.newInstance(typeid));
		ft.commit();
	}
	@Override
	protected void onBackClick() {
		super.onBackClick();
		finish();
	}
}
