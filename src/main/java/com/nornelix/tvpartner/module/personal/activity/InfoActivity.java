/*
 * Edits one profile field chosen by the "title" extra and reports success to the caller. "性别"
 * shows two choices that submit at once with gender 0 or 1. "昵称" and "邮箱" show a text box whose
 * save menu validates and submits the value. Every submission puts the token and field into
 * requestArg and posts it through getDataRequest, and a successful reply stores the returned
 * Account and finishes with RESULT_OK.
 */
package com.nornelix.tvpartner.module.personal.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.hzgames.AsyncHttp;
import cn.hzgames.http.volley.Listener;
import cn.hzgames.http.volley.VolleyError;
import cn.hzgames.ui.BindView;

import com.nornelix.tvpartner.R;
import com.nornelix.tvpartner.base.baseclass.BaseActivity;
import com.nornelix.tvpartner.base.baseclass.BaseApplication;
import com.nornelix.tvpartner.common.http.KJStringRequest;
import com.nornelix.tvpartner.common.utils.Account;
import com.nornelix.tvpartner.common.utils.AccountKeeper;
import com.nornelix.tvpartner.common.utils.AuthenticToken;
import com.nornelix.tvpartner.common.utils.AuthenticTokenKeeper;
import com.nornelix.tvpartner.common.utils.G;
import com.nornelix.tvpartner.common.utils.Parser;
import com.nornelix.tvpartner.module.personal.entry.UserInfo;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class InfoActivity extends BaseActivity {
    @BindView(id = R.id.info_sex)
    private LinearLayout lyt_sex;
    @BindView(id = R.id.info_data)
    private LinearLayout lyt_data;
    @BindView(id = R.id.info_input)
    private EditText edit_data;
    @BindView(id = R.id.info_clear, touch = true)
    private EditText iv_clear;
    private String title;
    @BindView(id = R.id.info_man, touch = true)
    private LinearLayout lyt_man;
    @BindView(id = R.id.info_woman, touch = true)
    private LinearLayout lyt_women;
    private Map<String, String> requestArg = new HashMap<String, String>();
    private String tempKey = null;
    private String tempValue = null;
    private UserInfo userInfo = null;
    private Account account = null;
    private File mCaptureFile = null;
    private BaseApplication application = BaseApplication.getInstance();
    private AuthenticToken authenticToken;
    private String url = null;
    /**
     * The launching intent, handed back unchanged through setResult.
     */
    private Intent intent;
    private ProgressDialog proDialog;
    private String temp;
    private AsyncHttp asynchttp = AsyncHttp.getInstance();

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_info);
    }

    @Override
    public void initData() {
        super.initData();
        account = AccountKeeper.readAccount(this, AuthenticTokenKeeper.readAccessToken(this).getUid());
        authenticToken = AuthenticTokenKeeper.readAccessToken(this);
        title = getIntent().getStringExtra("title");
        intent = getIntent();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        showBack();
        if (title != null) {
            setTitlebarText(title);
        }
        // This line needs a non-null title extra; the null check above guards only the title bar
        // text.
        if(title.equals("性别")){
            lyt_sex.setVisibility(View.VISIBLE);
            lyt_data.setVisibility(View.GONE);
        }else{
            lyt_sex.setVisibility(View.GONE);
            lyt_data.setVisibility(View.VISIBLE);
            // The save menu appears only for text fields, since gender choices submit on click.
            showMenu(R.drawable.img_save);
        }

        // Sets the field key, endpoint and maximum length for the text modes: nickname up to 8
        // characters, email up to 30. Any other title leaves tempKey and url null; for "性别" they
        // are set by the click handlers instead.
        switch (title) {
            case "昵称":
                // The current value is only a hint, so an untouched box is empty and saving it
                // asks for input.
                edit_data.setHint(account.nickname);
                edit_data.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                tempKey = "nickname";
                url = "http://api.tvpartner.example:8080/tvpartner/account2/nickname";
                break;
            case "邮箱":
                edit_data.setHint(account.address);
                edit_data.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                tempKey = "address";
                url = "http://api.tvpartner.example:8080/tvpartner/account2/address";
                break;
            default:
                break;
        }
        proDialog = new ProgressDialog(this);
        proDialog.setMessage("保存中...");
        proDialog.setCancelable(false);
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.info_clear:
                edit_data.setText("");
                break;
            case R.id.info_man:
                // Values 0 and 1 are the codes that refreshSex in DataActivity maps to its labels.
                tempKey = "gender";
                tempValue = "0";
                url = "http://api.tvpartner.example:8080/tvpartner/account2/gender";
                putData(tempKey, tempValue);
                getDataRequest(url, requestArg);
                break;
            case R.id.info_woman:
                tempKey = "gender";
                tempValue = "1";
                url = "http://api.tvpartner.example:8080/tvpartner/account2/gender";
                putData(tempKey, tempValue);
                getDataRequest(url, requestArg);
                break;
            default:
        }

    }

    @Override
    protected void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    protected void onMenuClick() {
        super.onMenuClick();
        tempValue = edit_data.getText().toString();
        if (tempValue == null || tempValue.equals("")) {
            toastShow(InfoActivity.this, "请输入", Toast.LENGTH_SHORT);
        } else if (tempKey.equals("address") && ((!tempValue.contains("@")) || (!tempValue.contains(".")))) {
            toastShow(this, "请输入正确的邮箱地址", Toast.LENGTH_SHORT);
        } else {
            putData(tempKey, tempValue);
            proDialog.show();
            getDataRequest(url, requestArg);
        }
    }

    /**
     * Adds the URL-encoded token and one field to requestArg. A failed encoding leaves that entry
     * out.
     */
    private void putData(String key, String value) {
        try {
            requestArg.put("token", URLEncoder.encode(authenticToken.getToken(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
        } // 上传authenticToken

        try {
            requestArg.put(key, URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
        } // 上传key和value

    }

    /**
     * Only a ret equal to G.ERROR_SUCCESS saves the Account, returns RESULT_OK and closes the
     * screen. A duplicate-nickname code or any other code shows a toast and keeps the screen open
     * for another try. mArgs is requestArg, cleared in every case so the next submit rebuilds it.
     */
    private void getDataRequest(String url, final Map<String, String> mArgs) {
        proDialog.show();
        asynchttp.addRequest(new KJStringRequest(url, mArgs, new Listener<String>() {
            @Override
            public void onSuccess(String response) {
                proDialog.cancel();
                userInfo = Parser.getUserInfo(response); // 按照UserInfo数据类型放入解析
                account = userInfo.data;

                if(userInfo.ret == G.ERROR_SUCCESS){
                    AccountKeeper.writeAccount(InfoActivity.this, account, account.id);
                    toastShow(InfoActivity.this, "保存成功", Toast.LENGTH_SHORT);
                    setResult(RESULT_OK,intent);
                    finish();
                }else if(userInfo.ret == G.ERROR_DUPLICATE_NICKNAME){
                    toastShow(InfoActivity.this, "该昵称已被使用", Toast.LENGTH_SHORT);
                }else {
                    toastShow(InfoActivity.this, "保存失败，请检查网络后重试", Toast.LENGTH_SHORT);
                }
                mArgs.clear();
            }
            @Override
            public void onError(VolleyError error) {
                proDialog.cancel();
                toastShow(InfoActivity.this, "保存失败，请检查网络后重试", Toast.LENGTH_SHORT);
                mArgs.clear();
            }
        }));
    }

}
