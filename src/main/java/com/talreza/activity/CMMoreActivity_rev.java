/*
 * Builds the settings screen: version label, push and privacy switches, recharge or login, support
 * call, friend referral, guide, feedback, about and logout. findView must run before setListen and
 * onResume, since those use the views it looks up. The labels and icons depend on login state and
 * stored preferences, and onResume re-reads them. Logout is asynchronous: the user's logout call
 * reports back through handleMsg, which then clears the stored session. Most taps also log an
 * analytics event with a "type" label before acting.
 */
package com.talreza.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talreza.R;
import com.talreza.bean.CMUserLogoutInfo;
import com.talreza.cmm.CMUser;
import com.talreza.dialog.CMShowProgressDialog;
import com.talreza.inface.INegativeBtnCallBack;
import com.talreza.inface.IPositiveBtnCallBack;
import com.talreza.network.IhandleMessge;
import com.talreza.util.CMByteToString;
import com.talreza.util.CMIsLogin;
import com.talreza.util.MD5Util;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.Map;

public class CMMoreActivity_rev extends CMBaseActivity implements
		View.OnClickListener, IhandleMessge {

	private TextView tv_more_service;
	/**
	 * One label with two roles: recharge when logged in, login otherwise; onClick branches on the
	 * same login check.
	 */
	private TextView tv_more_chongzhi;
	/**
	 * Logout entry; shown only while logged in, and hidden again by handleMsg after a successful
	 * logout.
	 */
	private TextView tv_cancellation_more;
	private RelativeLayout rl_checkforupdate;
	private LinearLayout ll_push;
	private RelativeLayout rl_feedback;
	private RelativeLayout rl_newbieguide;
	private RelativeLayout rl_friend;
	private RelativeLayout rl_talreza;
	private TextView tv_versionName;
	private Context mContext;
	private CMShowProgressDialog proDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_more);
		// Kept as a field so anonymous dialog callbacks below can reach the activity as a Context.
		mContext = this;
		CMApp.getInstance().addActivity(this);
		findView();
		setListen();
		// The same check repeats in onResume, so this only matters before the first resume.
		if (CMIsLogin.isLogin(mContext)) {
			tv_more_chongzhi.setText("充值");
		}else{
			 tv_more_chongzhi.setText("登录");
		}
	}

	protected void onPause() {
		super.onPause();
		
	}

	/**
	 * Icons, the logout entry and the recharge/login label are re-read on every resume, so they
	 * follow preferences or login state that changed while this screen was hidden.
	 */
	protected void onResume() {
		super.onResume();
		boolean isPush = CMIsLogin.getPush(mContext);
		if (isPush) {
			iv_push.setImageBitmap(CMByteToString.getDrawable(mContext, R.drawable.on));
		} else {
			iv_push.setImageBitmap(CMByteToString.getDrawable(mContext, R.drawable.off));
		}
		boolean isPrivacy = CMIsLogin.getPrivacy(mContext);
		if (isPrivacy) {
			iv_privacy.setImageBitmap(CMByteToString.getDrawable(mContext, R.drawable.on));
		} else {
			iv_privacy.setImageBitmap(CMByteToString.getDrawable(mContext, R.drawable.off));
		}
		if (CMIsLogin.isLogin(mContext)) {
			tv_cancellation_more.setVisibility(View.VISIBLE);
			tv_more_chongzhi.setText("充值");
		} else {
			tv_cancellation_more.setVisibility(View.GONE);
			tv_more_chongzhi.setText("登录");
		}
	}

	/**
	 * Looks up every view used elsewhere; onResume and setListen would hit null fields if this had
	 * not run first.
	 */
	private void findView() {
		tv_more_service = (TextView) findViewById(R.id.tv_more_service);
		tv_more_chongzhi = (TextView) findViewById(R.id.tv_more_chongzhi);
		rl_checkforupdate = (RelativeLayout) findViewById(R.id.rl_checkforupdate);
		ll_push = (LinearLayout) findViewById(R.id.ll_push);
		ll_privacy = (LinearLayout) findViewById(R.id.ll_privacy);
		rl_feedback = (RelativeLayout) findViewById(R.id.rl_feedback);
		rl_newbieguide = (RelativeLayout) findViewById(R.id.rl_newbieguide);
		rl_friend = (RelativeLayout) findViewById(R.id.rl_friend);
		rl_talreza = (RelativeLayout) findViewById(R.id.rl_talreza);
		tv_versionName = (TextView) findViewById(R.id.tv_versionName);

		// The label shows "V" plus the installed versionName, so versionName "2.1" reads "V2.1".
		PackageManager packageManager = mContext.getPackageManager();
		PackageInfo pinfo = null;
		String versionName;
		try {
			pinfo = packageManager.getPackageInfo(mContext.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			versionName = pinfo.versionName;
			tv_versionName.setText("V" + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		iv_push = (ImageView) findViewById(R.id.iv_push);
		iv_privacy = (ImageView) findViewById(R.id.iv_privacy);
		tv_cancellation_more = (TextView) findViewById(R.id.tv_cancellation_more);
	}

	private void setListen() {
		tv_more_service.setOnClickListener(this);
		tv_more_chongzhi.setOnClickListener(this);
		rl_checkforupdate.setOnClickListener(this);
		rl_feedback.setOnClickListener(this);
		rl_newbieguide.setOnClickListener(this);
		rl_friend.setOnClickListener(this);
		rl_talreza.setOnClickListener(this);
		iv_push.setOnClickListener(this);
		iv_privacy.setOnClickListener(this);
		tv_cancellation_more.setOnClickListener(this);
	}

	private ImageView iv_push;
	private ImageView iv_privacy;
	private LinearLayout ll_privacy;
	/**
	 * Public and static, so its value is shared by every instance of this screen.
	 */
	public static boolean isFirst = true;
	/**
	 * Time of the last back press that showed the exit hint; 0 means no press yet, so the first
	 * press always shows the hint.
	 */
	private long exitTime = 0;

	
	/**
	 * 跳转登陆页dialog
	 * @param context
	 */
	public void showTipDialog(final Context context) {
		CMByteToString.showDialog(mContext, "登录后，可享受隐私设置服务", "登录", "取消", true,
				true, new IPositiveBtnCallBack() {

					@Override
					public void Positive(DialogInterface dialog) {
						Map<String,String> map = new HashMap<String,String>();
				 	   	map.put("type", "未登录时关闭隐私设置弹出对话框中登录按钮");
				 	   	MobclickAgent.onEvent(mContext, "logon", map);
						context.startActivity(new Intent(context,
								CMLogonActivity.class));
						dialog.dismiss();
					}

				}, new INegativeBtnCallBack() {

					@Override
					public void Negative(DialogInterface dialog) {
						dialog.dismiss();
						Map<String,String> map = new HashMap<String,String>();
				 	   	map.put("type", "未登录时关闭隐私设置弹出对话框中取消登录按钮");
				 	   	MobclickAgent.onEvent(mContext, "logon", map);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_checkforupdate:// 检查更新
			// Update checking is handled by the static helper on CMMoreActivity, not here.
			CMMoreActivity.checkForUpdate(mContext);
			break;
		case R.id.tv_more_chongzhi:

			// Logged in opens the recharge page in the web view, passing the user's recharge URL
			// and a return-screen name. Logged out logs an event and opens login.
			if (CMIsLogin.isLogin(mContext)) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("activity", "CMHomeActivity");
				bundle.putString("url", CMUser.getInstance(mContext).getChongzhiUrl());
				intent.putExtras(bundle);
				intent.setClass(mContext, CMShowWebViewActivity.class);
				startActivity(intent);
			}else{
				Map<String,String> map = new HashMap<String,String>();
		 	   	map.put("type", "更多页面登录按钮");
		 	   	MobclickAgent.onEvent(mContext, "logon", map);
				startActivity(new Intent(mContext,CMLogonActivity.class));
			}
			
			break;
		case R.id.tv_more_service:

			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			// Not cancelable, so the user must pick call or cancel. The cancel listener is empty
			// because closing the dialog is all it needs to do.
			builder.setCancelable(false)
					.setMessage("恭候您的致电:400-000-0000")
					.setPositiveButton("拨打",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Map<String,String> serviceMap = new HashMap<String,String>();
							 	   	serviceMap.put("type", "更多页面客服按钮");
							 	   	MobclickAgent.onEvent(mContext, "more_msg", serviceMap);
									// ACTION_CALL places the call directly instead of opening the
									// dialer, which on Android requires the call-phone permission.
									Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
										startActivity(intent);  
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@SuppressLint("CommitPrefEdits")
								public void onClick(DialogInterface dialog,
										int id) {
									
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
			break;
		case R.id.tv_cancellation_more:
			CMByteToString.showDialog(mContext, "您确定要离开云钱袋吗?", "离开",
					"留下", true, true, new IPositiveBtnCallBack() {

						@Override
						public void Positive(DialogInterface dialog) {

							Map<String,String> map = new HashMap<String,String>();
					 	   	map.put("type", "更多页面退出登录按钮");
					 	   	MobclickAgent.onEvent(mContext, "my_msg", map);
							// The activity is passed as the message handler; the server's answer
							// arrives later in handleMsg with what 103, where the UI and stored
							// session are reset.
							CMUser.getInstance(mContext).logout(
									CMMoreActivity_rev.this);
						}

					}, new INegativeBtnCallBack() {

						@Override
						public void Negative(DialogInterface dialog) {

							dialog.dismiss();
						}
					});
			break;
		case R.id.rl_friend:
				Map<String,String> friendMap = new HashMap<String,String>();
	 	   		friendMap.put("type", "更多页面好友推荐按钮");
	 	   		MobclickAgent.onEvent(mContext, "more_msg", friendMap);
	 	   
	 	   		// Being logged out does not block sharing: both dialog buttons go on, one to login
	 	   		// and one straight to the referral screen.
	 	   		if (CMIsLogin.isLogin(mContext)){
	 	   			startActivity(new Intent(mContext,CMRecommendfriendsActivity.class));
	 	   		} else {
	 	   			CMByteToString.showDialog(mContext,
	 	   					"登录后分享才可获得收益哦", "登录", "直接分享", true, true,
	 	   					new IPositiveBtnCallBack() {
	 	   						@Override
	 	   						public void Positive(DialogInterface dialog) {
	 	   							startActivity(new Intent(mContext,
	 	   									CMLogonActivity.class));
	 	   						}
	 	   					}, new INegativeBtnCallBack() {
	 	   						@Override
	 	   						public void Negative(DialogInterface dialog) {
	 	   							startActivity(new Intent(mContext,
	 	   									CMRecommendfriendsActivity.class));
	 	   						}
	 	   					});
	 	   		}
			break;

		case R.id.rl_newbieguide:
			Map<String,String> guideMap = new HashMap<String,String>();
	 	   	guideMap.put("type", "更多页面新手引导按钮");
	 	   	MobclickAgent.onEvent(mContext, "more_msg", guideMap);
			startActivity(new Intent(mContext, CMNewBodyGuideActivity.class));
			break;
		case R.id.rl_feedback:
			Map<String,String> feedbackMap = new HashMap<String,String>();
	 	   	feedbackMap.put("type", "更多页面意见反馈按钮");
	 	   	MobclickAgent.onEvent(mContext, "more_msg", feedbackMap);
			startActivity(new Intent(mContext, CMFeedBackActivity.class));
			break;
		case R.id.iv_push:
			Map<String,String> pushMap = new HashMap<String,String>();
	 	   	pushMap.put("type", "更多页面推送设置按钮");
	 	   	MobclickAgent.onEvent(mContext, "more_msg", pushMap);
			// The push state is written to the "IsPush" key in the "PUSH" preferences. The current
			// state is read through CMIsLogin.getPush, and the push agent is switched before the
			// icon is updated.
			SharedPreferences sp_push = mContext.getSharedPreferences("PUSH",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp_push.edit();
			PushAgent mPushAgent = PushAgent.getInstance(mContext);
			if (CMIsLogin.getPush(mContext)) {
				mPushAgent.disable();
				editor.putBoolean("IsPush", false);
				editor.commit();
				iv_push.setImageBitmap(CMByteToString.getDrawable(mContext, R.drawable.off));

			} else {
				mPushAgent.enable();
				editor.putBoolean("IsPush", true);
				editor.commit();
				iv_push.setImageBitmap(CMByteToString.getDrawable(mContext, R.drawable.on));

			}
			break;
		case R.id.iv_privacy:
			Map<String,String> privacyMap = new HashMap<String,String>();
	 	   	privacyMap.put("type", "更多页面隐私设置按钮");
	 	   	MobclickAgent.onEvent(mContext, "more_msg", privacyMap);
			// Privacy flags are stored in the "PRIVACY" preferences under the user's uid as key,
			// so each account keeps its own setting.
			SharedPreferences sp_privacy = mContext.getSharedPreferences(
					"PRIVACY", Context.MODE_PRIVATE);
			SharedPreferences.Editor privacyEditor = sp_privacy.edit();
			if (CMIsLogin.getPrivacy(mContext)) {

				// The gesture-lock settings live in a preferences file named by the MD5 of the
				// uid.
				SharedPreferences sp = mContext
						.getSharedPreferences(
								MD5Util.getMD5String(CMIsLogin
										.getUid(mContext)),
								Context.MODE_PRIVATE);
				// With a gesture lock set, turning privacy off requires the gesture first
				if (sp.getBoolean(CMGestureSettingActivity.keyName_isOpen, false)) {
					// The toggle is not changed here. The gesture screen is opened with this
					// activity's class name as the return target, and onResume redraws the icon
					// from the stored flag when the user comes back.
					Intent intent = new Intent(mContext,
							CMGestureLoginActivity.class);
                    Bundle bundle=new Bundle();
                    bundle.putString("activity", CMMoreActivity.class.getName());
                   	intent.putExtras(bundle);
					mContext.startActivity(intent);
				} else {
					privacyEditor.putBoolean(CMIsLogin.getUid(mContext), false);
					privacyEditor.commit();
					iv_privacy.setImageBitmap(CMByteToString.getDrawable(mContext, R.drawable.off));
				}

			} else {
				// Only a logged-in user can turn privacy on, because the flag needs a uid to be
				// stored under; otherwise the login prompt is shown.
				if (CMIsLogin.isLogin(mContext)) {
					privacyEditor.putBoolean(CMIsLogin.getUid(mContext), true);
					privacyEditor.commit();
					iv_privacy.setImageBitmap(CMByteToString.getDrawable(mContext, R.drawable.on));
				} else {
					showTipDialog(mContext);
				}
			}
			break;
		case R.id.rl_talreza:
			Map<String,String> aboutMap = new HashMap<String,String>();
	 	   	aboutMap.put("type", "更多页面关于我们按钮");
	 	   	MobclickAgent.onEvent(mContext, "more_msg", aboutMap);
			startActivity(new Intent(mContext,
					CMAboutYunqiandaiActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			flag = true;
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				this.onDestroy();
				// Analytics is told about the exit before System.exit ends the process.
				MobclickAgent.onKillProcess(mContext);
				System.exit(0);
			}

		}
		// Other keys, and back key events that are not ACTION_DOWN, go to the default handling.
		if (!flag) {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void handleMsg(Message msg) {
		switch (msg.what) {
		case 103:
			CMUserLogoutInfo userLogoutInfo = (CMUserLogoutInfo) msg.obj;
			if (userLogoutInfo != null) {
				if (userLogoutInfo.state != null
						&& userLogoutInfo.state.equals("1")) {
					Toast.makeText(mContext, "退出成功", Toast.LENGTH_LONG).show();
					tv_cancellation_more.setVisibility(View.GONE);
					// On success the screen is switched to its logged-out form at once, without
					// waiting for onResume.
					tv_more_chongzhi.setText("登录");
					// The "share" preferences are reset to logged out, with placeholder uid, token
					// and username values in place of the user's data.
					SharedPreferences sp = mContext.getSharedPreferences(
							"share", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("isLogin", false);
					editor.putString("uid", "0");
					editor.putString("token", "token");
					editor.putString("username", "username");
					editor.commit();
				} else if (userLogoutInfo.state != null
						&& userLogoutInfo.state.equals("0")) {
					Toast.makeText(mContext, "退出失败", 1000).show();
				}
			}
			break;
		default:
			break;
		}
	}
	
}
