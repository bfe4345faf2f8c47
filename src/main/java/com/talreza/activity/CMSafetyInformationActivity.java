/*
 * Shows the signed-in user's account security status and routes to the pages that change it.
 * onCreate inflates the layout and wires the row listeners. Each onResume refreshes the
 * gesture-password row from a local check, then shows a progress dialog and asks CMUser for
 * security info, with this activity as the callback. handleMsg takes the reply as message 115 and
 * stores it in info. It then repaints each row, installs status-specific click listeners, scores
 * the account in safe_num and dismisses the progress dialog. The four large icons open popups only
 * after such a reply, and reload repeats the request.
 */
package com.talreza.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talreza.R;
import com.talreza.bean.CMSecurityInfo;
import com.talreza.cmm.CMUser;
import com.talreza.dialog.CMShowProgressDialog;
import com.talreza.inface.IDialogCallBack;
import com.talreza.network.IhandleMessge;
import com.talreza.util.CMByteToString;
import com.talreza.util.CMDisplayUtils;
import com.talreza.util.CMIsLogin;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 安全信息界面
 * 
 */
public class CMSafetyInformationActivity extends CMBaseActivity implements OnClickListener,
		IhandleMessge, IDialogCallBack {
	
	/**
	 * Email row. setListen routes it to onClick, which has no case for its id, so a tap does
	 * nothing until handleMsg installs a listener that shows the bound or unbound dialog.
	 */
	private LinearLayout ll_safe_email; 
	private ImageView iv_backhome; //返回主页
	private LinearLayout rl_logon; // 修改登录密码
	private LinearLayout rl_gesture; // 手势密码
	/**
	 * onClick has no case for this row either; handleMsg replaces its listener with one that opens
	 * CMChangePasswordActivity with key "dealpass" or CMSetDealPasswordActivity, depending on
	 * PayPwdSecurity.
	 */
	private LinearLayout rl_transaction; // 交易密码
	private LinearLayout rl_realnameauthentication; // 实名认证

	private TextView tv_bindphone_num; // 绑定手机号码
	private TextView tv_logon_status; // 修改登录密码状态
	private ImageView iv_logon_status;
	private TextView tv_gesture_status; // 手势密码状态
	private ImageView iv_gesture_status;
	private TextView tv_realname_status; // 实名认证状态
	private ImageView iv_realname_status;
	private TextView tv_transaction_status; // 交易密码状态
	private ImageView iv_transaction_status;
	private TextView tv_mailbox_status; // 邮箱绑定状态
	private ImageView iv_mailbox_status;
	private TextView tv_bindmobilephone_status; // 绑定手机状态
	private ImageView iv_bindmobilephone_status;
	/**
	 * The four large status icons. Their listeners are attached only in handleMsg when info and
	 * info.data are non-null, so before a usable reply they ignore taps.
	 */
	private ImageView iv_mail;
	private ImageView iv_phone;
	private ImageView iv_realname;
	private ImageView iv_transpsw;
	private TextView tv_mailbox_num;
	private TextView tv_safe_num;

	/**
	 * Like ll_safe_email, this row's tap is a no-op until handleMsg gives it a listener that
	 * matches the phone binding state.
	 */
	private LinearLayout ll_bindmobilephone;
	private Context mContext;

	/**
	 * One popup shared by all four icons. onClick builds a new instance each time it opens one and
	 * sets this field to null on close, so this field tracks at most one popup.
	 */
	private PopupWindow popWindow;

	/**
	 * Security score rebuilt on each reply. It resets to 1 and gains one each for verified real
	 * name, a set pay password and a bound email, so it ranges from 1 to 4. The login password and
	 * phone binding never add to it.
	 */
	private int safe_num = 1;
	/**
	 * Last reply received. The popup branches read it, and they null-check it because it stays
	 * null until the first reply arrives.
	 */
	private CMSecurityInfo info;

	/**
	 * Arrow marks on the phone and email rows. They are hidden once that item is bound and shown
	 * otherwise.
	 */
	private ImageView iv_item_bind;
	private ImageView iv_item_mail;

	private CMShowProgressDialog proDialog;
	/**
	 * One builder is reused by every row dialog. Each click rewrites its message and button before
	 * calling create(), so each dialog shows the text set by the click that opened it.
	 */
	private AlertDialog.Builder builder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 无标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		// The no-title request must come before setContentView, because Android rejects window
		// feature requests once content has been added.
		setContentView(R.layout.activity_safetyinfo);
		CMApp.getInstance().addActivity(this);
		// findView must run before setListen, which dereferences the fields it fills.
		findView();
		setListen();
		// Created once here and shared by the row listeners that handleMsg installs later.
		builder=new Builder(mContext);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Gesture state comes from a local check by uid, not from the server reply, so this row is
		// updated before, and independently of, the request below.
		String uid = CMIsLogin.getUid(mContext);
		boolean isSetGP = CMLogonActivity.adjustIsGesturePwdOpen(mContext,
				uid);
		if (isSetGP) {
			iv_gesture_status.setImageBitmap(CMByteToString.getDrawable(
					mContext, R.drawable.safe_yes));
			tv_gesture_status.setText("修改");
		} else {
			iv_gesture_status.setImageBitmap(CMByteToString.getDrawable(
					mContext, R.drawable.safe_no));
			tv_gesture_status.setText("未设置");
		}
		// Runs on every resume, so returning from any settings page re-fetches and repaints all
		// rows.
		getData();
	}

	/**
	 * 获取安全信息
	 */
	private void getData() {
		// Kept in proDialog so that handleMsg can dismiss it when the reply arrives.
		proDialog=showMyProDialog();
		// Passes this activity as the IhandleMessge, so the result comes back through handleMsg.
		CMUser.getInstance(mContext).getSecurityInfo(this);
	}

	/**
	 * 绑定控件
	 */
	private void findView() {
		ll_safe_email=(LinearLayout) findViewById(R.id.ll_safe_email);
		iv_backhome = (ImageView) findViewById(R.id.iv_backhome);
		rl_logon = (LinearLayout) findViewById(R.id.rl_logon);
		rl_gesture = (LinearLayout) findViewById(R.id.rl_gesture);
		rl_transaction = (LinearLayout) findViewById(R.id.rl_transaction);
		rl_realnameauthentication = (LinearLayout) findViewById(R.id.rl_realnameauthentication);

		tv_bindphone_num = (TextView) findViewById(R.id.tv_bindphone_num);
		tv_mailbox_num = (TextView) findViewById(R.id.tv_mailbox_num);
		tv_logon_status = (TextView) findViewById(R.id.tv_logon_status);
		iv_logon_status = (ImageView) findViewById(R.id.iv_logon_status);
		tv_gesture_status = (TextView) findViewById(R.id.tv_gesture_status);
		iv_gesture_status = (ImageView) findViewById(R.id.iv_gesture_status);
		tv_realname_status = (TextView) findViewById(R.id.tv_realname_status);
		iv_realname_status = (ImageView) findViewById(R.id.iv_realname_status);
		tv_transaction_status = (TextView) findViewById(R.id.tv_transaction_status);
		iv_transaction_status = (ImageView) findViewById(R.id.iv_transaction_status);
		tv_mailbox_status = (TextView) findViewById(R.id.tv_mailbox_status);
		iv_mailbox_status = (ImageView) findViewById(R.id.iv_mailbox_status);
		tv_bindmobilephone_status = (TextView) findViewById(R.id.tv_bindmobilephone_status);
		iv_bindmobilephone_status = (ImageView) findViewById(R.id.iv_bindmobilephone_status);
		iv_mail = (ImageView) findViewById(R.id.iv_mail);
		iv_phone = (ImageView) findViewById(R.id.iv_phone);
		iv_realname = (ImageView) findViewById(R.id.iv_realname);
		iv_transpsw = (ImageView) findViewById(R.id.iv_transpsw);
		tv_safe_num = (TextView) findViewById(R.id.tv_safe_num);
		iv_item_bind = (ImageView) findViewById(R.id.iv_item_bind);
		iv_item_mail = (ImageView) findViewById(R.id.iv_item_mail);
		ll_bindmobilephone=(LinearLayout) findViewById(R.id.ll_bindmobilephone);

	}

	/**
	 * 添加监听事件
	 */
	private void setListen() {
		ll_safe_email.setOnClickListener(this);
		iv_backhome.setOnClickListener(this);
		rl_logon.setOnClickListener(this); // 修改登录密码
		rl_gesture.setOnClickListener(this); // 手势密码
		rl_transaction.setOnClickListener(this); // 交易密码
		rl_realnameauthentication.setOnClickListener(this); // 实名认证
		ll_bindmobilephone.setOnClickListener(this);  // 绑定手机
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_backhome:
			onBackPressed();
			break;
		// Reachable only after handleMsg attaches this listener to iv_mail. While a popup is
		// showing, a tap closes it instead of opening another.
		case R.id.iv_mail:
			if (popWindow != null && popWindow.isShowing()) {
				popWindow.dismiss();
				popWindow = null;
			} else {
				View view_pop = LayoutInflater.from(mContext).inflate(
						R.layout.pop_safe_text, null);
				// The popup is a third of the screen wide and a twenty-third of it tall; on a
				// 1080x1920 screen that is 360 by 83 pixels.
				int screenW = CMDisplayUtils.getScreenWidth(mContext);
				int screenH = CMDisplayUtils.getScreenHeight(mContext);
				popWindow = new PopupWindow(view_pop, screenW / 3,
						screenH / 23);
				popWindow.setFocusable(false);
				popWindow.setOutsideTouchable(true);
				popWindow.setBackgroundDrawable(new BitmapDrawable());
				// 获取图标在屏幕上的位置:XY
				int[] location = new int[2];

				iv_mail.getLocationOnScreen(location);
				// x shifts left by half the popup width, then right by screenW/32; y drops one
				// popup height below the icon's top. Example on 1080x1920 with the icon at (700,
				// 400): x = 700 - 180 + 33 = 553, y = 400 + 83 = 483.
				popWindow.showAtLocation(iv_mail, Gravity.NO_GRAVITY,
						location[0] - popWindow.getWidth() / 2
								+ screenW / 32,
						 location[1] + popWindow.getHeight());
				TextView tv_info = (TextView) view_pop
						.findViewById(R.id.tv_info);
				// Text is set only when info, info.data and EmailSecurity are all non-null;
				// otherwise the popup keeps the layout's own text. "1" means bound, and any other
				// value means unbound.
				if (CMByteToString.isNotNull(info)
						&& CMByteToString.isNotNull(info.data)) {
					if (CMByteToString.isNotNull(info.data.EmailSecurity)) {
						if (info.data.EmailSecurity.isSecurity.equals("1")) {
							tv_info.setText("绑定邮箱 已绑定");
						} else {
							tv_info.setText("绑定邮箱 未绑定");
						}
					}
				}

			}
			break;
		// Same layout, size and placement as the mail popup, anchored to the phone icon and
		// reading PhoneSecurity.
		case R.id.iv_phone:
			if (popWindow != null && popWindow.isShowing()) {
				popWindow.dismiss();
				popWindow = null;
			} else {
				View view_pop = LayoutInflater.from(mContext).inflate(
						R.layout.pop_safe_text, null);
				int screenW = CMDisplayUtils.getScreenWidth(mContext);
				int screenH = CMDisplayUtils.getScreenHeight(mContext);
				popWindow = new PopupWindow(view_pop, screenW / 3,
						screenH / 23);
				popWindow.setOutsideTouchable(true);
				popWindow.setBackgroundDrawable(new BitmapDrawable());
				// 获取图标在屏幕上的位置:XY
				int[] location = new int[2];

				iv_phone.getLocationOnScreen(location);
				popWindow.showAtLocation(iv_phone, Gravity.NO_GRAVITY,
						location[0] - popWindow.getWidth() / 2
								+ screenW / 32,
						 location[1] + popWindow.getHeight());
				TextView tv_info = (TextView) view_pop
						.findViewById(R.id.tv_info);
				if (CMByteToString.isNotNull(info)
						&& CMByteToString.isNotNull(info.data)) {
					if (CMByteToString.isNotNull(info.data.PhoneSecurity)) {
						if (info.data.PhoneSecurity.isSecurity.equals("1")) {
							tv_info.setText("绑定手机 已绑定");
						} else {
							tv_info.setText("绑定手机 未绑定");
						}
					}
				}

			}
			break;
		// Same popup pattern, anchored to the real-name icon and reading NameSecurity.
		case R.id.iv_realname:
			if (popWindow != null && popWindow.isShowing()) {
				popWindow.dismiss();
				popWindow = null;
			} else {
				View view_pop = LayoutInflater.from(mContext).inflate(
						R.layout.pop_safe_text, null);
				int screenW = CMDisplayUtils.getScreenWidth(mContext);
				int screenH = CMDisplayUtils.getScreenHeight(mContext);
				popWindow = new PopupWindow(view_pop, screenW / 3,
						screenH / 23);
				popWindow.setOutsideTouchable(true);
				popWindow.setBackgroundDrawable(new BitmapDrawable());
				// 获取图标在屏幕上的位置:XY
				int[] location = new int[2];

				iv_realname.getLocationOnScreen(location);
				popWindow.showAtLocation(iv_realname, Gravity.NO_GRAVITY,
						location[0] - popWindow.getWidth() / 2
								+ screenW / 32,
						 location[1] + popWindow.getHeight());
				TextView tv_info = (TextView) view_pop
						.findViewById(R.id.tv_info);
				if (CMByteToString.isNotNull(info)
						&& CMByteToString.isNotNull(info.data)) {
					if (CMByteToString.isNotNull(info.data.NameSecurity)) {
						if (info.data.NameSecurity.isSecurity.equals("1")) {
							tv_info.setText("实名认证 已认证");
						} else {
							tv_info.setText("实名认证 未认证");
						}
					}
				}

			}
			break;
		// Same popup pattern, anchored to the pay-password icon and reading PayPwdSecurity.
		case R.id.iv_transpsw:
			if (popWindow != null && popWindow.isShowing()) {
				popWindow.dismiss();
				popWindow = null;
			} else {
				View view_pop = LayoutInflater.from(mContext).inflate(
						R.layout.pop_safe_text, null);
				int screenW = CMDisplayUtils.getScreenWidth(mContext);
				int screenH = CMDisplayUtils.getScreenHeight(mContext);
				popWindow = new PopupWindow(view_pop, screenW / 3,
						screenH / 23);
				popWindow.setOutsideTouchable(true);
				popWindow.setBackgroundDrawable(new BitmapDrawable());
				// 获取图标在屏幕上的位置:XY
				int[] location = new int[2];

				iv_transpsw.getLocationOnScreen(location);
				popWindow.showAtLocation(iv_transpsw, Gravity.NO_GRAVITY,
						location[0] - popWindow.getWidth() / 2
								+ screenW / 32,
						 location[1] + popWindow.getHeight());
				TextView tv_info = (TextView) view_pop
						.findViewById(R.id.tv_info);
				if (CMByteToString.isNotNull(info)
						&& CMByteToString.isNotNull(info.data)) {
					if (CMByteToString.isNotNull(info.data.PayPwdSecurity)) {
						if (info.data.PayPwdSecurity.isSecurity.equals("1")) {
							tv_info.setText("提现密码 已设置");
						} else {
							tv_info.setText("提现密码 未设置");
						}
					}
				}

			}
			break;

		// Each navigation row logs the "mysafepage" analytics event with its own "type" value
		// before starting the target activity.
		case R.id.rl_realnameauthentication: // 实名认证
			Map<String, String> map_realname = new HashMap<String, String>();
			map_realname.put("type", "实名认证");
			MobclickAgent.onEvent(mContext, "mysafepage", map_realname);
			Intent intent_realname = new Intent(mContext,
					CMRealNameAuthenticationActivity.class);
			startActivity(intent_realname);
			break;

		// CMChangePasswordActivity is also opened from the transaction row; the "key" extra is
		// "pass" here and "dealpass" there.
		case R.id.rl_logon: // 修改登录密码
			Map<String, String> map_chPassword = new HashMap<String, String>();
			map_chPassword.put("type", "登录密码");
			MobclickAgent.onEvent(mContext, "mysafepage", map_chPassword);
			Intent intent_chPassword = new Intent(mContext,
					CMChangePasswordActivity.class);
			Bundle bundle_chPassword = new Bundle();
			bundle_chPassword.putString("key", "pass");
			intent_chPassword.putExtras(bundle_chPassword);
			startActivity(intent_chPassword);
			break;

		// After this page returns, onResume re-reads the gesture state, so the row reflects any
		// change.
		case R.id.rl_gesture: // 手势密码
			Map<String, String> map_gesturePwd = new HashMap<String, String>();
			map_gesturePwd.put("type", "手势密码");
			MobclickAgent.onEvent(mContext, "mysafepage", map_gesturePwd);
			Intent intent_gesture = new Intent(mContext,
					CMGestureSettingActivity.class);
			startActivity(intent_gesture);
			break;

		default:
			break;
		}
	}

	/**
	 * Also reached from the back icon and from finishThis.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void handleMsg(Message msg) {
		// Only message 115 is handled. Any other code is ignored and leaves the progress dialog
		// showing.
		switch (msg.what) {
		case 115: // 获取安全信息
			// The score resets here so that repeated replies, one per resume, don't accumulate.
			safe_num = 1;
			info = (CMSecurityInfo) msg.obj;
			// A null reply or null data skips every row update and only shows the "--" score, so
			// the icons stay without listeners.
			if (info != null && info.data != null) {
				String phnum;
				// The icon popups are enabled here, only once a usable reply exists.
				iv_mail.setOnClickListener(this);
				iv_phone.setOnClickListener(this);
				iv_transpsw.setOnClickListener(this);
				iv_realname.setOnClickListener(this);
				// Login password status uses the field Security, not isSecurity like the other
				// items; "1" shows the change action.
				if (info.data.Pwd != null) {
					if (info.data.Pwd.Security.equals("1")) {
						tv_logon_status.setText("修改");
						iv_logon_status.setImageResource(R.drawable.safe_yes);

					} else {
						tv_logon_status.setText("未设置");
						iv_logon_status.setImageResource(R.drawable.safe_no);
					}
				}
				// When the phone is bound, the row shows the number from PhoneSecurity.data and
				// hides its arrow; a tap then only shows an informational dialog.
				if (info.data.PhoneSecurity != null) {
					if (info.data.PhoneSecurity.isSecurity.equals("1")) {
						phnum = info.data.PhoneSecurity.data;
						tv_bindmobilephone_status.setText("已绑定");
						iv_bindmobilephone_status
								.setImageResource(R.drawable.safe_yes);
						tv_bindphone_num.setText(phnum);
						iv_phone.setImageBitmap(CMByteToString.getDrawable(
								mContext, R.drawable.phone_yes_big));
						iv_item_bind.setVisibility(View.INVISIBLE);
						// Replaces the listener from setListen, and each new reply installs a
						// fresh one.
						ll_bindmobilephone.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Map<String, String> map = new HashMap<String, String>();
								map.put("type","手机");
								MobclickAgent.onEvent(mContext, "mysafepage", map);
								builder.setCancelable(false).setMessage("您的手机已绑定").setNegativeButton("确定", new DialogInterface.OnClickListener() {
									
									@SuppressLint("CommitPrefEdits")
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								});
								// A new dialog is created on every tap from the shared builder,
								// with the message just set.
								AlertDialog alert=builder.create();
								alert.show();
							}
						});
					} else {
						// When the phone is unbound, the arrow is shown and a tap shows a dialog
						// directing the user to bind it elsewhere; no activity is started.
						tv_bindmobilephone_status.setText("未绑定");
						iv_bindmobilephone_status.setImageBitmap(CMByteToString
								.getDrawable(mContext, R.drawable.safe_no));
						iv_phone.setImageBitmap(CMByteToString.getDrawable(
								mContext, R.drawable.phone_no_big));
						iv_item_bind.setVisibility(View.VISIBLE);
						ll_bindmobilephone.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Map<String, String> map = new HashMap<String, String>();
								map.put("type","手机");
								MobclickAgent.onEvent(mContext, "mysafepage", map);
								builder.setCancelable(false).setMessage("您的手机还未进行绑定,请前往云钱袋官网进行绑定").setNegativeButton("确定", new DialogInterface.OnClickListener() {
									
									@SuppressLint("CommitPrefEdits")
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								});
								AlertDialog alert=builder.create();
								alert.show();
							}
						});
					}
				}
				// A verified real name adds one to the score; the unverified branch leaves it
				// unchanged.
				if (info.data.NameSecurity != null) {
					if (info.data.NameSecurity.isSecurity.equals("1")) {
						tv_realname_status.setText("修改");
						iv_realname_status.setImageResource(R.drawable.safe_yes);
						safe_num++;
						iv_realname.setImageBitmap(CMByteToString
								.getDrawable(mContext,
										R.drawable.realname_yes_big));
					} else {
						tv_realname_status.setText("未绑定");
						iv_realname_status.setImageBitmap(CMByteToString
								.getDrawable(mContext, R.drawable.safe_no));
						iv_realname.setImageBitmap(CMByteToString.getDrawable(
								mContext, R.drawable.realname_no_big));
					}
				}
				if (info.data.PayPwdSecurity != null) {
					if (info.data.PayPwdSecurity.isSecurity.equals("1")) {
						tv_transaction_status.setText("修改");
						iv_transaction_status
								.setImageResource(R.drawable.safe_yes);
						iv_transpsw.setImageBitmap(CMByteToString.getDrawable(
								mContext, R.drawable.transpsw_yes_big));
						// When a pay password is set, the row opens the change page and the score
						// goes up by one. Otherwise it opens the set-password page and the score
						// is unchanged.
						rl_transaction.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Map<String, String> map = new HashMap<String, String>();
								map.put("type", "交易密码");
								MobclickAgent.onEvent(mContext, "mysafepage", map);
								Intent intent_chDealPassword = new Intent(mContext,
										CMChangePasswordActivity.class);
								Bundle bundle_chDealPassword = new Bundle();
								bundle_chDealPassword.putString("key", "dealpass");
								intent_chDealPassword.putExtras(bundle_chDealPassword);
								startActivity(intent_chDealPassword);
								
							}
						});
						safe_num++;
					} else {
						tv_transaction_status.setText("未设置");
						iv_transaction_status
								.setImageBitmap(CMByteToString.getDrawable(
										mContext, R.drawable.safe_no));
						iv_transpsw.setImageBitmap(CMByteToString.getDrawable(
								mContext, R.drawable.transpsw_no_big));
						rl_transaction.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Map<String, String> map = new HashMap<String, String>();
								map.put("type", "交易密码");
								MobclickAgent.onEvent(mContext, "mysafepage", map);
								Intent intent_setDealPassword = new Intent(mContext,
										CMSetDealPasswordActivity.class);
								startActivity(intent_setDealPassword);
								
							}
						});
					}
				}

				// A bound email shows its address from EmailSecurity.data, hides the arrow and
				// adds one to the score. An unbound email shows the arrow and a dialog directing
				// the user elsewhere.
				if (info.data.EmailSecurity != null) {
					if (info.data.EmailSecurity.isSecurity.equals("1")) {
						String email = info.data.EmailSecurity.data;
						tv_mailbox_num.setText(email);
						tv_mailbox_status.setText("已绑定");
						iv_mailbox_status.setImageResource(R.drawable.safe_yes);
						iv_mail.setImageBitmap(CMByteToString.getDrawable(
								mContext, R.drawable.mail_yes_big));
						safe_num++;
						iv_item_mail.setVisibility(View.INVISIBLE);
						ll_safe_email.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Map<String, String> map = new HashMap<String, String>();
								map.put("type","邮箱");
								MobclickAgent.onEvent(mContext, "mysafepage", map);
								builder.setCancelable(false).setMessage("您的邮箱已绑定").setNegativeButton("确定", new DialogInterface.OnClickListener() {
									
									@SuppressLint("CommitPrefEdits")
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								});
								AlertDialog alert=builder.create();
								alert.show();
							}
						});
					} else {
						ll_safe_email.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Map<String, String> map = new HashMap<String, String>();
								map.put("type","邮箱");
								MobclickAgent.onEvent(mContext, "mysafepage", map);
								builder.setCancelable(false).setMessage("您的邮箱还未进行绑定,请前往云钱袋官网进行绑定").setNegativeButton("确定", new DialogInterface.OnClickListener() {
									
									@SuppressLint("CommitPrefEdits")
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								});
								AlertDialog alert=builder.create();
								alert.show();
							}
						});
						tv_mailbox_status.setText("未绑定");
						iv_mailbox_status
								.setImageBitmap(CMByteToString.getDrawable(
										mContext, R.drawable.safe_no));
						iv_mail.setImageBitmap(CMByteToString.getDrawable(
								mContext, R.drawable.mail_no_big));
						iv_item_mail.setVisibility(View.VISIBLE);
					}
				}

				// Score mapping is 1 low, 2 or 3 medium, 4 high. Example: real name verified and
				// email bound, no pay password, gives 1 + 1 + 1 = 3, shown as 中. With only three
				// increments, the score can't leave the range 1 to 4.
				if (safe_num == 1) { // 低
					tv_safe_num.setText("低");
					tv_safe_num.setTextColor(getResources().getColor(
							R.color.low_show));
				} else if (safe_num == 2 || safe_num == 3) { // 中
					tv_safe_num.setText("中");
					tv_safe_num.setTextColor(getResources().getColor(
							R.color.middle_show));
				} else if (safe_num == 4) { // 高
					tv_safe_num.setText("高");
					tv_safe_num.setTextColor(getResources().getColor(
							R.color.high_show));
				}
			} else {
				// A reply without data shows "--" in grey instead of a score.
				tv_safe_num.setText("--");
				tv_safe_num.setTextColor(getResources().getColor(
						R.color.grey_word));
			}
			// The progress dialog is dismissed whether or not the reply had data, so an empty
			// reply doesn't leave it up.
			if (proDialog != null && proDialog.isShowing()) {
				proDialog.dismiss();
				proDialog = null;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void
	reload() {
		// As an IDialogCallBack, this repeats the full request, including a new progress dialog.
		getData();
	}

	@Override
	public void finishThis() {
		// Leaves through the same path as the back icon.
		onBackPressed();		
	}

}
