/*
 * Shows a scanned URL passed in the launching intent and puts the intent's title in the title bar.
 * When the user taps either the underlined link text or the jump button, it opens the URL in a
 * viewing app.
 */
package com.nornelix.tvpartner.module.scan.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.hzgames.ui.BindView;

import com.nornelix.tvpartner.R;
import com.nornelix.tvpartner.base.baseclass.BaseActivity;

public class ScanResultActivity  extends BaseActivity {

    @BindView(id = R.id.scan_url,touch = true)
    private TextView tv_url;
    @BindView(id = R.id.scan_jump,touch = true)
    private Button btn_jump;

    private String url;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_scanresult);
    }

    @Override
    public void initData() {
        super.initData();
        final Intent intent = getIntent();
        // Both extras may be absent; in that case url stays null and widgetClick ignores every
        // tap.
        url = intent.getStringExtra("url");
        setTitlebarText(intent.getStringExtra("title"));
        tv_url.setText(url);
        // setFlags replaces the paint's flags rather than adding to them, so underline becomes its
        // only flag.
        tv_url.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        // A null or empty url turns both taps into no-ops; otherwise both views send the same
        // ACTION_VIEW intent for the URL.
        if(url !=null && !url.equals("")) {
            switch (v.getId()) {
                case R.id.scan_url:
                    Intent intent1 = new Intent(Intent.ACTION_VIEW);
                    intent1.setData(Uri.parse(url));
                    startActivity(intent1);
                    break;
                case R.id.scan_jump:
                    Intent intent2 = new Intent(Intent.ACTION_VIEW);
                    intent2.setData(Uri.parse(url));
                    startActivity(intent2);
                    break;
            }
        }
    }

    @Override
    public void initWidget() {
        super.initWidget();
        showBack();
    }

    @Override
    protected void onBackClick() {
        super.onBackClick();
        finish();
    }
}
