/*
 * Shows a paged list of products of the type passed in the "productType" extra; "jingpin" selects
 * one title and any other value selects the other. Every onResume requests page 1 plus the server
 * time. Scrolling to the last row requests the next page of ten, and handleMsg replaces or appends
 * rows depending on the shared action field, then wires item clicks to the details screen.
 * maxDataNum from each response bounds paging, and CMDefine.canRequest gates both paging and
 * refresh.
 */
package com.talreza.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talreza.R;
import com.talreza.adapter.CMCompetitiveProListAdapter;
import com.talreza.bean.CMGetServerTimeInfo;
import com.talreza.bean.CMProductInfosBean;
import com.talreza.cmm.CMProduct;
import com.talreza.dialog.CMShowProgressDialog;
import com.talreza.network.IhandleMessge;
import com.talreza.util.CMByteToString;
import com.talreza.util.CMDefine;
import com.talreza.view.CMElasticScrollView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 精品理财/散标投资产品列表
public class CMCompetitiveProListActivity extends CMBaseActivity implements View.OnClickListener, IhandleMessge {
	// 加载失败时的布局--(加载失败时，的刷新)
	private RelativeLayout rl_listpro_netword;
	private TextView tv_prolist_reload;
	// 标题
	private TextView tv_navigation_title;
	private ListView listView;

	// 从上个页面传过来的“精品”，“散标”的字段
	private String productTypes;
	// 上个页面的跳转回退图标
	private ImageView backhome_iv;
	private Context mContext;
	private CMShowProgressDialog proDialog;
	private CMCompetitiveProListAdapter adapter;
	private List<CMProductInfosBean.Data.ProductInfo> comList;
	private CMProductInfosBean bean;
	/**
	 * Empty means the next product response replaces the list; action_load means it is appended.
	 * It is reset to empty after a response is applied.
	 */
	private String action = "";
	private String action_load = "loadMoreData";
	/**
	 * Total row count from the latest response; it stays 0 until one arrives, which makes the page
	 * limit 0.
	 */
	private int maxDataNum;
	private int pageIndex = 1;
	/**
	 * Limits the "all loaded" toast to one showing until the user scrolls to a row other than the
	 * last.
	 */
	private boolean isShow = true;

	/**
	 * Set in onCreate and returned by getCurrentInstance and getInstance; it holds the most
	 * recently created instance.
	 */
	private static CMCompetitiveProListActivity comListInstance;

	/**
	 * Formatted server time from the latest message 123, kept static so other classes can read it.
	 */
	public static String serverTime;
	private TextView tv_productlist_chongzhi;
	private CMElasticScrollView scroll_list;

	public static CMBaseActivity getInstance() {
		return getCurrentInstance();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_competitiveprolist);
		mContext = this;
		CMApp.getInstance().addActivity(this);
		findView();
		setListen();
		comListInstance = this;
		Intent intent = getIntent();
		productTypes = intent.getExtras().getString("productType");
		// loadMoreData and pull_refresh do nothing while this shared flag is false.
		CMDefine.canRequest = true;
		// onCreate only toggles visibility; the first data request is made by onResume, which
		// always runs after onCreate.
		if (getDeviceNetwork()) {
			listView.setVisibility(View.VISIBLE);
			rl_listpro_netword.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			rl_listpro_netword.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (getDeviceNetwork()) {
			listView.setVisibility(View.VISIBLE);
			rl_listpro_netword.setVisibility(View.GONE);
			// Runs on every resume, so returning from the details page reloads page 1.
			requestData(productTypes);
		} else {
			listView.setVisibility(View.GONE);
			rl_listpro_netword.setVisibility(View.VISIBLE);
		}
		// Requires the "productType" extra; a null value throws here.
		if (productTypes.equals("jingpin")) {
			tv_navigation_title.setText("精品理财");
		} else {
			tv_navigation_title.setText("散标投资");
		}
	}

	private void findView() {
		//加载失败时的刷新
		tv_prolist_reload = (TextView) findViewById(R.id.tv_prolist_reload);
		//加载失败时的布局
		rl_listpro_netword = (RelativeLayout) findViewById(R.id.rl_listpro_netword);
		//充值
		tv_productlist_chongzhi = (TextView) findViewById(R.id.tv_productlist_chongzhi);
		//返回
		backhome_iv = (ImageView) findViewById(R.id.backhome_iv);
		//list列表控件
		listView = (ListView) findViewById(R.id.listView);
		//标题
		tv_navigation_title = (TextView) findViewById(R.id.tv_navigation_title);

	}

	/**
	 * Resets the page counter and requests page 1 (for example params "1/jingpin") together with
	 * the server time; the two responses arrive separately through handleMsg. action is not reset
	 * here.
	 */
	public void requestData(String productType) {
		System.out.println("LLLL显示前。。。");

		if (proDialog == null) {
			proDialog = showMyProDialog();
			System.out.println("LLLL显示中。。");
		}
		Log.i("", "走这个方法了");
		pageIndex = 1;
		String pageIndex = "1";

		String params = pageIndex + "/" + productType;
		CMProduct.getInstance(mContext).getInfoFromJingpin(this, params);
		CMProduct.getInstance(mContext).getServerTime(this);

	}

	private void setListen() {
		tv_prolist_reload.setOnClickListener(this);
		backhome_iv.setOnClickListener(this);
		tv_productlist_chongzhi.setOnClickListener(this);
		// listView的滚动监听
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires on scroll state changes; when the last visible position is the last index,
				// the list is at its bottom and the next page is requested.
				if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
					// 加载更多数据
					loadMoreData();
				} else {
					isShow = true;
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

	}

	private void updateListViewInfo(CMProductInfosBean bean) {
		if (CMByteToString.isNotNull(bean)) {
			if (CMByteToString.isNotNull(bean.data)) {
				if (CMByteToString.isNotNull(bean.data.rowCount)) {
					maxDataNum = Integer.valueOf(bean.data.rowCount);
				}
				if (CMByteToString.isNotNull(bean.data.productInfo)) {
					List<CMProductInfosBean.Data.ProductInfo> list_com = bean.data.productInfo;
					if (list_com != null) {
						if (action.equals("")) {
							comList = new ArrayList<CMProductInfosBean.Data.ProductInfo>();
							comList.addAll(list_com);
							adapter = new CMCompetitiveProListAdapter(mContext, comList);
							listView.setAdapter(adapter);
						} else if (action.equals(action_load)) {
							comList.addAll(list_com);
							// A fresh adapter is set, which moves the list back to the top, so the
							// selection below restores the position.
							adapter = new CMCompetitiveProListAdapter(mContext, comList);
							listView.setAdapter(adapter);
							int size_all = comList.size();
							int size_item = list_com.size();
							// With 10 rows shown and 10 appended, size_all 20 and size_item 10
							// select row 7, three rows above the first new one.
							listView.setSelection(size_all - size_item - 3);
						}
						// Reached only when productInfo was present; otherwise action keeps its
						// value for the next response.
						action = "";
					}
				}
			}

		}

		System.out.println("LLLLL数据加载完。。。");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backhome_iv:
				onBackPressed();
				break;
			case R.id.tv_productlist_chongzhi:
				// 充值
				pull_refresh();
				break;
			case R.id.tv_prolist_reload:
				// 加载失败时的布局
				if (getDeviceNetwork()) {
					pull_refresh();
				}
				changeLayout(listView, rl_listpro_netword);
				break;
			default:
				break;
		}

	}

	@SuppressWarnings("deprecation")
	@Override
	public void handleMsg(Message msg) {
		switch (msg.what) {
			case 3:// 商品列表请求成功
				bean = (CMProductInfosBean) msg.obj;
				updateListViewInfo(bean);
				// Registered again on every list response. It reads comList when clicked, so it
				// also covers appended rows, and it passes productType and productCode to the
				// details screen after logging an analytics event whose label depends on
				// productType.
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						Map<String, String> map = new HashMap<String, String>();
						if (comList.get(arg2).productType.equals("散标投资")) {
							map.put("type", "点击散标投资列表整项进入详情页面");
						} else {
							map.put("type", "点击精品理财列表整项进入详情页面");
						}
						MobclickAgent.onEvent(mContext, "intodetails", map);
						Bundle bundle = new Bundle();
						bundle.putString("productType", comList.get(arg2).productType);
						bundle.putString("productCode", comList.get(arg2).productCode);
						Intent intent = new Intent(mContext, CMCompetitiveProDetailsActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					}

				});

				System.out.println("LLLLL应该还在显示。。。");
				// The dialog is cleared only if it is showing; a non-null dialog that is not
				// showing stays, so requestData will not create another.
				if (proDialog != null) {
					if (proDialog.isShowing()) {
						proDialog.dismiss();
						proDialog = null;
						System.out.println("LLLLLdialog消失。。。");
					}
				}

				break;
			case 123://	获取时间
				CMGetServerTimeInfo serverTimeInfo = (CMGetServerTimeInfo) msg.obj;
				if (CMByteToString.isNotNull(serverTimeInfo)) {
					if (CMByteToString.isNotNull(serverTimeInfo.data)) {
						serverTime = CMByteToString.formatStringTime(serverTimeInfo.data);

					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}

	public static CMCompetitiveProListActivity getCurrentInstance() {
		return comListInstance;
	}

	/**
	 * 加载更多
	 */
	@SuppressWarnings("deprecation")
	private void loadMoreData() {
		// Ceiling of maxDataNum / 10: 23 rows give 3 pages, 30 rows give 3, and 0 rows give 0.
		int maxPageIndex;
		if ((maxDataNum % 10) == 0) {
			maxPageIndex = maxDataNum / 10;
		} else {
			maxPageIndex = (maxDataNum / 10) + 1;
		}
		if (CMDefine.canRequest) {
			// Advanced before the bound check, so once past the last page each call only reaches
			// the toast branch.
			pageIndex++;
			if (pageIndex <= maxPageIndex) {
				action = action_load;
				String params = pageIndex + "/" + productTypes;
				CMProduct.getInstance(mContext).getInfoFromJingpin(this, params);
				CMProduct.getInstance(mContext).getServerTime(this);
			} else {
				if (isShow) {
					showToast("已经加载全部内容", 1000);
					isShow = false;
				}
			}
		}
	}

	/**
	 * 刷新
	 */
	private void pull_refresh() {
		int maxPageIndex;
		if ((maxDataNum % 10) == 0) {
			maxPageIndex = maxDataNum / 10;
		} else {
			maxPageIndex = (maxDataNum / 10) + 1;
		}
		if (CMDefine.canRequest) {
			if (proDialog == null) {
				proDialog = showMyProDialog();
			}
			// Unlike requestData, this also resets action so the response replaces the list, and
			// it shows the progress dialog if none exists.
			action = "";
			pageIndex = 1;
			String pageIndex = "1";
			String params = pageIndex + "/" + productTypes;
			CMProduct.getInstance(mContext).getInfoFromJingpin(this, params);
			CMProduct.getInstance(mContext).getServerTime(this);
		}
	}

}
