/*
 * Runs a program search and shows the results in one GuideFragment of type "search". initData
 * reads the key and station from the launching intent, and initWidget places the first result
 * fragment for them. Each later non-empty search replaces that fragment with a new one for the
 * typed text, keeping the same station. The search bar's buttons behave as on the guide screen.
 */
package com.nornelix.tvpartner.module.guide.activity;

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

public class GuideSearchActivity extends BaseActivity {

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

	private String key;
	private int stationid;
	/**
	 * Fixed type string passed to every result fragment this screen creates.
	 */
	private String type = "search";

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_guidesearch);
	}

	@Override
	public void initData() {
		super.initData();
		// The intent must carry extras, because getExtras returns null without them and this line
		// would throw. A missing station reads as 0.
		key = getIntent().getExtras().getString("key");
		stationid = getIntent().getExtras().getInt("station");

	}

	public void initWidget() {
		super.initWidget();
		showBack();
		setTitlebarText("节目搜索");
		edit_data.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Confirm shows only when the box holds text and cancel shows otherwise.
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
		// The first results use the key and station read in initData, not the search box, which
		// starts empty here.
		setFragment(R.id.search_fragment, GuideFragment.newInstance(type, key, stationid));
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
			// Clearing the box leaves the current results in place; only the buttons change.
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
		if (edit_data.getText() == null
				|| edit_data.getText().toString().equals("")) {
			// An empty box shows a hint toast and keeps the current results.
			toastShow(this, "请输入要搜索的关键字", Toast.LENGTH_SHORT);
		} else {
			// The typed text, not the original key, drives this search; the station stays the one
			// from the intent.
			setFragment(R.id.search_fragment, GuideFragment.newInstance(type, edit_data.getText().toString(), stationid));
		}
	}

	@Override
	protected void onBackClick() {
		super.onBackClick();
		finish();
	}
}
