/*
 * Shows the signed-in user's investment products, switching between two investment lists (product
 * types "jingpin" and "sanbiao") and a list of collected products, with paging and
 * pull-to-refresh. Taps, pulls and scrolls change the shared fields productType, status and
 * pageIndex, then ask CMUser or CMProduct for data, passing this activity as the IhandleMessge
 * callback. Replies come back through handleMsg keyed by msg.what, which fills the adapters,
 * updates the income summary and closes the progress dialog. The action field tells handleMsg
 * whether a list reply replaces the shown rows or appends a further page. On the very first visit
 * a guide image is shown instead of the lists.
 */
package com.talreza.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talreza.R;
import com.talreza.adapter.CMCompetitiveProListAdapter;
import com.talreza.adapter.CMMyProductListAdapter;
import com.talreza.bean.CMMyInvestInfo;
import com.talreza.bean.CMProductInfo;
import com.talreza.bean.CMProductInfosBean;
import com.talreza.bean.CMUserIncomeInfo;
import com.talreza.cmm.CMProduct;
import com.talreza.cmm.CMUser;
import com.talreza.dialog.CMShowProgressDialog;
import com.talreza.inface.IDialogCallBack;
import com.talreza.network.IhandleMessge;
import com.talreza.util.CMByteToString;
import com.talreza.util.CMDefine;
import com.talreza.util.CMDevice;
import com.talreza.util.CMIsLogin;
import com.talreza.view.CMMyListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 我的产品
 * 
 */
public class CMMyProductActivity extends CMBaseActivity implements
		OnClickListener, IhandleMessge, IDialogCallBack,
		OnRefreshListener2<ScrollView> {
	private RelativeLayout rl_myproduct;
	private TextView tv_myproduct_chongzhi;
	private ImageView iv_backhome;
	private TextView navigation_title;
	private PopupWindow popWindow;
	private CMMyListView lv_product;
	private TextView tv_status_finish;
	private TextView tv_status_inbidding;
	private TextView tv_status_fullbid;
	private TextView tv_status_repayment;

	private CMCompetitiveProListAdapter adapter;
	private CMShowProgressDialog proDialog;
	private ArrayList<CMProductInfo> list_pro;
	private List<CMMyInvestInfo.Data.ProductList> proList;
	/**
	 * One-based page number sent in every list request; each fresh load sets it back to 1 and only
	 * loadMoreData raises it.
	 */
	private int pageIndex = 1;
	private int lastVisibleIndex;
	/**
	 * These two values are the type segment of investment-list requests and are compared against
	 * productType to choose between investment lists and the collection.
	 */
	private static String productTypeJ = "jingpin";
	private static String productTypeS = "sanbiao";
	/**
	 * Static and public, so it outlives this instance and is shared by all of them; onCreate
	 * resets it to the "jingpin" list, and it also takes the value "myProducts" when the
	 * collection is shown.
	 */
	public static String productType = productTypeJ;
	private ListView lv_mycollect;
	private List<CMProductInfosBean.Data.ProductInfo> list_mycollect;
	/**
	 * Total row count from the last list reply; loadMoreData turns it into a page count at ten
	 * rows per page, and it stays 0 until a reply sets it.
	 */
	private int maxDataNum;
	// 投资状态
	private String status_all = "-999";// 全部状态
	private String status_inbidding = "1";// 招标中
	private String status_fullbid = "2";// 满标
	private String status_repayment = "3";// 还款中
	private String status_finish = "4";// 结束
	/**
	 * Sent as the fourth segment of investment-list requests; every type switch from the popup
	 * puts it back to the in-bidding value.
	 */
	private String status = status_inbidding;

	// 待收资金
	private TextView tv_collectprincipal;// 待收本（金）
	private TextView tv_interestForBack;// 待收益
	private TextView tv_principalandinterestreceived;// 总收益

	private LinearLayout ll_principalandinterest_title;// 待收本收益整个行的布局
	private LinearLayout ll_principalandinterest;// 待收本收益整个行的布局

	private LinearLayout ll_bid_state;// 竞标状态的布局

	private CMCompetitiveProListAdapter collectAdapter;
	/**
	 * "" makes the next list reply replace the shown rows; action_load makes it append them;
	 * handleMsg sets it back to "" after using it.
	 */
	private String action = "";
	private String action_pull = "pull_refresh";
	private String action_load = "loadMoreData";
	private CMMyProductListAdapter productAdapter;
	private TextView tv_myprodcut_reload;
	private Context mContext;
	PullToRefreshScrollView mPullRefreshScrollView;
	private ScrollView mScrollView;
	private String uid;
	private String token;
	private RelativeLayout navigation_layout;
	private ImageView iv_guide_myproduct;

	/**
	 * Returns the same static reference as getCurrentInstance, typed as the base activity.
	 */
	public static CMBaseActivity getInstance() {
		return getCurrentInstance();
	}

	/**
	 * Set in onCreate to the newest instance; nothing in this class clears it.
	 */
	private static CMMyProductActivity myProInstance;
	/**
	 * Formats amounts with exactly two decimals and at least one integer digit, e.g. 1379.5 gives
	 * "1379.50" and 0.0 gives "0.00".
	 */
	private DecimalFormat df = new DecimalFormat("######0.00");
	/**
	 * Keeps the collection's "all loaded" toast from repeating; loadMoreData clears it after one
	 * toast and scrolling away from the last row sets it again.
	 */
	private boolean canToast = true;
	/**
	 * Lets the login screen open only once; if the user comes back still signed out, the next
	 * check closes this screen instead.
	 */
	private boolean firstLog = true ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_myproduct);
		mContext = CMMyProductActivity.this;
		// Registers the activity with the application object.
		CMApp.getInstance().addActivity(this);
		// findView must run before setListen, since the listeners are attached to the views it
		// looks up.
		findView();
		setListen();
		myProInstance = CMMyProductActivity.this;
		// The software version is read here but the result is not kept.
		CMDevice.getInstance(mContext)
				.getDeviceMsg().getSoftwareVersion();
		status = status_inbidding;
		productType = productTypeJ;
		proList = new ArrayList<CMMyInvestInfo.Data.ProductList>();
		// Allows requests again, since loadMoreData and pull_refresh send nothing while
		// CMDefine.canRequest is false.
		CMDefine.canRequest = true;

	}

	@Override
	protected void onResume() {
		super.onResume();
		// First-visit check: the flag defaults to true, so until it is stored as false the guide
		// image covers the screen and no data is requested.
		SharedPreferences sp_first_myproduct = mContext
				.getSharedPreferences("isfirstmyproduct", Context.MODE_PRIVATE);
		boolean isFirstMyProduct = sp_first_myproduct.getBoolean(
				"firstmyproduct", true);
		if (isFirstMyProduct) {
			iv_guide_myproduct.setVisibility(View.VISIBLE);
			navigation_layout.setVisibility(View.GONE);
			mPullRefreshScrollView.setVisibility(View.GONE);
			// The flag is written at once, so the guide appears on the first resume only; tapping
			// the guide runs the same login check as the else branch.
			sp_first_myproduct.edit()
					.putBoolean("firstmyproduct", false)
					.commit();
		} else {
			//判断是否登录
			if(CMIsLogin.isLogin(mContext)){
				getData();
			}else{
				if(firstLog){
					startActivity(new Intent(mContext, CMLogonActivity.class));
					firstLog = false;
				}else{
					onBackPressed();
				}
			}
			iv_guide_myproduct.setVisibility(View.GONE);
			navigation_layout.setVisibility(View.VISIBLE);
			mPullRefreshScrollView.setVisibility(View.VISIBLE);
			// The right-hand button shows only in its "刷新" form, which belongs to the collection
			// view; in its "充值" form it stays hidden.
			if (tv_myproduct_chongzhi.getText().equals("充值")) {
				tv_myproduct_chongzhi.setVisibility(View.GONE);
			} else if (tv_myproduct_chongzhi.getText().equals("刷新")) {
				tv_myproduct_chongzhi.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Sends page-1 requests for whatever productType is current; it is also the only place that
	 * reads uid and token, which the popup, tab, paging and refresh requests reuse afterwards.
	 */
	private void getData() {
		// The null check keeps a single progress dialog; handleMsg dismisses it and sets it back
		// to null after a list reply.
		if (proDialog == null) {
			proDialog = showMyProDialog();
		}
		uid = CMIsLogin.getUid(mContext);
		token = CMIsLogin.getToken(mContext);
		pageIndex = 1;
		if (productType.equals(productTypeJ)|| productType.equals(productTypeS)) {
			// 获得账户收益信息
			CMUser.getInstance(mContext).getUserIncomeInfo(this, productType);
			// Request path built as uid/type/page/status/token, e.g. the in-bidding "jingpin" list
			// on page 1 reads uid + "/jingpin/1/1/" + token.
			String params = uid + "/" + productType + "/" + pageIndex + "/"
					+ status + "/" + token;
			CMUser.getInstance(mContext).getMyInvestList(this,
					params);
			mPullRefreshScrollView.setVisibility(View.VISIBLE);
			lv_mycollect.setVisibility(View.GONE);
		} else if (productType.equals("myProducts")) {
		
			mPullRefreshScrollView.setVisibility(View.GONE);
			lv_mycollect.setVisibility(View.VISIBLE);
			CMDefine.canRequest = true;
			String params = pageIndex + "/" + productType;
			CMProduct.getInstance(mContext).getInfoFromJingpin(this,
					params);
		}
	}

	private void findView() {
		tv_myprodcut_reload = (TextView) findViewById(R.id.tv_myprodcut_reload);
		rl_myproduct = (RelativeLayout) findViewById(R.id.rl_myproduct);
		tv_myproduct_chongzhi = (TextView) findViewById(R.id.tv_myproduct_chongzhi);
		iv_backhome = (ImageView) findViewById(R.id.iv_backhome);
		navigation_title = (TextView) findViewById(R.id.navigation_title);
		tv_status_finish = (TextView) findViewById(R.id.tv_status_finish);
		tv_status_inbidding = (TextView) findViewById(R.id.tv_status_inbidding);
		tv_status_fullbid = (TextView) findViewById(R.id.tv_status_fullbid);
		tv_status_repayment = (TextView) findViewById(R.id.tv_status_repayment);
		lv_product = (CMMyListView) findViewById(R.id.lv_product);
		ll_principalandinterest_title = (LinearLayout) findViewById(R.id.ll_principalandinterest_title);
		ll_principalandinterest = (LinearLayout) findViewById(R.id.ll_principalandinterest);
		ll_bid_state = (LinearLayout) findViewById(R.id.ll_bid_state);
		// 待收资金
		tv_interestForBack = (TextView) findViewById(R.id.tv_interestForBack);
		tv_principalandinterestreceived = (TextView) findViewById(R.id.tv_principalandinterestreceived);
		tv_collectprincipal = (TextView) findViewById(R.id.tv_collectprincipal);
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		lv_mycollect = (ListView) findViewById(R.id.lv_mycollect);
		// The scroll view inside the pull-to-refresh wrapper is kept and moved to a vertical
		// offset of 20 pixels.
		mScrollView = mPullRefreshScrollView.getRefreshableView();
		mScrollView.smoothScrollTo(0, 20);
		navigation_layout=(RelativeLayout) findViewById(R.id.navigation_layout);
		iv_guide_myproduct=(ImageView) findViewById(R.id.iv_guide_myproduct);
	}

	private void setListen() {
		tv_myprodcut_reload.setOnClickListener(this);
		tv_myproduct_chongzhi.setOnClickListener(this);
		iv_backhome.setOnClickListener(this);
		navigation_title.setOnClickListener(this);
		tv_status_finish.setOnClickListener(this);
		tv_status_inbidding.setOnClickListener(this);
		tv_status_fullbid.setOnClickListener(this);
		tv_status_repayment.setOnClickListener(this);
		mPullRefreshScrollView.setOnRefreshListener(this);
		// Paging for the collection list is driven by scrolling: every scroll-state change with
		// the last row visible calls loadMoreData.
		lv_mycollect.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// getCount() - 1 is the last adapter position, so this holds only when the final
				// row is on screen; with an empty list it compares against -1.
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					loadMoreData();
				} else {
					// Moving off the last row re-arms the "all loaded" toast for the collection.
					canToast = true;
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		
		iv_guide_myproduct.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the guide dismisses it, then applies the same login check as onResume and shows
		// the lists.
		case R.id.iv_guide_myproduct:
			if(CMIsLogin.isLogin(mContext)){
				getData();
			}else{
				if(firstLog){
					startActivity(new Intent(mContext, CMLogonActivity.class));
					firstLog = false;
				}else{
					onBackPressed();
				}
			}
			iv_guide_myproduct.setVisibility(View.GONE);
			navigation_layout.setVisibility(View.VISIBLE);
			mPullRefreshScrollView.setVisibility(View.VISIBLE);
			break;
		case R.id.navigation_title:
			// 产品类型选择弹窗
			if (popWindow == null) {

				View view_pop = LayoutInflater.from(mContext).inflate(
						R.layout.view_pop_myproduct, null);
				// Full-screen popup placed below the title; its background view is given this
				// activity as listener, so a tap there closes it through the view_myproduct case.
				popWindow = new PopupWindow(view_pop,
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				popWindow.setOutsideTouchable(true);
				popWindow.showAsDropDown(navigation_title);

				// 背景
				View view_myproduct = view_pop.findViewById(R.id.view_myproduct);
				view_myproduct.setOnClickListener(this);

				TextView tv_myCompetitive = (TextView) view_pop
						.findViewById(R.id.tv_myCompetitive);
				TextView tv_myBulkStandard = (TextView) view_pop
						.findViewById(R.id.tv_myBulkStandard);
				TextView tv_myCollection = (TextView) view_pop
						.findViewById(R.id.tv_myCollection);

				// The two investment options do the same work with a different productType: label
				// and button state, page 1 with the in-bidding status, income and list requests,
				// tab highlight, summary rows shown, popup closed.
				tv_myCompetitive.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 统计点击我的精品次数
						Map<String, String> map = new HashMap<String, String>();
						map.put("type", "我的精品");
						MobclickAgent.onEvent(mContext, "myproduct",
								map);

						// The label is set and then tested at once, so this always hides the
						// button; the text is what the button's own click handler checks later.
						tv_myproduct_chongzhi.setText("充值");
						if (tv_myproduct_chongzhi.getText().equals("充值")) {
							tv_myproduct_chongzhi.setVisibility(View.GONE);
						} else if (tv_myproduct_chongzhi.getText().equals("刷新")) {
							tv_myproduct_chongzhi
									.setVisibility(View.VISIBLE);
						}
						mPullRefreshScrollView.setVisibility(View.VISIBLE);
						lv_mycollect.setVisibility(View.GONE);
						pageIndex = 1;
						productType = productTypeJ;
						if (proDialog == null) {
							proDialog = showMyProDialog();
						}
						// 获得账户收益信息
						CMUser.getInstance(mContext).getUserIncomeInfo(
								CMMyProductActivity.this, productType);
						// status is reset after the income request and before the list request, so
						// the list request carries the in-bidding status.
						status = status_inbidding;
						String params = uid + "/" + productType + "/"
								+ pageIndex + "/" + status + "/" + token;
						CMUser.getInstance(mContext).getMyInvestList(
								CMMyProductActivity.this, params);
						changeTvBgColor(tv_status_inbidding);
						navigation_title.setText("我的精品");
						ll_principalandinterest.setVisibility(View.VISIBLE);
						ll_principalandinterest_title
								.setVisibility(View.VISIBLE);
						ll_bid_state.setVisibility(View.VISIBLE);
						// Setting popWindow back to null after dismissing lets the next title tap
						// build a new popup.
						popWindow.dismiss();
						popWindow = null;
					}
				});
				tv_myBulkStandard.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 统计点击我的散标次数
						Map<String, String> map = new HashMap<String, String>();
						map.put("type", "我的散标");
						MobclickAgent.onEvent(mContext, "myproduct",
								map);
						
						tv_myproduct_chongzhi.setText("充值");
						if (tv_myproduct_chongzhi.getText().equals("充值")) {
							tv_myproduct_chongzhi.setVisibility(View.GONE);
						} else if (tv_myproduct_chongzhi.getText().equals("刷新")) {
							tv_myproduct_chongzhi
									.setVisibility(View.VISIBLE);
						}
						mPullRefreshScrollView.setVisibility(View.VISIBLE);
						lv_mycollect.setVisibility(View.GONE);
						pageIndex = 1;
						productType = productTypeS;
						if (proDialog == null) {
							proDialog = showMyProDialog();
						}
						// 获得账户收益信息
						CMUser.getInstance(mContext).getUserIncomeInfo(
								CMMyProductActivity.this, productType);
						status = status_inbidding;
						String params = uid + "/" + productType + "/"
								+ pageIndex + "/" + status + "/" + token;
						CMUser.getInstance(mContext).getMyInvestList(
								CMMyProductActivity.this, params);
						changeTvBgColor(tv_status_inbidding);
						navigation_title.setText("我的散标");
						ll_principalandinterest.setVisibility(View.VISIBLE);
						ll_principalandinterest_title
								.setVisibility(View.VISIBLE);
						ll_bid_state.setVisibility(View.VISIBLE);
						popWindow.dismiss();
						popWindow = null;
					}
				});
				// Switching to the collection hides the income rows and status tabs and shows the
				// button as "刷新", which calls pull_refresh.
				tv_myCollection.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 统计点击我的收藏次数
						Map<String, String> map = new HashMap<String, String>();
						map.put("type", "我的收藏");
						MobclickAgent.onEvent(mContext, "myproduct",
								map);
					
						mPullRefreshScrollView.setVisibility(View.GONE);
						lv_mycollect.setVisibility(View.VISIBLE);
						tv_myproduct_chongzhi.setText("刷新");
						if (tv_myproduct_chongzhi.getText().equals("充值")) {
							tv_myproduct_chongzhi.setVisibility(View.GONE);
						} else if (tv_myproduct_chongzhi.getText().equals("刷新")) {
							tv_myproduct_chongzhi
									.setVisibility(View.VISIBLE);
						}
						pageIndex = 1;
						productType = "myProducts";
						String params = pageIndex + "/" + productType;
						if (proDialog == null) {
							proDialog = showMyProDialog();
						}
						CMProduct.getInstance(mContext)
								.getInfoFromJingpin(CMMyProductActivity.this,
										params);

						navigation_title.setText("我的收藏");
						ll_principalandinterest.setVisibility(View.GONE);
						ll_principalandinterest_title.setVisibility(View.GONE);
						ll_bid_state.setVisibility(View.GONE);

						popWindow.dismiss();
						popWindow = null;

					}
				});

			} else {
				// 消失
				if (popWindow != null) {
					if (popWindow.isShowing()) {
						popWindow.dismiss();
						popWindow = null;
					}
				}
			}

			break;
		case R.id.iv_backhome:
			onBackPressed();
			break;
		// The button's current text decides its action: "充值" opens a web page for the URL from
		// CMUser (or the login screen when signed out), "刷新" reloads the collection.
		case R.id.tv_myproduct_chongzhi:
			if (tv_myproduct_chongzhi.getText().equals("充值")) {
				//判断是否登录
				if(CMIsLogin.isLogin(mContext)){
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("activity", "CMHomeActivity");
					// 获得url
					String chongzhiUrl = CMUser.getInstance(mContext).getChongzhiUrl();
					bundle.putString("url", chongzhiUrl);
					intent.putExtras(bundle);
					intent.setClass(mContext,
							CMShowWebViewActivity.class);
					startActivity(intent);
				}else{
					//请登录
					startActivity(new Intent(mContext, CMLogonActivity.class));
				}
			} else if (tv_myproduct_chongzhi.getText().equals("刷新")) {
				pull_refresh();
			}
			break;

		// The four status tabs share one pattern: highlight, store the status, reset to page 1 and
		// request the list; the income summary is not requested again, since it depends only on
		// productType.
		case R.id.tv_status_inbidding:
			// 招标中
			if (proDialog == null) {
				proDialog = showMyProDialog();
			}
			changeTvBgColor(tv_status_inbidding);
			status = status_inbidding;
			pageIndex = 1;
			String params = uid + "/" + productType + "/" + pageIndex + "/"
					+ status + "/" + token;
			// action is not changed here; it is already "" after a handled reply, so the reply
			// replaces the rows.
			CMUser.getInstance(mContext).getMyInvestList(
					CMMyProductActivity.this, params);
			break;
		case R.id.tv_status_fullbid:
			// 满标
			if (proDialog == null) {
				proDialog = showMyProDialog();
			}
			changeTvBgColor(tv_status_fullbid);
			status = status_fullbid;
			pageIndex = 1;
			String params_fullbid = uid + "/" + productType + "/" + pageIndex
					+ "/" + status + "/" + token;
			CMUser.getInstance(mContext).getMyInvestList(
					CMMyProductActivity.this, params_fullbid);
			break;
		case R.id.tv_status_repayment:
			// 还款中
			if (proDialog == null) {
				proDialog = showMyProDialog();
			}
			changeTvBgColor(tv_status_repayment);
			status = status_repayment;
			pageIndex = 1;
			String params_repay = uid + "/" + productType + "/" + pageIndex
					+ "/" + status + "/" + token;
			CMUser.getInstance(mContext).getMyInvestList(
					CMMyProductActivity.this, params_repay);
			break;
		case R.id.tv_status_finish:
			// 结束
			if (proDialog == null) {
				proDialog = showMyProDialog();
			}
			changeTvBgColor(tv_status_finish);
			status = status_finish;
			pageIndex = 1;
			String params_finish = uid + "/" + productType + "/" + pageIndex
					+ "/" + status + "/" + token;
			CMUser.getInstance(mContext).getMyInvestList(
					CMMyProductActivity.this, params_finish);
			break;
		case R.id.view_myproduct:
			if (popWindow != null) {
				if (popWindow.isShowing()) {
					popWindow.dismiss();
					popWindow = null;
				}
			}
			break;
		}

	}

	@Override
	public void onBackPressed() {
		if (popWindow != null && popWindow.isShowing()) {
			popWindow.dismiss();
			popWindow = null;
		} else {
			finish();
		}
	}

	/**
	 * Exactly one of the four status tabs gets the fillcolor background and the other three get
	 * lightblue; a view whose id is none of the four leaves all of them unchanged.
	 */
	private void changeTvBgColor(View v) {
		switch (v.getId()) {
		case R.id.tv_status_inbidding:
			// 招标中
			tv_status_finish.setBackgroundColor(getResources().getColor(
					R.color.lightblue));
			tv_status_inbidding.setBackgroundColor(getResources().getColor(
					R.color.fillcolor));
			tv_status_fullbid.setBackgroundColor(getResources().getColor(
					R.color.lightblue));
			tv_status_repayment.setBackgroundColor(getResources().getColor(
					R.color.lightblue));
			break;
		case R.id.tv_status_fullbid:
			// 满标
			tv_status_finish.setBackgroundColor(getResources().getColor(
					R.color.lightblue));
			tv_status_inbidding.setBackgroundColor(getResources().getColor(
					R.color.lightblue));
			tv_status_fullbid.setBackgroundColor(getResources().getColor(
					R.color.fillcolor));
			tv_status_repayment.setBackgroundColor(getResources().getColor(
					R.color.lightblue));
			break;
		case R.id.tv_status_repayment:
			// 还款中
			tv_status_finish.setBackgroundColor(getResources().getColor(
					R.color.lightblue));
			tv_status_inbidding.setBackgroundColor(getResources().getColor(
					R.color.lightblue));
			tv_status_fullbid.setBackgroundColor(getResources().getColor(
					R.color.lightblue));
			tv_status_repayment.setBackgroundColor(getResources().getColor(
					R.color.fillcolor));
			break;
		case R.id.tv_status_finish:
			// 结束
			tv_status_finish.setBackgroundColor(getResources().getColor(
					R.color.fillcolor));
			tv_status_inbidding.setBackgroundColor(getResources().getColor(
					R.color.lightblue));
			tv_status_fullbid.setBackgroundColor(getResources().getColor(
					R.color.lightblue));
			tv_status_repayment.setBackgroundColor(getResources().getColor(
					R.color.lightblue));
			break;
		}
	}

	@Override
	public void handleMsg(Message msg) {
		// Reply dispatcher: 120 carries an investment list, 102 an income summary and 3 the
		// collection list; other codes are ignored.
		switch (msg.what) {
		case 120:
			// 我的精品-标
			// 某种类型的产品列表
			CMMyInvestInfo info = (CMMyInvestInfo) msg.obj;
			if (info != null) {
				if (info.data != null) {
					if (info.data.rowCount != null) {
						// Integer.valueOf throws NumberFormatException on non-numeric text, and
						// nothing here catches it.
						maxDataNum = Integer.valueOf(info.data.rowCount);
					}
					if (info.data.productlist != null) {
						List<CMMyInvestInfo.Data.ProductList> productList = info.data.productlist;
						// With action "" a new list replaces proList; with action_load the new
						// page is appended to the rows already held.
						if (action.equals("")) {
							proList = new ArrayList<CMMyInvestInfo.Data.ProductList>();
							proList.addAll(productList);
						} else if (action.equals(action_load)) {
							proList.addAll(productList);
						}
						action = "";

						// A new adapter is built on every reply, so the list always shows the
						// whole of proList.
						productAdapter = new CMMyProductListAdapter(mContext,
								proList, "");
						lv_product.setAdapter(productAdapter);
						lv_product.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {

								// 点击我的精品和我的散标下面的任意条目，进入相应的详情页面

								// 统计点击我的精品和我的散标进入详情页
								Map<String, String> map = new HashMap<String, String>();
								// Positions index proList directly, so the listener must be set
								// again whenever proList is replaced, which this block does.
								if (productType.equals(productTypeJ)) {
									map.put("type", "我的产品中精品列表进入详情页面");

								} else {
									map.put("type", "我的产品中散标列表进入详情页面");
								}
								MobclickAgent.onEvent(mContext,
										"intodetails", map);

								Intent intent = new Intent(mContext,
										CMCompetitiveProDetailsActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("productCode",
										proList.get(position).productCode);
								// The fixed string "精品理财" is passed as productType for both
								// investment lists.
								bundle.putString("productType", "精品理财");
								intent.putExtras(bundle);
								startActivity(intent);
							}
						});

					} else if (info.data.productlist == null) {
						List<CMMyInvestInfo.Data.ProductList> productList = new ArrayList<CMMyInvestInfo.Data.ProductList>();
						productAdapter = new CMMyProductListAdapter(mContext,
								productList, "");
						lv_product.setAdapter(productAdapter);
					}

				} else if (info.data == null) {
					List<CMMyInvestInfo.Data.ProductList> productList = new ArrayList<CMMyInvestInfo.Data.ProductList>();
					productAdapter = new CMMyProductListAdapter(mContext,
							productList, "");
					lv_product.setAdapter(productAdapter);
				}
			}
			// The refresh spinner and progress dialog are closed even when the reply is null.
			mPullRefreshScrollView.onRefreshComplete();
			if (proDialog != null) {
				if (proDialog.isShowing()) {
					proDialog.dismiss();
					proDialog = null;
				}
			}
			break;
		case 102:
			// 我的精品-概览-userIncomeInfo
			CMUserIncomeInfo info_userinfo = (CMUserIncomeInfo) msg.obj;
			if (CMByteToString.isNotNull(info_userinfo)) {
				if (CMByteToString.isNotNull(info_userinfo.data)) {
					String moneyForBack = "";
					String interestForBack = "";
					// The received amount is shown as the raw text from the reply, not run through
					// df.
					if (CMByteToString.isNotNull(info_userinfo.data.recievedAmount)) {
						tv_principalandinterestreceived
								.setText(info_userinfo.data.recievedAmount);
					}
					if (CMByteToString.isNotNull(info_userinfo.data.moneyForBack)) {
						moneyForBack = info_userinfo.data.moneyForBack;
					}
					if (CMByteToString
							.isNotNull(info_userinfo.data.interestForBack)) {
						interestForBack = info_userinfo.data.interestForBack;
					}
					// 待收本
					Double d_collectprincipal = 0.0;
					if (CMByteToString.isNotNull(interestForBack)
							&& CMByteToString.isNotNull(moneyForBack)) {
						Double d_moneyForBack = Double.parseDouble(moneyForBack);
						Double d_interestForBack = Double
								.parseDouble(info_userinfo.data.interestForBack);
						// E.g. moneyForBack "1500.00" and interestForBack "120.50" give 1379.5,
						// shown as "1379.50"; if either is missing the field keeps its previous
						// text.
						d_collectprincipal = d_moneyForBack - d_interestForBack;
						tv_collectprincipal.setText(df
								.format(d_collectprincipal));
					}
					// 待收益
					Double interest_d = CMByteToString.isNotNull(interestForBack)
							? Double.parseDouble(interestForBack) : 0.0;
					tv_interestForBack.setText(df.format(interest_d));
				}
			}
			// This reply does not close the progress dialog; the list reply that follows does.
			mPullRefreshScrollView.onRefreshComplete();
			break;
		case 3:
			// 我的收藏
			CMProductInfosBean info_collect = (CMProductInfosBean) msg.obj;
			mPullRefreshScrollView.setVisibility(View.GONE);
			lv_mycollect.setVisibility(View.VISIBLE);
			if (info_collect != null) {
				if (CMByteToString.isNotNull(info_collect.data)) {
					if (CMByteToString.isNotNull(info_collect.data.rowCount)) {
						maxDataNum = Integer.valueOf(info_collect.data.rowCount);
					}
				}
				// With no data the product list is taken as null, and then neither the rows nor
				// action change.
				List<CMProductInfosBean.Data.ProductInfo> list_collect = CMByteToString.isNotNull(info_collect.data)
						? info_collect.data.productInfo : null;
				if (list_collect != null) {
					if (action.equals("")) {
						list_mycollect = new ArrayList<CMProductInfosBean.Data.ProductInfo>();
						list_mycollect.addAll(list_collect);
						// Every row is flagged with collectLog = true before the adapter is built.
						for (CMProductInfosBean.Data.ProductInfo pro : list_mycollect) {
							pro.collectLog=true;
						}
						collectAdapter = new CMCompetitiveProListAdapter(
								mContext, list_mycollect);
						lv_mycollect.setAdapter(collectAdapter);
					} else if (action.equals(action_load)) {
						list_mycollect.addAll(list_collect);
						for (CMProductInfosBean.Data.ProductInfo pro : list_mycollect) {
							pro.collectLog=true;
						}
						collectAdapter = new CMCompetitiveProListAdapter(
								mContext, list_mycollect);
						lv_mycollect.setAdapter(collectAdapter);
						int size_all = list_mycollect.size();
						int size_item = list_collect.size();
						// Keeps the view near the old end after appending, e.g. 20 rows held with
						// 10 new gives position 7.
						lv_mycollect.setSelection(size_all - size_item - 3);

					}
					action = "";
				}
				// The click listener is set only when a reply arrived, and the position check
				// stops taps beyond list_mycollect.
				lv_mycollect.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 统计点击收藏列表进入详情页数目
						Map<String, String> map = new HashMap<String, String>();
						map.put("type", "我的产品中收藏列表进入详情页面");    
						MobclickAgent.onEvent(mContext, "intodetails",
								map);
						// Each row carries its own productType into the detail screen, unlike the
						// investment lists.
						if (position < list_mycollect.size()) {
							Intent intent = new Intent(mContext,
									CMCompetitiveProDetailsActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("productCode",
									list_mycollect.get(position).productCode);
							bundle.putString("productType",
									list_mycollect.get(position).productType);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				});
			}

			mPullRefreshScrollView.onRefreshComplete();
			if (proDialog != null) {
				if (proDialog.isShowing()) {
					proDialog.dismiss();
					proDialog = null;
				}
			}
			break;
		}
	}

	/**
	 * Computes the page count from maxDataNum, then either requests the next page with action_load
	 * or shows the "all loaded" toast; the first block serves the investment lists and the second
	 * the collection, and the productType checks mean only one of them acts on a call.
	 */
	private void loadMoreData() {
		// 加载更多
		int maxPageIndex = 0;
		// Ten rows per page, rounded up: 30 rows give 3 pages, 25 rows give 25 / 10 + 1 = 3, and 0
		// rows give 0, so the first call already reports everything loaded.
		if (maxDataNum % 10 == 0) {
			maxPageIndex = maxDataNum / 10;
		} else {
			maxPageIndex = maxDataNum / 10 + 1;
		}
		// Investment lists page only while CMDefine.canRequest is true; the increment happens
		// before the request, so pageIndex already names the page being fetched.
		if (!productType.equals("myProducts") && CMDefine.canRequest) {
			if (pageIndex < maxPageIndex) {
				pageIndex++;
				action = action_load;
				String params_pull = uid + "/" + productType + "/" + pageIndex
						+ "/" + status + "/" + token;
				CMUser.getInstance(mContext).getMyInvestList(
						CMMyProductActivity.this, params_pull);
			} else {
				// On the last page the pull-up spinner is closed here, because no reply will
				// arrive to close it.
				showToast("已经加载全部内容", 1000);
				mPullRefreshScrollView.onRefreshComplete();
			}
		}

		// This branch handles collection paging. On the collection's last page, it shows the
		// toast once until canToast is set back.
		if (pageIndex < maxPageIndex) {
			if (productType.equals("myProducts") && CMDefine.canRequest) {
				pageIndex++;
				action = action_load;
				String params_myproduct = pageIndex + "/" + "myProducts";
				CMProduct.getInstance(mContext).getInfoFromJingpin(
						CMMyProductActivity.this, params_myproduct);
			}
		} else if (productType.equals("myProducts")) {
			if (canToast) {
				showToast("已经加载全部内容", 1000);
				canToast = false;
			}
		}
	}

	/**
	 * Reloads page 1 of the current view: the collection when productType is "myProducts" and
	 * requests are allowed, otherwise the income summary and investment list with the current
	 * status.
	 */
	public void pull_refresh() {
		if (productType.equals("myProducts") && CMDefine.canRequest) {
			if (proDialog == null) {
				proDialog = showMyProDialog();
			}
			pageIndex = 1;
			String params_myproduct = pageIndex + "/" + "myProducts";
			CMProduct.getInstance(mContext).getInfoFromJingpin(
					CMMyProductActivity.this, params_myproduct);
		} else {
			// action is not set, so the reply replaces the rows rather than appending.
			CMUser.getInstance(mContext).getUserIncomeInfo(this, productType);
			pageIndex = 1;
			String params_pull = uid + "/" + productType + "/" + pageIndex
					+ "/" + status + "/" + token;
			CMUser.getInstance(mContext).getMyInvestList(
					CMMyProductActivity.this, params_pull);
		}
	}

	@Override
	public void reload() {
		getData();
	}

	@Override
	public void finishThis() {
		
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		pull_refresh();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		loadMoreData();
	}

	/**
	 * Returns the instance stored by the latest onCreate, or null if none has been created.
	 */
	public static CMMyProductActivity getCurrentInstance() {
		return myProInstance;
	}

}
