/*
 * Runs the account registration screen: it checks each input field when focus leaves it, checks
 * them all again on submit, and sends the server calls through CMUser with this activity as the
 * IhandleMessge callback. Replies come back into handleMsg under codes 13 (username availability),
 * 17 (registration result), 18 (code request) and 22 (code check). Those replies set the shared
 * flags canRegister and correct, which the submit path reads, so submit only gets through after
 * the code field has lost focus with six characters and the server has accepted them. On success
 * the login state goes into the "share" preferences and the gesture-setting screen opens.
 */
package com.talreza.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talreza.R;
import com.talreza.bean.CMChangePasswordBean;
import com.talreza.bean.CMDeviceInfo;
import com.talreza.bean.CMIsExistBean;
import com.talreza.bean.CMRegistorBean;
import com.talreza.bean.CMVerifyRecordsBean;
import com.talreza.cmm.CMUser;
import com.talreza.network.IhandleMessge;
import com.talreza.util.CMByteToString;
import com.talreza.util.CMDevice;
import com.talreza.util.CMMD5Utils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.UmengRegistrar;

import java.util.HashMap;
import java.util.Map;

public class CMRegisterActivity extends CMBaseActivity implements IhandleMessge, View.OnClickListener, View.OnFocusChangeListener {
	private Context mContext;
	/**
	 * 用户名、密码控件
	 */
	private EditText ed_username, ed_register_password;
	/** 手机框 **/
	private EditText ed_rigiser_telephone;
	private EditText ed_password_confirm;
	/** 返回键 **/
	private ImageView iv_backhome;
	/** 验证码输入框 **/
	private EditText ed_verificationcode;
	/** 点击获取验证码 **/
	private TextView tv_register_verificationcode;
	/** 提交按钮 **/
	private LinearLayout ll_register_submit;
	/** 用户协议 **/
	private TextView tv_register_agreement;
	private SharedPreferences sharedPreferences;

	private String device_token;
	private String paramters;
	private String softwareVersion;
	private String release;
	private String deviceName;
	private CheckBox cb_automatic_logon;
	private CMDevice device;
	private CMDeviceInfo deviceInfo;

	/**
	 * IS OK 的几个提示控件
	 */
	private TextView tv_register_hidephone, tv_register_hideusername, tv_register_hideverificationcode, tv_register_hidepassword, tv_register_hideconfirmpassword;
	/**
	 * Mirrors the agreement checkbox. It starts true, so the agreement counts as accepted until
	 * the user unchecks it.
	 */
	private boolean isCheck = true;
	/** 用作60s倒计时 **/
	private int recLen = 60;
	/**
	 * Created with the activity, so countdown ticks posted to it run on the UI thread and can
	 * change views.
	 */
	Handler handler = new Handler();

	/**
	 * One builder is shared by every dialog on this screen, so each use sets its message and
	 * button again before calling create.
	 */
	private AlertDialog.Builder builder;
	/** 正则规则 **/
	private static String RULES_NAME = "[a-zA-Z0-9_]{4,18}";
	/**
	 * Any 6 to 20 non-whitespace characters, so "abc 123" fails because of the space.
	 */
	private static String RULES_PASSWORD = "\\S{6,20}";

	/**
	 * Stays true until a username check reports the name as taken. While false, submit returns
	 * without any message.
	 */
	private boolean canRegister = true;
	/**
	 * Set only by the code-check reply (case 22), and submit refuses while it is false.
	 */
	private boolean correct = false;

	/**
	 * Taken from the "log" extra. The value "intent" makes a successful registration clear the
	 * activity stack before opening gesture setup.
	 */
	private String log;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		setContentView(R.layout.activity_registration);
		CMApp.getInstance().addActivity(this);
		device = CMDevice.getInstance(mContext);
		deviceInfo = device.getDeviceMsg();
		sharedPreferences = mContext.getSharedPreferences("share", MODE_PRIVATE);
		device_token = UmengRegistrar.getRegistrationId(mContext);
		release = CMDevice.getInstance(mContext).getDeviceMsg().getRelease();
		softwareVersion = "1.1.2";
		deviceName = CMDevice.getInstance(mContext).getDeviceMsg().getDeviceModel();
		// Slash-joined device descriptor that is later placed inside the registration path,
		// between the hashed passwords and the phone number.
		paramters = "android/" + release + "/" + "360" + "/" + deviceName + "/" + softwareVersion + "/" + device_token;
		findView();
		setListen();
		builder = new AlertDialog.Builder(mContext);
		
		Bundle extras = getIntent().getExtras();
		// The extra is read only when the bundle and its "log" string both pass
		// CMByteToString.isNotNull; otherwise log stays null.
		if (CMByteToString.isNotNull(extras) && CMByteToString.isNotNull(extras.getString("log"))) {
			log = extras.getString("log");
		}
	}

	/**
	 * Binds every view field. It must run before setListen, which dereferences those fields.
	 */
	private void findView() {

		cb_automatic_logon = (CheckBox) findViewById(R.id.cb_automatic_logon);
		// Copies the checkbox state into isCheck, which the submit path tests last.
		cb_automatic_logon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					isCheck = true;
				} else {
					isCheck = false;
				}
			}
		});

		tv_register_hidephone = (TextView) findViewById(R.id.tv_register_hidephone);
		tv_register_hideusername = (TextView) findViewById(R.id.tv_register_hideusername);
		tv_register_hideverificationcode = (TextView) findViewById(R.id.tv_register_hideverificationcode);
		tv_register_hidepassword = (TextView) findViewById(R.id.tv_register_hidepassword);
		tv_register_hideconfirmpassword = (TextView) findViewById(R.id.tv_register_hideconfirmpassword);

		iv_backhome = (ImageView) findViewById(R.id.iv_backhome);
		ed_username = (EditText) findViewById(R.id.ed_username);

		ed_rigiser_telephone = (EditText) findViewById(R.id.ed_rigiser_telephone);
		ed_verificationcode = (EditText) findViewById(R.id.ed_verificationcode);
		tv_register_verificationcode = (TextView) findViewById(R.id.tv_register_verificationcode);
		ed_register_password = (EditText) findViewById(R.id.ed_register_password);
		ed_password_confirm = (EditText) findViewById(R.id.ed_password_confirm);
		ll_register_submit = (LinearLayout) findViewById(R.id.ll_register_submit);
		tv_register_agreement = (TextView) getViewById(R.id.tv_register_agreement);
	}

	private void setListen() {
		ed_username.setOnFocusChangeListener(this);
		ed_rigiser_telephone.setOnFocusChangeListener(this);
		ed_verificationcode.setOnFocusChangeListener(this);
		ed_register_password.setOnFocusChangeListener(this);
		ed_password_confirm.setOnFocusChangeListener(this);
		iv_backhome.setOnClickListener(this);
		tv_register_verificationcode.setOnClickListener(this);
		ll_register_submit.setOnClickListener(this);
		tv_register_agreement.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_backhome:
			onBackPressed();
			break;

		case R.id.tv_register_verificationcode:
			// Spaces are stripped only from the value sent. The length test below uses the raw
			// text, so "138 0000 0000" (13 chars) matches no branch and nothing happens.
			String phone = ed_rigiser_telephone.getText().toString().replace(" ", "");
			// The code request needs both a valid username and an 11-character phone; the server
			// reply arrives as case 18.
			if (ed_username.getText().toString().matches(RULES_NAME) && ed_rigiser_telephone.getText().toString().length() == 11) {
				CMUser.getInstance(mContext).verificationCode(this, phone + "/" + "token");
			} else if (!ed_username.getText().toString().matches(RULES_NAME)) {
				builder.setCancelable(false).setMessage("请输入4-18位数字、字母、下划线的用户名").setNegativeButton("确定", new DialogInterface.OnClickListener() {
							@SuppressLint("CommitPrefEdits")
							public void onClick(DialogInterface dialog, int id) {
								// Confirming the username dialog empties the field, so the user
								// types the name again.
								ed_username.setText("");
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			} else if (ed_rigiser_telephone.getText().toString().length() < 11) {
				builder.setCancelable(false).setMessage("请填写本人真实有效的手机号码").setNegativeButton("确定", new DialogInterface.OnClickListener() {
							@SuppressLint("CommitPrefEdits")
							public void onClick(DialogInterface dialog, int id) {
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
			break;
		case R.id.tv_register_agreement:
			Intent intent = new Intent(mContext, CMShowWebViewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("activity", CMRegisterActivity.class.getName());
			bundle.putString("url", "http://m.app.example/h/zcxy");
			intent.putExtras(bundle);
			startActivity(intent);

			break;
		// Checks run in a fixed order: network, username, phone, canRegister, verification code,
		// password, confirmation, agreement. The first failure shows its hint and returns, and
		// each passed step hides its own hint.
		case R.id.ll_register_submit:
			if(getDeviceNetwork() == false)
			{
				showToast("网络不给力,请检查网络连接", 1000);
				return;
			}
			String username = ed_username.getText().toString();
			String mobilephone = ed_rigiser_telephone.getText().toString();
			String password = ed_register_password.getText().toString();
			String passwordconfirm = ed_password_confirm.getText().toString();
			String verificationcode = ed_verificationcode.getText().toString();

			if (!username.matches(RULES_NAME)) {
				showReminder(ed_username, tv_register_hideusername, false, R.drawable.login_user, "请输入4-18位数字、字母、下划线的用户名");
				tv_register_hideusername.setVisibility(View.VISIBLE);
				return;
			} else if (mobilephone.length() != 11) {
				tv_register_hidephone.setText("请填写本人真实有效的手机号码");
				tv_register_hidephone.setVisibility(View.VISIBLE);
				changeImage(ed_rigiser_telephone, false, R.drawable.register_phone);
				return;
			}
			tv_register_hideusername.setVisibility(View.GONE);
			tv_register_hidephone.setVisibility(View.GONE);
			// A taken username blocks submit silently; its hint was already shown by case 13 of
			// handleMsg.
			if (!canRegister) {
				return;
			} else if (verificationcode.length() != 6 || !correct) {
				tv_register_hideverificationcode.setText("请输入正确的验证码");
				tv_register_hideverificationcode.setVisibility(View.VISIBLE);
				changeImage(ed_verificationcode, false, R.drawable.register_message);
				return;
			}
			tv_register_hideverificationcode.setVisibility(View.GONE);
			if (!password.matches(RULES_PASSWORD)) {
				tv_register_hidepassword.setVisibility(View.VISIBLE);
				tv_register_hidepassword.setText("请输入6-20位数字、字母、符号的密码");
				changeImage(ed_register_password, false, R.drawable.login_password);
				return;
			}
			tv_register_hidepassword.setVisibility(View.GONE);
			if (!(password.equals(passwordconfirm))) {
				tv_register_hideconfirmpassword.setVisibility(View.VISIBLE);
				tv_register_hideconfirmpassword.setText("密码不一致，请再次输入");
				changeImage(ed_password_confirm, false, R.drawable.login_password);
				return;
			}
			tv_register_hideconfirmpassword.setVisibility(View.GONE);
			if (isCheck == false) {
				builder.setCancelable(false).setMessage("请先同意个人服务协议").setNegativeButton("确定", new DialogInterface.OnClickListener() {
							@SuppressLint("CommitPrefEdits")
							public void onClick(DialogInterface dialog, int id) {
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
				return;
			}
			tv_register_hideusername.setVisibility(View.GONE);
			tv_register_hideconfirmpassword.setVisibility(View.GONE);
			tv_register_hidepassword.setVisibility(View.GONE);
			tv_register_hidephone.setVisibility(View.GONE);
			tv_register_hideverificationcode.setVisibility(View.GONE);
			// Every field now shows the ok mark, since all checks above have passed.
			changeImage(ed_password_confirm, true, R.drawable.login_password);
			changeImage(ed_username, true, R.drawable.login_user);
			changeImage(ed_rigiser_telephone, true, R.drawable.register_phone);
			changeImage(ed_verificationcode, true, R.drawable.register_message);
			changeImage(ed_register_password, true, R.drawable.login_password);
			changeImage(ed_password_confirm, true, R.drawable.login_password);

			// Both the password and the confirmation are sent as MD5 hex. They are equal here, so
			// both hashes match.
			password = CMMD5Utils.getMD5(password);

			passwordconfirm = CMMD5Utils.getMD5(passwordconfirm);

			// E.g. "user_1/<md5>/<md5>/android/…/13800000000/123456/0/token". The fixed "0" and
			// "token" segments close the path.
			String finalparam = username + "/" + password + "/" + passwordconfirm + "/" + paramters + "/" + mobilephone + "/" + verificationcode + "/" + "0" + "/"
					+ "token"; // 注册信息

			Map<String, String> registerMap = new HashMap<String, String>();
			registerMap.put("type", "注册页面，提交按钮");
			// An analytics event is logged before the request is sent, so it counts attempts, not
			// successful registrations.
			MobclickAgent.onEvent(mContext, "registpage", registerMap);
			// Removes every space, including any in the device model or phone text, before the
			// path is sent; the reply arrives as case 17.
			CMUser.getInstance(mContext).register(this, finalparam.replace(" ", ""));
			break;

		default:
			break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.ed_username:
			// The network check runs on focus gain as well as loss. With no network, even tapping
			// into the field only shows the toast.
			if(getDeviceNetwork() == false)
			{
				showToast("网络不给力,请检查网络连接", 1000);
				return;
			}
			if (!hasFocus) {
				String user = ed_username.getText().toString();
				// A name that matches the pattern triggers a server availability check, and the
				// icon is updated when case 13 returns. A name that does not match is marked wrong
				// locally.
				if(canGoOn(ed_username,RULES_NAME)){
					CMUser.getInstance(mContext).userIsExist(this, user + "/" + "token");
					return;
				}
				showReminder(ed_username, tv_register_hideusername, false, R.drawable.login_user, "请输入4-18位数字、字母、下划线的用户名");
				return;
			} else {
				// Regaining focus drops the right-hand ok/not-ok mark and hides the hint, leaving
				// only the left icon.
				ed_username.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.login_user), null,null, null);
				tv_register_hideusername.setVisibility(View.GONE);
			}
			break;
		case R.id.ed_rigiser_telephone:
			if(getDeviceNetwork() == false)
			{
				showToast("网络不给力,请检查网络连接", 1000);
				return;
			}
			if (!hasFocus) {
				String phone = ed_rigiser_telephone.getText().toString();
				System.out.println(phone.length());
				// Only a length under 11 is flagged here; a longer value gets the ok mark, though
				// submit still demands exactly 11.
				if (phone.length() < 11) {
					tv_register_hidephone.setText("请填写本人真实有效的手机号码");
					tv_register_hidephone.setVisibility(View.VISIBLE);
					changeImage(ed_rigiser_telephone, false, R.drawable.register_phone);
					return;
				}
				tv_register_hidephone.setVisibility(View.GONE);
				changeImage(ed_rigiser_telephone, true, R.drawable.register_phone);
			} else {
				ed_rigiser_telephone.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.register_phone), null,
						null, null);
				tv_register_hidephone.setVisibility(View.GONE);
			}
			break;
		case R.id.ed_register_password:
			String psd = ed_register_password.getText().toString();
			if (!hasFocus) {
				
				// Focus loss is checked only against the local pattern; no server call is made.
				if (psd.matches(RULES_PASSWORD)) {
					tv_register_hidepassword.setVisibility(View.GONE);
					changeImage(ed_register_password, true, R.drawable.login_password);
					return;
				}
				tv_register_hidepassword.setVisibility(View.VISIBLE);
				tv_register_hidepassword.setText("请输入6-20位数字、字母、符号的密码");
				changeImage(ed_register_password, false, R.drawable.login_password);
				return;
			} else {
				ed_register_password.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.login_password),
						null, null, null);
				tv_register_hidepassword.setVisibility(View.GONE);
			}
			break;
		case R.id.ed_password_confirm:
			String psd1 = ed_register_password.getText().toString();
			String psd2 = ed_password_confirm.getText().toString();
			if (!hasFocus) {
				
				// The mismatch hint also appears when the first password itself breaks the rule,
				// even if both fields are equal.
				if (!(psd2.equals(psd1)) || !psd1.matches(RULES_PASSWORD)) {
					tv_register_hideconfirmpassword.setVisibility(View.VISIBLE);
					tv_register_hideconfirmpassword.setText("密码不一致，请再次输入");
					changeImage(ed_password_confirm, false, R.drawable.login_password);
					return;
				}
				tv_register_hideconfirmpassword.setVisibility(View.GONE);
				changeImage(ed_password_confirm, true, R.drawable.login_password);
			} else {
				ed_password_confirm.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.login_password),
						null, null, null);
				tv_register_hideconfirmpassword.setVisibility(View.GONE);
			}
			break;
		case R.id.ed_verificationcode:
			String vcode = ed_verificationcode.getText().toString();
			if (!hasFocus) {

				// Fewer than 6 characters is rejected at once without a server call.
				if (vcode.length() < 6) {
					tv_register_hideverificationcode.setText("请输入正确的验证码");
					tv_register_hideverificationcode.setVisibility(View.VISIBLE);
					changeImage(ed_verificationcode, false, R.drawable.register_message);
					return;
				} else if (vcode.length() == 6) {
					String phone1 = ed_rigiser_telephone.getText().toString();
					// The server check needs the phone number, so an empty phone field stops it
					// with a toast.
					if (!CMByteToString.isNotNull(phone1)) {
						Toast.makeText(mContext, "请输入手机号", 1000).show();
						return;
					}
					// Sent as phone/code/"注册" with spaces removed; the reply is case 22 and sets
					// correct.
					String param = phone1 + "/" + vcode + "/" + "注册";
					CMUser.getInstance(mContext).CheckValidateCode(param.replace(" ", ""), this);
					return;
				}
				// Reached only with more than 6 characters. It shows the ok mark without a server
				// check and leaves correct unchanged, and submit still rejects the length.
				tv_register_hideverificationcode.setVisibility(View.GONE);
				changeImage(ed_verificationcode, true, R.drawable.register_message);
			} else {
				ed_verificationcode.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.register_message), null,
						null, null);
				tv_register_hideverificationcode.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The left icon is always the given drawable; the right side holds cm_ok when isGoOn is true
	 * and cm_notok otherwise.
	 */
	public void changeImage(EditText et, boolean isGoOn, int id) {
		if (isGoOn) {
			et.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(id), null, mContext.getResources().getDrawable(R.drawable.cm_ok), null);
		} else {
			et.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(id), null, mContext.getResources().getDrawable(R.drawable.cm_notok), null);
		}
	}

	/**
	 * Uses String.matches, so the pattern must cover the whole text, not just part of it.
	 */
	public boolean canGoOn(EditText et, String rules) {
		return et.getText().toString().matches(rules);
	}

	/**
	 * Does nothing when isGoOn is true. Callers hide the hint themselves on success.
	 */
	public void showReminder(EditText et, TextView tv, boolean isGoOn, int id, String error) {
		if (!isGoOn) {
			tv.setText(error);
			tv.setVisibility(View.VISIBLE);
			changeImage(et, false, id);
		}

	}

	@Override
	public void onBackPressed() {
		// finish() after the default back handling makes sure this screen is closed; the
		// back-arrow click and the success path both route through here.
		super.onBackPressed();
		finish();
	}

	@Override
	@SuppressLint("CommitPrefEdits")
	public void handleMsg(Message message) {
		switch (message.what) {
		// Only "可用" and "被占用" change canRegister. A null bean or any other value keeps the
		// previous flag, which still decides the icon below.
		case 13: // 返回接口，判断返回数据的key 判断此注册信息是否已经存在
			System.out.println("走这里的判断了?");
			CMIsExistBean registorIsOKBean = (CMIsExistBean) message.obj;
			if (registorIsOKBean != null && registorIsOKBean.data.equals("可用")) {
				 System.out.println("可用");
				Toast.makeText(mContext, "恭喜您用户名可用", Toast.LENGTH_SHORT).show();
				canRegister = true;
				tv_register_hideusername.setVisibility(View.GONE);
			} else if (registorIsOKBean != null && registorIsOKBean.data.equals("被占用")) {
				// Once set, the flag goes back to true only on a later "可用" reply for a new name.
				canRegister = false;
				Toast.makeText(mContext, "对不起用户名被占用,请重新输入", Toast.LENGTH_SHORT).show();
				tv_register_hideusername.setVisibility(View.VISIBLE);
				tv_register_hideusername.setText("用户名已被注册");
			}
			changeImage(ed_username, canRegister, R.drawable.login_user);
			break;
		case 17: // 注册结果
			CMRegistorBean cmRegistorBean = (CMRegistorBean) message.obj;
			// State "1" is the only success value; anything else, or a null bean, shows the error
			// dialog below.
			if (cmRegistorBean != null && cmRegistorBean.state.equals("1")) {// 注册成功!保存用户信息
				Toast.makeText(mContext, "注册成功", Toast.LENGTH_SHORT).show();
				final SharedPreferences.Editor edit = sharedPreferences.edit();
				edit.putBoolean("isLogin", true);
				edit.putString("uid", cmRegistorBean.data.uid);
				edit.putBoolean("isLogin", true);
				edit.putString("username", cmRegistorBean.data.nickName);
				// The stored token is the MD5 of the password field as it is now, which matches
				// the hash sent in the request.
				String pwd = ed_register_password.getText().toString();
				pwd = CMMD5Utils.getMD5(pwd);
				edit.putString("token", pwd);
				// commit() writes synchronously, so the login state is saved before the next
				// screen starts.
				edit.commit();

				if (log != null && log.equals("intent")) {
					// 删除所有activity
					CMApp.getInstance().removeActivity();
					Intent intent = new Intent(mContext, CMGestureSettingActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("log", "intent");
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				} else {
					Intent intent = new Intent(mContext, CMGestureSettingActivity.class);
					startActivity(intent); // 跳转到手势密码设置页面
					// Otherwise gesture setup opens on top and this screen closes through
					// onBackPressed, leaving the earlier stack in place.
					onBackPressed();
				}

			} else {

				// A null bean means no usable reply, so a generic network message is shown instead
				// of errorInfo.
				builder.setCancelable(false).setMessage(cmRegistorBean != null ? cmRegistorBean.errorInfo.toString() : "网络不给力，请稍后重试")
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
							@SuppressLint("CommitPrefEdits")
							public void onClick(DialogInterface dialog, int id) {
							}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
			break;
		case 18: // 获取验证码结果
			CMVerifyRecordsBean cmVerifyRecordsBean = (CMVerifyRecordsBean) message.obj;
			// Failure covers a null bean, a null state, or any state other than "1"; the hint then
			// shows the server's errorInfo when a bean exists.
			if (!CMByteToString.isNotNull(cmVerifyRecordsBean) || !CMByteToString.isNotNull(cmVerifyRecordsBean.state) 
					|| !cmVerifyRecordsBean.state.equals("1")) {
				tv_register_hidephone.setText(cmVerifyRecordsBean != null ? cmVerifyRecordsBean.errorInfo : "网络不给力，请稍后重试");
				tv_register_hidephone.setVisibility(View.VISIBLE);
				changeImage(ed_rigiser_telephone, false, R.drawable.register_phone);
			} else {
				recLen = 60;
				tv_register_hidephone.setVisibility(View.GONE);
				changeImage(ed_rigiser_telephone, true, R.drawable.register_phone);
				ed_rigiser_telephone.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.register_phone), null,
						null, null);
				// The first run() is immediate: 60 becomes 59 and "倒计时(59)" appears. It then
				// reposts itself every 1000 ms until recLen reaches 0, where the resend text is
				// shown and no more ticks are posted.
				Runnable runnable = new Runnable() { // 倒计时
							public void run() {
								recLen--;
								if (recLen >= 0) {
									if (recLen == 0) {
										tv_register_verificationcode.setText("点击重新发送");
									} else {
										tv_register_verificationcode.setText("倒计时(" + recLen + ")");
										handler.postDelayed(this, 1000);
									}
								} else {
									recLen = 60;
								}
							}
						};
				runnable.run();
			}
			break;
		case 22: // 判断验证码是否正确
			CMChangePasswordBean info = (CMChangePasswordBean) message.obj;

			// A missing bean or state leaves correct as it was, so an earlier confirmation still
			// counts.
			if (!CMByteToString.isNotNull(info) || !CMByteToString.isNotNull(info.state)) {
				break;
			}
			// Only "1" marks the code as right; any other state clears correct, so submit is
			// blocked until the code is checked again.
			if (info.state.equals("1")) {
				correct = true;
				changeImage(ed_verificationcode, true, R.drawable.register_message);
			} else {
				correct = false;
				changeImage(ed_verificationcode, false, R.drawable.register_message);
			}
			break;
		default:
			break;
		}
	}

}
