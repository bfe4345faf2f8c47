/*
 * Lets a signed-in user change either the login password or, when launched with key "dealpass",
 * the trade password. onCreate reads the key once and sets the title. onClick hashes the three
 * entered fields with MD5, joins them with the user id and token into one path string, and hands
 * it with the key to CMUser.changePassword. The result comes back asynchronously through
 * handleMsg, where messages 8 and 9 each show a success or error dialog; only message 8 also
 * writes a value into the "share" preferences.
 */
package com.talreza.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.talreza.bean.CMChangePasswordBean;
import com.talreza.cmm.CMUser;
import com.talreza.network.IhandleMessge;
import com.talreza.util.CMByteToString;
import com.talreza.util.CMIsLogin;
import com.talreza.util.CMMD5Utils;

public class CMChangePasswordActivity extends CMBaseActivity implements IhandleMessge, View.OnClickListener {
	private EditText ed_change_originalpassword;
	private EditText ed_change_newpassword;
	private EditText ed_change_confirmnewpassword;
	private LinearLayout ll_changepass_submit;
	private ImageView iv_change_backhome;
	private TextView tv_changepass_title;// 标题

	/**
	 * Last path fragment built from the three hashed passwords, in the form "/old/new/confirm/".
	 */
	private String param;
	/**
	 * Copied from the "key" extra in onCreate and reused on every submit; it decides both the
	 * title and what CMUser receives.
	 */
	private String key;

	private Context mContext;
	private SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		setContentView(R.layout.activity_changepassword);
		CMApp.getInstance().addActivity(this);
		findView();
		setListener();
		sharedPreferences = mContext.getSharedPreferences("share", Context.MODE_PRIVATE);
		/**
		 * dealpass               更改交易密码
		 */
		
		Intent intent = getIntent();
		// The launching Intent must carry extras with a "key" string; with no extras or no key,
		// this line or the equals call below throws.
		key = intent.getExtras().getString("key");
		if (key.equals("dealpass")) {
			tv_changepass_title.setText("修改交易密码");
		} else {
			tv_changepass_title.setText("修改密码");
		}
		
	}

	private void findView() {
		ed_change_originalpassword = (EditText) findViewById(R.id.ed_change_originalpassword);
		ed_change_newpassword = (EditText) findViewById(R.id.ed_change_newpassword);
		ed_change_confirmnewpassword = (EditText) findViewById(R.id.ed_change_confirmnewpassword);
		ll_changepass_submit = (LinearLayout) findViewById(R.id.ll_changepass_submit);
		iv_change_backhome = (ImageView) findViewById(R.id.iv_change_backhome);
		tv_changepass_title = (TextView) findViewById(R.id.tv_changepass_title);
	}

	private void setListener() {
		ll_changepass_submit.setOnClickListener(this);
		iv_change_backhome.setOnClickListener(this);
	}

	/**
	 * Plain concatenation with no separators of its own; the slashes come from param, so uid "42",
	 * param "/a/b/c/" and token "t" give "42/a/b/c/t".
	 */
	private String getParams(String uid, String param, String token) {
		return uid + param + token;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_changepass_submit:
				// Each field is hashed before it leaves the screen, so the path carries three MD5
				// digests rather than the typed text.
				String originalpwd = CMMD5Utils.getMD5(ed_change_originalpassword.getText().toString());
				String newpwd = CMMD5Utils.getMD5(ed_change_newpassword.getText().toString());
				String confirmpwd = CMMD5Utils.getMD5(ed_change_confirmnewpassword.getText().toString());
				param = "/" + originalpwd + "/" + newpwd + "/" + confirmpwd + "/";// 拼接URL
				// Both branches make the same call; the two password kinds are told apart only by
				// the key argument passed to CMUser.
				if (key.equals("dealpass")) {
					CMUser.getInstance(mContext).changePassword(this, getParams(CMIsLogin.getUid(mContext), param, CMIsLogin.getToken(mContext)), key);
					
				} else {
					CMUser.getInstance(mContext).changePassword(this, getParams(CMIsLogin.getUid(mContext), param, CMIsLogin.getToken(mContext)), key);
				}
				
				break;
			
			case R.id.iv_change_backhome:
				onBackPressed();
				break;
			default:
				break;
		}

	}

	@Override
	public void handleMsg(Message msg) {
		switch (msg.what) {
			case 8:
				CMChangePasswordBean bean = (CMChangePasswordBean) msg.obj;
				// Success requires a non-null bean whose state is exactly "1"; a null bean falls
				// through both branches and shows nothing.
				if (CMByteToString.isNotNull(bean) && CMByteToString.isNotNull(bean.state) && bean.state.equals("1")) {
					Toast.makeText(mContext, "修改成功", Toast.LENGTH_LONG).show();
					SharedPreferences.Editor editor = sharedPreferences.edit();
					// The new password is read from the field again when the response arrives, so
					// the stored value reflects the field at that moment, not at submit time.
					String pwd = CMMD5Utils.getMD5(ed_change_newpassword.getText().toString());
					
					// Stores the MD5 digest of the new password under "token" in the "share"
					// preferences.
					editor.putString("token", pwd);
					
					editor.commit();
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					// The dialog is not cancelable, so it closes only through its button, which
					// finishes the activity.
					builder.setCancelable(false).setMessage("修改密码成功").setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				} else if (CMByteToString.isNotNull(bean)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					// The server's errorInfo text is shown as is; confirming clears all three
					// fields, so the user retypes everything.
					builder.setCancelable(false).setMessage(bean.errorInfo).setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							ed_change_originalpassword.setText("");
							ed_change_newpassword.setText("");
							ed_change_confirmnewpassword.setText("");
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
				break;
				
			case 9:
				CMChangePasswordBean dealPassBean = (CMChangePasswordBean) msg.obj;
				// Same checks as message 8, but this path leaves the stored preferences untouched.
				if (CMByteToString.isNotNull(dealPassBean) && CMByteToString.isNotNull(dealPassBean.state) && dealPassBean.state.equals("1")) {
					Toast.makeText(mContext, "修改成功", Toast.LENGTH_LONG).show();
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setCancelable(false).setMessage("修改交易密码成功").setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				} else if (CMByteToString.isNotNull(dealPassBean)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setCancelable(false).setMessage(dealPassBean.errorInfo).setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							ed_change_originalpassword.setText("");
							ed_change_newpassword.setText("");
							ed_change_confirmnewpassword.setText("");
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
				
				break;
			
			default:
				break;
		}

	}

}
