/*
 * Shows one news item's detail page: the refid extra becomes the id in a detail URL, which a
 * WebFragment loads into the news container.
 */
package com.nornelix.tvpartner.module.news.activity;

import android.support.v4.app.FragmentTransaction;

import com.nornelix.tvpartner.R;
import com.nornelix.tvpartner.base.baseclass.BaseActivity;
import com.nornelix.tvpartner.module.news.fragment.WebFragment;

/**
 * 资讯详情
 *
 */
public class NewsActivity extends BaseActivity {
	private int id;
	@Override
	public void setRootView() {
		setContentView(R.layout.activity_news);
	}
	
	@Override
	public void initWidget() {
		super.initWidget();
		showBack();
		setTitlebarText("详情");
		// A missing extra gives 0, so the page is then requested with id=0; this must run before
		// setListFragment, which builds the URL from id.
		id = getIntent().getIntExtra("refid", 0);
		setListFragment();
	}
	
	private void setListFragment() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		String url = "http://app.example:8080/tvpartner"
				+ "/common/introimg/detail?id=" + id + "&table=news";
		ft.replace(R.id.news_fragment, WebFragment.newInstance(url));
		ft.commit();
	}
	@Override
	protected void onBackClick() {
		super.onBackClick();
		finish();
	}
}
