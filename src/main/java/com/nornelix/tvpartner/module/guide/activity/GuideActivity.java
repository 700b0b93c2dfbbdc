/*
 * Shows the program guide: a search bar above a three-tab pager. A text watcher swaps the confirm
 * and cancel buttons according to whether the box holds text, and widgetClick routes taps to
 * search, close or clear. A non-empty search opens GuideSearchActivity with the typed key and
 * station 0. The tabs are two GuideFragment lists with different type strings, followed by a
 * Time24Fragment.
 */
package com.nornelix.tvpartner.module.guide.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.hzgames.ui.BindView;

import com.nornelix.tvpartner.R;
import com.nornelix.tvpartner.base.baseclass.BaseActivity;
import com.nornelix.tvpartner.common.ui.viewpagerindicator.TabPageIndicator;
import com.nornelix.tvpartner.module.guide.fragment.GuideFragment;
import com.nornelix.tvpartner.module.guide.fragment.Time24Fragment;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {

	@BindView(id = R.id.search_img_clear, touch = true)
	private ImageView img_clear;
	@BindView(id = R.id.search_txt_ok, touch = true)
	private TextView tv_ok;
	@BindView(id = R.id.search_edit_data)
	private EditText edit_data;
	@BindView(id = R.id.search_txt_cancel, touch = true)
	private TextView tv_no;
	@BindView(id = R.id.viewPager)
	private ViewPager mViewPager;
	@BindView(id = R.id.indicator)
	private TabPageIndicator mTabPageIndicator;

	/**
	 * The tab titles are "now airing", "coming up" and "on the hour", and their count sets the
	 * page count.
	 */
	private String[] titles = { "正在播出", "即将播出", "整点播出" };
	private TabAdapter adapter;
	/**
	 * This list is filled at the end of initWidget, after the adapter is set. getItem reads it by
	 * position, so it must hold one fragment per title before the pager asks for pages.
	 */
	private List<Fragment> fragments;

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_guide);
	}

	public void initWidget() {
		super.initWidget();
		showBack();
		setTitlebarText("节目导视");
		edit_data.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Confirm shows only when the box holds text and cancel shows otherwise, so one of
				// the two is always visible.
				if (edit_data.getText() != null
						&& !edit_data.getText().toString().equals("")) {
					tv_ok.setVisibility(View.VISIBLE);
					tv_no.setVisibility(View.GONE);
				} else {
					tv_ok.setVisibility(View.GONE);
					tv_no.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		adapter = new TabAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(adapter);
		// With three pages, a limit of two keeps every tab's fragment alive while the user swipes.
		mViewPager.setOffscreenPageLimit(2);
		adapter.notifyDataSetChanged();
		mTabPageIndicator.setViewPager(mViewPager);

		fragments = new ArrayList<>();
		fragments.add(GuideFragment.newInstance("currentplay"));
		fragments.add(GuideFragment.newInstance("immientplay"));
		fragments.add(new Time24Fragment());
	}

	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.search_txt_ok:
			onSearchClick();
			break;
		case R.id.search_txt_cancel:
			onSearchCancel();
			break;
		case R.id.search_img_clear:
			// Empties the box and sets the buttons back to their empty-text state directly.
			edit_data.getText().clear();
			tv_ok.setVisibility(View.GONE);
			tv_no.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	protected void onSearchCancel() {
		finish();
	}

	protected void onSearchClick() {
		if (edit_data.getText() == null || edit_data.getText().toString().equals("")) {
			// An empty box only shows a hint toast asking for a keyword, and no screen is opened.
			toastShow(this, "请输入要搜索的关键字", Toast.LENGTH_SHORT);
		} else {
			Intent intent = new Intent(this, GuideSearchActivity.class);
			intent.putExtra("key", edit_data.getText().toString());
			// The search screen reads the text under "key" and the station under "station".
			intent.putExtra("station", 0);
			showActivity(this, intent);
		}
	}

	@Override
	protected void onBackClick() {
		super.onBackClick();
		finish();
	}

	/**
	 * Page count comes from titles while pages come from fragments, so the two must stay the same
	 * length.
	 */
	class TabAdapter extends FragmentStatePagerAdapter {

		public TabAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside titles; because the count equals titles.length,
			// each position maps to itself.
			return titles[position % titles.length];
		}
	}
}
