/*
 * Payment-record screen with three tabs (all, receiving, received), each backed by a fragment in a
 * ViewPager. onCreate builds the tab strip, sizes the indicator to a third of the screen and
 * attaches the adapter. setListener then keeps tabs and pages in step: selecting a page clicks its
 * tab, and checking a tab moves the indicator, the page and the strip. onResume shows the content
 * only to a logged-in user; otherwise it sends them to login once and closes the screen if they
 * come back still logged out.
 */
package com.talreza.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talreza.R;
import com.talreza.fragment.CMPaymentFragment_all;
import com.talreza.fragment.CMPaymentFragment_received;
import com.talreza.fragment.CMPaymentFragment_receiving;
import com.talreza.util.CMIsLogin;
import com.talreza.view.CMSyncHorizontalScrollView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 回款记录：全部 / 待收 / 已收 三个分页，布局与 CMTransactionRecordsActivity_rev 共用 activity_paymentrecords_rev。
 * 状态参数沿用服务器的拼写 "all" / "recieving" / "recieved"。
 */
public class CMPaymentRecordsActivity_rev extends FragmentActivity implements View.OnClickListener {
	/** 在 onCreate 中设置，供静态适配器创建分页时使用 */
	private static Context context;
	// * 动态Tab
	public static String[] tabTitle = { "全部", "待收", "已收" };
	private RelativeLayout navigation_layout;
	private TextView navigation_title;
	private RelativeLayout rl_nav_payment;
	private CMSyncHorizontalScrollView mHsv_payment;
	private RadioGroup rg_nav_content_payment;
	private ImageView iv_nav_indicator_payment;
	private ImageView iv_nav_left_payment;
	private ImageView iv_nav_right_payment;
	private ViewPager mViewPager_payment;
	private RelativeLayout rl_tab_payment;
	private ImageView iv_backmy;

	private TabFragmentPagerAdapter mAdapter;
	private LayoutInflater mInflater;
	/**
	 * One third of the screen width in pixels, used for both the indicator and each tab; for
	 * example, a 1080 px wide screen gives 360 px.
	 */
	private int indicatorWidth;
	/**
	 * The x position the indicator was last animated to; the next animation starts from here.
	 */
	private int currentIndicatorLeft = 0;
	/** 未登录时第一次 onResume 去登录，从登录页未登录返回时关闭本页 */
	private boolean firstLog = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		setContentView(R.layout.activity_paymentrecords_rev);
		CMApp.getInstance().addActivity(this);
		findView();
		// initView runs before setListener, so checking the first tab inside initNavigationHSV
		// fires no listener. The indicator therefore stays at x 0, and no analytics event is sent
		// for the opening tab.
		initView();
		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Trace for a logged-out user: the first onResume opens CMLogonActivity and clears
		// firstLog. If the user comes back without logging in, the next onResume calls
		// onBackPressed and the screen closes. Once logged in, the header, pager and tab strip are
		// made visible.
		if (CMIsLogin.isLogin(context)) {
			navigation_layout.setVisibility(View.VISIBLE);
			mViewPager_payment.setVisibility(View.VISIBLE);
			rl_tab_payment.setVisibility(View.VISIBLE);
		} else {
			if (firstLog) {
				startActivity(new Intent(context, CMLogonActivity.class));
				firstLog = false;
			} else {
				onBackPressed();
			}
		}
		// Umeng resume and pause are called here directly, because this class extends
		// FragmentActivity rather than CMBaseActivity.
		MobclickAgent.onResume(context);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}

	private void findView() {
		navigation_layout = (RelativeLayout) findViewById(R.id.navigation_layout);
		rl_nav_payment = (RelativeLayout) findViewById(R.id.rl_nav_payment);
		mHsv_payment = (CMSyncHorizontalScrollView) findViewById(R.id.mHsv_payment);
		rg_nav_content_payment = (RadioGroup) findViewById(R.id.rg_nav_content_payment);
		iv_nav_indicator_payment = (ImageView) findViewById(R.id.iv_nav_indicator_payment);
		iv_nav_left_payment = (ImageView) findViewById(R.id.iv_nav_left_payment);
		iv_nav_right_payment = (ImageView) findViewById(R.id.iv_nav_right_payment);
		// 三个分页正好占满一屏，不需要左右箭头
		iv_nav_right_payment.setVisibility(View.GONE);
		mViewPager_payment = (ViewPager) findViewById(R.id.mViewPager_payment);
		rl_tab_payment = (RelativeLayout) findViewById(R.id.rl_tab_payment);
		// 共用布局里其它页面的引导图，本页不显示
		View iv_guide_payment = findViewById(R.id.iv_guide_payment);
		if (iv_guide_payment != null) {
			iv_guide_payment.setVisibility(View.GONE);
		}

		navigation_title = (TextView) findViewById(R.id.navigation_title);
		navigation_title.setText("回款记录");
		iv_backmy = (ImageView) findViewById(R.id.iv_backmy);
	}

	private void setListener() {
		iv_backmy.setOnClickListener(this);
		mViewPager_payment.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				// 滑动分页时同步选中对应的Tab
				if (rg_nav_content_payment != null && rg_nav_content_payment.getChildCount() > position) {
					((RadioButton) rg_nav_content_payment.getChildAt(position)).performClick();
				}
			}
		});
		rg_nav_content_payment.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Tab 的 id 即其下标（见 initNavigationHSV）
				RadioButton rb = (RadioButton) rg_nav_content_payment.getChildAt(checkedId);
				if (rb != null) {
					// The indicator slides from its last x to the new tab's left edge over 100 ms
					// and stays there. The pager then follows; this changes nothing when the
					// change came from a swipe to that same page.
					TranslateAnimation animation = new TranslateAnimation(currentIndicatorLeft, rb.getLeft(), 0f, 0f);
					animation.setInterpolator(new LinearInterpolator());
					animation.setDuration(100);
					animation.setFillAfter(true);
					iv_nav_indicator_payment.startAnimation(animation);
					mViewPager_payment.setCurrentItem(checkedId);
					currentIndicatorLeft = rb.getLeft();
					// The scroll target is the chosen tab's left edge (used only for the third
					// tab, otherwise 0) minus the third tab's left edge. With three tabs this
					// gives 0 for tab 2 and a negative value for tabs 0 and 1, which
					// HorizontalScrollView clamps to 0, so the strip returns to its start.
					mHsv_payment.smoothScrollTo((checkedId > 1 ? rb.getLeft() : 0)
							- ((RadioButton) rg_nav_content_payment.getChildAt(2)).getLeft(), 0);

					// Every tab change logs a "payment" Umeng event whose "type" is the tab title.
					Map<String, String> map = new HashMap<String, String>();
					map.put("type", tabTitle[checkedId]);//类型，全部/待收/已收
					MobclickAgent.onEvent(context, "payment", map);
				}
			}
		});
	}

	private void initView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Integer division truncates: both 1080 and 1081 give 360.
		indicatorWidth = dm.widthPixels / 3;
		ViewGroup.LayoutParams cursor_Params = iv_nav_indicator_payment.getLayoutParams();
		cursor_Params.width = indicatorWidth;
		iv_nav_indicator_payment.setLayoutParams(cursor_Params);
		mHsv_payment.setSomeParam(rl_nav_payment, iv_nav_left_payment, iv_nav_right_payment, this);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initNavigationHSV();
		mAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
		mViewPager_payment.setAdapter(mAdapter);
	}

	/**
	 * 动态绘制Tab，每个Tab宽度为屏幕宽度的三分之一
	 */
	private void initNavigationHSV() {
		// Cleared first so the tabs come only from tabTitle. Each RadioButton's id equals its
		// index, which onCheckedChanged and the adapter rely on.
		rg_nav_content_payment.removeAllViews();
		for (int i = 0; i < tabTitle.length; i++) {
			RadioButton rb = (RadioButton) mInflater.inflate(R.layout.nav_radiogroup_item, null);
			rb.setId(i);
			rb.setText(tabTitle[i]);
			rb.setLayoutParams(new ViewGroup.LayoutParams(indicatorWidth, ViewGroup.LayoutParams.MATCH_PARENT));
			rg_nav_content_payment.addView(rb);
		}
		// 初始化第一次加载
		((RadioButton) rg_nav_content_payment.getChildAt(0)).setChecked(true);
	}

	/**
	 * 分页顺序与 tabTitle 一致
	 */
	public static class TabFragmentPagerAdapter extends FragmentPagerAdapter {

		public TabFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment ft = null;
			switch (position) {
			case 0:
				ft = new CMPaymentFragment_all(context, "all", 1);
				break;
			case 1:
				ft = new CMPaymentFragment_receiving(context, "recieving", 1);
				break;
			case 2:
				ft = new CMPaymentFragment_received(context, "recieved", 1);
				break;
			default:
				break;
			}
			return ft;
		}

		@Override
		public int getCount() {
			// The page count follows tabTitle, so a new title also needs a matching case in
			// getItem.
			return tabTitle.length;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_backmy:
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
