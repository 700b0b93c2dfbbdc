/*
 * Web page fragment. newInstance stores the url in the arguments Bundle, and initWidget later
 * loads it into the bound UIWebView.
 */
package com.nornelix.tvpartner.module.news.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.hzgames.ui.BindView;
import cn.hzgames.ui.KJFragment;

import com.nornelix.tvpartner.R;
import com.nornelix.tvpartner.common.ui.webview.UIWebView;

/**
 * 网页
 *
 */
public class WebFragment extends KJFragment {

	@BindView(id = R.id.web_webview)
	private UIWebView mWebView;

	public static WebFragment newInstance(String url) {
		WebFragment f = new WebFragment();
		Bundle b = new Bundle();
		// The url travels in the arguments, which the system keeps when it recreates the fragment.
		b.putString("url", url);
		f.setArguments(b);
		return f;
	}

	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		return View.inflate(getActivity(), R.layout.fragment_web, null);
	}

	@Override
	protected void initWidget(View parentView) {
		super.initWidget(parentView);
		mWebView.loadUrl(getArguments().getString("url"));
	}
}
