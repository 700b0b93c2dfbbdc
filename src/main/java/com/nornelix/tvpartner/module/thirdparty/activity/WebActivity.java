/*
 * Shows a web page in a WebFragment inside the news_fragment container. A nonzero "id" extra makes
 * the activity ask the server for the page's address first; otherwise the "url" extra is loaded
 * directly. The title bar text comes from the "title" extra in both cases.
 */
package com.nornelix.tvpartner.module.thirdparty.activity;

import android.content.Intent;

import cn.hzgames.AsyncHttp;
import cn.hzgames.http.volley.Listener;
import cn.hzgames.http.volley.VolleyError;
import cn.hzgames.utils.StringUtils;

import com.nornelix.tvpartner.R;
import com.nornelix.tvpartner.base.baseclass.BaseActivity;
import com.nornelix.tvpartner.common.http.KJStringRequest;
import com.nornelix.tvpartner.common.utils.Parser;
import com.nornelix.tvpartner.module.news.fragment.WebFragment;
import com.nornelix.tvpartner.module.thirdparty.entry.Url;

public class WebActivity extends BaseActivity {
    private String mUrlInterface;
    private AsyncHttp asynchttp = AsyncHttp.getInstance();
    private int id;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_news);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        showBack();
        Intent intent = getIntent();
        setTitlebarText(intent.getStringExtra("title"));
        // Zero doubles as "no id given", so an id of 0 cannot be fetched from the server and
        // always falls back to the url extra.
        id = intent.getIntExtra("id", 0);
        if (id != 0) {
            request();
        } else {
            String url = intent.getStringExtra("url");
            WebFragment newFragment = WebFragment.newInstance(url);
            setFragment(R.id.news_fragment, newFragment);
        }

    }

    @Override
    protected void onBackClick() {
        super.onBackClick();
        finish();
    }

    public void request() {
        // The id is appended to the query string, so id 12 requests "...load?id=12".
        mUrlInterface = "http://api.example:8080/hbxp_tvpartner/common/life/load?id=" + id;
        asynchttp.addRequest(new KJStringRequest(mUrlInterface, new Listener<String>() {
            @Override
            public void onSuccess(String response) {
                // An empty response or a failed request leaves the container with no fragment.
                if (!StringUtils.isEmpty(response)) {
                    // Only the parsed url field is used; id and note are ignored here.
                    Url temp = Parser.getUrl(response);
                    WebFragment newFragment = WebFragment.newInstance(temp.url);
                    setFragment(R.id.news_fragment, newFragment);
                }
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
            }
        }));
    }
}
