/*
 * Collects user feedback and also links to the page from getChongzhiUrl, opening it in
 * CMShowWebViewActivity when logged in and the login screen otherwise. Submit checks that contact
 * and contents are non-empty and free of the listed special characters. It then joins them with
 * the platform, OS release and device model into one slash-separated path posted through
 * CMSpreader. The reply comes back through handleMsg, where message 119 closes the screen.
 */
package com.talreza.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talreza.R;
import com.talreza.bean.CMDeviceInfo;
import com.talreza.cmm.CMSpreader;
import com.talreza.cmm.CMUser;
import com.talreza.dialog.CMShowProgressDialog;
import com.talreza.network.IhandleMessge;
import com.talreza.util.CMDevice;
import com.talreza.util.CMIsLogin;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 意见反馈页面
 */
public class CMFeedBackActivity extends CMBaseActivity implements View.OnClickListener, IhandleMessge {

	private EditText ed_contactway;
	private EditText ed_feedback_contents;
	private ImageView iv_back;
	private TextView tv_feedback_chongzhi;
	private LinearLayout ll_submit;

	private Context mContext;
	private CMShowProgressDialog proDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		setContentView(R.layout.activity_feedback);
		CMApp.getInstance().addActivity(this);
		findView();
		setListen();
	}

	private void findView() {
		tv_feedback_chongzhi = (TextView) findViewById(R.id.tv_feedback_chongzhi);//充值按钮
		iv_back = (ImageView) findViewById(R.id.iv_back);//返回按钮
		ll_submit = (LinearLayout) findViewById(R.id.ll_submit);//提交按钮
		ed_contactway = (EditText) findViewById(R.id.ed_contactway);//输入的联系方式
		ed_feedback_contents = (EditText) findViewById(R.id.ed_feedback_contents);//输入的反馈内容
	}

	private void setListen() {
		tv_feedback_chongzhi.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		ll_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_feedback_chongzhi:
				if (CMIsLogin.isLogin(mContext)) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// Tells the web view which screen label to use and which URL to load.
					bundle.putString("activity", "CMHomeActivity");
					bundle.putString("url", CMUser.getInstance(mContext).getChongzhiUrl());
					intent.putExtras(bundle);
					intent.setClass(mContext, CMShowWebViewActivity.class);
					startActivity(intent);
				} else {
					startActivity(new Intent(mContext, CMLogonActivity.class));
				}
    
				break;
			case R.id.iv_back:
				onBackPressed();
				break;
			case R.id.ll_submit:

				String contactway = ed_contactway.getText().toString().trim();
				String contents = ed_feedback_contents.getText().toString().trim();
				String platform = "android";

				// Inputs were trimmed above, so whitespace-only input counts as empty and stops
				// the submit here.
				if (contactway.equals("")) {
					Toast.makeText(mContext, "请输入联系方式", 1000).show();
					break;
				}

				if (contents.equals("")) {
					Toast.makeText(mContext, "请输入反馈内容", 1000).show();
					break;
				}
				CMDeviceInfo deviceInfo = CMDevice.getInstance(mContext).getDeviceMsg();
				String systemVersion = deviceInfo.getRelease();//系统版本
				// Spaces are removed from the model so it stays one path segment.
				String phoneModel = deviceInfo.getDeviceModel().replace(" ", "").trim();//手机型号
				// The class includes "/", so accepted input cannot add extra segments to the
				// slash-separated path built below; both ASCII and full-width punctuation are
				// covered.
				String regEx = "[%^&*#()+|{}:\\[\\].<>/?#￥%&*+|{}‘；：”“’，、`]";
				Pattern p = Pattern.compile(regEx);
				Matcher m = p.matcher(contactway);
				if (m.find()) {
					Toast.makeText(mContext, "请勿输入特殊符号！", Toast.LENGTH_LONG).show();
					break;
				}

				Matcher m1 = p.matcher(contents);
				if (m1.find()) {
					Toast.makeText(mContext, "请勿输入特殊符号！", Toast.LENGTH_LONG).show();
					break;
				}

				// Contact "abc", release "9", model "X1" and contents "hi there" give
				// "abc/android/9/X1/hi there", which the replace below turns into
				// "abc/android/9/X1/hithere".
				String params = contactway.trim() + "/" + platform + "/" + systemVersion.trim() + "/" + phoneModel.trim() + "/" + contents.trim();
				CMSpreader.getInstance(mContext).postfeedBack(this, params.replace(" ", ""));
				break;
			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}

	@Override
	public void handleMsg(Message msg) {
		switch (msg.what) {
			// Any message 119 closes the form without reading msg.obj.
			case 119:
				onBackPressed();
				break;
			default:
				break;
		}

	}

}
