/*
 * Sets a gesture password in two rounds: the first valid drawing is held in firstPwd, and the
 * second must match it or the setup starts over. On a match, the MD5 of the pattern and an enabled
 * flag are committed to a preferences file named by the MD5 of the uid. That is the same file and
 * the same keys that CMGestureLoginActivity reads. After 1.5 seconds the screen closes, going to
 * CMMainActivity when the "log" extra is "intent". switchGesturePwd toggles the enabled flag for a
 * given file.
 */
package com.talreza.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.talreza.R;
import com.talreza.util.CMByteToString;
import com.talreza.util.CMIsLogin;
import com.talreza.util.MD5Util;
import com.talreza.view.CMGestureLockView;
import com.talreza.view.CMGestureLockView.GestureLockCallBack;

/**
 * @Description 手势密码设置界面
 */
public class CMGestureSettingActivity extends Activity {
	private static final String TAG = "GestureSettingActivity";
	private String log;
	/**
	 * Key names shared with CMGestureLoginActivity; changing them stops existing saved patterns
	 * from being found.
	 */
	public static String keyName_PWD = "password", keyName_isOpen = "isOpen";/**手势密码相关的键值名称*/
	private CMGestureLockView mGestureLockView;/** 手势解锁view */
	private long exitTime = 0;/**退出时间*/
	private TextView textView_gesture_info, textView_gesture_tip;/**提示文本*/
	private String uid;/**当前用户的uid*/
	/**
	 * Pattern from the first round; null means the next valid drawing counts as the first round.
	 */
	private String firstPwd = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gesturesetting_activity);
		initView();
		
		Bundle bundle = getIntent().getExtras();//获取设置完成后跳转界面信息
		// log stays null unless a non-empty "log" extra is present.
		if(CMByteToString.isNotNull(bundle)){
			if(CMByteToString.isNotNull(bundle.getString("log"))){
				log = bundle.getString("log"); 
			}
		}
		
		
	}
	
	private void initView(){
		uid = CMIsLogin.getUid(this);
		String userName = CMIsLogin.getUsername(this);
		TextView textView_gesture_user = (TextView)findViewById(R.id.textView_gesture_user);
		textView_gesture_user.setText(userName + "，设置手势密码");
		textView_gesture_tip = (TextView)findViewById(R.id.textView_gesture_tip);
		textView_gesture_tip.setVisibility(View.GONE);
		textView_gesture_info = (TextView)findViewById(R.id.textView_gesture_info);
		textView_gesture_info.setText("请绘制解锁图案");
		mGestureLockView = (CMGestureLockView)findViewById(R.id.gestureLockView_pwd);
		mGestureLockView.setCallBack(new GestureLockCallBack() {
			@Override
			public void onStartGesture() {
				textView_gesture_tip.setTextColor(Color.WHITE);
				textView_gesture_info.setTextColor(Color.WHITE);
				textView_gesture_info.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);//将Info图标消除
				// The tip is hidden only while the first round is pending.
				if(firstPwd == null){
					textView_gesture_tip.setVisibility(View.GONE);
				}
			}
			@Override
			public void onGesturecomplete(String pwd) {
				if (pwd.length() > 0) {
					// A short drawing leaves firstPwd untouched. For example, after a valid first
					// round, a 3-character drawing shows the warning, and the next valid drawing
					// is still compared with firstPwd.
					if (pwd.length() < 4) {//少于4个点
						textView_gesture_info.setTextColor(Color.RED);
						textView_gesture_info.setText("至少连接4个点，请重新绘制");
					} else {
						if (firstPwd == null) {
							textView_gesture_info.setTextColor(Color.WHITE);
							textView_gesture_info.setText("请再次绘制解锁图案");
							firstPwd = pwd;
						} else {// 开始第二步密码输入
							// Compares the raw pattern strings; a mismatch clears firstPwd, so
							// both rounds must be drawn again.
							if (pwd.equals(firstPwd)) {// 判断两次密码是否一致
								textView_gesture_info.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gesture_set_ok, 0, 0, 0);
								textView_gesture_info.setTextColor(Color.rgb(40, 219, 54));
								textView_gesture_info.setText(" 设置成功");
								// Locking the view blocks further drawing during the 1500 ms delay
								// before leaving.
								mGestureLockView.setLock(true);
								storeGesturePwd(pwd);
								new Handler().postDelayed(new Runnable() {
									
									@Override
									public void run() {
										if(CMGestureSettingActivity.this.log != null){
											/**@Description log为"intent"时返回到CMMainActivity*/
											if(CMGestureSettingActivity.this.log.equals("intent")){
												// For log "intent", CMApp.removeActivity runs before
												// CMMainActivity starts; any other value, or null,
												// only finishes.
												CMApp.getInstance().removeActivity();
												startActivity(new Intent(CMGestureSettingActivity.this, CMMainActivity.class));
												finish();
											}else{
												finish();
											}
										}else{
											finish();
										}
									}
								}, 1500);
							} else {
								textView_gesture_info.setTextColor(Color.RED);
								textView_gesture_info.setText("与上次绘制不一样，请重试");
								firstPwd = null;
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
	
	/**
	 * @Description 存储用户密码
	 * @param String pwd
	 */
	private void storeGesturePwd(String pwd){
		// Stores only the MD5 of the pattern, together with isOpen=true, in the per-user file;
		// commit writes it before the delayed navigation.
		SharedPreferences sp = getSharedPreferences(MD5Util.getMD5String(uid), Context.MODE_PRIVATE);
		Editor ed = sp.edit();
		ed.putString(keyName_PWD, MD5Util.getMD5String(pwd));
		ed.putBoolean(keyName_isOpen, true);//开启手势密码
		ed.commit();
	}

	/**
	 * @Description 切换手势密码的开启状态
	 * @param Context context
	 * @param String userNO_MD5:配置文件名
	 */
	public static void switchGesturePwd(Context context,String userNO_MD5){
		// Reads isOpen with a default of false, so a file with no flag becomes enabled. The file
		// name must be the MD5 of the uid for the change to reach the file that the login screen
		// reads.
		SharedPreferences sp = context.getSharedPreferences(userNO_MD5, Context.MODE_PRIVATE);
		boolean isOpen = sp.getBoolean(CMGestureSettingActivity.keyName_isOpen, false);
		Editor ed = sp.edit();
		if (isOpen) {//此时点击switch是关闭手势密码
			ed.putBoolean(CMGestureSettingActivity.keyName_isOpen, false);
		} else {
			ed.putBoolean(CMGestureSettingActivity.keyName_isOpen, true);
		}
		ed.commit();
	}
}
