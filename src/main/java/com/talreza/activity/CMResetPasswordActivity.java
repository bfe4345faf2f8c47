/*
 * Lets the user choose a new password after a verification code was obtained earlier, in one of
 * two modes chosen by the "isDealpass" extra: resetting the login password or resetting the pay
 * password. onCreate reads the mode. onClick checks the two entries against RULES_PASSWORD and
 * against each other. It then builds the request from the intent extras plus the MD5 of the new
 * password and hands it to CMUser with this activity as the callback. handleMsg receives the reply
 * by message code: on success it reopens the login screen or confirms and closes, and on failure
 * it shows the server's error text or a network fallback message.
 */
package com.talreza.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.talreza.bean.CMCheckPhoneBean;
import com.talreza.bean.CMViricationCodeBean;
import com.talreza.cmm.CMUser;
import com.talreza.network.IhandleMessge;
import com.talreza.util.CMByteToString;
import com.talreza.util.CMIsLogin;
import com.talreza.util.CMMD5Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**重置登录密码
 */
public class CMResetPasswordActivity extends CMBaseActivity implements View.OnClickListener, IhandleMessge{
	
	/**
	 * Holds this activity so that dialogs and the CMUser and CMIsLogin calls receive an Activity
	 * context.
	 */
	private Context mContext;
	
	private TextView navigation_title;
	private ImageView iv_reset_backmy;
	private LinearLayout ll_reset_submit;
	
	private EditText ed_reset_verificationcode;
	private EditText ed_reset_newpassword;
	private EditText ed_reset_confirmnewpassword;
	
	/**
	 * Set only by getParam from the "loginName" extra; case 15 of handleMsg relies on it being
	 * filled there before passing it on to the login screen.
	 */
	private String loginName;
	
	/**
	 * Stays false unless the launching intent passes "isDealpass" as true; it decides which
	 * request the submit button sends.
	 */
	private boolean isDealpass;
	
	//密码正则
    private static String RULES_PASSWORD = "\\S{6,20}";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_resetpassword);
		mContext=this;
		 CMApp.getInstance().addActivity(this);
		findview();
		setListener();
		Intent intent =getIntent();
		Bundle bundle = intent.getExtras();
		// Extras may be absent when the screen is opened without a bundle; the mode then keeps its
		// default of false, the login password.
		if(CMByteToString.isNotNull(bundle)){
			if(CMByteToString.isNotNull(bundle.getBoolean("isDealpass"))){
				isDealpass=bundle.getBoolean("isDealpass");
			}
			
		}
		

		
	}
	/***
	 * 获得修改登录密码的参数
	 */
	private String getParam(){
		// Builds the slash-separated path loginName/phone/code/md5(new)/md5(confirm)/token. It
		// requires the launching intent to carry extras with "loginName", "phone" and "code".
		// Storing loginName in the field is a side effect that handleMsg depends on.
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		loginName=bundle.getString("loginName");
		String phone=bundle.getString("phone");
		String verificationCode=bundle.getString("code");
		String pwd = ed_reset_newpassword.getText().toString();
		String affirmPwd = ed_reset_confirmnewpassword.getText().toString();
		// Both entries are hashed; onClick has already compared them as plain text, so the two
		// hashes sent are equal.
		pwd = CMMD5Utils.getMD5(pwd);
		affirmPwd = CMMD5Utils.getMD5(affirmPwd);
		String token ="token";
		return loginName + "/" + phone
				+ "/" + verificationCode + "/" + pwd
				+ "/" + affirmPwd + "/" + token;
	}
	
	/**
	 * Builds the pay-password reset as a query path from the CMIsLogin user id, the phone and code
	 * extras and the MD5 of the new password. The confirmation field is not sent because onClick
	 * has already checked that it matches.
	 */
	private String getDealpassParam(){
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		String uid=CMIsLogin.getUid(mContext);
		String phone=bundle.getString("phone");
		String verificationCode=bundle.getString("code");
		String pwd = ed_reset_newpassword.getText().toString();
		pwd = CMMD5Utils.getMD5(pwd);
		
		String param="/user/payPassword/reset?userId="+uid + "&phone=" + phone + 
				"&validateCode="+verificationCode+ "&payPwd=" + pwd;
		
		try {
			// The whole path, including its slashes, '?', '&' and '=', is percent-encoded as one
			// string; if the encoding throws, the unencoded string is returned.
			param=URLEncoder.encode(param,"utf-8");
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		 
		
		
		return param;
	}
		
	
	/**
	 * Must run after setContentView, because every lookup reads the inflated layout; the title
	 * text is set here in code.
	 */
	private void findview(){
		ed_reset_verificationcode=(EditText) findViewById(R.id.ed_reset_verificationcode);
		//返回
		iv_reset_backmy=(ImageView) findViewById(R.id.iv_reset_backmy);
		//新密码
		ed_reset_newpassword=(EditText) findViewById(R.id.ed_reset_newpassword);
		//确认密码
		ed_reset_confirmnewpassword=(EditText) findViewById(R.id.ed_reset_confirmnewpassword);

		ll_reset_submit=(LinearLayout) findViewById(R.id.ll_reset_submit);
		//标题
		navigation_title=(TextView) findViewById(R.id.navigation_title);
		navigation_title.setText("设置密码");

	}
	/**
	 * 设置监听事件
	 */
	private void setListener(){
		
		ll_reset_submit.setOnClickListener(this);
		iv_reset_backmy.setOnClickListener(this);
	}
	/**
	 * 获取返回信息的方法
	 */
	@Override
	public void handleMsg(Message msg) {
		// msg.what identifies which reply arrived; codes other than 15 and 21 are ignored.
		switch (msg.what) {
		case 15:	
			CMCheckPhoneBean bean=(CMCheckPhoneBean) msg.obj;
			// Success means the state is the string "1". A null bean or null state falls into the
			// error branch, which shows the fallback text only when the bean itself is null.
			if(CMByteToString.isNotNull(bean) && CMByteToString.isNotNull(bean.state) && bean.state.equals("1")){
					// Called only so that loginName is read from the extras; the returned path is
					// discarded.
					getParam();
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("loginName", loginName);
					intent.putExtras(bundle);
					intent.setClass(mContext, CMLogonActivity.class);
					startActivity(intent);
					// Finishing removes this screen, so going back from the login screen does not
					// return here.
					finish();
			}else {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					// The dialog cannot be cancelled and its button does nothing, so the user
					// stays on this screen to try again.
					builder.setCancelable(false).setMessage(bean != null ? bean.errorInfo : "网络不给力，请稍后重试")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
										}
									});
					AlertDialog alert = builder.create();
					alert.show();	
			}
			break;
		//重置密码的返回值
		case 21:
			CMViricationCodeBean vbean=(CMViricationCodeBean) msg.obj;
				// On success the user must confirm the dialog, which then closes this screen; on
				// failure only a dialog is shown.
				if(vbean != null && vbean.state.equals("1")){
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setCancelable(false).setMessage("修改成功")
							.setNegativeButton("确定",
									new DialogInterface.OnClickListener() {

										@SuppressLint("CommitPrefEdits")
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											finish();
											
										}
									});
					AlertDialog alert = builder.create();
					alert.show();
				}else{
					System.out.println("KKKKKtijiao="+(vbean != null ? vbean.errorInfo : null));
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setCancelable(false).setMessage(vbean != null ? vbean.errorInfo : "网络不给力，请稍后重试")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
										}
									});
					AlertDialog alert = builder.create();
					alert.show();
				}
			
		break;
			
		}
	}
	
	/**
	 * 监听事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回
		case R.id.iv_reset_backmy:
			finish();
			break;
		case R.id.ll_reset_submit:
			// Both modes run the same two checks in the same order, format first and then equality
			// of the two fields; only the request sent differs.
			if(!isDealpass){
				// matches requires the whole text to fit, so it accepts 6 to 20 non-whitespace
				// characters: "abc12" (5 characters) and "abc 123" (contains a space) are
				// rejected, while "abc123" is accepted.
				if (!ed_reset_newpassword.getText().toString().matches(RULES_PASSWORD)){
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setCancelable(false).setMessage("请输入6-20位数字、字母、符号的密码")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											// Clearing both fields makes the user retype the pair
											// after any rejection.
											ed_reset_newpassword.setText("");
											ed_reset_confirmnewpassword.setText("");
										}
									});
					AlertDialog alert = builder.create();
					alert.show();	
				} else {
					if (ed_reset_newpassword.getText().toString().equals(ed_reset_confirmnewpassword.getText().toString())) {
						// The reply arrives later through handleMsg, because this activity is
						// passed in as the callback.
						CMUser.getInstance(mContext).resetPassword(this, getParam());
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setCancelable(false).setMessage("两次输入密码不一致,请重新输入")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												ed_reset_newpassword.setText("");
												ed_reset_confirmnewpassword.setText("");
											}
										});
						AlertDialog alert = builder.create();
						alert.show();
					}
				}
			}else{
				if (!ed_reset_newpassword.getText().toString().matches(RULES_PASSWORD)){
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setCancelable(false).setMessage("请输入6-20位数字、字母、符号的密码")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											ed_reset_newpassword.setText("");
											ed_reset_confirmnewpassword.setText("");
										}
									});
					AlertDialog alert = builder.create();
					alert.show();	
				} else {
					if (ed_reset_newpassword.getText().toString().equals(ed_reset_confirmnewpassword.getText().toString())) {
						// Sends the pay-password reset built by getDealpassParam; its reply is
						// also handled in handleMsg.
						CMUser.getInstance(mContext).resetDealPass(this, getDealpassParam());
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setCancelable(false).setMessage("两次输入密码不一致,请重新输入")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												ed_reset_newpassword.setText("");
												ed_reset_confirmnewpassword.setText("");
											}
										});
						AlertDialog alert = builder.create();
						alert.show();
					}
				}
				
			}
			break;
		default:
			break;
		}
	}
	
	

}
