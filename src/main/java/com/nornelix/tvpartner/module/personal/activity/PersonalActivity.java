/*
 * Personal centre screen with four entries: user, favourites, settings and feedback. When
 * AuthenticTokenKeeper holds a non-empty token, the user entry shows the nickname and opens
 * DataActivity. Otherwise it shows the login/register text and opens LoginActivity. The label is
 * refreshed in onResume, so coming back from login or logout updates it.
 */
package com.nornelix.tvpartner.module.personal.activity;

import android.view.View;
import android.widget.TextView;

import cn.hzgames.ui.BindView;

import com.nornelix.tvpartner.R;
import com.nornelix.tvpartner.base.baseclass.BaseActivity;
import com.nornelix.tvpartner.common.utils.AccountKeeper;
import com.nornelix.tvpartner.common.utils.AuthenticToken;
import com.nornelix.tvpartner.common.utils.AuthenticTokenKeeper;

// 个人中心
public class PersonalActivity extends BaseActivity {

	/**
	 * Points to the most recent instance from initData and is not cleared when that instance
	 * finishes.
	 */
	public static PersonalActivity instance = null;

	@BindView(id = R.id.personal_user, click = true)
	private TextView tv_user;
	@BindView(id = R.id.personal_collect, click = true)
	private TextView tv_collect;
	@BindView(id = R.id.personal_set, click = true)
	private TextView tv_set;
	@BindView(id = R.id.personal_suggest, click = true)
	private TextView tv_suggest;

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_personal);
	}

	@Override
	public void initData() {
		super.initData();
		instance = this;
	}

	@Override
	public void initWidget() {
		super.initWidget();
		showBack();
		setTitlebarText("个人中心");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read in onResume rather than at setup, so the label follows login changes made on other
		// screens.
		AuthenticToken authenticToken = AuthenticTokenKeeper.readAccessToken(this);
		if (authenticToken.getToken().equals("")) {
			tv_user.setText(R.string.personal_login_register);
		} else {
			// The nickname comes from the account stored for that token's uid.
			tv_user.setText(AccountKeeper.readAccount(this, authenticToken.getUid()).nickname);
		}
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.personal_user:
			// The token is read again at tap time, so the choice matches the stored state even if
			// the label is stale.
			if (AuthenticTokenKeeper.readAccessToken(this).getToken().equals("")) {
				showActivity(this, LoginActivity.class);
			} else {
				showActivity(this, DataActivity.class);
			}
			break;
		case R.id.personal_collect:
			showActivity(this, MyCollectActivity.class);
			break;
		case R.id.personal_set:
			showActivity(this, SetActivity.class);
			break;
		case R.id.personal_suggest:
			showActivity(this, SuggestActivity.class);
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
}
