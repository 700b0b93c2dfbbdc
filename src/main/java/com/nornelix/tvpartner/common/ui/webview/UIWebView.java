/*
 * Configures a WebView once, on construction: it enables JavaScript, zoom, file access and
 * geolocation, fits wide pages to the screen, and installs the project's view and chrome clients.
 * The one- and two-argument constructors both chain into the three-argument one, so setup runs
 * exactly once per instance.
 */
package com.nornelix.tvpartner.common.ui.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView.
 */
public class UIWebView extends WebView {

	/**
	 * 构造函数.
	 * @param tContext 上下文对象
	 */
	public UIWebView(final Context tContext) {
		this(tContext, null);
	}

	/**
	 * 构造函数.
	 * @param tContext 上下文对象
	 * @param tAttributeSet 参数集合
	 */
	public UIWebView(final Context tContext, final AttributeSet tAttributeSet) {
		this(tContext, tAttributeSet, 0);
	}

	/**
	 * 构造函数.
	 * @param tContext 上下文对象
	 * @param tAttributeSet 参数集合
	 * @param defStyle 默认样式
	 */
	public UIWebView(final Context tContext, final AttributeSet tAttributeSet, final int defStyle) {
		super(tContext, tAttributeSet, defStyle);
		
		initView();
	}
	
	/**
	 * 初始化.
	 */
	private void initView() {
		final WebSettings webSettings = getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setAllowFileAccess(true);
		webSettings.setNeedInitialFocus(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);  //不允许javascript自动弹出窗口
        webSettings.setUseWideViewPort(true);  //适应屏幕，内容将自动缩放
        webSettings.setLoadWithOverviewMode(true);  //适应屏幕，内容将自动缩放
		webSettings.setBuiltInZoomControls(true);
		webSettings.setGeolocationEnabled(true);

		setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		setHorizontalScrollbarOverlay(false);
		setVerticalScrollbarOverlay(false);
		
		// Both clients receive this view; the chrome client supplies native alert and confirm
		// dialogs.
		setWebViewClient(new UIWebViewClient(this));
		setWebChromeClient(new UIWebChromeClient(this));

		// Taking focus in both key and touch modes lets key presses and taps reach the page as
		// soon as the view appears.
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		requestFocusFromTouch();
	}
}
