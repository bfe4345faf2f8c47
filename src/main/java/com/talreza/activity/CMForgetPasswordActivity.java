/*
 * Handles a forgotten login password in two requests. The user name and phone are first checked
 * together; on success, a resend countdown starts on the code button. The typed SMS code is then
 * checked, and on success CMResetPasswordActivity opens with the name, phone, code and isDealpass
 * false. Both replies come back through handleMsg: what 14 carries a CMCheckPhoneBean and 22 a
 * CMChangePasswordBean. recLen and handler are shared by the countdown runnable, and the code
 * button's listener is detached while the countdown runs.
 */
package com.talreza.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talreza.R;
import com.talreza.bean.CMChangePasswordBean;
import com.talreza.bean.CMCheckPhoneBean;
import com.talreza.cmm.CMUser;
import com.talreza.network.IhandleMessge;
import com.talreza.util.CMByteToString;

public class CMForgetPasswordActivity extends CMBaseActivity implements View.OnClickListener, IhandleMessge{
	
	private Context mContext;
	private ImageView iv_frorget_backmy;
	private LinearLayout ll_forget_submit;
	private EditText ed_forget_username;
	private EditText ed_forget_telephone;
	private TextView tv_forpass_verificationcode;
	private EditText ed_verificationcode;
	private boolean canClick = true;
	/**
	 * Seconds left before the code button can be used again; set to 60 on each successful
	 * name-and-phone check.
	 */
	private int recLen = 60;
	/**
	 * Created with the activity on the main thread, so delayed countdown ticks run there and may
	 * update views.
	 */
	private Handler handler = new Handler();
	/**
	 * User names must be 4 to 18 letters, digits or underscores; matches() tests the whole string,
	 * so "ab_1" passes while "ab" and "ab-12" fail.
	 */
	private static String RULES_NAME = "[a-zA-Z0-9_]{4,18}";
	private static String RULES_PASSWORD = "\\S{6,20}";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		setContentView(R.layout.activity_forgetpassword);
		CMApp.getInstance().addActivity(this);	
		findView();
		setListen();
	}
	
	private void findView(){
		tv_forpass_verificationcode = (TextView)findViewById(R.id.tv_forpass_verificationcode);
		iv_frorget_backmy = (ImageView)findViewById(R.id.iv_frorget_backmy);
		ed_forget_username = (EditText)findViewById(R.id.ed_forget_username);
		ed_forget_telephone = (EditText)findViewById(R.id.ed_forget_telephone);
		ll_forget_submit = (LinearLayout)findViewById(R.id.ll_forget_submit);
		ed_verificationcode = (EditText)findViewById(R.id.ed_verificationcode);
	}
	private void setListen(){
		iv_frorget_backmy.setOnClickListener(this);
		ll_forget_submit.setOnClickListener(this);
		tv_forpass_verificationcode.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_forpass_verificationcode:
			String loginName = ed_forget_username.getText().toString();
			String mobileNumber = ed_forget_telephone.getText().toString();
			if(loginName.equals("") || mobileNumber.equals("")){
				canClick = false;
			}
			
			// Only the phone's length is checked here, exactly 11 characters. The request joins
			// phone, the literal "token" and the name with slashes, e.g.
			// 13800000000/token/user_01.
			if(loginName.matches(RULES_NAME) && mobileNumber.length() == 11){
				String info = mobileNumber+"/"+"token"+"/"+loginName;
				CMUser.getInstance(mContext).checkMobileNumber(this,info);
			}else{
				// The name is reported first, so a bad name and a bad phone together produce only
				// the name dialog; OK clears the field that failed.
				if(!loginName.matches(RULES_NAME)){
					
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setCancelable(false).setMessage("用户名只能是4-18位数字、字母、下划线").setPositiveButton("确定", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which)
		                {
		                	ed_forget_username.setText("");
		                }
		              });
					AlertDialog alert = builder.create();
					alert.show();
				}else if(mobileNumber.length() != 11){
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setCancelable(false).setMessage("请输入真实有效的手机号").setPositiveButton("确定", new DialogInterface.OnClickListener() {
		              public void onClick(DialogInterface dialog, int which)
		              {
		            	  ed_forget_telephone.setText("");
		              }
		            });
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
			
			break;
		case R.id.iv_frorget_backmy:
			onBackPressed();
			break;
			
		case R.id.ll_forget_submit:
			String username = ed_forget_username.getText().toString();
			String phone = ed_forget_telephone.getText().toString();
			String verificationcode = ed_verificationcode.getText().toString();
			
			// Submit checks only that each field is non-empty, in the order name, phone, code, and
			// shows one dialog for the first empty field; name and phone formats are not tested
			// again here.
			if(!CMByteToString.isNotNull(username)){
				CMByteToString.showDialog(mContext, "用户名只能是4-18位数字、字母、下划线", "确定");
			}else if(!CMByteToString.isNotNull(phone)){
				CMByteToString.showDialog(mContext, "请输入真实有效的手机号", "确定");
			}else if(!CMByteToString.isNotNull(verificationcode)){
				CMByteToString.showDialog(mContext, "请输入短信验证码", "确定");
			}else if(CMByteToString.isNotNull(username) && CMByteToString.isNotNull(phone) && CMByteToString.isNotNull(verificationcode)){
				String mobile = phone+"/"+verificationcode+"/"+"找回密码";
				// Spaces are stripped from the whole packed string, including any typed inside the
				// phone or code, so "138 0000 0000/1234/找回密码" is sent as "13800000000/1234/找回密码".
				CMUser.getInstance(mContext).CheckValidateCode(mobile.replace(" ", ""), this);
			}
			break;
		default:
			break;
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
		
		//判断用户名和手机号后的回调
		case 14:
			CMCheckPhoneBean mCMCheckPhoneBean = (CMCheckPhoneBean) msg.obj;
			// State "1" means the name and phone matched; any other state shows the server's
			// errorInfo in a dialog whose OK clears the phone.
			if(mCMCheckPhoneBean.state.equals("1")){
				//success
				recLen = 60;
				// Detaching the listener blocks further checks until the countdown reaches zero
				// and reattaches it.
				tv_forpass_verificationcode.setOnClickListener(null);
				/**
				 * 验证码倒计时
				 */
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						// Each tick decrements first: 60 becomes 59 and shows 倒计时(59), and so on
						// down to 1; the tick that reaches 0 posts nothing more and restores the
						// button with the resend text, about 59 seconds after the first tick.
						recLen--;
						if(recLen>=0)
						{
							if(recLen==0)
							{
								tv_forpass_verificationcode.setOnClickListener(CMForgetPasswordActivity.this);
								tv_forpass_verificationcode.setText("点击重新发送");
							}else
							{
								tv_forpass_verificationcode.setText("倒计时("+recLen+")");
								handler.postDelayed(this, 1000);
							}
						}
						else
						{
							// Fallback reset if the counter ever passes below zero; no tick is
							// posted from this branch.
							recLen = 60;
						}
					}
				};
				// Running once directly shows the first count at once instead of waiting a second.
				runnable.run();
			}else{
				//failed
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setCancelable(false).setMessage(mCMCheckPhoneBean.errorInfo.toString()).setPositiveButton("确定", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which)
	                {
	                	ed_forget_telephone.setText("");
	                }
	              });
				AlertDialog alert = builder.create();
				alert.show();
			}
			break;
		
		
		
			case 22:
			CMChangePasswordBean changePasswordBean = (CMChangePasswordBean) msg.obj;
			if(CMByteToString.isNotNull(changePasswordBean))
			{
				// Only state "1" leads to the reset screen; state "0" shows a local wrong-code
				// dialog, and any other state does nothing here.
				if(CMByteToString.isNotNull(changePasswordBean.state) && changePasswordBean.state.equals("1")){
					Intent intent = new Intent(CMForgetPasswordActivity.this,CMResetPasswordActivity.class);
					Bundle bundle = new Bundle();
					// Name, phone and code are re-read from the fields at reply time and passed on
					// with isDealpass false, unlike the payment-password screen, which passes
					// true.
					bundle.putString("loginName", ed_forget_username.getText().toString());
					bundle.putString("phone", ed_forget_telephone.getText().toString());
					bundle.putBoolean("isDealpass", false);
					bundle.putString("code", ed_verificationcode.getText().toString());
					intent.putExtras(bundle);
					startActivity(intent);
					// Finishing takes this step off the back stack, so pressing back from the
					// reset screen does not return here.
					finish();
				}else if(CMByteToString.isNotNull(changePasswordBean.state) && changePasswordBean.state.equals("0")){
					// "-1" is already shown by CMUser with the server's errorInfo.
					CMByteToString.showDialog(mContext, "验证码错误", "确定");
				}
				}
			break;
		default:
			break;
		}
	}
}
