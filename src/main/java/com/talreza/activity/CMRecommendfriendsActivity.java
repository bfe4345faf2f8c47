/*
 * Shows share text and the user's invite link, and hands both to the system share sheet. onCreate
 * fills the text from the "content" extra or a default, and fetches the link only when the user is
 * logged in. handleMsg with what 122 stores the link in recommendUrl, which share appends to the
 * text. When "getproductCode" was passed, share also reports the product to the server through
 * CMProduct.
 */
package com.talreza.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talreza.R;
import com.talreza.bean.CMRecommendFriUrlInfo;
import com.talreza.cmm.CMProduct;
import com.talreza.cmm.CMUser;
import com.talreza.dialog.CMShowProgressDialog;
import com.talreza.network.IhandleMessge;
import com.talreza.util.CMByteToString;
import com.talreza.util.CMIsLogin;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 推荐好友 / 分享。邀请链接来自 CMUser.getRecommendFriendURL（what 122）。
 * 投标成功页传入 "activity"、"content"（分享文字）、"getproductCode"；有产品编号时分享后调用 CMProduct.shareProduct。
 * 分享交给系统的分享界面（文字 + 链接）。
 */
public class CMRecommendfriendsActivity extends CMBaseActivity implements View.OnClickListener, IhandleMessge {

	private ImageView iv_back;
	private TextView tv_recommend;
	private TextView tv_recommendedfriends_value;
	private LinearLayout ll_share;

	private Context mContext;
	private CMShowProgressDialog proDialog;//加载框
	private String content = "";//分享文字
	private String productCode = "";//分享的产品
	/**
	 * Stays empty until a what 122 reply succeeds; until then, share sends the text alone.
	 */
	private String recommendUrl = "";//邀请链接

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		setContentView(R.layout.activity_recommendfriends_revision);
		CMApp.getInstance().addActivity(this);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			content = bundle.getString("content", "");
			productCode = bundle.getString("getproductCode", "");
		}
		// A missing or empty "content" extra falls back to the built-in promotional text.
		if (!CMByteToString.isNotNull(content)) {
			content = "云钱袋，100%本金保障，让闲钱不贬值，让生活更美好。邀请好友注册投资，一起赚收益！";
		}
		findView();
		setListen();
		tv_recommend.setText(content);
		// Logged-out users trigger no request, so the link view keeps its layout text and shares
		// carry no link.
		if (CMIsLogin.isLogin(mContext)) {
			getData();
		}
	}

	private void findView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);//返回按钮
		tv_recommend = (TextView) findViewById(R.id.tv_recommend);//分享文字
		tv_recommendedfriends_value = (TextView) findViewById(R.id.tv_recommendedfriends_value);//邀请链接
		ll_share = (LinearLayout) findViewById(R.id.ll_share);//分享按钮
	}

	private void setListen() {
		iv_back.setOnClickListener(this);
		ll_share.setOnClickListener(this);
	}

	private void getData() {
		if (proDialog == null) {
			proDialog = showMyProDialog();
		}
		CMUser.getInstance(mContext).getRecommendFriendURL(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.ll_share:
			share();
			break;
		default:
			break;
		}
	}

	/**
	 * 文字和链接交给系统分享；有产品编号时通知服务器该产品被分享。
	 */
	private void share() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", CMByteToString.isNotNull(productCode) ? "分享产品" : "推荐好友");
		MobclickAgent.onEvent(mContext, "share", map);

		// The text and the link are joined with a single space.
		String text = CMByteToString.isNotNull(recommendUrl) ? content + " " + recommendUrl : content;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "推荐好友");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		startActivity(Intent.createChooser(intent, "分享到"));

		// The product is reported right after the chooser starts, whether or not the user actually
		// picks a target.
		if (CMByteToString.isNotNull(productCode)) {
			CMProduct.getInstance(mContext).shareProduct(this, productCode);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void handleMsg(Message msg) {
		switch (msg.what) {
		case 122:
			CMRecommendFriUrlInfo info = (CMRecommendFriUrlInfo) msg.obj;
			// The link is kept only when state is "1" and the URL is non-empty. Otherwise
			// errorInfo is toasted when present, and recommendUrl keeps its previous value.
			if (CMByteToString.isNotNull(info) && "1".equals(info.state) && CMByteToString.isNotNull(info.data)
					&& CMByteToString.isNotNull(info.data.recommendFriendURL)) {
				recommendUrl = info.data.recommendFriendURL;
				tv_recommendedfriends_value.setText(recommendUrl);
			} else if (CMByteToString.isNotNull(info) && CMByteToString.isNotNull(info.errorInfo)) {
				showToast(info.errorInfo, 1000);
			}
			if (proDialog != null && proDialog.isShowing()) {
				proDialog.dismiss();
			}
			proDialog = null;
			break;
		default:
			break;
		}
	}
}
