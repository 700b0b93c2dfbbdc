/*
 * Shows one station's program guide for the week as seven swipeable pages, one per weekday, with a
 * tab strip and a search box above them. initData takes the Station from the launching intent.
 * initWidget then needs it for the title, and TabAdapter needs it for the id given to every
 * GuideFragment page. initWidget opens the pager on today's weekday. Typing switches the box
 * between a cancel action and a confirm action. Confirm opens GuideSearchActivity with the
 * keyword, and cancel closes the screen.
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
import com.nornelix.tvpartner.module.guide.entry.Station;
import com.nornelix.tvpartner.module.guide.fragment.GuideFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WeekActivity extends BaseActivity {
	/**
	 * Seven tab labels starting with Monday; their order fixes page indexes 0 to 6 and their
	 * length is the page count.
	 */
	private String[] titles = new String[] { "星期一", "星期二",
			"星期三", "星期四", "星期五", "星期六", "星期日" };
	private List<Fragment> fragments; // ViewPager的数据源。
	private TabAdapter adapter;
	/**
	 * Passed unchanged to every GuideFragment page.
	 */
	private String type = "daily"; // 节目单类型

	@BindView(id = R.id.indicator)
	private TabPageIndicator mTabPageIndicator;
	@BindView(id = R.id.viewPager)
	private ViewPager mViewPager;
	@BindView(id = R.id.search_edit_data)
	private EditText edit_data;
	@BindView(id = R.id.search_img_clear, touch = true)
	private ImageView img_clear;
	@BindView(id = R.id.search_txt_ok, touch = true)
	private TextView tv_ok;
	@BindView(id = R.id.search_txt_cancel, touch = true)
	private TextView tv_no;

	/**
	 * Read from the intent in initData; initWidget and getItem both dereference it, so the intent
	 * must carry it.
	 */
	private Station station;

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_guide);
	}

	@Override
	public void initData() {
		super.initData();
		station = (Station) getIntent().getSerializableExtra("station");
	}

	@Override
	public void initWidget() {
		super.initWidget();

		/*
		 * 此处为设置标题
		 */
		showBack();
		setTitlebarText(station.name);
		
		/**
		 * 此处为搜索框的组件控制监听
		 */
		edit_data.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reads the field itself rather than s; exactly one of confirm and cancel is
				// visible, cancel while empty and confirm once any text exists.
				if (edit_data.getText() == null
						|| edit_data.getText().toString().equals("")) {
					tv_ok.setVisibility(View.GONE);
					tv_no.setVisibility(View.VISIBLE);
				} else {
					tv_ok.setVisibility(View.VISIBLE);
					tv_no.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

		/**
		 * 此处为左右滑动的组件初始设置
		 */
		adapter = new TabAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(adapter);
		// Keeps two pages on each side of the current one alive; pages further away are torn down
		// and rebuilt through getItem when revisited.
		mViewPager.setOffscreenPageLimit(2);
		adapter.notifyDataSetChanged();
		mTabPageIndicator.setViewPager(mViewPager);

		fragments = new ArrayList<Fragment>();
		// Date.getDay() 以星期日为0，页面以星期一为第一页
		int week = new Date().getDay();
		// Shifts the Sunday-first day number to a Monday-first page index: Sunday 0 becomes page
		// 6, Wednesday 3 becomes page 2.
		if (week == 0)
			week = 6;
		else
			week--;
		mViewPager.setCurrentItem(week);
	}

	@Override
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
			// Clearing the text fires the watcher above, which swaps confirm back to cancel.
			edit_data.getText().clear();
			break;
		}
	}

	/* 点击取消时执行操作 */
	protected void onSearchCancel() {
		// Cancel closes the whole screen, not only the search.
		finish();
	}

	/* 点击确定时执行操作 */
	protected void onSearchClick() {
		if (edit_data.getText() == null || edit_data.getText().toString().equals("")) // 输入框为空
			toastShow(this, "请输入要搜索的关键字", Toast.LENGTH_SHORT);
		else { // 输入框不为空
			Intent intent = new Intent(this, GuideSearchActivity.class);
			intent.putExtra("key", edit_data.getText().toString()); // 传递的参数
			// Under the same key this activity read a Station from, the int 0 is sent here.
			intent.putExtra("station", 0); // 节目单关键字搜索
			showActivity(this, intent);
		}
	}

	/* 此处是实现返回时执行的动作 */
	@Override
	protected void onBackClick() {
		super.onBackClick();
		finish();
	}

	/**
	 * 此处为Tab动态添加的Fragment （左右滑动条目）
	 */
	class TabAdapter extends FragmentStatePagerAdapter {

		public TabAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			new GuideFragment();
			// Each page gets the shared type, its weekday index (0 Monday to 6 Sunday) and the
			// station id.
			return GuideFragment.newInstance(type, position, station.id);
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps any position inside the seven labels.
			return titles[position % titles.length];
		}
	}

}
