/*
 * Hosts three tabs of product lists in a ViewPager, each page a CMMyProductFragment_Jingpin built
 * with a different type string, under a row of RadioButtons whose checked state and a sliding
 * indicator image stay in step with the pager. onCreate must run findView, initView and
 * setListener in that order: initView sizes and checks the tab buttons before any listener exists,
 * so the first check neither animates nor moves the pager. onResume chooses between a one-time
 * guide image, the content, or sending the user to the login screen, and the guide's click handler
 * repeats that login check.
 */
package com.talreza.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.talreza.fragment.CMMyProductFragment_Jingpin;
import com.talreza.util.CMDefine;
import com.talreza.util.CMIsLogin;
import com.talreza.view.CMSyncHorizontalScrollView;
import com.umeng.analytics.MobclickAgent;

/**
 * 我的精品、我的散标、我的收藏
 * 
 */
@SuppressWarnings("deprecation")
public class CMMyProductActivity_rev extends FragmentActivity implements View.OnClickListener {

	private ImageView iv_guide_myproduct;

	private TextView tv_paymentrecords_chongzhi;
	

	
	/**
	 * Its length sets both the adapter's page count and the number of RadioButtons, and each
	 * button's id is its index in this array.
	 */
	public static String[] tabTitle = new String[] { "我的精品", "我的散标", "我的收藏" };
	private CMSyncHorizontalScrollView mHsv_payment;// 水平滚动view
	private TabFragmentPagerAdapter mAdapter;
	private ViewPager mViewPager_payment;
	private ImageView iv_nav_left_payment;
	private ImageView iv_nav_right_payment;
	private ImageView iv_nav_indicator_payment;
	private RelativeLayout rl_nav_payment;
	private RadioGroup rg_nav_content_payment;
	private RelativeLayout navigation_layout, rl_tab_payment;
	/**
	 * Left edge in pixels where the indicator's last slide ended; each tab change animates from
	 * here, so it is updated after every move.
	 */
	private int currentIndicatorLeft = 0;// 指示器的偏移量

	private int indicatorWidth;// 指示器的宽度，总宽度除以3，像素值
	private LayoutInflater mInflater;// 填充器，用于往RadioGroup中填充RadioButton
	/**
	 * True until the login screen has been launched once from here; after that, a user still
	 * logged out is sent back instead of to login again.
	 */
	private boolean firstLog = true;

	private TextView navigation_title;
	private ImageView iv_backmy;
	/**
	 * Static so the static pager adapter can hand it to its fragments; it must be set in onCreate
	 * before initView builds the adapter, and is cleared in onDestroy.
	 */
	private static Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_paymentrecords_rev);
		mContext = this;
		
		CMDefine.canRequest = true;
		findView();
		initView();
		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag lives in its own preferences file and a missing key reads as true, so a fresh
		// install shows the guide once before the flag is written false.
		SharedPreferences sp_first_myproduct = mContext.getSharedPreferences("isfirstmyproduct", Context.MODE_PRIVATE);

		boolean isFirstMyProduct = sp_first_myproduct.getBoolean("isfirstmyproduct", true);

		if (isFirstMyProduct) {
			iv_guide_myproduct.setVisibility(View.VISIBLE);
			navigation_layout.setVisibility(View.GONE);
			mViewPager_payment.setVisibility(View.GONE);
			rl_tab_payment.setVisibility(View.GONE);
			// commit writes synchronously, so the guide stays off on later visits even if the
			// process ends right after.
			sp_first_myproduct.edit().putBoolean("isfirstmyproduct", false).commit();
		} else {
			if (CMIsLogin.isLogin(mContext)) {
				iv_guide_myproduct.setVisibility(View.GONE);
				navigation_layout.setVisibility(View.VISIBLE);
				mViewPager_payment.setVisibility(View.VISIBLE);
				rl_tab_payment.setVisibility(View.VISIBLE);

			} else {
				// Coming back from the login screen still logged out runs onResume again with
				// firstLog false, which leaves this screen through onBackPressed.
				if (firstLog) {
					startActivity(new Intent(mContext, CMLogonActivity.class));
					firstLog = false;
				} else {
					onBackPressed();
				}
			}
			// These run on every path after the first visit, logged in or not, so the content is
			// also made visible while the login screen is being launched.
			iv_guide_myproduct.setVisibility(View.GONE);
			navigation_layout.setVisibility(View.VISIBLE);
			mViewPager_payment.setVisibility(View.VISIBLE);
			rl_tab_payment.setVisibility(View.VISIBLE);
		}

		
		MobclickAgent.onResume(mContext);
	}

	/**
	 * Static, so it holds no activity reference; it reaches a context only through the static
	 * mContext, which must be non-null whenever the pager asks for a page.
	 */
	public static class TabFragmentPagerAdapter extends FragmentPagerAdapter {
		public TabFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment ft = null;
			// Positions 0 to 2 map to the three type strings in tabTitle's order; getCount returns
			// 3, so the null default is not reached.
			switch (position) {
			case 0:
				ft = new CMMyProductFragment_Jingpin(mContext, "jingpin");
				break;
			case 1:
				ft = new CMMyProductFragment_Jingpin(mContext, "sanbiao");
				break;
			case 2:
				ft = new CMMyProductFragment_Jingpin(mContext, "myProducts");				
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
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the guide applies the same login check as onResume, either showing the content
		// or going to login once and then backing out.
		case R.id.iv_guide_myproduct:// 关闭引导页
			if (CMIsLogin.isLogin(mContext)) {
				iv_guide_myproduct.setVisibility(View.GONE);
				navigation_layout.setVisibility(View.VISIBLE);
				mViewPager_payment.setVisibility(View.VISIBLE);
				rl_tab_payment.setVisibility(View.VISIBLE);
			} else {
				if (firstLog) {
					startActivity(new Intent(mContext, CMLogonActivity.class));
					firstLog = false;
				} else {
					onBackPressed();
				}
			}
			break;
			
		// This text is visible only on the third page; the refresh goes to whatever object the
		// fragment class's getInstance returns.
		case R.id.tv_paymentrecords_chongzhi:
			CMMyProductFragment_Jingpin.getInstance().pull_refresh();
			break;
		case R.id.iv_backmy:
			finish();
				break;
		}
	}

	private void findView() {
		iv_guide_myproduct = (ImageView) findViewById(R.id.iv_guide_myproduct);
		navigation_layout = (RelativeLayout) findViewById(R.id.navigation_layout);
		rl_tab_payment = (RelativeLayout) findViewById(R.id.rl_tab_payment);
		rl_nav_payment = (RelativeLayout) findViewById(R.id.rl_nav_payment);
		mHsv_payment = (CMSyncHorizontalScrollView) findViewById(R.id.mHsv_payment);
		rg_nav_content_payment = (RadioGroup) findViewById(R.id.rg_nav_content_payment);
		iv_nav_indicator_payment = (ImageView) findViewById(R.id.iv_nav_indicator_payment);
		iv_nav_left_payment = (ImageView) findViewById(R.id.iv_nav_left_payment);
		iv_nav_right_payment = (ImageView) findViewById(R.id.iv_nav_right_payment);
		// The right arrow starts hidden; both arrows are later handed to the scroll view through
		// setSomeParam.
		iv_nav_right_payment.setVisibility(View.GONE);
		mViewPager_payment = (ViewPager) findViewById(R.id.mViewPager_payment);
		
		navigation_title=(TextView) findViewById(R.id.navigation_title);
		navigation_title.setText("我的理财");
		iv_backmy=(ImageView) findViewById(R.id.iv_backmy);
		tv_paymentrecords_chongzhi=(TextView) findViewById(R.id.tv_paymentrecords_chongzhi);
	}

	/**
	 * 给控件设置监听器
	 */
	private void setListener() {
		tv_paymentrecords_chongzhi.setOnClickListener(this);
		iv_backmy.setOnClickListener(this);
		iv_guide_myproduct.setOnClickListener(this);
		mViewPager_payment.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Clicking the matching RadioButton moves the indicator through onCheckedChanged;
				// when the page change came from that listener the button is already checked, so
				// the click fires no second change and the two listeners do not loop.
				if (rg_nav_content_payment != null && rg_nav_content_payment.getChildCount() > position) {
					((RadioButton) rg_nav_content_payment.getChildAt(position)).performClick();
				}
				
				// Page 2 is the third tab, the only one that shows the refresh text.
				if (position == 2) {
					tv_paymentrecords_chongzhi.setVisibility(View.VISIBLE);
				} else {
					tv_paymentrecords_chongzhi.setVisibility(View.GONE);
				}
				
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		rg_nav_content_payment.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// checkedId works as a child index because initNavigationHSV gave each button its
				// position as its id.
				if (rg_nav_content_payment.getChildAt(checkedId) != null) {

					TranslateAnimation animation = new TranslateAnimation(currentIndicatorLeft, ((RadioButton) rg_nav_content_payment.getChildAt(checkedId)).getLeft(), 0f, 0f);
					animation.setInterpolator(new LinearInterpolator());
					animation.setDuration(100);
					// Fill-after keeps the indicator drawn at the target once the 100 ms slide
					// ends, since a TranslateAnimation does not move the view's real position.
					animation.setFillAfter(true);
					// 执行位移动画
					iv_nav_indicator_payment.startAnimation(animation);
					mViewPager_payment.setCurrentItem(checkedId);// 切换到对应页卡
					currentIndicatorLeft = ((RadioButton) rg_nav_content_payment.getChildAt(checkedId)).getLeft();
					// Example with a 1080 px screen and tabs in a row at lefts 0, 360 and 720:
					// choosing tab 2 scrolls to 720 - 720 = 0, while tab 0 or 1 gives 0 - 720 =
					// -720.
					mHsv_payment.smoothScrollTo(((checkedId > 1 ?

					((RadioButton) rg_nav_content_payment.getChildAt(checkedId)).getLeft() : 0)) - ((RadioButton) rg_nav_content_payment.getChildAt(2)).getLeft(), 0);

				}
			}
		});

	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		// 获取分辨率宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Integer division: 1080 px gives 360, and 1081 px also gives 360; every tab button gets
		// this same width.
		indicatorWidth = dm.widthPixels / 3;
		ViewGroup.LayoutParams cursor_Params = iv_nav_indicator_payment.getLayoutParams();
		cursor_Params.width = indicatorWidth;
		iv_nav_indicator_payment.setLayoutParams(cursor_Params);

		mHsv_payment.setSomeParam(rl_nav_payment, iv_nav_left_payment, iv_nav_right_payment, this);

		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initNavigationHSV();// 初始化顶部导航条
		mAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
		mViewPager_payment.setAdapter(mAdapter);// 设置ViewPager的适配器

	}

	/**
	 * 初始化HorizontalScrollView
	 */
	private void initNavigationHSV() {

		// Clears any earlier buttons so a repeated call does not add a second set.
		rg_nav_content_payment.removeAllViews();
		for (int i = 0; i < tabTitle.length; i++) {
			RadioButton rb = (RadioButton) mInflater.inflate(R.layout.nav_radiogroup_item, null);
			// Ids 0, 1 and 2 let both findViewById(0) and getChildAt(checkedId) reach the button
			// for a tab.
			rb.setId(i);
			rb.setText(tabTitle[i]);
			// 平分
			rb.setLayoutParams(new ViewGroup.LayoutParams(indicatorWidth, ViewGroup.LayoutParams.MATCH_PARENT));
			rg_nav_content_payment.addView(rb);

		}
		((RadioButton) findViewById(0)).setChecked(true);// 默认选中第一个标签
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(mContext);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Released once this screen goes, unless a newer one has already taken its place.
		if (mContext == this) {
			mContext = null;
		}
	}
}
