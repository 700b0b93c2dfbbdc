/*
 * Runs a feedback screen: a list seeded with one welcome line, an input box capped at 140
 * characters, and a send button. A click on the button reads the box and, if the text is not
 * empty, stores it URL-encoded together with the saved access token in a shared parameter map,
 * shows a progress dialog and queues a KJStringRequest on the shared AsyncHttp instance. When the
 * reply's ret equals G.ERROR_SUCCESS, the sent text and a fixed thank-you line are appended, the
 * list is refreshed and the box is cleared. Any other code, or a network error, closes the dialog
 * and shows a toast.
 */
package com.nornelix.tvpartner.module.personal.activity;

import android.app.ProgressDialog;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.hzgames.AsyncHttp;
import cn.hzgames.http.volley.Listener;
import cn.hzgames.http.volley.VolleyError;
import cn.hzgames.ui.BindView;

import com.nornelix.tvpartner.R;
import com.nornelix.tvpartner.base.baseclass.BaseActivity;
import com.nornelix.tvpartner.common.http.KJStringRequest;
import com.nornelix.tvpartner.common.utils.AuthenticTokenKeeper;
import com.nornelix.tvpartner.common.utils.G;
import com.nornelix.tvpartner.common.utils.Parser;
import com.nornelix.tvpartner.module.personal.entry.Message;
import com.nornelix.tvpartner.module.personal.entry.Ret;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 意见反馈
public class SuggestActivity extends BaseActivity{
    /**
     * widgetClick matches this button's id to start suggestRequest.
     */
    @BindView(id = R.id.suggest_btn_ok, touch = true)
    private Button btn_ok;
    @BindView(id = R.id.suggest_edit_data)
    private EditText edit_data;
    @BindView(id = R.id.listView)
    private ListView listView;
    private ProgressDialog proDialog;

    /**
     * Backs MyAdapter: index 0 is the welcome line, then each successful send adds the user's text
     * followed by the thank-you reply.
     */
    private List<Message> suggestList;
    private MyAdapter adapter;
    // 网络请求变量
    private AsyncHttp asynchttp = AsyncHttp.getInstance();
    private String url;
    /**
     * Set by getInput and read again inside onSuccess, so the appended text is whatever content
     * holds when the reply arrives.
     */
    private String content;
    /**
     * Reused across sends; putData writes only the keys content and token, overwriting the
     * previous values each time.
     */
    private Map<String, String> requestArg = new HashMap<String, String>();
    @Override
    public void setRootView() {
        setContentView(R.layout.activity_suggest);
    }

    @Override
    public void initData() {
        super.initData();

        // Created before the adapter is attached, so the first getCount call already sees the
        // welcome entry.
        suggestList = new ArrayList<Message>();
        Message entry = new Message();
        entry.message="欢迎您使用" + getString(R.string.appname) + "APP，请留下你宝贵的意见和建议!";
        suggestList.add(entry);
        adapter = new MyAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        showBack();
        setTitlebarText("意见反馈");

        // LengthFilter rejects input beyond 140 characters, matching the limit named in the hint.
        InputFilter[] filters140 = { new InputFilter.LengthFilter(140)};
        edit_data.setFilters(filters140);
        edit_data.setHint("请发表您的意见（140字以内）");

        // 初始化Dialog
        proDialog = new ProgressDialog(this);
        proDialog.setMessage("发送中...");
        // Not cancelable, so the user cannot dismiss it while the request runs; only onSuccess and
        // onError close it.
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
        switch (v.getId()) {
            case R.id.suggest_btn_ok:
                suggestRequest();
                break;
            default:
                break;
        }
    }

    // 向服务器发送意见反馈内容
    public void suggestRequest(){
        // Refreshes content from the box before the empty check below.
        getInput();
        // Null or empty text sends nothing and only shows the prompt toast.
        if(content!=null&&!content.equals("")){
            url="http://api.example:8080/hbxp_tvpartner/global/feedback";
            putData("content", content);
            // Shown before queuing; both callbacks cancel it before doing anything else.
            proDialog.show();
            // 网络请求
            asynchttp.addRequest(new KJStringRequest(url,requestArg,
                    new Listener<String>(){
                        @Override
                        public void onSuccess(String result) {
                            proDialog.cancel();
                            Ret ret = Parser.getRet(result);
                            // On success the sent text goes in first and reply adds the thank-you
                            // after it, so [welcome] becomes [welcome, text, thanks]. Any other
                            // ret leaves the list and the box unchanged.
                            if (G.ERROR_SUCCESS==ret.ret) {
                                Message entry = new Message();
                                entry.message = content;
                                suggestList.add(entry);
                                reply();
                            } else {
                                toastShow(SuggestActivity.this, "发送消息失败", Toast.LENGTH_SHORT);
                            }
                        }
                        @Override
                        public void onError(VolleyError error) {
                            // Runs the listener's default error handling first, then closes the
                            // dialog and tells the user.
                            super.onError(error);
                            proDialog.cancel();
                            toastShow(SuggestActivity.this, "发送消息失败", Toast.LENGTH_SHORT);
                        }
                    }));
        } else {
            toastShow(this, "请输入内容", Toast.LENGTH_SHORT);
        }
    }

    public void getInput(){
        content=edit_data.getText().toString();
    }

    //往请求参数存入数据和token
    private void putData(String key, String message) {
        try {
            // Encodes the value as UTF-8 before storing it; URLEncoder turns a space into '+' and
            // a non-ASCII character into its %XX bytes.
            requestArg.put(key, URLEncoder.encode(message, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
        }
        try {
            // The access token saved by AuthenticTokenKeeper is encoded the same way and sent with
            // every feedback request.
            requestArg.put("token", URLEncoder.encode(AuthenticTokenKeeper.readAccessToken(this).getToken(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
        }
    }

    /**
     * One notifyDataSetChanged here also covers the entry onSuccess added just before, then the
     * box is emptied for the next message.
     */
    private void reply(){
        Message entry = new Message();
        entry.message = "感谢您对于我们的支持，我们会尽快将您的意见反馈给相关部门。";
        suggestList.add(entry);
        adapter.notifyDataSetChanged();
        edit_data.setText("");
    }

    /**
     * Inflates a fresh item_suggest row for every position and fills it with that entry's text.
     */
    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null list reports zero rows rather than throwing.
            return suggestList==null?0:suggestList.size();
        }

        @Override
        public Object getItem(int position) {
            return suggestList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View cover, ViewGroup parent) {
            View view;
            Message entry = suggestList.get(position);
            view = LayoutInflater.from(SuggestActivity.this).inflate(R.layout.item_suggest, null);
            LinearLayout lyt = (LinearLayout)view.findViewById(R.id.item_lyt_suggest);
            // 设置背景色
            if (position%2!=0){
                lyt.setBackgroundResource(R.drawable.img_suggest_bg2);
            } else {
                lyt.setBackgroundResource(R.drawable.img_suggest_bg1);
            }
            TextView msg = (TextView)view.findViewById(R.id.item_txt_message);
            msg.setText(entry.message);
            return view;
        }
    }
}
