/*
 * Runs phone-number registration: the user asks for an SMS code, waits out a 60-second resend
 * countdown, fills in the form and submits it, and a successful registration then logs the stored
 * account into the forum. The countdown runs on mHandler through mAction, which lowers countTime
 * each second and swaps tv_time back for tv_get when it reaches zero. The lock end time is written
 * to the "regist" preferences when a code is sent, and those preferences are cleared when the
 * countdown ends. After registration the returned Account is stored, and loginForum closes the
 * progress dialog on each path it takes.
 */
package com.nornelix.tvpartner.module.personal.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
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
import com.nornelix.tvpartner.module.personal.request.CodeRequset;
import com.nornelix.tvpartner.module.personal.request.LoginForumRequest;
import com.nornelix.tvpartner.module.personal.request.RegistRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends BaseActivity{
	@BindView(id = R.id.reg_id)
	private EditText edit_id;
	@BindView(id = R.id.reg_password)
	private EditText edit_password;
	@BindView(id = R.id.reg_again)
	private EditText edit_again;
	@BindView(id = R.id.reg_checkcode)
	private EditText edit_checkCode;
	@BindView(id = R.id.reg_nickname)
	private EditText edit_nickname;
	@BindView(click = true, id = R.id.reg_get)
	private TextView tv_get;
	@BindView(click = true, id = R.id.reg_time)
	private TextView tv_time;
	@BindView(id = R.id.register, touch = true)
	private Button btn_register;
	
	/**
	 * Filled from the form by getInput; getCodeRequest refreshes only userName, and the
	 * registration callbacks read userName and password after the request returns.
	 */
	private String userName, password, again, code, nickName;
	
	private AsyncHttp asynchttp = AsyncHttp.getInstance();
	private ProgressDialog proDialog;
	
	private long currentTime;
	/**
	 * End of the resend lock, send time plus 60000 ms; saved under "clicktime" by save and read
	 * back by load.
	 */
	private long clickTime;
	/**
	 * Milliseconds left in the countdown, lowered by mAction in steps of 1000.
	 */
	private long countTime;
	private Handler mHandler = new Handler();
	
	/**
	 * Runs once a second on the main thread: starting from 60000 it shows 60, 59 down to 1, and on
	 * the run after showing 1 it finds zero and restores the send link.
	 */
	private Runnable mAction = new Runnable() {
		public void run() {
			if(countTime > 0) {
				tv_time.setText(countTime/1000 + "秒后重新发送");
				countTime -= 1000;
				mHandler.postDelayed(this, 1000);
			}else {
				tv_time.setVisibility(View.GONE);
				tv_get.setVisibility(View.VISIBLE);
				mHandler.removeCallbacks(mAction);
				delete();
			}
		}
	};
	
	@Override
	public void setRootView() {
		setContentView(R.layout.activity_register);
	}
	
	@Override
	public void initWidget() {
		super.initWidget();
		
		showBack();
		// Not cancelable, so the user cannot dismiss it while a request is pending; each response
		// path cancels it.
		proDialog = new ProgressDialog(this);
		proDialog.setCancelable(false);
		setTitlebarText("注册");
		load();
	}
	
	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.reg_get:
			getCodeRequest();
			break;
		case R.id.register:
			registRequest();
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
	
	public void getInput() {
		userName = edit_id.getText().toString();
		password = edit_password.getText().toString();
		again = edit_again.getText().toString();
		code = edit_checkCode.getText().toString();
		nickName = edit_nickname.getText().toString();
	}
	
	public void getCodeRequest() {
		userName = edit_id.getText().toString();
		// An empty or non-11-character user name ends here with a toast, and no request is sent.
		if(userName.equals("")) {
			toastShow(this, "请输入用户名", Toast.LENGTH_SHORT);
			return;
		}else if(userName.length() != 11) {
			toastShow(this, "请输入11位手机号码", Toast.LENGTH_SHORT);
		}else {
			proDialog.setMessage("数据获取中，请稍候...");
			proDialog.show();
			String url = "http://api.example:8080/hbxp_tvpartner/account2/smsauth";
			// The response carries a numeric "ret" code. Only success starts the countdown, each
			// other known code gets its own message, and unknown codes or a missing "ret" show a
			// generic network message.
			asynchttp.addRequest(new CodeRequset(url, userName, new Listener<JSONObject>() {

				@Override
				public void onSuccess(JSONObject response) {
					proDialog.cancel();
					try {
						int ret = response.getInt("ret");
						switch (ret) {
						case G.ERROR_SUCCESS:
							//发送验证码
							toastShow(RegistActivity.this, "验证码将会稍后发送到该手机号码上", Toast.LENGTH_SHORT);
							// For example, with currentTime 1000, clickTime becomes 61000 and
							// countTime 60000, so the countdown lasts 60 ticks.
							currentTime = System.currentTimeMillis();
							clickTime = currentTime + 60*1000;
							countTime = clickTime - currentTime;
							save();
							// Hiding the send link blocks a second request until mAction shows it
							// again.
							tv_get.setVisibility(View.GONE);
							tv_time.setVisibility(View.VISIBLE);
							mHandler.post(mAction);
							break;
						case G.ERROR_SERVER_ERROR:
							toastShow(RegistActivity.this, "服务器异常", Toast.LENGTH_SHORT);
							break;
						case G.ERROR_DUPLICATE_USERNAME:
							toastShow(RegistActivity.this, "该手机号码已被注册", Toast.LENGTH_SHORT);
							break;
						case G.ERROR_USERNAME_FORMAT_ERROR:
							toastShow(RegistActivity.this, "用户名必须为11位手机号码", Toast.LENGTH_SHORT);
							break;

						default:
							toastShow(RegistActivity.this, "网络异常,请稍后再试", Toast.LENGTH_SHORT);
							break;
						}
					} catch (JSONException e) {
						toastShow(RegistActivity.this, "网络异常,请稍后再试", Toast.LENGTH_SHORT);
					}
				}

				@Override
				public void onError(VolleyError error) {
					proDialog.cancel();
					toastShow(RegistActivity.this, "发送失败,请重试", Toast.LENGTH_SHORT);
				}
			}));
		}
	}
	
	/**
	 * commit writes synchronously, so the lock end time is stored before the countdown starts.
	 */
	public void save() {
		getSharedPreferences("regist", Context.MODE_PRIVATE).edit()
		.putLong("clicktime", clickTime).commit();
	}
	
	/**
	 * Falls back to the current time when nothing is stored, meaning no lock is pending.
	 */
	public void load() {
		clickTime = getSharedPreferences("regist", Context.MODE_PRIVATE).getLong("clicktime", System.currentTimeMillis());
	}
	
	/**
	 * Removes every key in the "regist" file, not only "clicktime".
	 */
	public void delete() {
		getSharedPreferences("regist", Context.MODE_PRIVATE).edit().clear().commit();
	}
	
	/**
	 * Checks run in order and only the first failure is reported; the 6–18 length rule is checked
	 * only after the two passwords match, so "12345" typed twice passes the match check and then
	 * fails on length.
	 */
	public void registRequest() {
		getInput();
		if(userName.equals("")) {
			toastShow(this, "请输入用户名!", Toast.LENGTH_SHORT);

		}else if(userName.length() != 11) {
			toastShow(this, "请输入11位手机号码!", Toast.LENGTH_SHORT);
		}else if(password.equals("")) {
			toastShow(this, "请输入密码!", Toast.LENGTH_SHORT);
		}else if(again.equals("")) {
			toastShow(this, "请确认密码!", Toast.LENGTH_SHORT);
		}else if(nickName.equals("")) {
			toastShow(this, "请输入昵称!", Toast.LENGTH_SHORT);
		}else if(code.equals("")) {
			toastShow(this, "请输入验证码!", Toast.LENGTH_SHORT);
		}else if(!password.equals(again)) {
			toastShow(this, "两次输入密码不一致!", Toast.LENGTH_SHORT);
		}else if((password.length() < 6) || (password.length() > 18)) {
			toastShow(this, "建议密码为6-18位!", Toast.LENGTH_SHORT);
		}else {
			proDialog.setMessage("数据发送中，请稍候...");
			proDialog.show();
			String url = "http://api.example:8080/hbxp_tvpartner/account2/regist";
			// The listener gets a parsed Account on success, and server error codes arrive in
			// onError as CustomError.
			asynchttp.addRequest(new RegistRequest(this, url, userName, password, code, nickName, new Listener<Account>() {

				@Override
				public void onSuccess(Account response) {
					// proDialog stays open here; loginForum closes it on each branch.
					BaseApplication.getInstance().setUsername(userName);
					BaseApplication.getInstance().setPassword(password);
					// The account is stored under its id, so loginForum can read it back by the
					// token's uid.
					AccountKeeper.writeAccount(RegistActivity.this, response, response.id);
					loginForum();
					
				}

				@Override
				public void onError(VolleyError error) {
					proDialog.cancel();
					if(error instanceof CustomError) {
						CustomError customError = (CustomError)error;
						if(customError.getErrorCode() == G.ERROR_INVALID_INVITECODE) {
							toastShow(RegistActivity.this, "无效的邀请码", Toast.LENGTH_SHORT);
						}else if(customError.getErrorCode() == G.ERROR_DUPLICATE_NICKNAME) {
							toastShow(RegistActivity.this, "昵称已被占用", Toast.LENGTH_SHORT);
						}else if(customError.getErrorCode() == G.ERROR_SERVER_ERROR) {
							toastShow(RegistActivity.this, "网络异常", Toast.LENGTH_SHORT);
						}else if(customError.getErrorCode() == G.ERROR_DUPLICATE_USERNAME) {
							toastShow(RegistActivity.this, "该手机号码已被注册", Toast.LENGTH_SHORT);
						}else if(customError.getErrorCode() == G.ERROR_USERNAME_FORMAT_ERROR) {
							toastShow(RegistActivity.this, "用户名必须为11位手机号码", Toast.LENGTH_SHORT);
						}else if(customError.getErrorCode() == G.ERROR_INVALID_SMSCODE) {
							toastShow(RegistActivity.this, "验证码错误", Toast.LENGTH_SHORT);
						}else {
							toastShow(RegistActivity.this, "注册失败", Toast.LENGTH_SHORT);
						}
					}else {
						toastShow(RegistActivity.this, "注册失败", Toast.LENGTH_SHORT);
					}
				}
			}));
		}
		
	}
	
	/**
	 * Branches on the saved access token: an empty token opens LoginActivity, an expired one goes
	 * to BaseApplication.relogin, and otherwise the saved account is logged into the forum.
	 */
	private void loginForum() {
		AuthenticToken authenticToken = AuthenticTokenKeeper.readAccessToken(this);
		if(authenticToken.getToken().equals("")) {
			proDialog.cancel();
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}else {
			if(authenticToken.isExpired()) {
				proDialog.cancel();
				BaseApplication.getInstance().relogin(this);
			}else {
				
				String url = "http://api.example:8091/upload/appapi/login.php";
				// Reads the account by the token's uid, so the token and the account must have
				// been saved under the same id.
				Account account = AccountKeeper.readAccount(this, AuthenticTokenKeeper.readAccessToken(this).getUid());
				asynchttp.addRequest(this, new LoginForumRequest(this, url, account.username,
						account.password, new Listener<Void>() {
	
							@Override
							public void onSuccess(Void response) {
								proDialog.cancel();
								// On success both LoginActivity.instance and this screen finish,
								// and RESULT_OK goes back to whatever started the login screen.
								LoginActivity.instance.setResult(RESULT_OK);
								LoginActivity.instance.finish();
								toastShow(RegistActivity.this, "注册成功", Toast.LENGTH_SHORT);
								finish();
							}
	
							@Override
							public void onError(VolleyError error) {
								proDialog.cancel();
								// The uid is read before the token is cleared because the token
								// holds the key the account was stored under; both are removed so
								// a half-finished login does not remain.
								AccountKeeper.clear(RegistActivity.this, AuthenticTokenKeeper.readAccessToken(RegistActivity.this).getUid());
								AuthenticTokenKeeper.clear(getApplicationContext());
								toastShow(RegistActivity.this, "论坛注册失败", Toast.LENGTH_LONG);
							}
	
						}));
			}
		}	
	}
	
	@Override
	protected void onDestroy() {
		// Stops the countdown so mAction does not touch views after the activity is gone.
		mHandler.removeCallbacks(mAction);
		super.onDestroy();
	}
}
