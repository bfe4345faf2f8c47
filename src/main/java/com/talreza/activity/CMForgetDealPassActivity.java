/*
 * Runs the first step of resetting the payment password: the user types a phone number, asks
 * CMUser to send an SMS code, then submits that code to be checked. Replies come back through
 * handleMsg, keyed by msg.what. Code 20 carries the send result and starts a resend countdown on
 * the code button. Code 22 carries the check result and, on success, opens CMResetPasswordActivity
 * with the phone, the code and isDealpass true. recLen and handler are shared between the
 * countdown runnable and each new send, and the code button has no listener while the countdown
 * runs.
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
import com.talreza.bean.CMViricationCodeBean;
import com.talreza.cmm.CMUser;
import com.talreza.network.IhandleMessge;
import com.talreza.util.CMByteToString;
import com.talreza.util.CMIsLogin;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CMForgetDealPassActivity extends CMBaseActivity implements View.OnClickListener ,IhandleMessge{

	private ImageView iv_frorgetdeal_backmy;
	private EditText ed_forgetdeal_telephone;
	private LinearLayout ll_forgetdealpass_submit;
	private TextView tv_forpass_verificationcode;
	private EditText ed_verificationcode;
	
	private Context mContext;
	
	/**
	 * Seconds left before another code can be requested; reset to 60 each time a send succeeds.
	 */
	private int recLen = 60;
	/**
	 * Created with the activity on the main thread, so delayed countdown ticks run there and may
	 * update views.
	 */
	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acticity_forgetdealpass);
		mContext = this;
		CMApp.getInstance().addActivity(this);	
		iv_frorgetdeal_backmy = (ImageView)findViewById(R.id.iv_frorgetdeal_backmy);
		ed_forgetdeal_telephone = (EditText)findViewById(R.id.ed_forgetdeal_telephone);
		ll_forgetdealpass_submit = (LinearLayout)findViewById(R.id.ll_forgetdealpass_submit);
		tv_forpass_verificationcode = (TextView)findViewById(R.id.tv_forpass_verificationcode);
		ed_verificationcode = (EditText)findViewById(R.id.ed_verificationcode);
		
		
		
		tv_forpass_verificationcode.setOnClickListener(this);
		ll_forgetdealpass_submit.setOnClickListener(this);
		iv_frorgetdeal_backmy.setOnClickListener(this);
	}

	
	/**
	 * Builds the request path from the logged-in user id in CMIsLogin and the typed phone, then
	 * URL-encodes the whole string in UTF-8, so the slashes, '?', '=' and '&' become percent
	 * escapes as well; for example, the leading "/user" becomes "%2Fuser".
	 */
	private String getParam(){
		String phone = ed_forgetdeal_telephone.getText().toString();
		String userId = CMIsLogin.getUid(mContext);
		String info = "/user/validateCode/send?userId="+userId+"&phone="+phone;
		try {
			info = URLEncoder.encode(info, "utf-8"); 
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} 
		return info;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_frorgetdeal_backmy:
			finish();
			break;
		
		case R.id.tv_forpass_verificationcode:
			String telephone = ed_forgetdeal_telephone.getText().toString();
			// A code is requested only when the phone passes both the non-empty check and the
			// format check in CMByteToString; otherwise a dialog asks for a valid number.
			if(CMByteToString.isNotNull(telephone) && CMByteToString.checkPhone(telephone)){
				CMUser.getInstance(mContext).resetDealPassForSend(this, getParam());
			}else{
				CMByteToString.showDialog(mContext, "请输入真实有效的手机号", "确定");
			}
			
			break;
			
		case R.id.ll_forgetdealpass_submit:
			String verificationcode = ed_verificationcode.getText().toString();
			String telephone_check = ed_forgetdeal_telephone.getText().toString();
			// Phone problems are reported before a missing code, so only one dialog appears even
			// when both fields are wrong.
			if(!CMByteToString.isNotNull(verificationcode) || !CMByteToString.isNotNull(telephone_check) || !CMByteToString.checkPhone(telephone_check)){
				if(!CMByteToString.isNotNull(telephone_check) || !CMByteToString.checkPhone(telephone_check)){
					CMByteToString.showDialog(mContext, "请输入真实有效的手机号", "确定");
				}else{
					if(!CMByteToString.isNotNull(verificationcode)){
						CMByteToString.showDialog(mContext, "请输入短信验证码", "确定");
					}
				}
			}else{
				// Phone, code and the purpose label are packed into one slash-separated string,
				// e.g. 13800000000/123456/找回支付密码.
				String mobile = telephone_check+"/"+verificationcode+"/"+"找回支付密码";
				CMUser.getInstance(mContext).CheckValidateCode(mobile, this);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void handleMsg(Message msg) {
		switch (msg.what) {
		case 20:
			CMViricationCodeBean bean = (CMViricationCodeBean) msg.obj;
			// Success requires a non-null bean whose state is "1"; any other case falls to the
			// error dialog, which appears only when errorInfo is present.
			if(CMByteToString.isNotNull(bean) && CMByteToString.isNotNull(bean.state) && bean.state.equals("1")){
				recLen = 60;
				// Detaching the listener blocks new sends until the countdown reaches zero and
				// reattaches it.
				tv_forpass_verificationcode.setOnClickListener(null);
				/**
				 * 验证码倒计时
				 */
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						// Each tick decrements first: 60 becomes 59 and shows 倒计时(59), and so on
						// down to 1; on the tick that reaches 0, no further tick is posted, and
						// the button is re-enabled with the resend text about 59 seconds after the
						// first tick.
						recLen--;
						if(recLen>=0)
						{
							if(recLen==0)
							{
								tv_forpass_verificationcode.setOnClickListener(CMForgetDealPassActivity.this);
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
				if(CMByteToString.isNotNull(bean) && CMByteToString.isNotNull(bean.errorInfo)){
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setCancelable(false).setMessage(bean.errorInfo.toString()).setPositiveButton("确定", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which)
		                {
		                	// Pressing OK clears the phone field so the user types it again.
		                	ed_forgetdeal_telephone.setText("");
		                }
		              });
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
			break;
			
			case 22:
				CMChangePasswordBean changePasswordBean = (CMChangePasswordBean) msg.obj;
				if(CMByteToString.isNotNull(changePasswordBean))
				{
					// Only state "1" moves on; other states and a null bean leave the screen as it
					// is.
					if(CMByteToString.isNotNull(changePasswordBean.state) && changePasswordBean.state.equals("1")){
						Intent intent = new Intent(CMForgetDealPassActivity.this,CMResetPasswordActivity.class);
						Bundle bundle = new Bundle();
						// The login name comes from the stored login via CMIsLogin, while the
						// phone and code are re-read from the fields at reply time.
						bundle.putString("loginName", CMIsLogin.getUsername(mContext));
						bundle.putString("phone", ed_forgetdeal_telephone.getText().toString());
						bundle.putBoolean("isDealpass", true);
						bundle.putString("code", ed_verificationcode.getText().toString());
						intent.putExtras(bundle);
						startActivity(intent);
						// Finishing takes this step off the back stack, so pressing back from the
						// reset screen skips it.
						finish();
					}
					}
				break;
		default:
			break;
		}
	}
}
