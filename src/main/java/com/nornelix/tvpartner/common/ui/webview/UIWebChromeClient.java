/*
 * Replaces the page's JavaScript alert and confirm boxes with native dialogs built from the
 * WebView's context. Each handler returns true, which tells WebView the dialog is handled here. So
 * every way the dialog can close must settle the JsResult with confirm or cancel, or the page's
 * script stays blocked waiting for it.
 */
package com.nornelix.tvpartner.common.ui.webview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class UIWebChromeClient extends WebChromeClient {

	/**
	 * The view this client serves, set by the constructor and replaceable through setWebView.
	 */
	private UIWebView mWebView;
	
	/**
	 * 构造函数.
	 * @param tWebView WebView实例
	 */
	public UIWebChromeClient(final UIWebView tWebView) {
		mWebView = tWebView;
	}
	
	/**
	 * 设置WebView实例.
	 * @param tWebView WebView实例
	 */
	public void setWebView(final UIWebView tWebView) {
		mWebView = tWebView;
	}
	
	/**
	 * OK and the back key confirm the alert; any other cancel, such as touching outside since the
	 * dialog is cancelable, cancels it.
	 */
	@Override
	public boolean onJsAlert(final WebView webView, final String url, final String message, final JsResult result) {
		final AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(webView.getContext());
		dlgBuilder.setTitle("Alert").setMessage(message).setCancelable(true);
		dlgBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				result.confirm();
			}
		});
		dlgBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(final DialogInterface dialog) {
				result.cancel();
			}
		});
		dlgBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
				// Returning false leaves the key to the dialog's own handling, so other keys keep
				// their normal behaviour.
				boolean tResult = false;
				if (KeyEvent.KEYCODE_BACK == keyCode) {
					result.confirm();
					tResult = false;
				}
				return tResult;
			}
		});
		dlgBuilder.create().show();
		return true;
	}
	
	/**
	 * The choice becomes the script's confirm() return value: OK confirms and gives true, while
	 * the cancel button, a dismissal and the back key all cancel and give false.
	 */
	@Override
	public boolean onJsConfirm(final WebView webView, final String url, final String message, final JsResult result) {
		final AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(webView.getContext());
		dlgBuilder.setTitle("Confirm").setMessage(message).setCancelable(true);
		dlgBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				result.confirm();
			}
		});
		dlgBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				result.cancel();
			}
		});
		dlgBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(final DialogInterface dialog) {
				result.cancel();
			}
		});
		dlgBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
				boolean tResult = false;
				if (KeyEvent.KEYCODE_BACK == keyCode) {
					result.cancel();
					tResult = false;
				}
				return tResult;
			}
		});
		dlgBuilder.create().show();
		return true;
	}
}
