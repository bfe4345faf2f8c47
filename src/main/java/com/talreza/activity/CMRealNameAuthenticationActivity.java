/*
 * Lets a logged-in user submit a real name and an ID-card number for verification. submit checks
 * login, then each field, then the network, stopping at the first failure with a toast. On success
 * it logs an analytics event, shows the loading dialog and sends the slash-joined parameters
 * through CMUser. handleMsg with what 124 closes the dialog, and closes the page when state is
 * "1".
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

import com.talreza.R;
import com.talreza.bean.CMAddBankCardResultInfo;
import com.talreza.cmm.CMUser;
import com.talreza.dialog.CMShowProgressDialog;
import com.talreza.network.IhandleMessge;
import com.talreza.util.CMByteToString;
import com.talreza.util.CMIsLogin;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 实名认证：真实姓名 + 身份证号，CMUser.setRealNameAuthentication → what 124（CMUser 已提示结果）。
 * 成功后关闭，调用方在 onResume 中刷新。
 */
public class CMRealNameAuthenticationActivity extends CMBaseActivity implements View.OnClickListener, IhandleMessge {

	private ImageView iv_back;
	private TextView tv_realname_chongzhi;
	private EditText ed_realname;
	private EditText ed_identitycardnumber;
	private LinearLayout ll_save;

	private Context mContext;
	private CMShowProgressDialog proDialog;//加载框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		setContentView(R.layout.activity_realnameauthentication);
		CMApp.getInstance().addActivity(this);
		findView();
		setListen();
	}

	private void findView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);//返回按钮
		tv_realname_chongzhi = (TextView) findViewById(R.id.tv_realname_chongzhi);//充值按钮
		ed_realname = (EditText) findViewById(R.id.ed_realname);//真实姓名
		ed_identitycardnumber = (EditText) findViewById(R.id.ed_identitycardnumber);//身份证号
		ll_save = (LinearLayout) findViewById(R.id.ll_save);//提交按钮
	}

	private void setListen() {
		iv_back.setOnClickListener(this);
		tv_realname_chongzhi.setOnClickListener(this);
		ll_save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.tv_realname_chongzhi:
			if (CMIsLogin.isLogin(mContext)) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("activity", "CMHomeActivity");
				bundle.putString("url", CMUser.getInstance(mContext).getChongzhiUrl());
				intent.putExtras(bundle);
				intent.setClass(mContext, CMShowWebViewActivity.class);
				startActivity(intent);
			} else {
				startActivity(new Intent(mContext, CMLogonActivity.class));
			}
			break;
		case R.id.ll_save:
			submit();
			break;
		default:
			break;
		}
	}

	private void submit() {
		if (!CMIsLogin.isLogin(mContext)) {
			startActivity(new Intent(mContext, CMLogonActivity.class));
			return;
		}
		// All spaces are removed from the name, not just those at the ends. The ID is upper-cased
		// so that a trailing lowercase x passes the check below.
		String realName = ed_realname.getText().toString().replace(" ", "").trim();
		String idCard = ed_identitycardnumber.getText().toString().trim().toUpperCase();
		if (realName.equals("")) {
			showToast("请输入真实姓名", 1000);
			return;
		}
		// Allows 2 to 20 characters, each a CJK ideograph, a middle dot or a Latin letter. For
		// example, "张三" passes, "Li Lei" becomes "LiLei" and passes, and "张3" fails. Neither this
		// check nor the ID check lets a "/" through, so neither field can contain the separator
		// used below.
		if (!realName.matches("[\\u4e00-\\u9fa5·A-Za-z]{2,20}")) {
			showToast("请输入正确的真实姓名", 1000);
			return;
		}
		if (idCard.equals("")) {
			showToast("请输入身份证号码", 1000);
			return;
		}
		// Requires exactly 18 characters: 17 digits followed by a digit or X. Only length and
		// characters are checked.
		if (!idCard.matches("\\d{17}[\\dX]")) {
			showToast("请输入正确的18位身份证号码", 1000);
			return;
		}
		if (!getDeviceNetwork()) {
			showToast("无网络，请检查网络设置", 1000);
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", "提交实名认证");
		MobclickAgent.onEvent(mContext, "mysafepage", map);
		// An existing dialog is reused, so repeated taps while a request is pending do not stack
		// dialogs.
		if (proDialog == null) {
			proDialog = showMyProDialog();
		}
		// 参数：uid/真实姓名/身份证号/token
		String params = CMIsLogin.getUid(mContext) + "/" + realName + "/" + idCard + "/" + CMIsLogin.getToken(mContext);
		CMUser.getInstance(mContext).setRealNameAuthentication(this, params);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void handleMsg(Message msg) {
		switch (msg.what) {
		case 124:
			// The dialog closes on any result. On failure the page stays open with the entered
			// values, so the user can correct them and submit again.
			if (proDialog != null && proDialog.isShowing()) {
				proDialog.dismiss();
			}
			proDialog = null;
			CMAddBankCardResultInfo info = (CMAddBankCardResultInfo) msg.obj;
			// 提示由 CMUser 给出；成功后关闭，上一页在 onResume 中刷新实名信息
			if (CMByteToString.isNotNull(info) && "1".equals(info.state)) {
				finish();
			}
			break;
		default:
			break;
		}
	}
}
