/*
 * Shows a web page inside the app, with a title chosen from the extras. onCreate reads "url",
 * "activity" and "title", sets the title through getPageTitle and calls loadPage. loadPage enables
 * JavaScript and DOM storage and keeps all navigation in this WebView. The loading dialog appears
 * when a page starts and is dismissed when it finishes, fails, or the activity is destroyed; the
 * back key first steps back through page history.
 */
package com.talreza.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.talreza.R;
import com.talreza.dialog.CMShowProgressDialog;

/**
 * 网页页面：充值、banner、注册协议、安全保障、关于我们、提现规则。
 * extras: "url" 要加载的地址；"activity" 来源页面（"CMHomeActivity" 表示充值，或完整类名）；
 * "title" 只随 "bannerInfo" 传入。
 */
public class CMShowWebViewActivity extends CMBaseActivity implements View.OnClickListener {

	private ImageView iv_back_webview;
	private TextView tv_webView_title;
	private WebView webView;
	private Context mContext;
	private CMShowProgressDialog proDialog;//加载框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		setContentView(R.layout.layout_webview);
		CMApp.getInstance().addActivity(this);
		findView();
		iv_back_webview.setOnClickListener(this);

		Bundle bundle = getIntent().getExtras();
		String url = "";
		String activity = "";
		String title = "";
		if (bundle != null) {
			url = bundle.getString("url", "");
			activity = bundle.getString("activity", "");
			title = bundle.getString("title", "");
		}
		tv_webView_title.setText(getPageTitle(activity, title));
		loadPage(url);
	}

	private void findView() {
		iv_back_webview = (ImageView) findViewById(R.id.iv_back_webview);//返回按钮
		tv_webView_title = (TextView) findViewById(R.id.tv_webView_title);//标题
		webView = (WebView) findViewById(R.id.webView);
	}

	/**
	 * 标题：banner 用传入的 title；其余按来源页面定，短名（"CMHomeActivity"）和完整类名都可。
	 */
	private String getPageTitle(String activity, String title) {
		if ("bannerInfo".equals(activity)) {
			return title == null ? "" : title;
		}
		// Takes the part after the last dot: "com.talreza.activity.CMRegisterActivity" gives
		// "CMRegisterActivity". With no dot, lastIndexOf returns -1, so the whole string is used.
		String name = activity == null ? "" : activity.substring(activity.lastIndexOf('.') + 1);
		if (name.equals("CMHomeActivity")) {
			return "充值";
		} else if (name.equals("CMRegisterActivity")) {
			return "注册协议";
		} else if (name.equals("CMAboutYunqiandaiActivity")) {
			return "安全保障";
		} else if (name.equals("CMMoreActivity") || name.equals("CMMoreActivity_rev")) {
			return "关于我们";
		} else if (name.equals("CMMentionNowActivity")) {
			return "提现规则";
		}
		// Unrecognised sources fall back to the passed title, or "" when there is none.
		return title == null ? "" : title;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void loadPage(String url) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// 页面内的链接仍在本页打开
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps every followed link in this
				// WebView instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// onPageStarted runs for each new page or redirect, so a dialog is created only
				// when none exists and never once the activity is finishing.
				if (proDialog == null && !isFinishing()) {
					proDialog = showMyProDialog();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				dismissDialog();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				dismissDialog();
			}
		});
		// An empty or missing url loads nothing, leaving only the title on a blank page.
		if (url != null && !url.equals("")) {
			webView.loadUrl(url);
		}
	}

	private void dismissDialog() {
		if (proDialog != null && proDialog.isShowing()) {
			proDialog.dismiss();
		}
		proDialog = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_webview:
			// The header back button closes the page at once, unlike the back key, which steps
			// back through history first.
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// 返回键先在网页内后退，到第一页时关闭
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before destruction so it is not left attached to a finished
		// activity, and any page still loading is stopped.
		dismissDialog();
		if (webView != null) {
			webView.stopLoading();
		}
		super.onDestroy();
	}
}
