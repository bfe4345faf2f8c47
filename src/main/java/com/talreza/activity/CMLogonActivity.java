/*
 * Runs the login screen and hands the outcome to the next screen. onCreate collects the OS
 * release, device model and push registration id, and reads the optional "log" and "loginName"
 * extras. The logon button checks the username and password against the two regex rules,
 * MD5-hashes the password and passes a slash-joined parameter string to CMUser.login, with this
 * activity as the callback. The reply comes back through handleMsg and goes to handleLoginResult.
 * On success that method saves the session to the "share" preferences, then routes by whether this
 * user's gesture password is enabled. Focus changes show or hide each field's inline hint.
 */
package com.talreza.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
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
import com.talreza.bean.CMLoginBean;
import com.talreza.cmm.CMUser;
import com.talreza.database.CMDatabaseManager;
import com.talreza.network.IhandleMessge;
import com.talreza.util.CMByteToString;
import com.talreza.util.CMDevice;
import com.talreza.util.CMMD5Utils;
import com.talreza.util.MD5Util;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.UmengRegistrar;

import java.util.HashMap;
import java.util.Map;

public class CMLogonActivity extends CMBaseActivity implements IhandleMessge, View.OnClickListener, View.OnFocusChangeListener {

	// 控件定义
	private ImageView iv_backhome;
	private EditText ed_login_username;
	private EditText ed_login_password;
	private LinearLayout ll_registration;
	private LinearLayout ll_login_logon;
	private TextView tv_forgetpassword;
	private TextView tv_login_hideusername;
	private TextView tv_login_hidepassword;

	/**
	 * Holds the "log" extra. When it equals "intent", a successful login starts another screen
	 * instead of only finishing.
	 */
	private String log = "";
	/**
	 * When non-empty, findView uses this to prefill the username field.
	 */
	private String loginname = "";

	// 变量
	private Context mContext;
	private String nickName;
	private String deviceToken;
	private String softwareVersion;
	private String release;
	private String deviceName;
	private String device_token;

	/**
	 * Static, so every instance shares the uid of the latest successful login.
	 */
	private static String uid;
	private CMApp mApp;

	private CMDatabaseManager manager;
	private SharedPreferences sharedPreferences;

	/**
	 * Username rule: 4 to 18 ASCII letters, digits or underscores. String.matches must match the
	 * whole input, so "abc" (too short) and "a-bcd" (hyphen) both fail.
	 */
	private static String RULES_NAME = "[a-zA-Z0-9_]{4,18}";
	/**
	 * Password rule: 6 to 20 characters of any kind except whitespace. For example, "pass word"
	 * fails because of the space.
	 */
	private static String RULES_PASSWORD = "\\S{6,20}";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		setContentView(R.layout.activity_login);
		mApp = CMApp.getInstance();

		manager = new CMDatabaseManager(mContext);
		sharedPreferences = mContext.getSharedPreferences("share", Context.MODE_PRIVATE);
		deviceToken = UmengRegistrar.getRegistrationId(mContext);
		release = CMDevice.getInstance(mContext).getDeviceMsg().getRelease();
		softwareVersion = "1.1.2";
		deviceName = CMDevice.getInstance(mContext).getDeviceMsg().getDeviceModel();
		// 添加窗体管理
		CMApp.getInstance().addActivity(this);
		// 取得Bundle对象
		Bundle bundle = getIntent().getExtras();

		// Both extras are optional. Each one replaces its empty default only when isNotNull
		// passes.
		if (CMByteToString.isNotNull(bundle)) {
			if (CMByteToString.isNotNull(bundle.getString("log"))) {
				log = bundle.getString("log");
			}

			if (CMByteToString.isNotNull(bundle.getString("loginName"))) {
				loginname = bundle.getString("loginName");
			}
		}

		// findView must run after loginname is read, because it prefills the username from it.
		// setListen needs the views that findView finds.
		findView();
		setListen();

	}

	/**
	 * 查找组建函数
	 *
	 */
	private void findView() {

		iv_backhome = (ImageView) findViewById(R.id.iv_backhome);
		ed_login_username = (EditText) findViewById(R.id.ed_login_username);
		ed_login_password = (EditText) findViewById(R.id.ed_login_password);
		ll_registration = (LinearLayout) findViewById(R.id.ll_login_registration);
		tv_forgetpassword = (TextView) findViewById(R.id.tv_forgetpassword);
		ll_login_logon = (LinearLayout) findViewById(R.id.ll_login_logon);
		tv_login_hideusername=(TextView) findViewById(R.id.tv_login_hideusername);
		tv_login_hidepassword=(TextView) findViewById(R.id.tv_login_hidepassword);
		if (CMByteToString.isNotNull(loginname)) {
			ed_login_username.setText(loginname);
		}
	}

	private void setListen() {
		iv_backhome.setOnClickListener(this);
		ll_registration.setOnClickListener(this);
		tv_forgetpassword.setOnClickListener(this);
		ll_login_logon.setOnClickListener(this);
		ed_login_username.setOnFocusChangeListener(this);
		ed_login_password.setOnFocusChangeListener(this);
		// Tapping the password field also goes through onClick, which makes it focusable again.
		ed_login_password.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.iv_backhome: // 返回
			onBackPressed();
			break;
		case R.id.ed_login_password:
		    ed_login_password.setFocusable(true);
		break;
		case R.id.tv_forgetpassword:

			MobclickAgent.onEvent(mContext, "logpage_forgetpsw");
			startActivity(new Intent(mContext, CMForgetPasswordActivity.class));

			// Finishing here means pressing back on the forgot-password screen does not return to
			// this screen.
			finish();
			break;
		case R.id.ll_login_logon:
			//获取登录时输入的密码
			String password=ed_login_password.getText().toString();
			//获取登录时输入的用户名
			String username=ed_login_username.getText().toString();
			// The network check comes first. When offline, neither rule is evaluated and only a
			// toast appears.
			if (getDeviceNetwork()) {	
				
				// Both rules must pass before any request is sent. Otherwise the else branch
				// reports only the first field that fails, checking the username before the
				// password.
				if (password.matches(RULES_PASSWORD)&&username.matches(RULES_NAME)) {
					 // From here on, password holds the MD5 digest, and that digest is what goes
					 // into the request, not the typed text.
					 password = CMMD5Utils.getMD5(password);
					tv_login_hidepassword.setVisibility(View.GONE);
					if (!ed_login_username.getText().equals("") && !ed_login_password.getText().equals("")) {

						tv_login_hideusername.setVisibility(View.GONE);
						tv_login_hidepassword.setVisibility(View.GONE);
						MobclickAgent.onEvent(mContext, "logpage_log");

						// The segments are: typed username, hashed password, literal "android", OS
						// release, literal "360", device model, softwareVersion, push id, and
						// literal "token".
						String param = ed_login_username.getText() + "/" + password + "/android/" + release + "/360/" + deviceName + "/" + softwareVersion + "/"
								+ deviceToken + "/token";
						// Every space is removed before sending. For example, a model of "Nexus 5"
						// is sent as "Nexus5". The reply arrives later through handleMsg.
						CMUser.getInstance(mContext).login(this, param.replace(" ", ""));

					}
				}else {
					if (!username.matches(RULES_NAME)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						// The dialog button only closes the dialog. The inline hint set below
						// stays visible until the field gains focus again.
						builder.setCancelable(false).setMessage("请输入4-18位数字、字母、下划线的用户名").setNegativeButton("确定", new DialogInterface.OnClickListener() {
							@SuppressLint("CommitPrefEdits")
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						});

						AlertDialog alert = builder.create();
						alert.show();
						tv_login_hideusername.setVisibility(View.VISIBLE);
						tv_login_hideusername.setText("请输入4-18位数字、字母、下划线的用户名");
					
					}else if (!password.matches(RULES_PASSWORD)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setCancelable(false).setMessage("请输入6-20位数字、字母、符号的密码").setNegativeButton("确定", new DialogInterface.OnClickListener() {
							@SuppressLint("CommitPrefEdits")
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						});

						AlertDialog alert = builder.create();
						alert.show();
						tv_login_hidepassword.setVisibility(View.VISIBLE);
						tv_login_hidepassword.setText("请输入6-20位数字、字母、符号的密码");
					}
				}
			}else {
				showToast("网络不给力,请检查网络连接",1000);
			}
			
			break;
		case R.id.ll_login_registration:
			// 友盟统计
			Map<String, String> map = new HashMap<String, String>();
			map.put("type", "登录页面注册");
			MobclickAgent.onEvent(mContext, "regist", map);
			Intent intent = new Intent(mContext, CMRegisterActivity.class);
			Bundle bundle = new Bundle();
			// Passes the same "log" = "intent" marker on to the registration screen.
			bundle.putString("log", "intent");
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
			break;
		}

	}

	/**
	 * Does nothing for a null bean. State "1" means success. State "-1" shows errorInfo in the
	 * shared dialog helper. Any other state shows errorInfo in a dialog whose OK button clears the
	 * form.
	 */
	@SuppressLint("CommitPrefEdits")
	private void handleLoginResult(CMLoginBean bean) {

		if (CMByteToString.isNotNull(bean)) {
			if (CMByteToString.isNotNull(bean.state) && bean.state.equals("1")) {

				// Reads and hashes the password field a second time instead of reusing the value
				// from onClick. This relies on the field still holding the text that was sent.
				String pwd = ed_login_password.getText().toString();
				pwd = CMMD5Utils.getMD5(pwd);
				Toast.makeText(mContext, "登录成功", Toast.LENGTH_SHORT).show();
				nickName = bean.data.nickName;
				uid = bean.data.uid;
				// commit writes synchronously, so the screen started next can already read uid and
				// isLogin.
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("uid", uid);
				editor.putBoolean("isLogin", true);
				editor.putString("username", nickName);
				editor.putString("token", pwd);
				editor.commit();

				// If a gesture password is already on, the user goes to the main screen when
				// opened with "intent" (removeActivity runs first), or this screen simply
				// finishes. If it is off, the user goes to gesture setup, and the "intent" marker
				// is forwarded.
				if (adjustIsGesturePwdOpen(mContext, uid)) {
					if (log != null && log.equals("intent")) {
						CMApp.getInstance().removeActivity();
						startActivity(new Intent(mContext, CMMainActivity.class));
						finish();
					} else {
						finish();
					}

				} else {
					if (log != null && log.equals("intent")) {
						Intent intent = new Intent(mContext, CMGestureSettingActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("log", "intent");
						intent.putExtras(bundle);
						startActivity(intent);

						finish();
					} else {
						startActivity(new Intent(mContext, CMGestureSettingActivity.class));

						finish();
					}

				}
			} else if (CMByteToString.isNotNull(bean.state) && bean.state.equals("-1")) {
				if (CMByteToString.isNotNull(bean.errorInfo)) {
					CMByteToString.showDialog(mContext, bean.errorInfo, "确定");
				}

			} else {
				if (CMByteToString.isNotNull(bean.errorInfo)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setCancelable(false).setMessage(bean.errorInfo.toString()).setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Empties both fields and restores their default left icons, so the
							// next attempt starts from a clean form.
							ed_login_username.setText("");
							ed_login_password.setText("");
							Drawable drawable = mContext.getResources().getDrawable(R.drawable.login_user);
							ed_login_username.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
							Drawable drawable_pwd = mContext.getResources().getDrawable(R.drawable.login_password);
							ed_login_password.setCompoundDrawablesWithIntrinsicBounds(drawable_pwd, null, null, null);
						}
					});

					AlertDialog alert = builder.create();
					alert.show();
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void handleMsg(Message msg) {
		// Only message 6 is handled; other what values are ignored. The cast assumes msg.obj is a
		// CMLoginBean.
		switch (msg.what) {
		case 6: // 登录
			CMLoginBean bean = (CMLoginBean) msg.obj;
			handleLoginResult(bean);
			break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.ed_login_username:
			// Shows the offline toast on every focus change of this field, whether focus is gained
			// or lost.
			if (!getDeviceNetwork()) {
				showToast("网络不给力，请检查网络连接",1000);
			}
			String username = ed_login_username.getText().toString();
			// The rule is checked when focus leaves the field. When focus arrives, the hint is
			// hidden and the default icon is restored.
			if (!hasFocus) {
				if (username.matches(RULES_NAME)) {
					tv_login_hideusername.setVisibility(View.GONE);
				} else {
					tv_login_hideusername.setVisibility(View.VISIBLE);
					tv_login_hideusername.setText("请输入4-18位数字、字母、下划线的用户名");
				}
			} else {
				tv_login_hideusername.setVisibility(View.GONE);
				Drawable drawable = mContext.getResources().getDrawable(R.drawable.login_user);
				ed_login_username.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			}
			break;
		case R.id.ed_login_password:
			if (!getDeviceNetwork()) {
				showToast("网络不给力，请检查网络连接",1000);
			}
			String password = ed_login_password.getText().toString();
			if (!hasFocus) {
				if (password.matches(RULES_PASSWORD)) {
					tv_login_hidepassword.setVisibility(View.GONE);
				} else {
					tv_login_hidepassword.setVisibility(View.VISIBLE);
					tv_login_hidepassword.setText("请输入6-20位数字、字母、符号的密码");
				}

			} else {
				tv_login_hidepassword.setVisibility(View.GONE);
				Drawable drawable = mContext.getResources().getDrawable(R.drawable.login_password);
				ed_login_password.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			}
			break;
		}
	}

	/**
	 * 判断手势密码是否开启
	 * 
	 * @return boolean
	 */
	public static boolean adjustIsGesturePwdOpen(Context context, String userId) {
		// Returns false for a null userId, and also when the flag was never stored.
		boolean isGesturePwdOpen = false;
		if (userId != null) {
			// The preferences file is named after the MD5 of the user id, so each user keeps
			// separate gesture settings. The flag is read under
			// CMGestureSettingActivity.keyName_isOpen.
			SharedPreferences gesture_SharedPreferences = context.getSharedPreferences(MD5Util.getMD5String(userId), Context.MODE_PRIVATE);// 以用户id的MD5命名的私有sharedpreferences
			isGesturePwdOpen = gesture_SharedPreferences.getBoolean(CMGestureSettingActivity.keyName_isOpen, false);
		}
		return isGesturePwdOpen;
	}
}
