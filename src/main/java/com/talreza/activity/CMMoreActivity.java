/*
 * Builds the "More" settings screen, which routes taps to recharge or login, customer-service
 * calling, update checks, friend recommendation, the newbie guide, feedback, the about page and
 * the privacy toggle. onCreate inflates the layout and looks up views once, and onResume attaches
 * click listeners and refreshes the recharge/login label from the current login state. Most taps
 * log a Umeng analytics event tagged with a "type" entry before starting the target activity. A
 * double back press within two seconds exits the whole process.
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
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.talreza.R;
import com.talreza.cmm.CMUser;
import com.talreza.dialog.CMShowProgressDialog;
import com.talreza.inface.INegativeBtnCallBack;
import com.talreza.inface.IPositiveBtnCallBack;
import com.talreza.util.CMByteToString;
import com.talreza.util.CMIsLogin;
import com.talreza.util.MD5Util;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 点击 ‘更多’按钮显示的activity
 */
public class CMMoreActivity extends CMBaseActivity implements OnClickListener {
	private LinearLayout ll_privacy;
	private RelativeLayout rl_talreza;
	private RelativeLayout rl_friend;

	private CMShowProgressDialog proDialog;
	private TextView tv_more_service;
	private TextView tv_more_chongzhi;
	/**
	 * Set to this activity in onCreate; every listener, dialog and analytics call below uses it as
	 * its Context.
	 */
	private Context mContext;
	private RelativeLayout rl_checkforupdate;
	private LinearLayout ll_push;
	private ToggleButton toggle_privacy;
	private ToggleButton toggle_push;
	private RelativeLayout rl_feedback;
	private RelativeLayout rl_newbieguide;
	private TextView tv_versionName;

	/**
	 * Time of the last back press that showed the exit toast; 0 means the next press always shows
	 * the toast first.
	 */
	private long exitTime = 0;
	public static boolean isFirst=true;
	
	private ImageView toggleButton_privacy;
	private ImageButton toggleButton_push;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the framework rejects a window feature requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_more);
		mContext = this;
		// Registers this screen with the app-wide activity list kept by CMApp.
		CMApp.getInstance().addActivity(this);

		findView();
		// The same label view switches between recharge and login, and the click handler checks
		// the login state again instead of trusting the text.
		if(CMIsLogin.isLogin(mContext)){
		tv_more_chongzhi.setText("充值");
		}else{
		tv_more_chongzhi.setText("登录");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so each return to this screen replaces the click listeners,
		// including a fresh privacy listener object.
		setListen();
		// Repeated here so the label updates after the user comes back from the login screen.
		if(CMIsLogin.isLogin(mContext)){
			tv_more_chongzhi.setText("充值");
			}else{
			tv_more_chongzhi.setText("登录");
			}
	}


	/**
	 * 初始化
	 */
	private void findView() {
		tv_more_service = (TextView) findViewById(R.id.tv_more_service);
		tv_more_chongzhi = (TextView) findViewById(R.id.tv_more_chongzhi);
		rl_checkforupdate = (RelativeLayout) findViewById(R.id.rl_checkforupdate);
		ll_push = (LinearLayout) findViewById(R.id.ll_push);
		ll_privacy = (LinearLayout) findViewById(R.id.ll_privacy);
		toggleButton_privacy = (ImageView) findViewById(R.id.iv_privacy);
		rl_feedback = (RelativeLayout) findViewById(R.id.rl_feedback);
		rl_newbieguide = (RelativeLayout) findViewById(R.id.rl_newbieguide);
		rl_friend = (RelativeLayout) findViewById(R.id.rl_friend);
		rl_talreza = (RelativeLayout) findViewById(R.id.rl_talreza);
		tv_versionName = (TextView) findViewById(R.id.tv_versionName);

		// Reads the installed version name for display; for a version name such as 2.1 the label
		// shows V2.1.
		PackageManager packageManager = mContext.getPackageManager();
		// getPackageName()是当前应用的包名，用于读取版本名
		PackageInfo pinfo;
		try {
			pinfo = packageManager.getPackageInfo(mContext.getPackageName(),PackageManager.GET_CONFIGURATIONS);
			String versionName = pinfo.versionName;
			tv_versionName.setText("V" + versionName);
		} catch (NameNotFoundException e) {
			// If the lookup fails, the version label keeps its text from the layout.
			e.printStackTrace();
		}

	}

	/**
	 * 设置监听
	 */
	private void setListen() {
		tv_more_service.setOnClickListener(this);
		tv_more_chongzhi.setOnClickListener(this);
		rl_checkforupdate.setOnClickListener(this);
		rl_feedback.setOnClickListener(this);
		rl_newbieguide.setOnClickListener(this);
		rl_friend.setOnClickListener(this);
		rl_talreza.setOnClickListener(this);


		// One listener serves both the privacy icon and its surrounding row, so a tap on either
		// gives the same result.
		OnClickListener privacyClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!CMIsLogin.isLogin(mContext)) {
					// 未登录
					showTipDialog(mContext);
					toggle_privacy.setEnabled(false);
				} else {
					// 开启隐私设置了吗？
					SharedPreferences sp = getSharedPreferences(MD5Util.getMD5String(CMIsLogin.getUid(CMMoreActivity.this)), Context.MODE_PRIVATE);
					// 如果开启隐私设置了,点击后就应该跳转到登录的手势
					if (CMIsLogin.getPrivacy(mContext)&&sp.getBoolean(CMGestureSettingActivity.keyName_isOpen,false)) {
						Intent intent = new Intent(mContext, CMGestureLoginActivity.class);
						Bundle bundle = new Bundle();
						// Passes this class's fully qualified name under the "activity" key of the
						// gesture login screen's extras.
						bundle.putString("activity",CMMoreActivity.class.getName());
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						// 没有设置
						toggle_privacy.setEnabled(true);
						toggle_privacy.toggle();
					}
				}
			}
		};
		toggleButton_privacy.setOnClickListener(privacyClickListener);
		ll_privacy.setOnClickListener(privacyClickListener);
	}

	/**
	 * Shows the dialog with mContext but starts the login screen through the context argument, so
	 * both must be valid at click time.
	 */
	public void showTipDialog(Context context) {
		CMByteToString.showDialog(mContext, "登录后，可享受隐私设置服务", "登录", "取消",true,true,

			new IPositiveBtnCallBack(){
					@Override
					public void Positive(DialogInterface dialog) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("type", "未登录时关闭隐私设置弹出对话框中登录按钮");
						// Login and cancel each log a "logon" event with a different type string,
						// so the two choices can be told apart in analytics.
						MobclickAgent.onEvent(mContext, "logon", map);

						context.startActivity(new Intent(context,
								CMLogonActivity.class));
						dialog.dismiss();
					}
				},new INegativeBtnCallBack(){
					@Override
					public void Negative(DialogInterface dialog) {
						dialog.dismiss();
						Map<String, String> map = new HashMap<String, String>();
						map.put("type", "未登录时关闭隐私设置弹出对话框中取消登录按钮");
						MobclickAgent.onEvent(mContext, "logon", map);
						
					}	
				});

	}

	/**
	 * 检查更新: 友盟回答后提示用户, 检查更新的两个入口共用
	 */
	static void checkForUpdate(final Context mContext) {
		UmengUpdateAgent.forceUpdate(mContext);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
				// Status values with no case here show nothing to the user.
				switch (updateStatus) {
					case 0: // has update
						UmengUpdateAgent.showUpdateDialog(mContext,updateInfo);
						break;
					case 1: // has no update
						CMByteToString.showDialog(mContext,"当前已经是最新版本", "确定");
						break;
					case 2: // none wifi
						CMByteToString.showDialog(mContext,"没有wifi连接， 只在wifi下更新", "确定");
						break;
					case 3: // time out
						CMByteToString.showDialog(mContext,"请求超时，请重试", "确定");
						break;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id, so any view that reaches this handler with an id not listed here
		// falls through to default and does nothing.
		switch (v.getId()) {
		case R.id.rl_checkforupdate:// 检查更新
			
			Map<String, String> updateMap = new HashMap<String, String>();
			updateMap.put("type", "更多页面检查更新按钮");
			MobclickAgent.onEvent(mContext, "more_msg", updateMap);
			
			
			checkForUpdate(mContext);
			break;

		case R.id.tv_more_chongzhi:
			if(CMIsLogin.isLogin(mContext)){
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("activity", "CMHomeActivity");
				// The recharge page address comes from the stored user, and the "activity" extra
				// marks CMHomeActivity as the caller.
				bundle.putString("url",CMUser.getInstance(mContext).getChongzhiUrl());
				intent.putExtras(bundle);
				intent.setClass(mContext, CMShowWebViewActivity.class);
				startActivity(intent);
			}else{
				Map<String, String> map = new HashMap<String, String>();
				map.put("type", "更多页面登录按钮");
				MobclickAgent.onEvent(mContext, "logon", map);
				Intent intent = new Intent(mContext,CMLogonActivity.class);
				startActivity(intent);
			}
			 
			break;

		case R.id.tv_more_service:// 客服
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			// Not cancelable, so the dialog closes only through one of its two buttons.
			builder.setCancelable(false).setMessage("拨打客服电话 :400-000-0000")
					.setPositiveButton("取消",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
								}
							}).setNegativeButton("确定",new DialogInterface.OnClickListener() {
								@SuppressLint("CommitPrefEdits")
								@Override
								public void onClick(DialogInterface dialog,int which) {

									Map<String, String> serviceMap = new HashMap<String, String>();
									serviceMap.put("type", "更多页面客服按钮");
									MobclickAgent.onEvent(mContext, "more_msg", serviceMap);
									
									Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:4000000000"));
									startActivity(intent);

								}
							});
			AlertDialog alert = builder.create();
			alert.show();
			break;

		case R.id.rl_friend:// 好友推荐
			
			Map<String, String> friendMap = new HashMap<String, String>();
			friendMap.put("type", "更多页面好友推荐按钮");
			MobclickAgent.onEvent(mContext, "more_msg", friendMap);
			// The analytics event above is logged before the login check, so every tap on this row
			// counts whether or not the user is logged in.
			if(CMIsLogin.isLogin(mContext)){
				startActivity(new Intent(mContext,CMRecommendfriendsActivity.class));
			}else{
				// The second button, 直接分享, opens the recommend-friends screen without logging in.
				// The first goes to the login screen.
				CMByteToString.showDialog(mContext, "还未登录,去登录?", "登录", "直接分享",
						true,true,
						new IPositiveBtnCallBack() {
			            	@Override
			                public void Positive(DialogInterface dialog) {
			            		startActivity(new Intent(mContext,CMLogonActivity.class));
			                }
			            },
			            new INegativeBtnCallBack() {
							@Override
							public void Negative(DialogInterface dialog) {
								  startActivity(new Intent(mContext,CMRecommendfriendsActivity.class));
							}
			            });
			}
			break;

		case R.id.rl_newbieguide:// 新手引导
			
			Map<String, String> guideMap = new HashMap<String, String>();
			guideMap.put("type", "更多页面新手引导按钮");
			MobclickAgent.onEvent(mContext, "more_msg", guideMap);
			
			
			startActivity(new Intent(mContext,CMNewbieguideActivity.class));
			break;

		case R.id.rl_feedback:// 意见反馈
			Map<String, String> feedbackMap = new HashMap<String, String>();
			feedbackMap.put("type", "更多页面意见反馈按钮");
			MobclickAgent.onEvent(mContext, "more_msg", feedbackMap);
			startActivity(new Intent(mContext, CMFeedBackActivity.class));
			break;

		case R.id.rl_talreza:// 关于
			Map<String, String> aboutMap = new HashMap<String, String>();
			aboutMap.put("type", "更多页面关于示例应用按钮");
			MobclickAgent.onEvent(mContext, "more_msg", aboutMap);
			
			// The about page opens in the shared web view activity, with this class's name passed
			// as the caller.
			Intent intent = new Intent(mContext, CMShowWebViewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("activity", CMMoreActivity.class.getName());
			bundle.putString("url", "http://m.sample-wallet.example/h/about.html");
			intent.putExtras(bundle);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the key-down action of Back is handled here, so the matching key-up does not count
		// as a second press.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: with exitTime 0, a press at 10000 ms differs by more than 2000, so the
			// toast shows and exitTime becomes 10000. A press at 11500 differs by 1500 and exits.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				// Runs the destroy logic, lets Umeng save its session through onKillProcess, then
				// ends the process with System.exit.
				onDestroy();
				MobclickAgent.onKillProcess(mContext);
				System.exit(0);
			}
			// Returning true consumes Back, so the activity is never finished the normal way.
			return true;
		}
		// Every other key, and Back actions other than key-down, get the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
