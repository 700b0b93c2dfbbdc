/*
 * Signs the user in with the username and password typed into two fields, which are prefilled from
 * the values the application object last saved. A click on the login button re-reads the fields
 * and rejects empty input. Otherwise it shows a progress dialog and sends the account request. On
 * success the credentials are saved for automatic login, the returned account is stored under its
 * id, and a second forum login runs with the stored token and account. Only a successful forum
 * login returns RESULT_OK with the starting intent and finishes the activity, and each failure
 * after the dialog appears cancels it.
 */
package com.nornelix.tvpartner.module.personal.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.hzgames.AsyncHttp;
import cn.hzgames.http.volley.CustomError;
import cn.hzgames.http.volley.Listener;
import cn.hzgames.http.volley.VolleyError;
import cn.hzgames.ui.BindView;

import com.nornelix.tvpartner.R;
import com.nornelix.tvpartner.base.baseclass.BaseActivity;
import com.nornelix.tvpartner.base.baseclass.BaseApplication;
import com.nornelix.tvpartner.common.utils.Account;
import com.nornelix.tvpartner.common.utils.AccountKeeper;
import com.nornelix.tvpartner.common.utils.AuthenticToken;
import com.nornelix.tvpartner.common.utils.AuthenticTokenKeeper;
import com.nornelix.tvpartner.common.utils.G;
import com.nornelix.tvpartner.module.personal.request.LoginForumRequest;
import com.nornelix.tvpartner.module.personal.request.LoginRequest;

public class LoginActivity extends BaseActivity {

	/**
	 * Holds the most recently initialized LoginActivity; initData sets it and nothing here clears
	 * it.
	 */
	public static LoginActivity instance = null;

	private AsyncHttp asynchttp = AsyncHttp.getInstance();

	/**
	 * tempName and tempPassword mirror the fields (load sets them, getInput refreshes them), while
	 * userName and password are a snapshot taken only when a request is sent.
	 */
	private String tempName, tempPassword, userName, password;

	@BindView(id = R.id.login_register, click = true)
	private TextView register;

	@BindView(id = R.id.login_forget, click = true)
	private TextView forget;

	@BindView(id = R.id.login_id)
	private EditText edit_userName;

	@BindView(id = R.id.login_password)
	private EditText edit_password;

	@BindView(id = R.id.login, touch = true)
	private Button login;

	private ProgressDialog proDialog;
	private Intent intent;

	@Override
	public void setRootView() {
		
		setContentView(R.layout.activity_login);
	}

	@Override
	public void initData() {
		super.initData();
		instance = this;
		// Prefills both fields with the credentials saved by an earlier successful login.
		load();
		// Kept so the success path can hand the launching intent back through setResult.
		intent = getIntent();
	}

	@Override
	public void initWidget() {
		super.initWidget();
		showBack();
		setTitlebarText("登录");
		proDialog = new ProgressDialog(LoginActivity.this);
		proDialog.setMessage("登录中，请稍候...");
		// The user cannot dismiss the dialog, so every callback that ends the login flow cancels
		// it explicitly.
		proDialog.setCancelable(false);
	}

	@Override
	protected void onBackClick() {
		super.onBackClick();
		finish();
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		// Runs before the switch, so any click, including register and forget, refreshes tempName
		// and tempPassword from the fields.
		getInput();
		switch (v.getId()) {
		case R.id.login:
			login();
			break;
		case R.id.login_register:
			showActivity(LoginActivity.this, RegistActivity.class);
			break;
		case R.id.login_forget:
			showActivity(LoginActivity.this, ChangePasswordActivity.class);
			break;
		default:
			break;
		}
	}

	private void getInput() {
		tempName = edit_userName.getText().toString();
		tempPassword = edit_password.getText().toString();
	}

	private void save() {
		// Turns on automatic login and stores the typed credentials; it is only reached after the
		// server accepts them, so rejected input is never saved.
		BaseApplication.getInstance().setIsauto(true);
		BaseApplication.getInstance().setUsername(tempName);
		BaseApplication.getInstance().setPassword(tempPassword);
	}

	private void load() {
		tempName = BaseApplication.getInstance().getUsername();
		tempPassword = BaseApplication.getInstance().getPassword();
		set();
	}

	private void keepAccount(Context context, Account account, Long uid) {
		AccountKeeper.writeAccount(context, account, uid);
	}

	private void set() {
		edit_userName.setText(tempName);
		edit_password.setText(tempPassword);
	}

	private void login() {
		String url = "";
		// With empty input a toast is shown and no request is sent; the dialog has not been shown
		// yet, so nothing needs cancelling.
		if (tempName.equals("")) {
			toastShow(LoginActivity.this, "请输入用户名", Toast.LENGTH_SHORT);
		} else if (tempPassword.equals("")) {
			toastShow(LoginActivity.this, "请输入密码", Toast.LENGTH_SHORT);
		} else {
			proDialog.show();
			userName = tempName;
			password = tempPassword;

			url = "http://api.example:8080/hbxp_tvpartner/account2/login";

			asynchttp.addRequest(new LoginRequest(LoginActivity.this, url,
					userName, password, new Listener<Account>() {

						@Override
						public void onSuccess(Account response) {
							// Both writes happen before loginForum, which reads an account back
							// through AccountKeeper.
							save();
							keepAccount(LoginActivity.this, response,
									response.id);
							// the forum login finishes the activity on success
							loginForum();
						}

						@Override
						public void onError(VolleyError error) {
							proDialog.cancel();
							// Only a CustomError carries a server error code to pick a message
							// from; any other error shows the generic failure and leaves the typed
							// input untouched.
							if (error instanceof CustomError) {
								CustomError customError = (CustomError) error;
								if (customError.getErrorCode() == G.ERROR_INVALID_USERNAME_OR_PASSWORD) {
									toastShow(LoginActivity.this,
											"用户名或密码错误", Toast.LENGTH_SHORT);
								} else if (customError.getErrorCode() == G.ERROR_USERNAME_FORMAT_ERROR) {
									toastShow(LoginActivity.this, "用户名格式错误",
											Toast.LENGTH_SHORT);
								} else {
									toastShow(LoginActivity.this, "登录失败",
											Toast.LENGTH_SHORT);
								}
								// Clears the password so the user retypes it; tempPassword picks
								// up the new value through getInput on the next click.
								edit_password.setText("");
							} else {
								toastShow(LoginActivity.this, "登录失败",
										Toast.LENGTH_SHORT);
							}
						}

					}));
		}
	}

	private void loginForum() {
		String url = "";
		AuthenticToken authenticToken = AuthenticTokenKeeper
				.readAccessToken(this);
		// The stored token decides the path: if it is empty, the dialog is cancelled and another
		// LoginActivity is started; if it has expired, the application object handles relogin;
		// otherwise the forum request uses the username and password of the account stored under
		// the token's uid.
		if (authenticToken.getToken().equals("")) {
			proDialog.cancel();
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else {
			if (authenticToken.isExpired()) {
				proDialog.cancel();
				BaseApplication.getInstance().relogin(this);
			} else {
				url = "http://api.example:8091/upload/appapi/login.php";
				Account account = AccountKeeper.readAccount(this,
						AuthenticTokenKeeper.readAccessToken(this).getUid());
				asynchttp.addRequest(LoginActivity.this,new LoginForumRequest(
						LoginActivity.this, url, account.username,
						account.password, new Listener<Void>() {

							@Override
							public void onSuccess(Void response) {
								proDialog.cancel();
								toastShow(LoginActivity.this, "登录成功",
										Toast.LENGTH_SHORT);
								// RESULT_OK together with the intent this activity was started
								// with tells the caller that both logins completed.
								setResult(RESULT_OK, intent);
								finish();
							}

							@Override
							public void onError(VolleyError volleyError) {
								proDialog.cancel();
								// The account is cleared first because its key is the uid read
								// from the token, which is no longer available once the token
								// itself is cleared on the next line.
								AccountKeeper.clear(LoginActivity.this,
										AuthenticTokenKeeper.readAccessToken(
												LoginActivity.this).getUid());
								AuthenticTokenKeeper
										.clear(getApplicationContext());
								toastShow(LoginActivity.this, "论坛登录失败",
										Toast.LENGTH_LONG);
							}
						}));
			}
		}
	}

}
