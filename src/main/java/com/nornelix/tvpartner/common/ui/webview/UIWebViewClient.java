package com.nornelix.tvpartner.common.ui.webview;

import android.webkit.WebViewClient;

public class UIWebViewClient extends WebViewClient {

	private UIWebView mWebView;
	
	/**
	 * 构造函数.
	 * @param tWebView WebView实例
	 */
	public UIWebViewClient(final UIWebView tWebView) {
		mWebView = tWebView;
	}
	
	/**
	 * 设置WebView实例.
	 * @param tWebView WebView实例
	 */
	public void setWebView(final UIWebView tWebView) {
		mWebView = tWebView;
	}
}
