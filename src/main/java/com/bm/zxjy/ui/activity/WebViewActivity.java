/*
 * Loads a page in a WebView with JavaScript on, keeps link taps in the same view, and makes Back
 * step through the page history before leaving. initData uses webView, so it must run after
 * initView has found it.
 */
package com.bm.zxjy.ui.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bm.zxjy.R;
import com.bm.zxjy.bean.WebBean;
import com.bm.zxjy.finals.IntentKeys;
import com.bm.zxjy.ui.base.BaseFragmentActivity;

/**
 * 网页: shows the WebBean passed under IntentKeys.IntentTag.WEB (title from title_name, page from
 * url). Links open inside the same WebView.
 */
public class WebViewActivity extends BaseFragmentActivity {

	private WebView webView;
	private WebBean webBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addChildView(R.layout.activity_web);
	}

	@Override
	public void initView() {
		webView = (WebView) findViewById(R.id.webView);
		setClick();
		initData();
	}

	@Override
	public void initData() {
		// A missing extra leaves webBean null, so the screen keeps its default title and loads
		// nothing.
		webBean = (WebBean) getIntent().getSerializableExtra(IntentKeys.IntentTag.WEB);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps the navigation in this WebView
				// instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
		if (webBean != null) {
			if (webBean.title_name != null) {
				setTitle(webBean.title_name);
			}
			if (webBean.url != null) {
				webView.loadUrl(webBean.url);
			}
		}
	}

	@Override
	public void setClick() {

	}

	@Override
	public void initAdapter() {

	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the WebView before the activity goes away; the view must not be used after
		// this.
		webView.destroy();
		super.onDestroy();
	}
}
