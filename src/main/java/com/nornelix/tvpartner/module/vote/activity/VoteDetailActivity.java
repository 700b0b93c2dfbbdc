/*
 * Shows a vote page for the section and user named in the intent inside a WebView with JavaScript
 * on. The page can call a Java bridge, registered as "votejsinterface", to show toasts, set the
 * title bar text, or open a detail page or a video in other activities. Links whose scheme and
 * host with port match CONTENT_ROOT stay in the WebView; others go to the system as a view intent.
 * Both the title bar back button and the hardware back key step back through the WebView history
 * first and close the activity only when there is no earlier page.
 */
package com.nornelix.tvpartner.module.vote.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.hzgames.ui.BindView;

import com.nornelix.tvpartner.R;
import com.nornelix.tvpartner.base.baseclass.BaseActivity;
import com.nornelix.tvpartner.module.live.activity.VideoActivity;
import com.nornelix.tvpartner.module.thirdparty.activity.WebActivity;

public class VoteDetailActivity extends BaseActivity {
    @BindView(id = R.id.vote_webview)
    private WebView mWebView;
    private Handler mHandler = new Handler();

    private static final String LOG_TAG = "WebViewDemo";

    private static final Uri CONTENT_ROOT = Uri.parse("http://api.example:8080/");

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_vote_detail);
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    public void initWidget() {
        super.initWidget();
        showBack();
        String titleName = getIntent().getStringExtra("titleName");
        setTitlebarText(titleName);
        String username = getIntent().getStringExtra("username");
        // Defaults to 0 when the extra is missing, and 0 is then sent as the secid.
        int secid = getIntent().getIntExtra("secid", 0);
        setWebView();
        // Registered before loadUrl so the bridge exists when the page's scripts first run.
        mWebView.addJavascriptInterface(new VoteJavaScriptInterface(),"votejsinterface");
        String url = "http://api.example:8080/hbxp_tvpartner/poll/content/votejudge?secid=" + secid + "&userid=" + username;
        mWebView.loadUrl(url);
    }

    /**
     * Lets the anonymous WebView clients reach this activity for toasts and progress.
     */
    final Activity activity = this;

    @Override
    protected void onBackClick() {
        super.onBackClick();
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    private void setWebView() {
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(false);
        // Form data is not saved, so values typed into a vote form are not offered again later.
        mWebView.getSettings().setSaveFormData(false);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // Activities and WebViews measure progress with different
                // scales.
                // The progress meter will automatically disappear when we 
                // reach
                // 100%
                activity.setProgress(progress * 1000);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            public void onReceivedError(WebView view, int errorCode, String
                description, String failingUrl) {
                Toast.makeText(activity, "Oh no! " + description,
                    Toast.LENGTH_SHORT).show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation goes through this check, including redirects within the loaded
                // page.
                Uri uri = Uri.parse(url);
                if (isContentUri(uri)) {
                    view.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (ActivityNotFoundException e) {
                        // no application can open this link
                    }
                }
                // True in both branches, because this method either loads the URL itself or hands
                // it off.
                return true;
            }

        });
    }

    private static boolean isContentUri(Uri uri) {
        return uri != null
                && CONTENT_ROOT.getScheme().equalsIgnoreCase(uri.getScheme())
                && CONTENT_ROOT.getAuthority().equalsIgnoreCase(uri.getAuthority());
    }

    /**
     * Methods marked with JavascriptInterface are callable from page scripts and run on a WebView
     * thread, not the UI thread.
     */
    final class VoteJavaScriptInterface {
        @JavascriptInterface
        public void showToast(String mes) {
            Toast.makeText(VoteDetailActivity.this, mes, Toast.LENGTH_LONG).show();
        }

        @JavascriptInterface
        public void setTitle(final String title) {
            // View changes must happen on the UI thread, so the title update is posted there and
            // trimmed of surrounding spaces.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setTitlebarText(title.trim());
                }
            });
        }

        @JavascriptInterface
        public void skipUrl(String url) {
            Intent intent = new Intent(VoteDetailActivity.this, WebActivity.class);
            intent.putExtra("url", "http://portal.example:8080" + url);
            intent.putExtra("title", "详情");
            startActivity(intent);
        }

        @JavascriptInterface
        public void skipVideoUrl(String url) {
            Intent intent = new Intent(VoteDetailActivity.this, VideoActivity.class);
            // The address is passed on unchanged, unlike skipUrl.
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }

    // 按键响应，在WebView中查看网页时，按返回键的时候按浏览历史退回,如果不做此项处理则整个WebView返回退出
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                finish();
            }
            // Returning true consumes the back key so the activity's own back handling does not
            // also run.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
