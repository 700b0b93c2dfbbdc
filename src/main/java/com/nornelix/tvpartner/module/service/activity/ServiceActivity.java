/*
 * Runs the customer-service screen with three entries: frequently asked questions, an online chat
 * that needs a logged-in user, and a phone line offered through a bottom popup. The chat entry
 * rereads the stored access token on each tap and takes one of three paths. No token opens the
 * login screen for a result, an expired token goes to the app's relogin, and a valid token starts
 * the chat SDK with the user's id. The popup is built once in initWidget and only shown later, and
 * onDestroy ends the chat session when the screen goes away.
 */
package com.nornelix.tvpartner.module.service.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.hzgames.ui.BindView;

import com.nornelix.tvpartner.R;
import com.nornelix.tvpartner.base.baseclass.BaseActivity;
import com.nornelix.tvpartner.base.baseclass.BaseApplication;
import com.nornelix.tvpartner.common.utils.AuthenticToken;
import com.nornelix.tvpartner.common.utils.AuthenticTokenKeeper;
import com.nornelix.tvpartner.module.personal.activity.LoginActivity;
import com.weldazo.cssdk.main.CSAPIFactory;
import com.weldazo.cssdk.main.ICSAPI;
import com.weldazo.cssdk.main.exception.CSUnValidateOperationException;
import com.weldazo.sdk.qplus.api.ServiceUtil;

public class ServiceActivity extends BaseActivity {

    @BindView(id = R.id.service_question,touch = true)
    private LinearLayout lyt_question;
    @BindView(id = R.id.service_online,touch = true)
    private LinearLayout lyt_service;
    @BindView(id = R.id.service_mend,touch = true)
    private LinearLayout lyt_mend;
    /**
     * Request code that ties the login screen's result back to onActivityResult.
     */
    public static final int REQUEST_LOGIN = 0;
    private String appkey = "YOUR_CS_APP_KEY";
    private long groupid = 298;

    private AuthenticToken authenticToken;

    private PopupWindow mCallMenuWnd = null;
    private View callMenu = null;
    private TextView tv_call;
    private TextView tv_cancel;
    private String phoneNumber = "0000-12345678";
    @Override
    public void setRootView() {
        setContentView(R.layout.activity_service);
    }

    @Override
    public void initData() {
        super.initData();
        // The token is read here, after a successful login and at each tap (a relogin renews it).
        // Expiry is checked at tap time through isExpired.
        authenticToken = AuthenticTokenKeeper.readAccessToken(this);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        showBack();
        setTitlebarText("客服中心");
        initPopWindow();
    }

    @Override
    protected void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()){
            case R.id.service_question:
                showActivity(this,QuestionActivity.class);
                break;
            case R.id.service_online:
                authenticToken = AuthenticTokenKeeper.readAccessToken(this);
                // A null or empty token means nobody has logged in yet; only a non-empty token is
                // checked for expiry.
                if(authenticToken.getToken() !=null && !authenticToken.getToken().equals("")){
                    if(authenticToken.isExpired()) {
                        BaseApplication.getInstance().relogin(this);
                    }else{
                        // The order matters: the SDK is set up with the key, then the service
                        // group is opened, then the user is logged in by uid turned into a string,
                        // so uid 42 becomes "42".
                        ServiceUtil.initSDK(this, appkey);
                        ServiceUtil.startCS(this, groupid);
                        ServiceUtil.loginCS(this, authenticToken.getUid() + ""); // 登录用户信息
                    }
                }else{
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, REQUEST_LOGIN);
                }
                break;
            case R.id.service_mend:
                showCallMenu();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful login for REQUEST_LOGIN refreshes the cached token; chat does not
        // start here, so the user taps online service again to start it.
        if(resultCode == RESULT_OK && requestCode == REQUEST_LOGIN){
            authenticToken = AuthenticTokenKeeper.readAccessToken(this);
        }
    }

    public void initPopWindow(){
        callMenu = LayoutInflater.from(this).inflate(R.layout.popwindow_phone, null);
        // 取消按钮
        RelativeLayout cancel = (RelativeLayout) callMenu.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 销毁弹出框
                mCallMenuWnd.dismiss();
            }
        });
        // 拨打电话按钮
        tv_call = (TextView) callMenu.findViewById(R.id.pop_call);
        tv_call.setText("拨打电话：" + phoneNumber);
        tv_call.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mCallMenuWnd.dismiss();
                // 直接拨打电话号码
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                startActivity(intent);
            }
        });
        tv_cancel = (TextView) callMenu.findViewById(R.id.pop_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mCallMenuWnd.dismiss();
            }
        });
        mCallMenuWnd = new PopupWindow(callMenu, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable lets the popup take touches and keys ahead of the screen behind it. The
        // transparent drawable gives the window a background without drawing anything visible.
        mCallMenuWnd.setFocusable(true);
        mCallMenuWnd.setOutsideTouchable(false);
        mCallMenuWnd.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mCallMenuWnd.update();
    }

    public void showCallMenu(){
        // The popup is anchored to the screen's root view, so it sits at the bottom, centred, with
        // no offset.
        View contentView = findViewById(R.id.service_root);
        mCallMenuWnd.showAtLocation(contentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If releaseCS rejects the call with CSUnValidateOperationException, the trace is printed
        // and the screen still finishes closing.
        ICSAPI api = CSAPIFactory.getCSAPI();
        try {
            api.releaseCS(ServiceActivity.this); /** 结束客服 */
        } catch (CSUnValidateOperationException e) {
            e.printStackTrace();
        }
    }
}
