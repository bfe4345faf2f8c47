/*
 * Unlocks the app with the current user's gesture pattern. The stored pattern hash is read from a
 * preferences file named by the MD5 of the uid, and each drawn pattern is hashed and compared with
 * it. A match runs sendRequestByGesturePwd, which closes this screen or opens CMMainActivity when
 * it was launched from the splash screen. Five consecutive mismatches lock the view and switch the
 * gesture off. Both dialogs clear isLogin in the "share" preferences and open CMLogonActivity, and
 * the forget path also switches the gesture off, so the user must log in again.
 */
package com.talreza.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.talreza.R;
import com.talreza.util.CMByteToString;
import com.talreza.util.CMIsLogin;
import com.talreza.util.MD5Util;
import com.talreza.view.CMGestureLockView;
import com.talreza.view.CMGestureLockView.GestureLockCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description 手势密码登录界面
 */
public class CMGestureLoginActivity extends Activity {
	/**
	 * uid names the per-user preferences file through its MD5. originalPwd is the stored MD5 of
	 * the pattern; when nothing was saved it is null, and then no drawing can ever match because
	 * equals(null) is false.
	 */
	private String uid,/**当前用户的uid*/originalPwd;/**手势密码*/
	private SharedPreferences mSharedPreferences;
	private CMGestureLockView mGestureLockView;/**手势选择界面*/
	private TextView textView_gesture_tip, textView_gesture_userOtherLogin, textView_gesture_forget;
	/**
	 * Time of the last back press that showed the exit toast; starting at 0 means the first press
	 * always shows it.
	 */
	private long exitTime = 0;/**退出时间*/
	/**
	 * Mismatches since the last success; with a limit of 5, errors 1 to 4 show a counted message
	 * and the fifth locks. The count lives only in this instance, but the isOpen flag written at
	 * the limit persists.
	 */
	private int errorLimitCount = 5, errorCount = 0;/**可绘制错误次数,当前绘制错误次数*/
	/**
	 * Launch source from the "activity" extra; when it is non-empty, a successful unlock clears
	 * the user's privacy prompt flag.
	 */
	private String str_activity;
	private boolean isSplash;
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gesturelogin_activity);
		// Registered with CMApp so that exit() from the back-key handler also closes this screen.
		CMApp.getInstance().addActivity(this);
		context = this;
		// str_activity is read after initView, which only installs listeners; it is first used
		// when a gesture completes.
		initView();
		
		if(getIntent().getExtras() != null){
			str_activity = getIntent().getExtras().getString("activity");//启动来源
		}
	}
	
	//初始化控件
	private void initView(){
		uid = CMIsLogin.getUid(this);
		String userName = CMIsLogin.getUsername(this);
		// Same file name that CMGestureSettingActivity.storeGesturePwd writes to, so keyName_PWD
		// here holds the hash stored at setup.
		mSharedPreferences = getSharedPreferences(MD5Util.getMD5String(uid), Context.MODE_PRIVATE);
		originalPwd = mSharedPreferences.getString(CMGestureSettingActivity.keyName_PWD, null);
		TextView textView_gesture_user = (TextView) findViewById(R.id.textView_gesture_user);
		textView_gesture_user.setText(userName);
		mGestureLockView = (CMGestureLockView)findViewById(R.id.gestureLockView_pwd);
		textView_gesture_tip = (TextView)findViewById(R.id.textView_gesture_tip);
		textView_gesture_tip.setVisibility(View.INVISIBLE);
		textView_gesture_userOtherLogin = (TextView) findViewById(R.id.textView_gesture_userOtherLogin);
		// Confirming clears isLogin and opens CMLogonActivity with log="intent"; the gesture
		// setting for this uid is left unchanged.
		textView_gesture_userOtherLogin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setCancelable(false).setMessage("是否用其他账号登录?")
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("type", "手势密码页面，其他账号登录按钮，提示框中取消按钮");
						MobclickAgent.onEvent(context, "logon", map);
					}
				})
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					
					@SuppressLint("CommitPrefEdits")
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// commit writes synchronously, so isLogin is already false when the login
						// screen starts.
						SharedPreferences sharedPreferences = context.getSharedPreferences("share", Activity.MODE_PRIVATE);
						Editor editor = sharedPreferences.edit();
						editor.putBoolean("isLogin", false);
						editor.commit();
						Map<String, String> map = new HashMap<String, String>();
						map.put("type", "手势密码页面，其他账号登录按钮，提示框中确定按钮");
						MobclickAgent.onEvent(context, "logon", map);
						Intent intent = new Intent(context, CMLogonActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("log", "intent");
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
				
				

			}
		});
		textView_gesture_forget = (TextView) findViewById(R.id.textView_gesture_forget);
		// Confirming turns the gesture off in the per-user file, clears isLogin, and then opens
		// the login screen.
		textView_gesture_forget.setOnClickListener(new OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setCancelable(false).setMessage("是否重新登录")
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("type", "手势密码页面，忘记手势密码按钮，提示框中取消按钮");
						MobclickAgent.onEvent(context, "logon", map);
						
					}
				})
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Rebuilt from uid with the same name as mSharedPreferences, so it edits
						// the same per-user file.
						SharedPreferences sp = getSharedPreferences(MD5Util.getMD5String(uid), Context.MODE_PRIVATE);
						SharedPreferences sharedPreferences = context.getSharedPreferences("share", Activity.MODE_PRIVATE);
						Editor ed = sp.edit();
						Editor editor = sharedPreferences.edit();
						ed.putBoolean(CMGestureSettingActivity.keyName_isOpen, false);//不开启手势密码
						
						editor.putBoolean("isLogin", false);
						ed.commit();
						editor.commit();
						
						Map<String, String> map = new HashMap<String, String>();
						map.put("type", "手势密码页面，忘记手势密码按钮，提示框中确定按钮");
						MobclickAgent.onEvent(context, "logon", map);
						
						Intent intent = new Intent(context, CMLogonActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("log", "intent");
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
		mGestureLockView.setCallBack(new GestureLockCallBack() {
			@Override
			public void onStartGesture() {
				textView_gesture_tip.setTextColor(Color.WHITE);
			}
			@Override
			public void onGesturecomplete(String pwd) {
				// An empty string is ignored silently. For example, a 3-character pattern shows
				// the "at least 4 points" tip and does not count toward errorCount.
				if (pwd.length() > 0) {
					if (pwd.length() < 4) {
						textView_gesture_tip.setVisibility(View.VISIBLE);
						textView_gesture_tip.setTextColor(Color.RED);
						textView_gesture_tip.setText("至少连接4个点，请重新绘制");
					} else {
						// Compared as hashes, because setup stores only the MD5 of the pattern.
						String strInputMD5 = MD5Util.getMD5String(pwd);
						if (strInputMD5.equals(originalPwd)) {
							sendRequestByGesturePwd();
							// Only when a launch source was given and the privacy prompt is on:
							// false is written under the uid key in "PRIVACY".
							if(CMByteToString.isNotNull(str_activity)){//有启动来源时取消隐私提示
								if(CMIsLogin.getPrivacy(context)){
									SharedPreferences sp_privacy = context.getSharedPreferences("PRIVACY", Activity.MODE_PRIVATE);
									Editor editor = sp_privacy.edit();
									editor.putBoolean(CMIsLogin.getUid(context), false);
									editor.commit();
								}
							}
							// The counter is reset so that only consecutive failures count toward
							// the lock.
							errorCount = 0;
						} else {
							errorCount++;
							// On the fifth mismatch the view is locked and isOpen=false is
							// committed, which disables the gesture for this user. The tip points
							// to the forget button as the way out.
							if (errorCount >= errorLimitCount) {
								textView_gesture_tip.setVisibility(View.VISIBLE);
								textView_gesture_tip.setTextColor(Color.RED);
								textView_gesture_tip.setText("手势密码已被锁定,请点击忘记手势密码重新登录");
								mGestureLockView.setLock(true);
								mSharedPreferences.edit().putBoolean(CMGestureSettingActivity.keyName_isOpen, false).commit();
							} else {
								textView_gesture_tip.setVisibility(View.VISIBLE);
								textView_gesture_tip.setTextColor(Color.RED);
								textView_gesture_tip.setText("密码错误" + errorCount + "次，请重新绘制");
							}
						}
					}

				}
			}

			@Override
			public void onDrawGesture(boolean[][] matrix) {
			}
		});
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode ==  KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Double press to exit: a press more than 2000 ms after the last one only shows a
            // toast and records the time, and a second press within 2000 ms calls CMApp exit.
            // Returning true consumes the key, so back never just closes this screen.
            if((System.currentTimeMillis()-exitTime) > 2000){  
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();                                
                exitTime = System.currentTimeMillis();   
            } else {
                CMApp.getInstance().exit();
            }
            return true;   
		}
		return super.onKeyDown(keyCode, event);
	}

    @SuppressLint("ShowToast")
	private void sendRequestByGesturePwd() {// 密码验证
	    	// Called only after the hashes match.
	    	Toast.makeText(this, "手势密码解锁成功！", Toast.LENGTH_SHORT).show();
		    Intent intent = getIntent();
		    Bundle bundle = intent.getExtras();
		    // With no extras, or with splash false, the screen only finishes and returns to the
		    // screen that launched it. With splash true, CMMainActivity is started first.
		    if(bundle != null){
		    	isSplash = bundle.getBoolean("splash");
		    	if(isSplash){//在splash中启动，启动其他activity
		    		startActivity(new Intent(context, CMMainActivity.class));
					finish();
		    	}
		    }
	     finish();// 关闭手势
	     
    }
}
