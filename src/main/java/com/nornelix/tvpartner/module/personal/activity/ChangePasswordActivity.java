/*
 * Runs a two-step password reset: first request a verification code for an 11-digit phone number,
 * then submit that code with a new password. A successful code request starts a 60-second resend
 * countdown. Its end time is saved in the findpassword preferences, so reopening the screen
 * resumes the countdown through load in initData and the check in initWidget. A Handler reposts
 * mAction every second to update the label until the time runs out. Both requests go through the
 * shared AsyncHttp queue behind a non-cancellable progress dialog.
 */
package com.nornelix.tvpartner.module.personal.activity;

import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.hzgames.AsyncHttp;
import cn.hzgames.http.volley.Listener;
import cn.hzgames.http.volley.VolleyError;
import cn.hzgames.ui.BindView;

import com.nornelix.tvpartner.R;
import com.nornelix.tvpartner.base.baseclass.BaseActivity;
import com.nornelix.tvpartner.base.baseclass.BaseApplication;
import com.nornelix.tvpartner.common.utils.G;
import com.nornelix.tvpartner.module.personal.request.ChangePasswordRequest;
import com.nornelix.tvpartner.module.personal.request.CodeRequset;

import org.json.JSONException;
import org.json.JSONObject;

// 个人中心 忘记密码界面
public class ChangePasswordActivity extends BaseActivity{

    @BindView(id = R.id.change_id)
    private EditText edit_id;

    @BindView(id = R.id.change_checkcode)
    private EditText edit_checkCode;

    @BindView(id = R.id.change_password)
    private EditText edit_password;

    @BindView(id = R.id.change_again)
    private EditText edit_again;

    @BindView(click = true, id = R.id.change_time)
    private TextView tv_time;

    @BindView(click = true, id = R.id.change_get)
    private TextView tv_get;

    @BindView(touch = true, id = R.id.change)
    private Button btn_change;

    private ProgressDialog proDialog;
    private AsyncHttp asynchttp = AsyncHttp.getInstance();
    private String userName;
    private String code;
    private String password;
    private String again;
    /**
     * These three values are milliseconds: clickTime is when the resend wait ends, and countTime
     * is what is left of it.
     */
    private long currentTime;
    private long countTime;
    private long clickTime;

    private Handler mHandler = new Handler();

    /**
     * Ticks once a second. With countTime 3000 it shows 3, 2 and 1 seconds, then at 0 hides the
     * label, shows the get-code button again and clears the saved end time. A remainder that is
     * not a whole second, such as 1500, shows 1 and then 0 before ending at -500.
     */
    private Runnable mAction = new Runnable() {
        public void run() {
            if (countTime > 0) {
                tv_time.setText(countTime / 1000 + "秒后重新发送");
                countTime -= 1000;
                mHandler.postDelayed(this, 1000);
            } else {
                tv_time.setVisibility(View.GONE);
                tv_get.setVisibility(View.VISIBLE);
                mHandler.removeCallbacks(mAction);
                delete();
            }
        }
    };

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_changepassword);
    }

    @Override
    public void initData() {
        super.initData();
        load();
        // load defaults clickTime to the moment it ran, so with nothing saved countTime is zero or
        // slightly negative and no countdown starts; a saved end 40 s ahead gives 40000, and the
        // countdown resumes.
        currentTime = System.currentTimeMillis();
        countTime = clickTime - currentTime;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        showBack();
        setTitlebarText("修改密码");
        proDialog = new ProgressDialog(this);
        proDialog.setCancelable(false);       // 设置是否可以为取消
        // Relies on the countTime computed in initData; a non-positive value also clears any stale
        // saved end time.
        if (countTime > 0) {
            tv_get.setVisibility(View.GONE);
            tv_time.setVisibility(View.VISIBLE);
            mHandler.post(mAction);
        } else {
            delete();
            tv_get.setVisibility(View.VISIBLE);
            tv_time.setVisibility(View.GONE);
        }

    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.change_get:                                            // 点击获取验证码
                getCodeRequest();
                break;
            case R.id.change:                                                // 点击确认密码请求
               changePasswordRequest();
        }
    }
    @Override
    protected void onBackClick() {
        super.onBackClick();
        finish();
    }

    public void save() {
        // commit writes synchronously, so the end time survives even if the screen is closed right
        // after.
        getSharedPreferences("findpassword", MODE_PRIVATE).edit().putLong("clicktime", clickTime).commit();
    }

    public void load() {
        clickTime = getSharedPreferences("findpassword", MODE_PRIVATE).getLong("clicktime",
                System.currentTimeMillis());
    }

    public void delete() {
        getSharedPreferences("findpassword", MODE_PRIVATE).edit().clear().commit();
    }

    public void getInput() {
        userName = edit_id.getText().toString();
        code = edit_checkCode.getText().toString();
        password = edit_password.getText().toString();
        again = edit_again.getText().toString();
    }

    public void getCodeRequest() {
        userName = edit_id.getText().toString();
        // The user name must be exactly 11 characters; only its length is checked, not whether it
        // is all digits.
        if(userName.equals("")){
            toastShow(ChangePasswordActivity.this,"请输入用户名!", Toast.LENGTH_SHORT);
        }else if (userName.length()!=11){
            toastShow(ChangePasswordActivity.this,"请输入11位手机号码!", Toast.LENGTH_SHORT);
        }else {
            proDialog.setMessage("数据获取中，请稍候...");
            proDialog.show();
            String url = "http://server.example:8080/partner_app/account2/forget/token";

            //获取验证码请求
            CodeRequset codeRequset = new CodeRequset(
                    url,userName,
                    new Listener<JSONObject>() {

                        @Override
                        public void onSuccess(JSONObject response) {
                            proDialog.cancel();
                            try{
                                // ret is compared with constants from G. Only success starts the
                                // countdown, and codes other than those listed, or a missing ret,
                                // produce the generic network message.
                                int ret = response.getInt("ret");
                                switch (ret){
                                    case G.ERROR_SUCCESS:
                                        toastShow(ChangePasswordActivity.this,"验证码将会稍后发送到该手机号码上",Toast.LENGTH_SHORT);
                                        currentTime = System.currentTimeMillis();
                                        // The resend wait is 60000 ms, so countTime starts at
                                        // 60000 and the label counts down from 60; the end time is
                                        // saved before the countdown is posted.
                                        clickTime = currentTime + 60000;
                                        countTime = clickTime - currentTime;
                                        save();
                                        tv_get.setVisibility(View.GONE);
                                        tv_time.setVisibility(View.VISIBLE);
                                        mHandler.post(mAction);
                                        break;
                                    case G.ERROR_SERVER_ERROR:
                                        toastShow(ChangePasswordActivity.this,"服务器异常",Toast.LENGTH_SHORT);
                                        break;
                                    case G.ERROR_DUPLICATE_USERNAME:
                                        toastShow(ChangePasswordActivity.this,"该手机号码已被注册",Toast.LENGTH_SHORT);
                                        break;
                                    case G.ERROR_USERNAME_FORMAT_ERROR:
                                        toastShow(ChangePasswordActivity.this,"用户名必须为11位手机号码",Toast.LENGTH_SHORT);
                                        break;
                                    default:
                                        toastShow(ChangePasswordActivity.this,"网络异常,请稍后再试",Toast.LENGTH_SHORT);
                                        break;
                                }
                            }catch(JSONException e){
                                toastShow(ChangePasswordActivity.this, "网络异常,请稍后再试", Toast.LENGTH_SHORT);
                            }
                        }

                        @Override
                        public void onError(VolleyError error) {
                            // A transport failure shows a retry message and leaves the get-code
                            // button visible.
                            proDialog.cancel();
                            toastShow(ChangePasswordActivity.this, "发送失败,请重试", Toast.LENGTH_SHORT);
                        }
                    });
            asynchttp.addRequest(codeRequset);
        }
    }

    public void changePasswordRequest() {
        // Checks run in order and only the first failing one is reported: empty name, wrong
        // length, empty code, empty or unconfirmed password, mismatch, then a length outside 6 to
        // 18 inclusive, so 5 or 19 characters are rejected while 6 and 18 pass.
        getInput();
        if (userName.equals("")) {
            toastShow(ChangePasswordActivity.this,"请输入用户名!", Toast.LENGTH_SHORT);
        } else if (userName.length()!=11) {
            toastShow(ChangePasswordActivity.this,"请输入11位手机号码!", Toast.LENGTH_SHORT);
        } else if (code.equals("")) {
            toastShow(ChangePasswordActivity.this, "请输入验证码!", Toast.LENGTH_SHORT);
        } else if (password.equals("")) {
            toastShow(ChangePasswordActivity.this, "请输入新密码!", Toast.LENGTH_SHORT);
        } else if (again.equals("")) {
            toastShow(ChangePasswordActivity.this,"请确认新密码!",Toast.LENGTH_SHORT);
        } else if (!password.equals(again)) {
            toastShow(ChangePasswordActivity.this,"两次输入密码不一致!",Toast.LENGTH_SHORT);
        } else if (password.length()<6 ||password.length()>18) {
            toastShow(ChangePasswordActivity.this, "建议密码为6-18位!", Toast.LENGTH_SHORT);
        }
     else {
        proDialog.setMessage("数据发送中，请稍候...");
        proDialog.show();
            String url = "http://server.example:8080/partner_app/account2/password/reset";
            // 重置密码请求
            ChangePasswordRequest changePasswordRequest = new ChangePasswordRequest(url, userName, code, password,
                    new Listener<Integer>() {
                        @Override
                        public void onSuccess(Integer response) {
                            proDialog.cancel();
                            toastShow(ChangePasswordActivity.this, "密码已成功修改为" + password,Toast.LENGTH_SHORT);
                            // On success, the new password is stored in BaseApplication before the
                            // screen closes.
                            BaseApplication.getInstance().setPassword(password);
                            finish();
                        }

                        @Override
                        public void onError(VolleyError error) {
                            proDialog.cancel();
                            // Any request error keeps the screen open with the entered values, so
                            // the user can retry.
                            toastShow(ChangePasswordActivity.this, "修改密码失败", Toast.LENGTH_SHORT);
                        }
                    });
            // As with the code request, this only queues the request; the dialog stays up until
            // one of the listener callbacks cancels it.
            asynchttp.addRequest(changePasswordRequest);
        }
    }
}
