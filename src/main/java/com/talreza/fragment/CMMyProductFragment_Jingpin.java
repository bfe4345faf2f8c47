/*
 * Shows one of two lists, chosen by the productType argument. For "myProducts" it shows a paged
 * favorites list; for any other type it shows the user's invested products, filtered by four
 * status tabs, above an income summary inside a pull-to-refresh scroll view. Requests go out
 * through CMUser and CMProduct with this fragment as the callback, and handleMsg tells the replies
 * apart by msg.what, casting msg.obj to the investment list, the income summary or the favorites
 * page. Both lists share pageIndex, maxDataNum and the action flag, so a reply is appended only
 * when loadMoreData set the flag just before its request. A progress dialog is created lazily
 * before requests and dismissed by the first reply that finds it showing.
 */
package com.talreza.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.talreza.R;
import com.talreza.activity.CMCompetitiveProDetailsActivity;
import com.talreza.activity.CMCompetitiveProListActivity;
import com.talreza.adapter.CMCompetitiveProListAdapter;
import com.talreza.adapter.CMMyProductListAdapter;
import com.talreza.bean.CMMyInvestInfo;
import com.talreza.bean.CMProductInfosBean;
import com.talreza.bean.CMUserIncomeInfo;
import com.talreza.cmm.CMProduct;
import com.talreza.cmm.CMUser;
import com.talreza.dialog.CMShowProgressDialog;
import com.talreza.network.IhandleMessge;
import com.talreza.util.CMByteToString;
import com.talreza.util.CMDefine;
import com.talreza.util.CMIsLogin;
import com.talreza.view.CMMyListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The lint suppression lets the class keep its two-argument constructor. The system recreates the
 * fragment through the no-argument one, so anything the fragment needs after recreation must also
 * sit in the arguments Bundle.
 */
@SuppressLint("ValidFragment")
public class CMMyProductFragment_Jingpin extends Fragment implements
        IhandleMessge, View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ScrollView> {
	private View view;
	private TextView tv_status_finish;
	private TextView tv_status_inbidding;
	private TextView tv_status_fullbid;
	private TextView tv_status_repayment;
	private TextView tv_interestForBack;
	private TextView tv_principalandinterestreceived;
	private TextView tv_collectprincipal;
	private CMMyListView lv_myjingpin_product;
	private CMShowProgressDialog proDialog;
	private String uid;
	private String token;
	private String status_all = "-999";
	/**
	 * Status codes sent as the fourth path segment of the investment-list request, one per tab.
	 */
	private String status_inbidding = "1";
	private String status_fullbid = "2";
	private String status_repayment = "3";
	private String status_finish = "4";
	/**
	 * Starts on the in-bidding tab and survives tab switches and onResume, where changefromState
	 * restores the styling for the tab it names.
	 */
	private String status = status_inbidding;
	/**
	 * This paging mode is shared by both lists. "" means the next reply replaces the list, and
	 * action_load means it is appended. Each reply resets it to "".
	 */
	private String action="";
	private String action_load="loadMoreData";
	/**
	 * The 1-based page last requested. loadMoreData raises it before sending, and every first-page
	 * load resets it to 1.
	 */
	private int pageIndex=1;
	/**
	 * Formats amounts with two decimals and at least one integer digit, so 1000 becomes "1000.00"
	 * and 0.5 becomes "0.50".
	 */
	private DecimalFormat df= new DecimalFormat("######0.00");
	/**
	 * Total row count from the latest reply that carried a rowCount. It stays 0 until one does,
	 * and a count of 0 makes loadMoreData treat the list as fully loaded.
	 */
	private int maxDataNum;
	private CMMyProductListAdapter productAdapter;
	/**
	 * Rows backing the investment list. It is rebuilt on a first-page reply, appended to on a
	 * load-more reply, and read by position in the item click listener.
	 */
	private List<com.talreza.bean.CMMyInvestInfo.Data.ProductList> proList;
	private Context context;
	private String productType;
	private TextView tv_tips;
	private TextView tv_go_sanbiao;
	private RelativeLayout rl_no;
	/**
	 * Limits the favorites "all loaded" toast to one showing per visit to the end of the list.
	 */
	private boolean canToast = true;
	private RelativeLayout rl_no_collect;
	private TextView tv_tips_collect;
	private TextView tv_go_sanbiao_collect;
	/**
	 * Rows backing the favorites list, built and appended the same way as proList.
	 */
	private List<CMProductInfosBean.Data.ProductInfo> list_mycollect;
	private CMCompetitiveProListAdapter collectAdapter;
	private RelativeLayout rl_nonetwork;
	private TextView tv_reload;
	PullToRefreshScrollView mPullRefreshScrollView;
	private ScrollView mScrollView;
	private ListView lv_mycollect;
	/**
	 * Set by each constructor, so getInstance returns the most recently constructed fragment,
	 * whether or not it is attached.
	 */
	private static CMMyProductFragment_Jingpin instance;
    
	/**
	 * Used when the system recreates the fragment; onAttach takes the context and productType back.
	 */
	public CMMyProductFragment_Jingpin() {
		instance = this;
	}

	/**
	 * Puts productType in the arguments as well as the field, because onAttach reads it back from
	 * there. The context passed here is replaced by the activity in onAttach.
	 */
	public CMMyProductFragment_Jingpin(Context context,String productType) {
		this.context=context;
		this.productType = productType;
		instance = this;
		Bundle args = new Bundle();
		args.putString("productType", productType);
		setArguments(args);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
		productType = getArguments().getString("productType");
	}

	/**
	 * Inflates the layout, wires the views and listeners, shows only the container for the current
	 * mode, and starts that mode's first-page request. findView must run before setlistener,
	 * because the listeners attach to the views it finds.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_myjingpin,	container,	false);
		findView();
		setlistener();
		if (productType.equals("myProducts")) {
			lv_mycollect.setVisibility(View.VISIBLE);
			mPullRefreshScrollView.setVisibility(View.GONE);
			requestData_collect();
		}else {
			lv_mycollect.setVisibility(View.GONE);
			mPullRefreshScrollView.setVisibility(View.VISIBLE);
			requestData();
		}
		return view;
	}
	
	 public void onResume() {
	        super.onResume();
	        // Reloads page one of the current list on every resume, including a return from the
	        // details screen. In jingpin mode, the tab styling and empty-state text are restored
	        // from status first.
	        if (productType.equals("myProducts")) {
				lv_mycollect.setVisibility(View.VISIBLE);
				mPullRefreshScrollView.setVisibility(View.GONE);
				requestData_collect();
			}else {
				if (productType.equals("jingpin")) {
					changefromState();
				}
				lv_mycollect.setVisibility(View.GONE);
				mPullRefreshScrollView.setVisibility(View.VISIBLE);
				requestData();
			}
	        mScrollView.smoothScrollTo(0, 20);
	    }

	/**
	 * 按当前状态恢复标签选中样式和提示文字
	 */
	private void changefromState() {
		// A status outside the four tab codes leaves the styling and text unchanged.
		if (status.equals(status_inbidding)) {
			changeTvBgColor(tv_status_inbidding);
			tv_tips.setText("您还没有投标中的项目");
		} else if (status.equals(status_fullbid)) {
			changeTvBgColor(tv_status_fullbid);
			tv_tips.setText("您还没有满标的项目");
		} else if (status.equals(status_repayment)) {
			changeTvBgColor(tv_status_repayment);
			tv_tips.setText("您还没有还款中的项目");
		} else if (status.equals(status_finish)) {
			changeTvBgColor(tv_status_finish);
			tv_tips.setText("您还没有已结束的项目");
		}
		}

	/**
	 *  初始化控件
	 */
	private void findView(){
		lv_mycollect = (ListView) view.findViewById(R.id.lv_mycollect);
		tv_status_finish = (TextView) view.findViewById(R.id.tv_status_finish);
		tv_status_inbidding = (TextView) view.findViewById(R.id.tv_status_inbidding);
		tv_status_fullbid = (TextView) view.findViewById(R.id.tv_status_fullbid);
		tv_status_repayment = (TextView) view.findViewById(R.id.tv_status_repayment);
		tv_interestForBack = (TextView) view.findViewById(R.id.tv_interestForBack);
		tv_principalandinterestreceived = (TextView) view.findViewById(R.id.tv_principalandinterestreceived);
		tv_collectprincipal = (TextView) view.findViewById(R.id.tv_collectprincipal);
		lv_myjingpin_product = (CMMyListView) view.findViewById(R.id.lv_myjingpin_product);
        mPullRefreshScrollView = (PullToRefreshScrollView)view.findViewById(R.id.pull_refresh_scrollview);
        // The ScrollView inside the pull-to-refresh wrapper has to be fetched from it. onResume
        // scrolls this view, so findView must have run before then.
        mScrollView = mPullRefreshScrollView.getRefreshableView();
        mScrollView.smoothScrollTo(0, 20);
        // Keeps focus from moving into the list that sits inside the scroll view.
        lv_myjingpin_product.setFocusable(false); 
        rl_no = (RelativeLayout) view.findViewById(R.id.rl_no);
        tv_tips = (TextView) view.findViewById(R.id.tv_tips);
        tv_go_sanbiao = (TextView) view.findViewById(R.id.tv_go_sanbiao);
        rl_no_collect = (RelativeLayout) view.findViewById(R.id.rl_no_collect);
        tv_tips_collect = (TextView) view.findViewById(R.id.tv_tips_collect);
        tv_go_sanbiao_collect = (TextView) view.findViewById(R.id.tv_go_sanbiao_collect);
        rl_nonetwork = (RelativeLayout) view.findViewById(R.id.rl_nonetwork);
        tv_reload = (TextView) view.findViewById(R.id.tv_reload);
	}
	
	/**
	 * 设置监听
	 */
	private void setlistener(){
		// One listener, this fragment, serves the tabs, both "go" links and the reload button;
		// onClick tells them apart by view id.
		tv_status_finish.setOnClickListener(this);
		tv_status_inbidding.setOnClickListener(this);
		tv_status_fullbid.setOnClickListener(this);
		tv_status_repayment.setOnClickListener(this);
        // Pulling down calls onPullDownToRefresh and pulling up calls onPullUpToRefresh.
        mPullRefreshScrollView.setOnRefreshListener(this);
    	tv_go_sanbiao.setOnClickListener(this);
    	tv_go_sanbiao_collect.setOnClickListener(this);
    	tv_reload.setOnClickListener(this);
    	
    	  // The favorites list sits outside the pull-to-refresh view, so its paging is driven
    	  // here. A scroll that comes to rest with the last row visible asks for the next page
    	  // (one gesture changes the state several times), and scrolling off the last row allows
    	  // the "all loaded" toast again.
    	  lv_mycollect.setOnScrollListener(new AbsListView.OnScrollListener() {

              @Override
              public void onScrollStateChanged(AbsListView view, int scrollState) {
                      // 判断滚动到底部
                      if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                    	  if (scrollState == SCROLL_STATE_IDLE) {
                    		  loadMoreData();
                    	  }
                      	}else {
    						canToast = true;
    					}
              }

              @Override
              public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

              }
          });
	}
	
	/**
	 * 精品项目首次加载  默认查询投标中的项目
	 */
	private void requestData(){
		 // With no network connection nothing is sent, and the no-network panel replaces the
		 // scroll view until tv_reload succeeds.
		 if (CMByteToString.getDeviceNetwork(context)) {
				if (proDialog == null) {
					 proDialog = CMByteToString.showMyProDialog(context);
				 }

		pageIndex = 1;
		action = "";
		// uid and token are read here and kept in fields, which the tab clicks, loadMoreData and
		// pull_refresh reuse to build their requests.
		uid = CMIsLogin.getUid(context);
		token = CMIsLogin.getToken(context);
		// The income summary and the first list page are requested together. Their replies come
		// back through handleMsg as cases 102 and 120.
		CMUser.getInstance(context).getUserIncomeInfo(this, productType);
		// With uid u1, productType jingpin, page 1, status 1 and token t, the path is
		// u1/jingpin/1/1/t.
		String params = uid +"/"+productType+"/"+pageIndex +"/"+status +"/"+token ;
		CMUser.getInstance(context).getMyInvestList(this, params);
		}else {
			rl_nonetwork.setVisibility(View.VISIBLE);
		    mPullRefreshScrollView.setVisibility(View.GONE);
		}
	}
	/**
	 * 收藏列表 首次加载
	 */
	private void requestData_collect(){
		if (CMByteToString.getDeviceNetwork(context)) {
		if (proDialog == null) {
			 proDialog = CMByteToString.showMyProDialog(context);
		 }
		// loadMoreData and pull_refresh both require this CMDefine flag before they page or reload
		// the favorites list.
		CMDefine.canRequest = true;
		pageIndex = 1;
		action = "";
		// The favorites path carries only the page and the type, for example 1/myProducts.
		String params = pageIndex +"/"+productType;
		CMProduct.getInstance(context).getInfoFromJingpin(this, params);
		}else {
	    	rl_nonetwork.setVisibility(View.VISIBLE);
	    	lv_mycollect.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void handleMsg(Message msg) {
		// Each handled case ends the pull-to-refresh animation and dismisses the dialog, even when
		// its payload is null.
		switch (msg.what) {
		case 120:
			  System.out.println("KKKKK我的投资列表接收到。。。。");
			CMMyInvestInfo info = (CMMyInvestInfo)msg.obj;
			if (info != null) {
				if (info.data != null) {
					if ( info.data.rowCount != null) {
						 // rowCount arrives as a string, and the parsed count feeds the page
						 // calculation in loadMoreData.
						 maxDataNum = Integer.valueOf(info.data.rowCount);
					}
					if (info.data.productlist != null) {
						      System.out.println("KKKK快快快=="+ action);
							 List<CMMyInvestInfo.Data.ProductList> productList =  info.data.productlist;
							  // An empty action means a first load, tab switch or refresh, so the
							  // list is rebuilt and the empty panel is shown when the page has no
							  // rows. Load-more pages are appended without touching visibility.
							  if (action.equals("")) {
								  proList = new ArrayList<CMMyInvestInfo.Data.ProductList>();
								  proList.addAll(productList);
								  System.out.println("KKKKKKsize="+ productList.size());
								  if (productList.size() > 0) {
									  rl_no.setVisibility(View.GONE);
									  lv_myjingpin_product.setVisibility(View.VISIBLE);
								}else {
									  rl_no.setVisibility(View.VISIBLE);
									  lv_myjingpin_product.setVisibility(View.GONE);
								}
							 }else if (action.equals(action_load)) {
								  proList.addAll(productList);
							 }
							 // Cleared right after use, so a later reply is treated as a first
							 // page unless loadMoreData sets the flag again.
							 action = "";
						 // A new adapter over the whole proList is set on each reply, so after an
						 // append the list shows every page loaded so far.
						 productAdapter = new CMMyProductListAdapter(context, proList,productType);
						 lv_myjingpin_product.setAdapter(productAdapter);
						 lv_myjingpin_product.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							 @Override
							 public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
								Map<String,String> map = new HashMap<String, String>();
								if (productType.equals("jingpin")) {
								map.put("type", "我的产品中精品列表进入详情页面");
								}else{
									map.put("type", "我的产品中散标列表进入详情页面");
								}
								MobclickAgent.onEvent(context, "intodetails", map);
							  Intent intent=new Intent(context,CMCompetitiveProDetailsActivity.class);	
							  Bundle bundle=new Bundle();
							  // position indexes proList, which the adapter was built from. The
							  // details screen receives the fixed label 精品理财 as its productType
							  // here.
							  bundle.putString("productCode", proList.get(position).productCode);
							  bundle.putString("productType", "精品理财");
							  intent.putExtras(bundle);
							  startActivity(intent);
						} 
					}); 
					}else {
						  // A reply whose productlist is null clears the list with an empty
						  // adapter and shows the empty-state panel.
						  if (info.data.productlist == null) {
							  List<CMMyInvestInfo.Data.ProductList> productList = new ArrayList<CMMyInvestInfo.Data.ProductList>();
							  productAdapter = new CMMyProductListAdapter(context, productList,productType);
							  lv_myjingpin_product.setAdapter(productAdapter);
							  rl_no.setVisibility(View.VISIBLE);
							  lv_myjingpin_product.setVisibility(View.GONE);
							 }
					       }
				}else {
					 // With no data object, the empty-state panel is shown but proList and the
					 // adapter are left as they were.
					 rl_no.setVisibility(View.VISIBLE);
					 lv_myjingpin_product.setVisibility(View.GONE);
				}
			}
			mPullRefreshScrollView.onRefreshComplete();
			if (proDialog != null &&proDialog.isShowing()) {
				proDialog.dismiss();
				proDialog = null;
			}
			break;
			
		case 102:
			CMUserIncomeInfo userIncomeInfo = (CMUserIncomeInfo)msg.obj;
			if (CMByteToString.isNotNull(userIncomeInfo)) {
				if (CMByteToString.isNotNull(userIncomeInfo.data)) {
					String interestForBack = "";
					String moneyForBack = "";
					if (CMByteToString.isNotNull(userIncomeInfo.data.recievedAmount)) {
						// recievedAmount is shown exactly as sent, while the other two amounts are
						// formatted through df.
						tv_principalandinterestreceived.setText(userIncomeInfo.data.recievedAmount);
					}
					if (CMByteToString.isNotNull(userIncomeInfo.data.moneyForBack)) {
						 moneyForBack = userIncomeInfo.data.moneyForBack;
					}
					if (CMByteToString.isNotNull(userIncomeInfo.data.interestForBack)) {
						 interestForBack = userIncomeInfo.data.interestForBack;
					}
					
					// The principal still to collect is moneyForBack minus interestForBack, and
					// tv_interestForBack shows the interest. With moneyForBack "1050.00" and
					// interestForBack "50.00", the principal is 1000.00 and the interest 50.00.
					// If either value is missing, the principal stays 0.
					Double d_collectprincipal =0d;
					if (CMByteToString.isNotNull(interestForBack) && CMByteToString.isNotNull(moneyForBack)) {
					Double d_moneyForBack = Double.parseDouble(moneyForBack);
					Double d_interestForBack = Double.parseDouble(userIncomeInfo.data.interestForBack);
					d_collectprincipal = d_moneyForBack - d_interestForBack;
					tv_collectprincipal.setText(df.format(d_collectprincipal));
					}
					
					// 无待收利息时按 0 计算
					Double interest_d = interestForBack.length() > 0 ? Double.parseDouble(interestForBack) : 0d;
					tv_interestForBack.setText(df.format(interest_d));
				}
			}
			mPullRefreshScrollView.onRefreshComplete();
			if (proDialog != null &&proDialog.isShowing()) {
				proDialog.dismiss();
				proDialog = null;
			}
			break;
			
		case 3:
			CMProductInfosBean info2 = (CMProductInfosBean)msg.obj;

			// Whatever the payload holds, this reply switches the screen to the favorites list.
			mPullRefreshScrollView.setVisibility(View.GONE);
			lv_mycollect.setVisibility(View.VISIBLE);
			if (info2 != null) {
				// rowCount is read only when both data and rowCount are present, so a reply
				// without it keeps the previous count.
				if (CMByteToString.isNotNull(info2.data) && CMByteToString.isNotNull(info2.data.rowCount)) {
				 maxDataNum = Integer.valueOf(info2.data.rowCount);
				}
				// A missing data object is treated like an empty page.
				List<CMProductInfosBean.Data.ProductInfo> list_collect = info2.data != null ? info2.data.productInfo : null;
				System.out.println("KKKKsss="+(list_collect != null ? list_collect.size() : 0));
				if (list_collect != null && list_collect.size() > 0 ) {
					if (action.equals("")) {
						list_mycollect = new ArrayList<CMProductInfosBean.Data.ProductInfo>();
						list_mycollect.addAll(list_collect);
						// Every stored item, not just the new ones, gets collectLog set before the
						// adapter receives the list.
						Iterator<CMProductInfosBean.Data.ProductInfo> iterator = list_mycollect.iterator();
						while (iterator.hasNext()) {
							iterator.next().collectLog = true;
						}
						collectAdapter = new CMCompetitiveProListAdapter(context, list_mycollect);
						lv_mycollect.setAdapter(collectAdapter);
						if (list_collect.size() > 0) {
							lv_mycollect.setVisibility(View.VISIBLE);
							rl_no_collect.setVisibility(View.GONE);
						}else {
							tv_tips_collect.setText("您还没有收藏的项目");
							tv_go_sanbiao_collect.setText("马上去了解");
							lv_mycollect.setVisibility(View.GONE);
							rl_no_collect.setVisibility(View.VISIBLE);
						}
					}else if (action.equals(this.action_load)) {
						 list_mycollect.addAll(list_collect);
							Iterator<CMProductInfosBean.Data.ProductInfo> iterator = list_mycollect.iterator();
							while (iterator.hasNext()) {
								iterator.next().collectLog = true;
							}
							collectAdapter = new CMCompetitiveProListAdapter(context, list_mycollect);
							lv_mycollect.setAdapter(collectAdapter);	
							int size_all = list_mycollect.size();
							int size_item = list_collect.size();
							// Lands the view three rows above the first newly appended row. With
							// 10 rows stored before and 10 added, size_all is 20 and the selection
							// is row 7.
							lv_mycollect.setSelection(size_all - size_item -3);
					}
					action = "";
				}else {
					// An empty page shows the no-favorites panel only on a first-page load; an
					// empty load-more page leaves the list as it is.
					if (action.equals("")) {
						tv_tips_collect.setText("您还没有收藏的项目");
						tv_go_sanbiao_collect.setText("马上去了解");
						lv_mycollect.setVisibility(View.GONE);
						rl_no_collect.setVisibility(View.VISIBLE);
					}
					action = "";
				}
				// The click listener is set again on each reply. The bounds check ignores
				// positions at or past the end of list_mycollect, and each item passes its own
				// productType to the details screen.
				lv_mycollect.setOnItemClickListener(new AdapterView.OnItemClickListener() {							
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Map<String,String> map = new HashMap<String, String>();
						map.put("type", "我的产品中收藏列表进入详情页面");
						MobclickAgent.onEvent(context, "intodetails", map);
					if (position < list_mycollect.size()) {
					  Intent intent=new Intent(context,CMCompetitiveProDetailsActivity.class);	
					  Bundle bundle=new Bundle();
					  bundle.putString("productCode", list_mycollect.get(position).productCode);
					  bundle.putString("productType", list_mycollect.get(position).productType);
					  intent.putExtras(bundle);
					  startActivity(intent);
							}
						}
					});
			}
			mPullRefreshScrollView.onRefreshComplete();
			if (proDialog != null &&proDialog.isShowing()) {
				proDialog.dismiss();
				proDialog = null;
			}
			break;
		default:
			break;
		}
	}
		
				 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each status tab hides the empty panel, shows the dialog, highlights itself, sets the
		// empty-state text, and reloads page one for its status using the uid and token stored by
		// requestData.
		case R.id.tv_status_inbidding:
			rl_no.setVisibility(View.GONE);
			if (proDialog == null) {
				 proDialog = CMByteToString.showMyProDialog(context);
			 }
			 changeTvBgColor(tv_status_inbidding);
			 status = status_inbidding;
			 tv_tips.setText("您还没有投标中的项目");
			 action = "";
			 pageIndex = 1;
 			String params = uid +"/"+productType+"/"+pageIndex +"/"+status +"/"+token ;
 		    CMUser.getInstance(context).getMyInvestList(this, params);
			break;
		case R.id.tv_status_fullbid:
			rl_no.setVisibility(View.GONE);
			if (proDialog == null) {
				 proDialog = CMByteToString.showMyProDialog(context);
			 }
			 tv_tips.setText("您还没有满标的项目");
			 changeTvBgColor(tv_status_fullbid);
			 status = status_fullbid;
			 action = "";
			 pageIndex = 1;
 			String params2 = uid +"/"+productType+"/"+pageIndex +"/"+status +"/"+token ;
 			CMUser.getInstance(context).getMyInvestList(this, params2);
			break;
		case R.id.tv_status_repayment:
			rl_no.setVisibility(View.GONE);
			if (proDialog == null) {
				 proDialog = CMByteToString.showMyProDialog(context);
			 }
			 tv_tips.setText("您还没有还款中的项目");
			 changeTvBgColor(tv_status_repayment);
			 status = status_repayment;
			 action = "";
			 pageIndex = 1;
 			String params3 = uid +"/"+productType+"/"+pageIndex +"/"+status +"/"+token ;
 		    CMUser.getInstance(context).getMyInvestList(this, params3);
			break;
		case R.id.tv_status_finish:
			rl_no.setVisibility(View.GONE);
			if (proDialog == null) {
				 proDialog = CMByteToString.showMyProDialog(context);
			 }
			 tv_tips.setText("您还没有已结束的项目");
			 changeTvBgColor(tv_status_finish);
			 status = status_finish;
			 action = "";
			 pageIndex = 1;
 			String params4 = uid +"/"+productType+"/"+pageIndex +"/"+status +"/"+token ;
 		    CMUser.getInstance(context).getMyInvestList(this, params4);
			break;
		// Both "go" links open the product list screen with productType sanbiao.
		case R.id.tv_go_sanbiao:
			Intent intent=new Intent();	
			Bundle bundle=new Bundle();
			bundle.putString("productType","sanbiao");
			intent.putExtras(bundle);
			intent.setClass(context, CMCompetitiveProListActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_reload:
			// When the network is back, this reloads through pull_refresh and restores the
			// container for the current mode; with no network the click does nothing.
			if (CMByteToString.getDeviceNetwork(context)) {
				// 网络重传
				pull_refresh();
				rl_nonetwork.setVisibility(View.GONE);
				if (productType.equals("myProducts")) {
					lv_mycollect.setVisibility(View.VISIBLE);
				}else {
					mPullRefreshScrollView.setVisibility(View.VISIBLE);
				}
			}
			break;
		case R.id.tv_go_sanbiao_collect:
			Intent intent2=new Intent();	
			Bundle bundle2=new Bundle();
			bundle2.putString("productType","sanbiao");
			intent2.putExtras(bundle2);
			intent2.setClass(context, CMCompetitiveProListActivity.class);
			startActivity(intent2);
			break;
		default:
			break;
		}		
		
	}
	
	/**
	 * Paints the tab whose id matches in lightblue and the other three in fillcolor. Any other id
	 * leaves all four unchanged.
	 */
	private void changeTvBgColor(View view){
		switch (view.getId()) {
		case R.id.tv_status_inbidding:
			tv_status_finish.setBackgroundColor(getResources().getColor(R.color.fillcolor));
			tv_status_inbidding.setBackgroundColor(getResources().getColor(R.color.lightblue));
			tv_status_fullbid.setBackgroundColor(getResources().getColor(R.color.fillcolor));
			tv_status_repayment.setBackgroundColor(getResources().getColor(R.color.fillcolor));
			break;
		case R.id.tv_status_fullbid:
			tv_status_finish.setBackgroundColor(getResources().getColor(R.color.fillcolor));
			tv_status_inbidding.setBackgroundColor(getResources().getColor(R.color.fillcolor));
			tv_status_fullbid.setBackgroundColor(getResources().getColor(R.color.lightblue));
			tv_status_repayment.setBackgroundColor(getResources().getColor(R.color.fillcolor));
			break;
		case R.id.tv_status_repayment:
			tv_status_finish.setBackgroundColor(getResources().getColor(R.color.fillcolor));
			tv_status_inbidding.setBackgroundColor(getResources().getColor(R.color.fillcolor));
			tv_status_fullbid.setBackgroundColor(getResources().getColor(R.color.fillcolor));
			tv_status_repayment.setBackgroundColor(getResources().getColor(R.color.lightblue));
			break;
		case R.id.tv_status_finish:
			tv_status_finish.setBackgroundColor(getResources().getColor(R.color.lightblue));
			tv_status_inbidding.setBackgroundColor(getResources().getColor(R.color.fillcolor));
			tv_status_fullbid.setBackgroundColor(getResources().getColor(R.color.fillcolor));
			tv_status_repayment.setBackgroundColor(getResources().getColor(R.color.fillcolor));
			break;
		default:
			break;
		}
	}
	
	/**
	 * 加载更多数据
	 */
	private void loadMoreData() {
	
	    int maxPageIndex;
		// The page count assumes ten rows per page and rounds up. 23 rows give 2 full pages plus
		// one for the remaining 3, so 3; 20 rows give exactly 2; 0 rows give 0, so no further page
		// is requested.
		if (maxDataNum%10 == 0) {
			maxPageIndex = maxDataNum/10;
		}else {
			maxPageIndex = maxDataNum/10 +1;
		}
		System.out.println("KKKKK总页数=="+maxPageIndex );
		System.out.println("KKKKK当前页数="+pageIndex );
	    System.out.println("KKKK"+productType);
	    System.out.println("KKKK"+CMDefine.canRequest);
	    // Both branches need CMDefine.canRequest; when it is false, the method returns without a
	    // request or a toast.
	    if (!productType.equals("myProducts") && CMDefine.canRequest) {
	   
		// pageIndex is raised before the reply arrives, and action marks that reply for appending.
		if (pageIndex < maxPageIndex ) {
		     pageIndex++;
		     action = action_load;
			 String params = uid +"/"+productType+"/"+pageIndex +"/"+status +"/"+token ;
			 CMUser.getInstance(context).getMyInvestList(this, params);
			 System.out.println("KKKK判断后pageindex值="+pageIndex+"请求数据去了。。。。。");
		 }else{
			 // On the last page, the pull-up refresh is ended here, because no reply will arrive
			 // to end it.
			 Toast.makeText(context, "已经加载全部内容", 1000).show();
			mPullRefreshScrollView.onRefreshComplete(); 
		 }
	     } else if (productType.equals("myProducts") && CMDefine.canRequest) {
	    	 if (pageIndex <  maxPageIndex) {
	    		   pageIndex++;
		    		action = action_load;
		    	    String productType = "myProducts";
		    		String params = pageIndex +"/"+productType;
		    		CMProduct.getInstance(context).getInfoFromJingpin(this, params);
	    	     }else if(canToast){
				 canToast = false;
	    		 Toast.makeText(context, "已经加载全部内容", 1000).show();   		 
				}
			  }
		}
	
	   /**
	    * 刷新页面
	    */
		public void pull_refresh() {
			int maxPageIndex;
			if (maxDataNum%10 == 0) {
				maxPageIndex = maxDataNum/10;
			}else {
				maxPageIndex = maxDataNum/10 +1;
			}
			 // Clearing action first makes the reply replace the list rather than be appended to
			 // it.
			 action = "";
			 // The favorites reload runs only when productType is myProducts and
			 // CMDefine.canRequest is set. Otherwise, the else branch reloads the income summary
			 // and page one of the investment list.
			 if (productType.equals("myProducts")  && CMDefine.canRequest) {
			    	if (proDialog == null) {
			   			 proDialog = CMByteToString.showMyProDialog(context);
			   		 }
					pageIndex = 1;
		    		String productType = "myProducts";
		    		String params = pageIndex +"/"+productType;
		    		CMProduct.getInstance(context).getInfoFromJingpin(this, params);
			    	}else {
			    		  CMUser.getInstance(context).getUserIncomeInfo(this, productType);
				    	  pageIndex = 1;
			    		    // Uses the stored uid and token and the current status, so a refresh
			    		    // keeps the selected tab.
			    		    String params = uid +"/"+productType+"/"+pageIndex +"/"+status +"/"+token ;
			    			CMUser.getInstance(context).getMyInvestList(this, params);
			    	}
				
		}
		
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			// Pulling down reloads page one of the current list, and pulling up asks loadMoreData
			// for the next page.
			pull_refresh();			
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			loadMoreData();
		}

		/**
		 * Returns null until a fragment of this class has been constructed.
		 */
		public static CMMyProductFragment_Jingpin getInstance(){
			return instance;
		}

}
