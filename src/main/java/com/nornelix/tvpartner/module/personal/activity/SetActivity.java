/*
 * Shows settings with three toggles stored as booleans in the "SET" preferences, a cache-size
 * readout with a clear action, and entries for password change, about and logout. Each toggle is
 * loaded in initWidget before its listener is attached, and after that the listener writes every
 * change, so row clicks that flip a checkbox save through the same path. The cache size comes from
 * AsyncHttp and is formatted by FormetFileSize at startup and again after clearing. Logout clears
 * the stored forum user, account and token, then closes this screen and the personal screen.
 */
package com.nornelix.tvpartner.module.personal.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.hzgames.AsyncHttp;
import cn.hzgames.ui.BindView;

import com.nornelix.tvpartner.R;
import com.nornelix.tvpartner.base.baseclass.BaseActivity;
import com.nornelix.tvpartner.base.baseclass.BaseApplication;
import com.nornelix.tvpartner.common.utils.AccountKeeper;
import com.nornelix.tvpartner.common.utils.AuthenticTokenKeeper;
import com.nornelix.tvpartner.common.utils.ForumUserKeeper;

import java.text.DecimalFormat;

public class SetActivity extends BaseActivity {
	@BindView(click = true, id = R.id.set_notice)
	private RelativeLayout ryt_notice;
	@BindView(click = true, id = R.id.set_save)
	private RelativeLayout ryt_save;
	@BindView(click = true, id = R.id.set_wifi)
	private RelativeLayout ryt_wifi;
	@BindView(id = R.id.set_clear, touch = true)
	private RelativeLayout ryt_clear;
	@BindView(id = R.id.set_change, touch = true)
	private RelativeLayout ryt_change;
	@BindView(id = R.id.set_aboutus, touch = true)
	private RelativeLayout ryt_aboutus;
	@BindView(id = R.id.set_exit, touch = true)
	private Button btn_exit;

	@BindView(id = R.id.set_cb_notice)
	private CheckBox cb_notice;
	@BindView(id = R.id.set_cb_save)
	private CheckBox cb_save;
	@BindView(id = R.id.set_cb_wifi)
	private CheckBox cb_wifi;
	@BindView(id = R.id.set_txt_cache)
	private TextView tv_cache;
	private AsyncHttp asynchttp = AsyncHttp.getInstance();

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_set);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		showBack();
		setTitlebarText("设置");
		// All three default to true when never saved. They are set here, before the listeners
		// below exist, so restoring them does not write them straight back.
		cb_notice.setChecked(getSharedPreferences("SET", Context.MODE_PRIVATE)
				.getBoolean("notice", true));
		cb_save.setChecked(getSharedPreferences("SET", Context.MODE_PRIVATE)
				.getBoolean("save", true));
		cb_wifi.setChecked(getSharedPreferences("SET", Context.MODE_PRIVATE)
				.getBoolean("wifi", true));

		// Each listener commits its box's state at once; calls to setChecked from code, as in
		// widgetClick, also pass through here.
		cb_notice.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				getSharedPreferences("SET", Context.MODE_PRIVATE).edit()
				.putBoolean("notice", isChecked).commit();
			}
		});
		
		cb_save.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				getSharedPreferences("SET", Context.MODE_PRIVATE).edit()
				.putBoolean("save", isChecked).commit();
			}
		});
		
		cb_wifi.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				getSharedPreferences("SET", Context.MODE_PRIVATE).edit()
				.putBoolean("wifi", isChecked).commit();
			}
		});
		
		long cacheSize = asynchttp.getCacheSize();
		// Zero is shown as "0B" directly; FormetFileSize would also return "0B" for zero.
		tv_cache.setText(cacheSize == 0 ? "0B" : FormetFileSize(cacheSize));

	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.set_notice:
			// Turning pushes off needs confirmation in a dialog, and cancelling leaves the box
			// checked; turning them on happens at once.
			if(cb_notice.isChecked()) {
				new AlertDialog.Builder(this)
				.setTitle("注意!").setMessage("是否决定关闭推送，这将使新闻推送提醒功能失效？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cb_notice.setChecked(false);
					} 
				}).setNegativeButton("取消", null).show();
			}else {
				cb_notice.setChecked(true);
			}
			
			break;
		case R.id.set_save:
			cb_save.setChecked(!cb_save.isChecked());
			break;
		case R.id.set_wifi:
			cb_wifi.setChecked(!cb_wifi.isChecked());
			break;
		case R.id.set_clear:
			new AlertDialog.Builder(this).setTitle("注意!").setMessage("是否清空缓存？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// The runnable runs after clearing finishes and reads the size again,
							// so the label shows what is left rather than assuming zero.
							asynchttp.clearCache(new Runnable()
								{
									@Override
									public void run()
									{
										long cacheSize = asynchttp.getCacheSize();
										tv_cache.setText(cacheSize == 0 ? "0B" : FormetFileSize(cacheSize));
									}
								});
						}
					}).setNegativeButton("取消", null).show();

			break;
		case R.id.set_change:

			showActivity(this, ChangePasswordActivity.class);
			break;
		case R.id.set_aboutus:

			showActivity(this, AboutActivity.class);
			break;
		case R.id.set_exit:

			// The uid is read from the token before AuthenticTokenKeeper.clear runs, because
			// clearing the token first would lose the key the account was stored under.
			ForumUserKeeper.clear(this);
			AccountKeeper.clear(this,
					AuthenticTokenKeeper.readAccessToken(this).getUid());
			AuthenticTokenKeeper.clear(getApplicationContext());
			BaseApplication.getInstance().setIsauto(false);
			toastShow(this, "您已成功退出登录", Toast.LENGTH_SHORT);
			// Finishes the activity referenced by PersonalActivity.instance as well as this one.
			PersonalActivity.instance.finish();
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onBackClick() {
		super.onBackClick();
		finish();
	}

	/**
	 * Picks the unit by powers of 1024 and formats with "#.00", which gives two decimals: 500
	 * becomes "500.00B", 1536 / 1024 = 1.5 becomes "1.50KB", and 3145728 becomes "3.00MB".
	 */
	private static String FormetFileSize(long fileS)
	{
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		if (fileS == 0) return "0B";
		
		if (fileS < 1024)
		{
			fileSizeString = df.format((double) fileS) + "B";
		}
		else if (fileS < 1048576)
		{
			fileSizeString = df.format((double) fileS / 1024) + "KB";
		}
		else if (fileS < 1073741824)
		{
			fileSizeString = df.format((double) fileS / 1048576) + "MB";
		}
		else
		{
			fileSizeString = df.format((double) fileS / 1073741824) + "GB";
		}
		return fileSizeString;
	}
}
