/*
 * Lets a logged-in user set a transaction password. The submit button checks the two entries
 * against RULES_PASSWORD and against each other, then sends the user id, the MD5 of the password
 * and the stored token through CMUser with this activity as the callback. The reply comes back
 * through handleMsg, where message code 16 with state "1" shows a reminder dialog that closes the
 * screen. Cancel and back simply close the screen.
 */
package com.talreza.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talreza.R;
import com.talreza.bean.CMCheckPhoneBean;
import com.talreza.cmm.CMUser;
import com.talreza.network.IhandleMessge;
import com.talreza.util.CMIsLogin;
import com.talreza.util.CMMD5Utils;

/**设置交易密码activity
 */
public class CMSetDealPasswordActivity extends CMBaseActivity implements IhandleMessge,View.OnClickListener{

	private Context mContext;
	
	private ImageView iv_setdealpass_backmy;
	private EditText ed_setdeal_password;
	private EditText ed_setdeal_confirmpassword;
	private LinearLayout ll_setdeal_submit;
	private LinearLayout ll_setdeal_cancer;
	
	/**
	 * Holds the last request path built in onClick, in the form uid/md5(password)/token; it is
	 * rebuilt on every valid submit.
	 */
	private String param;
	
	//密码正则
    private static String RULES_PASSWORD = "\\S{6,20}";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setdealpass);
		mContext=this;
		 CMApp.getInstance().addActivity(this);
		
		// findview must run before setlistener, because setlistener calls methods on the views
		// that findview assigns.
		findview();
		setlistener();
	}
	/**
	 * 找到控件
	 */
	private void findview(){
		iv_setdealpass_backmy=(ImageView) findViewById(R.id.iv_setdealpass_backmy);
		//交易密码
		ed_setdeal_password=(EditText) findViewById(R.id.ed_setdeal_password);
		//确认密码
		ed_setdeal_confirmpassword=(EditText) findViewById(R.id.ed_setdeal_confirmpassword);
		
		ll_setdeal_submit=(LinearLayout) findViewById(R.id.ll_setdeal_submit);
		//取消
		ll_setdeal_cancer=(LinearLayout) findViewById(R.id.ll_setdeal_cancer);
		
	}
	/**
	 * 设置监听事件
	 */
	private void setlistener(){
		iv_setdealpass_backmy.setOnClickListener(this);
		ll_setdeal_cancer.setOnClickListener(this);
		ll_setdeal_submit.setOnClickListener(this);
	}
	
	/**
	 * 获取返回信息的方法
	 */
	@Override
	public void handleMsg(Message msg) {
		// Only code 16 is handled. The dialog cannot be cancelled, so finish happens only when the
		// user presses its button.
		switch (msg.what) {
		//设置交易密码
		case 16:
				CMCheckPhoneBean bean=(CMCheckPhoneBean) msg.obj;
				// Any state other than "1" shows nothing and leaves the screen and the entered
				// passwords as they are.
				if(bean.state.equals("1")){
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setCancelable(false).setMessage("请牢记您的交易密码")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											finish();
											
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
	/**
	 * 监听事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_setdeal_submit:
			// The whole string must match, so it needs 6 to 20 characters with no whitespace:
			// "pay123" passes and "pay 12" fails.
			if (!ed_setdeal_password.getText().toString().matches(RULES_PASSWORD)){
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setCancelable(false).setMessage("请输入6-20位数字、字母、符号的密码")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										ed_setdeal_password.setText("");
										ed_setdeal_confirmpassword.setText("");
									}
								});
				AlertDialog alert = builder.create();
				alert.show();	
			} else {
				// The confirmation is compared as plain text before hashing; only the hash of the
				// first field is sent.
				if (ed_setdeal_password.getText().toString().equals(ed_setdeal_confirmpassword.getText().toString())) {
					String password=CMMD5Utils.getMD5(ed_setdeal_password.getText().toString());
					// The segment order is fixed as uid, then hash, then token, all joined by
					// slashes.
					param=CMIsLogin.getUid(mContext)+"/"+password+"/"+CMIsLogin.getToken(mContext);
					CMUser.getInstance(mContext).setDealPassword(this, param);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setCancelable(false).setMessage("两次输入的密码不一致 请重新输入")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											ed_setdeal_password.setText("");
											ed_setdeal_confirmpassword.setText("");
										}
									});
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
		break;
		//取消
		case R.id.ll_setdeal_cancer:
			// Cancel and back both close the screen without sending anything.
			finish();
		break;
		case R.id.iv_setdealpass_backmy:
			finish();
		break;
		default:
			break;
		}
	}

}
