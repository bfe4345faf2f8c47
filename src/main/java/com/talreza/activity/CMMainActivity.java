/*
 * Hosts the app's three tabs, HOME, MY and MORE, each backed by its own activity and switched from
 * a bottom RadioGroup. onCreate registers with CMApp, starts the Umeng update check, builds the
 * tabs, attaches the listener, and enables or disables push according to CMIsLogin.getPush.
 * setSlectImage keeps each button's colour and icon in step with the current tab. The static
 * instance lets other screens call intentMy to jump to the MY tab.
 */
package com.talreza.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.talreza.R;
import com.talreza.dialog.CMStartSpreadDialog;
import com.talreza.util.CMIsLogin;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.update.UmengUpdateAgent;

@SuppressWarnings("deprecation")
public class CMMainActivity extends TabActivity implements  View.OnClickListener {
	// 控件定义
	private RadioGroup radioGroup;
	private TabHost tabHost;
	private RadioButton rb_home;
	private RadioButton rb_my;
	private RadioButton rb_more;

	/**
	 * Set on every onCreate and never cleared here. getInstance therefore returns the most
	 * recently created instance, or null before any has been created.
	 */
	private static CMMainActivity mainActivityInstance;
	// 常量
	private static String home = "HOME";
	private static String my = "MY";
	private static String more = "MORE";
	private Context mContext;

	private CMStartSpreadDialog spread_dialog;

	@SuppressWarnings({ "unused", "deprecation" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_main);

		mContext = this;
		Log.e("mainActivity", "进入MainActivity");
		mainActivityInstance = this;

		CMApp.getInstance().addActivity(this);
		// Passing false allows the update check on any connection, not only Wi-Fi.
		UmengUpdateAgent.setUpdateOnlyWifi(false); //检测更新。
		UmengUpdateAgent.update(this);

		// findView must run first, because setListen attaches the listener to the radioGroup that
		// findView finds.
		findView();
		setListen();

		PushAgent mPushAgent = PushAgent.getInstance(mContext);
		// Push is switched on or off on every start, following the stored preference.
		if (CMIsLogin.getPush(mContext)) {
			mPushAgent.enable();
		} else {
			mPushAgent.disable();
		}
		PushAgent.getInstance(mContext).onAppStart(); 
		String device_token = UmengRegistrar.getRegistrationId(mContext);

		Log.e("device_token", "device_token  :" + device_token);
		MobclickAgent.setDebugMode(true);
		com.umeng.socialize.utils.Log.LOG = false;
	}

	/**
	 * 查找组建函数
	 *
	 */
	private void findView() {
		tabHost = getTabHost();

		TabHost.TabSpec tabSpec_home = tabHost.newTabSpec(home).setIndicator(home);
		tabSpec_home.setContent(new Intent(this, CMHomeActivity.class));
		tabHost.addTab(tabSpec_home);

		TabHost.TabSpec tabSpec_my = tabHost.newTabSpec(my).setIndicator(my);
		tabSpec_my.setContent(new Intent(this, CMMyActivity.class));
		tabHost.addTab(tabSpec_my);

		TabHost.TabSpec tabSpec_more = tabHost.newTabSpec(more).setIndicator(more);
		tabSpec_more.setContent(new Intent(this, CMMoreActivity_rev.class));
		tabHost.addTab(tabSpec_more);

		rb_home = (RadioButton) findViewById(R.id.radioBtn_home); // 首页
		rb_my = (RadioButton) findViewById(R.id.radioBtn_my); // 我的
		rb_more = (RadioButton) findViewById(R.id.radioBtn_more); // 更多
		radioGroup = (RadioGroup) findViewById(R.id.group); // 导航栏
		// Selects the HOME tab and paints its button directly. The radio listener is attached only
		// later, in setListen.
		tabHost.setCurrentTabByTag(home);
		setSlectImage(R.id.radioBtn_home);
		getRadioGroupHeight();
	}

	private void setListen() {
		radioGroup.setOnCheckedChangeListener(new rgCheckListen());
	}

	class rgCheckListen implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.radioBtn_home: // 首页

				tabHost.setCurrentTabByTag(home);
				setSlectImage(R.id.radioBtn_home);
				break;
			case R.id.radioBtn_my: // 我的
				tabHost.setCurrentTabByTag(my);
				setSlectImage(R.id.radioBtn_my);
				break;
			case R.id.radioBtn_more: // 更多
				tabHost.setCurrentTabByTag(more);
				setSlectImage(R.id.radioBtn_more);
				break;
			}
		}

	}

	/**
	 * Shows the dialog_spread layout. Both images route their clicks to onClick, which acts only
	 * on iv_close.
	 */
	private void showSpreadMsg() {

		spread_dialog = new CMStartSpreadDialog(mContext, R.style.MyDialog);
		spread_dialog.show();
		Window window = spread_dialog.getWindow();

		window.setContentView(R.layout.dialog_spread);
		ImageView iv_spread = (ImageView) window.findViewById(R.id.iv_spread);
		ImageView iv_close = (ImageView) window.findViewById(R.id.iv_close);
		iv_close.setOnClickListener(this);
		iv_spread.setOnClickListener(this);

	}

	/**
	 * 获取radiogroup的高度
	 */
	public int getRadioGroupHeight() {
		LinearLayout ll_radiogroup = (LinearLayout) findViewById(R.id.ll_radiogroup);
		// Returns the declared layout height, not a measured one. That can be a negative
		// MATCH_PARENT or WRAP_CONTENT constant.
		return ll_radiogroup.getLayoutParams().height;

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Exactly one button gets the selected colour and icon; the other two get the defaults. An
	 * unknown id leaves all three unchanged.
	 */
	private void setSlectImage(int id) {
		switch (id) {
		case R.id.radioBtn_home:
			setTextAndTopDrawable(rb_home, R.color.main_rb_select, R.drawable.home_select);
			setTextAndTopDrawable(rb_my, R.color.main_rb_default,R.drawable.my);
			setTextAndTopDrawable(rb_more, R.color.main_rb_default,R.drawable.more);

			break;
		case R.id.radioBtn_my:
			setTextAndTopDrawable(rb_home, R.color.main_rb_default, R.drawable.home);
			setTextAndTopDrawable(rb_my, R.color.main_rb_select, R.drawable.my_select);
			setTextAndTopDrawable(rb_more, R.color.main_rb_default,R.drawable.more);
			break;
		case R.id.radioBtn_more:// 更多
			setTextAndTopDrawable(rb_home, R.color.main_rb_default,R.drawable.home);
			setTextAndTopDrawable(rb_my, R.color.main_rb_default, R.drawable.my);
			setTextAndTopDrawable(rb_more, R.color.main_rb_select, R.drawable.more_select);
			break;
		default:
			break;
		}
	}

	/**
	 * 设置文字和图标颜色
	 * 
	 * @param rb
	 *            按钮
	 * @param color
	 *            颜色
	 * @param drawable
	 *            图标
	 */
	private void setTextAndTopDrawable(RadioButton rb, int color, int drawable) {
		rb.setTextColor(getResources().getColor(color));
		// Puts the icon above the text. A 0 means no drawable on that side.
		rb.setCompoundDrawablesWithIntrinsicBounds(0, drawable, 0, 0);
	}

	public static CMMainActivity getInstance() {
		return mainActivityInstance;
	}

	/**
	 * radioGroup.check fires rgCheckListen only when the selection actually changes. The next two
	 * calls make sure the tab and icons switch even when MY was already checked.
	 */
	public void intentMy() {
		radioGroup.check(R.id.radioBtn_my);
		tabHost.setCurrentTabByTag(my);
		setSlectImage(R.id.radioBtn_my);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:

			// The null and isShowing checks make repeated taps on close harmless. Clearing the
			// reference lets showSpreadMsg build a fresh dialog next time.
			if (spread_dialog != null && spread_dialog.isShowing()) {
				spread_dialog.dismiss();
				spread_dialog = null;
			}
			break;
		}

	}
}
