/*
 * Runs the home screen. It builds the scrollable home layout, then keeps a banner ViewPager,
 * product cards, a "hottest product" card, the account summary and two reminder toggles up to
 * date. Each resume and each pull-to-refresh sends requests through CMUser, CMProduct and
 * CMSpreader, which report back through handleMsg: msg.what 0 is banners, 1 is the product list, 2
 * is the hot product and 101 is account info. handleMsg passes each result to its update method
 * and closes the shared progress dialog. A background thread asks the UI Handler to advance the
 * banner every 4 seconds. Reminder taps switch push tags on a worker thread, and changeRemind then
 * redraws both buttons from the tag list.
 */
package com.talreza.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talreza.R;
import com.talreza.bean.CMBannerInfoBean;
import com.talreza.bean.CMGetProductListBean;
import com.talreza.bean.CMHotProductBean;
import com.talreza.bean.CMUserAccountInfo;
import com.talreza.cmm.CMProduct;
import com.talreza.cmm.CMSpreader;
import com.talreza.cmm.CMUser;
import com.talreza.database.CMDatabaseManager;
import com.talreza.dialog.CMChangePasswordResultDialog;
import com.talreza.dialog.CMShowProgressDialog;
import com.talreza.network.IhandleMessge;
import com.talreza.util.CMByteToString;
import com.talreza.util.CMDisplayUtils;
import com.talreza.util.CMGetProgress;
import com.talreza.util.CMIsLogin;
import com.talreza.view.CMElasticScrollView;
import com.talreza.view.CMElasticScrollView.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 首页 */
@SuppressWarnings("deprecation")
public class CMHomeActivity extends CMBaseActivity implements IhandleMessge, OnClickListener {

	private Context mContext;
	private RelativeLayout rl_home_nologin, rl_hot;
	private RelativeLayout rl_home_userName;
	private TextView tv_customer_num, tv_money_num, tv_home_totalassets;
	private TextView tv_home_login;
	private CMApp app;
	private ViewPager viewPager;
	private MyCMBannerPagerAdapter pagerAdapter;
	private String[] urlStr;

	/**
	 * The banner page views, rebuilt on each banner response and shared by reference with
	 * MyCMBannerPagerAdapter.
	 */
	private List<ImageView> list = new ArrayList<ImageView>();
	private int screenWidth;
	private TextView hot, hot_title, hot_amount_value, tv_progress, hot_annual_value;
	private TextView tv_home_userName;
	private boolean isLogin;
	private CMMainActivity activity;
	private String uid;
	private LinearLayout ll_todaypush_dots, ll_home_findfitme;
	private TextView tv_home_top, tv_home_topinfo, tv_home_topmoney, tv_home_bottom, tv_home_bottominfo, tv_home_bottommoney;
	private ProgressBar progress_home;
	/**
	 * Volatile because the banner touch listener writes it on the UI thread while the timer thread
	 * reads it; false pauses auto-advance while a finger is on the banner.
	 */
	private volatile boolean isContinue = true;
	/**
	 * Keeps the banner timer thread alive; onDestroy clears it so the thread can end.
	 */
	volatile boolean isLoop = true;
	private Handler handler;
	/**
	 * Time of the last accepted back press; onKeyDown compares against it to require a second
	 * press within 2000 ms.
	 */
	private long exitTime = 0;
	/**
	 * Number of banner pages, set in handleMsg case 0; while it is 0 the auto-advance Handler does
	 * nothing.
	 */
	private int bannerSize = 0;

	private CMDatabaseManager manager;
	private CMShowProgressDialog proDialog;
	private CMHotProductBean cmHotProductBean;
	private RelativeLayout rl_bulk_standard, rl_competitive_products;
	private ImageView iv_new_des, iv_new_bulk;
	// 推送
	private PushAgent mPushAgent;
	private CMShowProgressDialog progressDialog;
	/**
	 * Written by background AsyncTasks and read in onPostExecute, so it holds whichever tag list
	 * was fetched most recently.
	 */
	private List<String> tagList;
	private SharedPreferences sharedPreferences;
	private CMElasticScrollView eScrollView;
	private CMBaseActivity.TimeThread t;

	private RelativeLayout rl_add_reminder_competitive, rl_add_reminder_bulk;
	private RelativeLayout rl_home_nologins;
	private ImageView iv_recommendfriends;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_home);
		mContext = this;
		CMApp.getInstance().addActivity(this);
		screenWidth = CMDisplayUtils.getScreenWidth(mContext);
		sharedPreferences = mContext.getSharedPreferences("share", MODE_PRIVATE);
		Log.e("isLogin?", "isLogin? " + CMIsLogin.isLogin(mContext));
		app = CMApp.getInstance();
		uid = app.getUid();
		// findView must run before setListen, because setListen attaches listeners to the views
		// findView looks up.
		findView();
		setListen();
		activity = CMMainActivity.getInstance();
		isLogin = CMIsLogin.isLogin(mContext);
		// Replaces the uid taken from CMApp a few lines above with the one CMIsLogin reads for
		// this context.
		uid = CMIsLogin.getUid(mContext);
		// 推送
		mPushAgent = PushAgent.getInstance(mContext);
		mPushAgent.enable();
		if (isLogin) {
			tv_home_login.setText("充值");
		} else {
			tv_home_login.setText("登录");
		}

		// Shows the home guide only on first launch; the flag is written false straight after, so
		// later launches skip it.
		SharedPreferences sp_first_home = mContext.getSharedPreferences("isfirsthome", MODE_PRIVATE);
		boolean isFirstHome = sp_first_home.getBoolean("firsthome", true);
		if(isFirstHome) {
			showGuideDialog(R.drawable.guide_home);
			sp_first_home.edit().putBoolean("firsthome", false).commit();
		}

		/**
		 * 轮播图
		 */
		CMSpreader.getInstance(mContext).updateBannerInfos(mContext, this);
		/**
		 * 轮播图滑动handler
		 */
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Moves to the next page and wraps from the last page to page 0; for example, with
				// bannerSize 3, item 2 goes to 0 and item 1 goes to 2.
				if (isContinue && (viewPager != null)) {
					if (bannerSize != 0) {
						if (viewPager.getCurrentItem() == (bannerSize - 1)) {
							viewPager.setCurrentItem(0);
						} else {
							viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
						}
					}
				}
			}
		};

		// Timer thread: while both flags are true it sleeps 4000 ms and then posts an empty
		// message. The Handler was created on the UI thread, so the page change runs there. The
		// message's what value is never checked.
		new Thread(new Runnable() { // 新建线程
					@Override
					public void run() {
						while (isLoop) {
							while (isLoop && isContinue) {
								SystemClock.sleep(4000);
								handler.sendEmptyMessage(0);
							}
						}
					}
				}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the reminder button backgrounds from the push tag list every time the screen
		// comes back.
		changeRemind();
		uid = CMIsLogin.getUid(mContext);
		isLogin = CMIsLogin.isLogin(mContext);
		System.out.println(isLogin);
		requestInfo();
		requestData();

		// Shows the logged-in header, or the not-logged-in header, depending on the login state
		// just re-read.
		if (isLogin) {
			rl_home_nologins.setVisibility(View.GONE);
			rl_home_userName.setVisibility(View.VISIBLE);
			requestInfo();
		} else {
			rl_home_nologins.setVisibility(View.VISIBLE);
			rl_home_userName.setVisibility(View.GONE);
		}

		if (isLogin) {
			tv_home_login.setText("充值");
		} else {
			tv_home_login.setText("登录");
		}

		// Without a network, the assets field shows "--" and the hot card is hidden until a later
		// resume finds a connection.
		if (!getDeviceNetwork()) {
			tv_home_totalassets.setText("--");
			rl_hot.setVisibility(View.GONE);
		} else {
			rl_hot.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Pull-to-refresh handler: it starts the same requests as onResume, then keeps the refresh
	 * indicator shown for at least one second before calling onRefreshComplete.
	 */
	class onRefreshListen implements OnRefreshListener {

		@Override
		public void onRefresh() {
			requestData();
			requestInfo();

			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					eScrollView.onRefreshComplete();
				}
			}.execute();
		}
	}

	// 请求用户信息接口
	private void requestInfo() {
		CMUser.getInstance(mContext).getAccountInfo(this);
	}

	/**
	 * 请求首页网络数据
	 */
	private void requestData() {
		Log.i("", "走这个方法了");
		// A dialog is created only when none is held; each handleMsg case sets proDialog back to
		// null after dismissing it, so the next request opens a new one. The first response of the
		// three closes it.
		if (proDialog == null) {
			proDialog = this.showMyProDialog();
		}
		// The three requests are asynchronous; their results come back in handleMsg as what 1
		// (product list), 2 (hot product) and 0 (banner).
		CMProduct.getInstance(mContext).getProductList(this);

		CMProduct.getInstance(mContext).getPopularProduct(this);

		CMSpreader.getInstance(mContext).updateBannerInfos(mContext, this);

	}

	private void findView() {
		tv_home_login = (TextView) findViewById(R.id.tv_home_login);

		manager = new CMDatabaseManager(mContext);
		eScrollView = (CMElasticScrollView) findViewById(R.id.scroll_home);

		LayoutInflater inflater = getLayoutInflater();
		// layout_home is inflated separately and added as the elastic scroll view's child, so most
		// views are looked up on view_home, while the hot* text views are looked up on the
		// activity's content view.
		View view_home = inflater.from(mContext).inflate(R.layout.layout_home, null);
		rl_home_nologin = (RelativeLayout) view_home.findViewById(R.id.rl_home_nologin); // 登录提示
		viewPager = (ViewPager) view_home.findViewById(R.id.viewpager);
		// Gives the banner a fixed 8:3 shape from the screen width; for example, a width of 1080
		// px gives a height of 405 px.
		int height = screenWidth * 3 / 8;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, height);
		viewPager.setLayoutParams(params);
		rl_home_userName = (RelativeLayout) view_home.findViewById(R.id.rl_home_userName);
		ll_todaypush_dots = (LinearLayout) view_home.findViewById(R.id.ll_todaypush_dots);
		eScrollView.addChild(view_home);
		eScrollView.setonRefreshListener(new onRefreshListen()); // 添加刷新

		tv_customer_num = (TextView) view_home.findViewById(R.id.tv_customer_num);
		tv_home_userName = (TextView) view_home.findViewById(R.id.tv_home_userName);
		tv_home_totalassets = (TextView) view_home.findViewById(R.id.tv_home_totalassets);
		tv_money_num = (TextView) view_home.findViewById(R.id.tv_money_num);
		hot = (TextView) findViewById(R.id.hot);
		hot_title = (TextView) findViewById(R.id.hot_title);
		hot_amount_value = (TextView) findViewById(R.id.hot_amount_value);
		hot_annual_value = (TextView) findViewById(R.id.hot_annual_value);
		tv_progress = (TextView) findViewById(R.id.tv_progress);
		rl_competitive_products = (RelativeLayout) view_home.findViewById(R.id.rl_competitive_products);

		progress_home = (ProgressBar) view_home.findViewById(R.id.progress_home);

		tv_home_top = (TextView) view_home.findViewById(R.id.tv_home_top);
		tv_home_topinfo = (TextView) view_home.findViewById(R.id.tv_home_topinfo);
		tv_home_topmoney = (TextView) view_home.findViewById(R.id.tv_home_topmoney);

		rl_bulk_standard = (RelativeLayout) view_home.findViewById(R.id.rl_bulk_standard);
		tv_home_bottom = (TextView) view_home.findViewById(R.id.tv_home_bottom);
		tv_home_bottominfo = (TextView) view_home.findViewById(R.id.tv_home_bottominfo);
		tv_home_bottommoney = (TextView) view_home.findViewById(R.id.tv_home_bottommoney);

		rl_hot = (RelativeLayout) view_home.findViewById(R.id.rl_hot);

		ll_home_findfitme = (LinearLayout) view_home.findViewById(R.id.ll_home_findfitme);

		rl_home_nologins = (RelativeLayout) view_home.findViewById(R.id.rl_home_nologins);

		iv_new_des = (ImageView) view_home.findViewById(R.id.iv_new_des);
		iv_new_bulk = (ImageView) view_home.findViewById(R.id.iv_new_bulk);

		rl_add_reminder_competitive = (RelativeLayout) view_home.findViewById(R.id.rl_add_reminder_competitive); // 精品添加提醒
		rl_add_reminder_bulk = (RelativeLayout) view_home.findViewById(R.id.rl_add_reminder_bulk); // 散标添加提醒
	}

	/**
	 * Every view here shares this activity as its listener, and onClick tells them apart by id.
	 * rl_hot's listener is replaced in handleMsg case 2 once hot-product data arrives.
	 */
	private void setListen() {
		rl_home_nologin.setOnClickListener(this);
		rl_home_userName.setOnClickListener(this);
		rl_competitive_products.setOnClickListener(this);
		rl_bulk_standard.setOnClickListener(this);
		rl_hot.setOnClickListener(this);
		ll_home_findfitme.setOnClickListener(this);
		rl_add_reminder_competitive.setOnClickListener(this);
		rl_add_reminder_bulk.setOnClickListener(this);
		tv_home_login.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Logged-out users are sent to registration and an analytics event is recorded; logged-in
		// users are switched to the "my" page by the main activity.
		case R.id.rl_home_nologin:
			if (!isLogin) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("type", "首页注册");
				MobclickAgent.onEvent(mContext, "regist", map);
				startActivity(new Intent(mContext, CMRegisterActivity.class));
			} else {
				activity.intentMy();
			}
			break;

		case R.id.rl_home_userName:
			activity.intentMy();
			break;
		// Opens the product list with productType "sanbiao"; the competitive case below uses the
		// same screen with "jingpin".
		case R.id.rl_bulk_standard:
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", "散标列表");
			MobclickAgent.onEvent(mContext, "home_ll", map);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("productType", "sanbiao");
			intent.putExtras(bundle);
			intent.setClass(mContext, CMCompetitiveProListActivity.class);
			startActivity(intent);
			break;
		
		// The same button recharges when logged in, passing the recharge URL to the web view, and
		// logs in when logged out.
		case R.id.tv_home_login:
			if (isLogin) {
				Intent rechargeIntent = new Intent();
				Bundle rechargeBundle = new Bundle();
				rechargeBundle.putString("activity", "CMHomeActivity");
				rechargeBundle.putString("url", CMUser.getInstance(mContext).getChongzhiUrl());
				rechargeIntent.putExtras(rechargeBundle);
				rechargeIntent.setClass(mContext, CMShowWebViewActivity.class);
				startActivity(rechargeIntent);
			} else {
				Map<String, String> logonMap = new HashMap<String, String>();
				logonMap.put("type", "首页登录按钮");
				MobclickAgent.onEvent(mContext, "logon", logonMap);
				startActivity(new Intent(mContext, CMLogonActivity.class));
			}
			break;
		// Opens the details screen with productType "fitedme" and productCode "0", rather than a
		// real product code.
		case R.id.ll_home_findfitme:
			Intent fitedMeIntent = new Intent(mContext, CMCompetitiveProDetailsActivity.class);
			Bundle fitedMeBundle = new Bundle();
			fitedMeBundle.putString("productType", "fitedme");
			fitedMeBundle.putString("productCode", "0");
			fitedMeIntent.putExtras(fitedMeBundle);
			startActivity(fitedMeIntent);
			break;
		// Turns the bulk reminder on or off through the push tag "SanBiaoRemind". It needs a
		// network and push enabled in settings, otherwise a dialog or toast is shown and nothing
		// changes.
		case R.id.rl_add_reminder_bulk: // 添加散标提醒
			boolean isLogins = CMIsLogin.isLogin(mContext);
			// This local uid hides the uid field for the rest of this case.
			String uid = CMIsLogin.getUid(mContext);
			String username = CMIsLogin.getUsername(mContext);
			Log.e("isLogin", "isLogin" + isLogins);
			Log.e("", "uid:" + uid + ",username:" + username);

			if (getDeviceNetwork()) {

				if (!CMIsLogin.getPush(mContext)) {
					CMByteToString.showDialog(mContext, "请前往更多页面开启推送", "确定");
					return;
				} else {
					if (progressDialog == null) {
						progressDialog = CMByteToString.showProDialog(mContext);
					}
				}

				/**
				 * 向服务器注册友盟tag
				 */
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						try {
							tagList = mPushAgent.getTagManager().list();

							for (int i = 0; i < tagList.size(); i++) {
								Log.e("", i + tagList.get(i));
								System.out.println("LLLLLL" + tagList.get(i));
							}

							// Each tap flips the tag: it is deleted if present and added
							// otherwise. An empty tag list always leads to an add, for example []
							// becomes ["SanBiaoRemind"].
							if (tagList.size() != 0) {

								if (tagList.contains("SanBiaoRemind")) {
									mPushAgent.getTagManager().delete("SanBiaoRemind");
								} else {
									mPushAgent.getTagManager().add("SanBiaoRemind");
								}
							} else {
								mPushAgent.getTagManager().add("SanBiaoRemind");
							}

							Map<String, String> map = new HashMap<String, String>();
							map.put("type", "首页精品添加提醒按钮");
							MobclickAgent.onEvent(mContext, "remind", map);
						} catch (Exception e) {
							Log.e("mPushAgent", "获取友盟tag列表失败");
							e.printStackTrace();
						}

						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						changeRemind();
					}

				}.execute();
			} else {
				showToast("网络不给力，请检查网络连接", 1000);
			}
			break;
		case R.id.rl_competitive_products://精品列表
			HashMap<String, String> competitiveMap = new HashMap<String, String>();
			competitiveMap.put("type", "精品列表");
			MobclickAgent.onEvent(mContext, "home_ll", competitiveMap);
			Intent competitiveIntent = new Intent();
			Bundle competitiveBundle = new Bundle();
			competitiveBundle.putString("productType", "jingpin");
			competitiveIntent.putExtras(competitiveBundle);
			competitiveIntent.setClass(mContext, CMCompetitiveProListActivity.class);
			startActivity(competitiveIntent);
			break;
		// Same toggle flow as the bulk case, using the tag "JingPinRemind" for the
		// competitive-products reminder.
		case R.id.rl_add_reminder_competitive: // 添加精品提醒
			if (getDeviceNetwork()) {

				if (!CMIsLogin.getPush(mContext)) {
					CMByteToString.showDialog(mContext, "请前往更多页面开启推送", "确定");
					return;
				} else {
					if (progressDialog == null) {
						progressDialog = CMByteToString.showProDialog(mContext);
					}
				}

				/**
				 * 向服务器注册友盟tag
				 */
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						try {
							tagList = mPushAgent.getTagManager().list();

							for (int i = 0; i < tagList.size(); i++) {
								Log.e("", i + tagList.get(i));
								System.out.println("LLLLLL" + tagList.get(i));
							}

							if (tagList.size() != 0) {

								if (tagList.contains("JingPinRemind")) {
									mPushAgent.getTagManager().delete("JingPinRemind");
								} else {
									mPushAgent.getTagManager().add("JingPinRemind");
								}
							} else {
								mPushAgent.getTagManager().add("JingPinRemind");
							}

							Map<String, String> map = new HashMap<String, String>();
							map.put("type", "首页精品添加提醒按钮");
							MobclickAgent.onEvent(mContext, "remind", map);
						} catch (Exception e) {
							Log.e("mPushAgent", "获取友盟tag列表失败");
							e.printStackTrace();
						}

						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						changeRemind();
					}

				}.execute();
			} else {
				showToast("网络不给力，请检查网络连接", 1000);
			}
			break;
		case R.id.iv: //推荐好友
			startActivity(new Intent(mContext, CMRecommendfriendsActivity.class));
			break;
		}
	}

	@Override
	public void handleMsg(Message msg) {
		// Routes each network result by msg.what. Every case closes the shared progress dialog
		// once its view is updated.
		switch (msg.what) {
		case 1: // 获得精品及散表标列表
			CMGetProductListBean bean = (CMGetProductListBean) msg.obj;
			updateUIProductInfo(bean);
			if (proDialog != null && proDialog.isShowing()) {
				proDialog.dismiss();
				proDialog = null;
			}
			break;
		case 2: // 获得最热投资
			cmHotProductBean = (CMHotProductBean) msg.obj;
			updatePopularProduct(cmHotProductBean);

			// The hot card is shown only when at least one product exists. Its click listener
			// reads the cmHotProductBean field when clicked and opens the first product's details.
			if (CMByteToString.isNotNull(cmHotProductBean) && CMByteToString.isNotNull(cmHotProductBean.data) && CMByteToString.isNotNull(cmHotProductBean.data.productInfo) && cmHotProductBean.data.productInfo.size() > 0) {
				rl_hot.setVisibility(View.VISIBLE);
				rl_hot.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 友盟统计
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("type", "最热产品");
						MobclickAgent.onEvent(mContext, "home_ll", map);

						Intent intent = new Intent();
						intent.setClass(CMHomeActivity.this, CMCompetitiveProDetailsActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("productType", cmHotProductBean.data.productInfo.get(0).productType);
						bundle.putString("productCode", cmHotProductBean.data.productInfo.get(0).productCode);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
			} else {
				rl_hot.setVisibility(View.GONE);
			}

			if (proDialog != null && proDialog.isShowing()) {
				proDialog.dismiss();
				proDialog = null;
			}
			break;
		case 101:// 获取用户信息
			CMUserAccountInfo infoBean = (CMUserAccountInfo) msg.obj;
			updateUIUserinfo(infoBean);
			if (proDialog != null && proDialog.isShowing()) {
				proDialog.dismiss();
				proDialog = null;
			}
			break;
		case 0:// 获取轮播图信息
			final CMBannerInfoBean cmBannerInfoBean = (CMBannerInfoBean) msg.obj;
			// bannerSize is set before the pages are rebuilt so that the auto-advance wraparound
			// uses the new page count.
			bannerSize = cmBannerInfoBean.data.activeInfo.size();
			updateUIBanner(cmBannerInfoBean);
			if (proDialog != null && proDialog.isShowing()) {
				proDialog.dismiss();
				proDialog = null;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 轮播图
	 * 
	 * @param cmBannerInfoBean
	 */
	@SuppressLint({ "NewApi", "HandlerLeak" })
	private void updateUIBanner(CMBannerInfoBean cmBannerInfoBean) {
		// The old image views are cleared before rebuilding, so a refresh replaces the pages
		// instead of adding to them.
		list.clear();
		Log.d("CMHomeActivity", "custmo的值:" + cmBannerInfoBean.data.spreadInfo.custom);
		tv_customer_num.setText("注册用户：" + cmBannerInfoBean.data.spreadInfo.custom);
		tv_money_num.setText("累计投资：" + cmBannerInfoBean.data.spreadInfo.totalAmount + "元");
		urlStr = new String[cmBannerInfoBean.data.activeInfo.size()];
		for (int i = 0; i < urlStr.length; i++) {
			urlStr[i] = cmBannerInfoBean.data.activeInfo.get(i).imageURL;
			Log.i("CMHomeActivity", urlStr[i]);
		}

		for (int i = 0; i < urlStr.length; i++) {
			if (urlStr[i].startsWith("www")) {
				urlStr[i] = "http://" + urlStr[i];
			}
		}

		initDot(urlStr.length); // 加小点
		for (int i = 0; i < cmBannerInfoBean.data.activeInfo.size(); i++) {
			ImageView imageView = new ImageView(mContext);
			// Each page's id is its index in activeInfo.
			imageView.setId(i);
			android.app.ActionBar.LayoutParams params = new android.app.ActionBar.LayoutParams(android.app.ActionBar.LayoutParams.MATCH_PARENT, android.app.ActionBar.LayoutParams.WRAP_CONTENT);
			imageView.setLayoutParams(params);
			imageView.setScaleType(ScaleType.FIT_XY);
			app.imageloader.displayImage(urlStr[i], imageView);
			list.add(imageView);

		}
		pagerAdapter = new MyCMBannerPagerAdapter(mContext, list, cmBannerInfoBean);
		viewPager.setAdapter(pagerAdapter);
		// The offscreen limit equals the page count, so the pager keeps every page attached around
		// the current one. destroyItem and instantiateItem remove and re-add the same prebuilt
		// ImageView.
		viewPager.setOffscreenPageLimit(list.size());

		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Enables every dot and then disables the one for the selected page; a disabled
				// dot marks the current page, as initDot does for dot 0.
				for (int i = 0; i < ll_todaypush_dots.getChildCount(); i++) {
					ll_todaypush_dots.getChildAt(i).setEnabled(true);
				}
				View view = ll_todaypush_dots.getChildAt(position % urlStr.length);
				if (view != null) {
					view.setEnabled(false);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		/**
		 * 手指按住图片时停止自动轮播
		 */
		viewPager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_DOWN falls through into ACTION_MOVE, so touching or dragging pauses
				// auto-advance. ACTION_UP and any other action, such as cancel, resume it.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Log.i("TAG", "ACTION_DOWN");
				case MotionEvent.ACTION_MOVE:
					Log.i("TAG", "ACTION_MOVE");
					isContinue = false;
					break;
				case MotionEvent.ACTION_UP:
					Log.i("TAG", "ACTION_UP");
					isContinue = true;
					break;
				default:
					isContinue = true;
					break;
				}
				// Returning false leaves the event to the ViewPager, so swiping still works.
				return false;
			}
		});

		eScrollView.onRefreshComplete();
	}

	/**
	 * Pager adapter whose pages are the prebuilt ImageViews. It uses the banner bean to decide
	 * what each page does when clicked.
	 */
	class MyCMBannerPagerAdapter extends PagerAdapter {
		private Context mContext;
		private List<ImageView> list;
		private CMBannerInfoBean bean;

		public MyCMBannerPagerAdapter(Context context, List<ImageView> datas, CMBannerInfoBean bean) {
			this.mContext = context;
			this.list = datas;
			this.bean = bean;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so a page is matched to its key by
			// identity.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			container.addView(list.get(position));
			ImageView imageView = list.get(position);

			// A page of type "H5" opens its URL in the web view, with the same "www" prefixing as
			// the images, and only when a network is present. Any other type opens product
			// details.
			if (bean.data.activeInfo.get(position).type.equals("H5")) {
				imageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						String url = bean.data.activeInfo.get(position).url.toString();

						if (url.startsWith("www")) {
							url = "http://" + url;
						}

						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("activity", "bannerInfo");
						bundle.putString("url", url);
						bundle.putString("title", bean.data.activeInfo.get(position).bannerTitle.toString());
						intent.putExtras(bundle);
						if (getDeviceNetwork()) {
							intent.setClass(mContext, CMShowWebViewActivity.class);
							startActivity(intent);
							System.out.println("KKKbanner==" + url);
							System.out.println("KKKbanner==" + bean.data.activeInfo.get(position).bannerTitle.toString());
							// 友盟统计
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("type", "h5");
							MobclickAgent.onEvent(mContext, "banner", map);
						} else {
							CMByteToString.showDialog(mContext, "无网络，请检查网络设置", "确定");
						}
					}
				});
			} else {
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intent = new Intent(mContext, CMCompetitiveProDetailsActivity.class);
						Bundle bundle = new Bundle();
						// Details open only when the entry has a productCode; the analytics event
						// below is sent either way.
						if (bean.data.activeInfo.get(position).productCode != null) {
							bundle.putString("productType", "");
							bundle.putString("productCode", bean.data.activeInfo.get(position).productCode.toString());
							intent.putExtras(bundle);
							startActivity(intent);
						}
						// 友盟统计
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("type", "详情");
						MobclickAgent.onEvent(mContext, "banner", map);
					}
				});
			}
			return list.get(position);
		}
	}

	private void updateUIUserinfo(CMUserAccountInfo infoBean) {
		// When privacy mode is on, "**" hides the amount. Otherwise moneyUseable is shown only if
		// the bean, its data and the value are all non-null, and the text is left as it was if
		// not.
		if (!CMIsLogin.getPrivacy(mContext)) {
			if (CMByteToString.isNotNull(infoBean) && CMByteToString.isNotNull(infoBean.data) && CMByteToString.isNotNull(infoBean.data.moneyUseable)) {
				tv_home_totalassets.setText(infoBean.data.moneyUseable);
			}
		} else {
			tv_home_totalassets.setText("**");
		}

		tv_home_userName.setText(sharedPreferences.getString("username", ""));
	}

	
	private void updateUIProductInfo(CMGetProductListBean bean) {
		if (CMByteToString.isNotNull(bean)) {
			// Reads entries 0 and 1 of data as the top (competitive) and bottom (bulk) cards, so
			// the list is expected to hold at least two entries.
			tv_home_top.setText(bean.data.get(0).productType);//精品
			tv_home_topinfo.setText(bean.data.get(0).spreadInfo);
			tv_home_topmoney.setText(bean.data.get(0).minAmount+"元起投");

			// A surplus value of exactly "1" shows the "new" badge; any other value hides it.
			if (bean.data.get(0).surplus.equals("1")) {
				iv_new_des.setVisibility(View.VISIBLE);
			} else {
				iv_new_des.setVisibility(View.GONE);
			}

			
			tv_home_bottom.setText(bean.data.get(1).productType);//散标
			tv_home_bottominfo.setText(bean.data.get(1).spreadInfo);
			tv_home_bottommoney.setText(bean.data.get(1).minAmount+"元起投");
			
			if (bean.data.get(1).surplus.equals("1")) {
				iv_new_bulk.setVisibility(View.VISIBLE);
			} else {
				iv_new_bulk.setVisibility(View.GONE);
			}
			
			
		}
	}

	private void updatePopularProduct(CMHotProductBean bean) {
		hot.setText("最热投资");

		// The card is filled only when at least one hot product exists, and only the first product
		// is used.
		if (CMByteToString.isNotNull(bean) && CMByteToString.isNotNull(bean.data)  && CMByteToString.isNotNull(bean.data.productInfo) && bean.data.productInfo.size() > 0) {
			hot_title.setText(bean.data.productInfo.get(0).productName);
			hot_amount_value.setText(bean.data.productInfo.get(0).investmentMoneyTotal);
			hot_annual_value.setText(bean.data.productInfo.get(0).rateByYear);

			String total = bean.data.productInfo.get(0).investmentMoneyTotal;
			String surplus = bean.data.productInfo.get(0).surplus;

			// The bar position and the percentage label both come from CMGetProgress, fed with the
			// product's total and surplus strings.
			int progress = CMGetProgress.getProgress(total, surplus);

			String result = CMGetProgress.getResult(total, surplus);
			Log.e("result", "result: " + result);
			tv_progress.setText(result + "%");

			progress_home.setProgress(progress);
		}
	}

	/**
	 * 添加成功
	 */
	private void showDialogAddSuccess() {
		// The window content is set after show(); the dialog reuses the password-result layout to
		// show "添加成功", and the confirm area closes it.
		final CMChangePasswordResultDialog dialog = new CMChangePasswordResultDialog(mContext, R.style.MyDialog);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_changepasswordsuccess);
		TextView tv_changepasswordsuccess = (TextView) window.findViewById(R.id.tv_changepasswordsuccess);
		LinearLayout ll_confirm = (LinearLayout) window.findViewById(R.id.ll_confirm);
		tv_changepasswordsuccess.setText("添加成功");
		ll_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	@SuppressLint("NewApi")
	public void initDot(int count) {
		// Old dots are removed first, so the number of dots always matches count; the first dot
		// starts disabled to mark page 0.
		ll_todaypush_dots.removeAllViews();
		if (mContext != null) {
			for (int i = 0; i < count; i++) {
				ImageView view = new ImageView(mContext);
				view.setImageResource(R.drawable.dot);
				// Dots are 25 by 25 px with 5 px padding on each side.
				android.app.ActionBar.LayoutParams lp = new android.app.ActionBar.LayoutParams(25, 25);
				view.setAdjustViewBounds(true);
				view.setPadding(5, 0, 5, 0);

				view.setLayoutParams(lp);
				if (i == 0) {
					view.setEnabled(false);
				} else {
					view.setEnabled(true);
				}
				ll_todaypush_dots.addView(view);
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// The back key needs two presses within 2000 ms. For example, presses at t and t+1500
			// exit; a second press at t+2500 shows the toast again and restarts the window.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				// onDestroy is called directly so that isLoop is cleared before the analytics
				// session is closed and the process exits.
				onDestroy();
				MobclickAgent.onKillProcess(mContext);
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 查看是否已经设置提醒
	 */
	private void changeRemind() {
		// The tag list is fetched on a worker thread and the button backgrounds are set on the UI
		// thread. If anything throws, including a null list, the backgrounds stay as they were,
		// and the progress dialog is still closed below.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					tagList = mPushAgent.getTagManager().list();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				try {
					for (int i = 0; i < tagList.size(); i++) {
						Log.e("", tagList.get(i));
					}

					Log.e("", "taglist.size(): " + tagList.size());

					if (!tagList.isEmpty()) {
						Log.e("", "taglist.size(): " + tagList.get(0));
					}

					Log.e("散标Tag", "是否有散标" + tagList.contains("SanBiaoRemind"));
					Log.e("精品Tag", "是否有精品" + tagList.contains("JingPinRemind"));

					if (tagList.contains("JingPinRemind")) {
						rl_add_reminder_competitive.setBackgroundResource(R.drawable.home_isaddremind);
					} else {
						rl_add_reminder_competitive.setBackgroundResource(R.drawable.home_addremind);
					}

					if (tagList.contains("SanBiaoRemind")) {
						rl_add_reminder_bulk.setBackgroundResource(R.drawable.home_isaddremind);
					} else {
						rl_add_reminder_bulk.setBackgroundResource(R.drawable.home_addremind);
					}
					System.out.println("LLLLL切换图片");
				} catch (Exception e) {
					Log.e("", "tagList为空");
				}

				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
					System.out.println("LLLLL2");
				}
			}

		}.execute();
	}

	/**
	 * Fetches and logs the push tag list, then hands off to changeRemind, which fetches the list
	 * again and redraws the buttons.
	 */
	class MyTask extends AsyncTask<String, Void, byte[]> {// 更换图片的

		@Override
		protected byte[] doInBackground(String... params) {

			try {
				tagList = mPushAgent.getTagManager().list();

				for (int i = 0; i < tagList.size(); i++) {
					Log.e("", i + tagList.get(i));
					System.out.println("LLLLLL" + tagList.get(i));
				}
			} catch (Exception e) {
				Log.e("mPushAgent", "获取友盟tag列表失败");
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(byte[] result) {
			super.onPostExecute(result);
			System.out.println("LLLLLLLtagfinish");
			changeRemind();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer thread leaves its inner loop after its current 4000 ms sleep and then ends.
		isLoop = false;
		Log.e("destroy", "程序被杀死了");
	}

}
