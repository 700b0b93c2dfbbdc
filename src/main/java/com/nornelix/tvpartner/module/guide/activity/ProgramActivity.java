/*
 * Shows one program's details, lets the user praise its series or toggle a start reminder, and
 * hosts the comments for its episode. initData takes the Program from the intent extras and fixes
 * the current, begin and end times, and initWidget fills the header and the clock label from them.
 * The label reads playing, ended, or a countdown built by getTime, and it is refreshed after a
 * reminder change succeeds. Praise sends the series id and shows the positive count parsed from
 * the reply.
 */
package com.nornelix.tvpartner.module.guide.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.hzgames.AsyncHttp;
import cn.hzgames.http.volley.Listener;
import cn.hzgames.http.volley.VolleyError;
import cn.hzgames.ui.BindView;
import cn.hzgames.utils.StringUtils;

import com.nornelix.tvpartner.R;
import com.nornelix.tvpartner.base.baseclass.BaseActivity;
import com.nornelix.tvpartner.common.http.KJStringRequest;
import com.nornelix.tvpartner.common.utils.AlarmSet;
import com.nornelix.tvpartner.common.utils.Parser;
import com.nornelix.tvpartner.module.guide.entry.Program;
import com.nornelix.tvpartner.module.guide.fragment.CommentFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ProgramActivity extends BaseActivity {

	@BindView(id = R.id.item_icon)
	private ImageView iv_icon;
	@BindView(id = R.id.item_name)
	private TextView tv_name;
	@BindView(id = R.id.item_txt_clock)
	private TextView tv_clock;
	@BindView(id = R.id.item_time)
	private TextView tv_time;
	@BindView(id = R.id.item_txt_praise)
	private TextView tv_praise;
	@BindView(id = R.id.program_praise, touch = true)
	private RelativeLayout lyt_praise;
	@BindView(id = R.id.program_clock, touch = true)
	private RelativeLayout lyt_clock;
	@BindView(id = R.id.program_comment_fragment)
	private SimpleDateFormat mFormatClock;
	/**
	 * 节目信息
	 */
	private Program program;
	private Date currentTime;
	private Date beginTime;
	private Date endTime;
	/**
	 * aschttp工具
	 */
	private AsyncHttp asynchttp = AsyncHttp.getInstance();
	/**
	 * 请求数据集
	 */
	private Map<String, String> requestArg = new HashMap<String, String>();
	private Intent intent;

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_program);
	}

	@Override
	public void initData() {
		super.initData();
		intent = getIntent();
		// The result is set up front, so the caller receives RESULT_OK however the screen is left.
		setResult(RESULT_OK, intent);
		// The "program" extra is required, because every later step dereferences it.
		program = (Program) intent.getExtras().getSerializable("program");
		mFormatClock = new SimpleDateFormat("HH:mm", Locale.getDefault());
		// This time stays fixed for the first label; setClock and refreshclock each take a fresh
		// one.
		currentTime = new Date(System.currentTimeMillis());
		beginTime = program.begintime;
		endTime = program.endtime;
	};

	@Override
	public void initWidget() {
		super.initWidget();
		showBack();
		setTitlebarText("节目点评");
		asynchttp.setImageUri(iv_icon, program.station.icon);
		tv_name.setText(program.episode.name);
		tv_time.setText(mFormatClock.format(program.begintime) + "-"
				+ mFormatClock.format(program.endtime));
		tv_praise.setText("赞" + program.episode.serial.positive);
		// The comparisons are strict. At exactly the begin instant, or exactly the end instant,
		// neither state branch matches, so getTime receives 0 or a negative gap and shows "under 1
		// minute".
		if (currentTime.after(beginTime) && endTime.after(currentTime)) {
			tv_clock.setText("正在播放");
		} else if (currentTime.after(endTime)) {
			tv_clock.setText("已结束");
		} else {
			tv_clock.setText(getTime(beginTime.getTime() - currentTime.getTime()));
		}

		// The episode id is narrowed to int for the comment fragment.
		setFragment(R.id.program_comment_fragment, CommentFragment.newInstance((int) program.episode.id));

	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.program_praise:
			praiseRequest();
			break;
		case R.id.program_clock:
			setClock();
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
	 * Turns milliseconds into whole days, hours and minutes, dropping any remainder. For example,
	 * 90061000 ms gives 1 day, 1 hour and 1 minute, since 90061000 % 3600000 = 61000, which is 1
	 * minute. Anything under a minute, including a negative value, reads as "under 1 minute".
	 */
	private String getTime(long time) {
		String countDownString = "";
		if (time < 60000) {
			countDownString = "小于1分钟";
		} else if (time >= 60000 && time < (60 * 60000)) {
			countDownString = time / 60000 + "分钟";
		} else if (time >= 60 * 60000 && time < (24 * 60 * 60000)) {
			countDownString = time / (60 * 60000) + "小时"
					+ time % (60 * 60000) / 60000 + "分钟";
		} else {
			countDownString = time / (24 * 60 * 60000) + "天"
					+ time % (24 * 60 * 60000) / (60 * 60000) + "小时"
					+ time % (60 * 60000) / 60000 + "分钟";
		}
		return countDownString;
	}

	public void setClock() {
		currentTime = new Date(System.currentTimeMillis());
		// Once the program has started, a tap does nothing. Before that, a tap removes an existing
		// reminder or adds one, and the label is refreshed only when the change took effect.
		if (currentTime.after(beginTime)) {
		} else if (AlarmSet.getInstance().hasAlarm(this, program)) {
			AlarmSet.getInstance().removeAlarm(this, program);
			refreshclock();
			Toast.makeText(this, "取消提醒", Toast.LENGTH_SHORT).show();
		} else {
			if (AlarmSet.getInstance().addAlarm(this, program)) {
				refreshclock();
				toastShow(this, "设置提醒成功", Toast.LENGTH_SHORT);
			} else {
				toastShow(this, "设置提醒失败", Toast.LENGTH_SHORT);
			}
		}

	}

	/**
	 * Applies the same rules as initWidget with a fresh time. A negative gap leaves the text
	 * unchanged, and a gap of exactly 0 shows "playing".
	 */
	private void refreshclock() {
		Date currentTime = new Date();
		if (currentTime.after(beginTime) && endTime.after(currentTime)) {
			tv_clock.setText("正在播放");
		} else if (currentTime.after(endTime)) {
			tv_clock.setText("已结束");
		} else {
			long time = beginTime.getTime() - currentTime.getTime();
			if (time > 0) {
				tv_clock.setText(getTime(time));
			}
			if (time == 0) {
				tv_clock.setText("正在播放");
			}
		}
	}

	/**
	 * 改变数据编码
	 */
	private void putData(String key, String value) {
		try {
			// The value is URL-encoded before it is stored. If encoding throws, the key is not
			// added.
			requestArg.put(key, URLEncoder.encode(value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
		}
	}

	public void praiseRequest() {
		
		// requestArg is a field, so it persists across taps, and this key is overwritten on each
		// one.
		putData("serialid", program.episode.serial.id + "");
		String url = "http://tvguide.example:8080/api/tv/serial/addpraise";
		asynchttp.addRequest(new KJStringRequest(url, requestArg,
				new Listener<String>() {

					@Override
					public void onSuccess(String s) {
						// An empty reply leaves the shown count as it is; otherwise the parsed
						// result's positive value replaces it.
						if (!StringUtils.isEmpty(s)) {
							tv_praise.setText("赞" + Parser.getResult(s).positive);
						}
					}

					@Override
					public void onError(VolleyError error) {
						super.onError(error);
						// On failure the old count stays and a toast reports that the praise
						// failed.
						toastShow(ProgramActivity.this, "点赞失败", Toast.LENGTH_SHORT);
					}

				}));
	}
}
