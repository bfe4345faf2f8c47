/*
 * Shows the transaction-record screen as a row of seven tabs over a ViewPager, with one
 * CMTransFragment page per record type. A swipe checks the matching RadioButton, and a check moves
 * the indicator, the page and the tab strip, so tab and page stay in step. onCreate runs findView,
 * initView and setListener in that order, so views exist before they are sized and the first tab
 * is checked before any listener is registered. onResume and the guide image share the login gate:
 * when logged in they reveal the content; otherwise the first time opens the login screen and any
 * later time closes this activity.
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
import com.talreza.fragment.CMTransFragment;
import com.talreza.util.CMIsLogin;
import com.talreza.view.CMSyncHorizontalScrollView;
import com.umeng.analytics.MobclickAgent;

public class CMTransactionRecordsActivity_rev extends FragmentActivity implements
		View.OnClickListener {
	/**
	 * Set in onCreate and read by the static TabFragmentPagerAdapter to build its fragments; it
	 * holds the most recently created instance.
	 */
	private static Context context;
	// * 动态Tab
	public static String[] tabTitle = { "全部", "充值", "投标", "红包奖金", "还款回款", "提现记录", "提现手续费", };
	private RelativeLayout navigation_layout;
	// 标题
	private TextView navigation_title;
	// 导航TAB
	private RelativeLayout rl_nav_payment;
	private CMSyncHorizontalScrollView mHsv_payment;
	private RadioGroup rg_nav_content_payment;
	private ImageView iv_nav_indicator_payment;
	private ImageView iv_nav_left_payment;
	private ImageView iv_nav_right_payment;
	private ViewPager mViewPager_payment;
	private RelativeLayout rl_tab_payment;

	private TabFragmentPagerAdapter mAdapter;
	private LayoutInflater mInflater;
	/**
	 * One third of the screen width, used as the width of every tab and of the indicator, so three
	 * tabs fill the screen at a time.
	 */
	private int indicatorWidth;
	/**
	 * Start x of the next indicator animation; updated after each tab change.
	 */
	private int currentIndicatorLeft = 0;
	private ImageView iv_backmy;
	private ImageView iv_guide_dealrecords;
	/**
	 * Stays true until the login screen has been launched once; after that, coming back still
	 * logged out closes the activity instead of launching login again.
	 */
	private boolean firstLog=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		setContentView(R.layout.activity_paymentrecords_rev);
		CMApp.getInstance().addActivity(this);
		findView();
		initView();
		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Example: on the first resume while logged out, login opens and firstLog becomes false;
		// if the user returns without logging in, this runs again and onBackPressed closes the
		// screen.
		if (CMIsLogin.isLogin(context)) {
			iv_guide_dealrecords.setVisibility(View.GONE);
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
		rg_nav_content_payment = (RadioGroup) this
				.findViewById(R.id.rg_nav_content_payment);
		iv_nav_indicator_payment = (ImageView) this
				.findViewById(R.id.iv_nav_indicator_payment);
		iv_nav_left_payment = (ImageView) this
				.findViewById(R.id.iv_nav_left_payment);
		iv_nav_right_payment = (ImageView) this
				.findViewById(R.id.iv_nav_right_payment);
		this.iv_nav_right_payment.setVisibility(View.VISIBLE);
		mViewPager_payment = (ViewPager) findViewById(R.id.mViewPager_payment);
		rl_tab_payment = (RelativeLayout) findViewById(R.id.rl_tab_payment);
		iv_guide_dealrecords=(ImageView) findViewById(R.id.iv_guide_dealrecords);

		navigation_title = (TextView) findViewById(R.id.navigation_title);
		navigation_title.setText("交易记录");
		iv_backmy = (ImageView) findViewById(R.id.iv_backmy);

	}

	private void setListener() {
		iv_backmy.setOnClickListener(this);
		iv_guide_dealrecords.setOnClickListener(this);
		mViewPager_payment.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				if (rg_nav_content_payment != null
						&& rg_nav_content_payment.getChildCount() > position) {
					((RadioButton) rg_nav_content_payment.getChildAt(position))
							.performClick();
				}
			}
		});
		this.rg_nav_content_payment
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// checkedId works as a child index only because initNavigationHSV gives
						// each button its index as its id.
						if (rg_nav_content_payment.getChildAt(checkedId) != null) {
							// Slides the indicator from the previous tab's left edge to the new
							// one; setFillAfter keeps it at the end position after the 100 ms run.
							TranslateAnimation animation = new TranslateAnimation(
									currentIndicatorLeft,
									((RadioButton) rg_nav_content_payment
											.getChildAt(checkedId)).getLeft(), 0f,
									0f);
							animation.setInterpolator(new LinearInterpolator());
							animation.setDuration(100);
							animation.setFillAfter(true);
							iv_nav_indicator_payment.startAnimation(animation);
							mViewPager_payment.setCurrentItem(checkedId);
							currentIndicatorLeft = ((RadioButton) rg_nav_content_payment
									.getChildAt(checkedId)).getLeft();
							// With tabs side by side at indicatorWidth each, the target is
							// (checkedId - 2) * indicatorWidth, so the chosen tab sits in the
							// third visible slot. Example: width 360 and tab 4 give 1440 - 720 =
							// 720. Tabs 0 and 1 give a negative target, toward the start of the
							// strip.
							mHsv_payment.smoothScrollTo(
									(checkedId > 1 ? ((RadioButton) rg_nav_content_payment
											.getChildAt(checkedId)).getLeft() : 0)
											- ((RadioButton) rg_nav_content_payment
													.getChildAt(2)).getLeft(),
									0);
						}
					}
				});
	}

	private void initView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		indicatorWidth = dm.widthPixels / 3;
		ViewGroup.LayoutParams cursor_Params = iv_nav_indicator_payment
				.getLayoutParams();
		cursor_Params.width = indicatorWidth;
		iv_nav_indicator_payment.setLayoutParams(cursor_Params);
		mHsv_payment.setSomeParam(rl_nav_payment, iv_nav_left_payment,
				iv_nav_right_payment, this);
		mInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Must run after indicatorWidth and mInflater are set, since each tab is inflated and
		// sized with them.
		initNavigationHSV();
		mAdapter = new TabFragmentPagerAdapter(
				getSupportFragmentManager());
		mViewPager_payment.setAdapter(mAdapter);
	}

	
	/**
	 * * 动态绘制Tab，每个Tab宽度为屏幕宽度的三分之一；
	 */
	private void initNavigationHSV() {
		// Clears old buttons so that a rebuild does not add a second set.
		rg_nav_content_payment.removeAllViews();
		for (int i = 0; i < tabTitle.length; i++) {
			RadioButton rb = (RadioButton) mInflater.inflate(
					R.layout.nav_radiogroup_item, null);
			// The id equals the position, which onCheckedChanged and findViewById(0) below rely
			// on.
			rb.setId(i);
			rb.setText(tabTitle[i]);
			rb.setLayoutParams(new ViewGroup.LayoutParams(indicatorWidth,
					ViewGroup.LayoutParams.MATCH_PARENT));
			rg_nav_content_payment.addView(rb);
		}
		// 初始化第一次加载
		((RadioButton) findViewById(0)).setChecked(true);
	}
	/**
	 * Builds a new CMTransFragment for each position, passing the record type for that tab and the
	 * shared static context. Positions 0 to 6 match the seven titles; any other position returns
	 * null.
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
				ft = new CMTransFragment(context, "all", 1);
				break;
			case 1:
				ft = new CMTransFragment(context, "charge", 1);
				break;
			case 2:
				ft = new CMTransFragment(context, "tender", 1);
				break;
			case 3:
				ft = new CMTransFragment(context, "recommend", 1);
				break;
			case 4:
				ft = new CMTransFragment(context, "received", 1);
				break;
			case 5:
				ft = new CMTransFragment(context, "withdraw", 1);
				break;
			case 6:
				ft = new CMTransFragment(context, "poundages", 1);
				break;

			default:
				break;
			}
			return ft;
		}

		@Override
		public int getCount() {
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
		case R.id.iv_guide_dealrecords:
			// Same login gate as onResume, run when the guide image is tapped.
			if (CMIsLogin.isLogin(context)) {
				iv_guide_dealrecords.setVisibility(View.GONE);
				navigation_layout.setVisibility(View.VISIBLE);
				mViewPager_payment.setVisibility(View.VISIBLE);
				rl_tab_payment.setVisibility(View.VISIBLE);
			} else {
					if (firstLog) {
						startActivity(new Intent(context, CMLogonActivity.class));
						firstLog = false;
				}else {
					onBackPressed();
				}
			}
			break;
		default:
			break;
		}
	}
}
