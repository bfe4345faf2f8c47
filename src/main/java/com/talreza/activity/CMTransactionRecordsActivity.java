/*
 * Shows the signed-in user's transaction records as a paged list. The list is filtered by a trade
 * type chosen from a popup menu under the title and by optional start and end dates picked in date
 * dialogs. Every query joins type, start, end, page, uid and token with slashes and hands that
 * string to CMUser.queryDealRecords, with this activity as the handler. The reply comes back
 * through handleMsg and either replaces or extends the list, depending on the shared action field.
 * Pull-down restarts at page 1, and pull-up asks for the next page of 20 until the row count from
 * the last reply is used up. On the first visit a guide image hides the list until it is tapped.
 */
package com.talreza.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talreza.R;
import com.talreza.adapter.CMTransRecordAdapter;
import com.talreza.bean.CMTransactionRecordsInfo;
import com.talreza.cmm.CMUser;
import com.talreza.dialog.CMShowProgressDialog;
import com.talreza.network.IhandleMessge;
import com.talreza.util.CMByteToString;
import com.talreza.util.CMIsLogin;
import com.talreza.view.CMMyListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click, touch, network-reply and pull-to-refresh listener, so every callback
 * shares the fields below.
 */
public class CMTransactionRecordsActivity extends CMBaseActivity implements
		View.OnClickListener, View.OnTouchListener, IhandleMessge,
		PullToRefreshBase.OnRefreshListener2<ScrollView> {
	private RelativeLayout navigation_layout;
	private TextView tv_transaction_chongzhi, navigation_title;
	private ImageView iv_backmy;

	private ImageView iv_guide_trans;
	private TextView tv_start_date, tv_end_date;
	private String token;
	private String tradeType;
	private String uid;
	/**
	 * One-based page of the last request: getData, every filter entry and pull_refresh set it to
	 * 1, and loadMoreData raises it by one.
	 */
	private int pageIndex;
	private Context mContext;
	private PullToRefreshScrollView pull_deallist_scrollview;
	private List<CMTransactionRecordsInfo.Data.DealList> tranList;
	private CMShowProgressDialog proDialog;
	/**
	 * Total row count from the last reply that carried one; it stays 0 until then, so loadMoreData
	 * computes 0 pages and stops at once.
	 */
	private int maxDataNum;
	private CMTransRecordAdapter adapter;
	/**
	 * Non-null once the filter menu has been built; a second title tap, the menu background, a
	 * filter entry or back press dismisses it and nulls it again.
	 */
	private PopupWindow popWindow;
	/**
	 * Empty means the next reply replaces the list; the value of action_load means it is appended
	 * to the list instead.
	 */
	private String action = "";
	private String action_load = "loadMoreData";
	private CMMyListView lv_record;
	/**
	 * True until the login screen has been launched once; a later resume without a login closes
	 * this screen instead of opening login again.
	 */
	private boolean firstLog = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 移除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		setContentView(R.layout.activity_transactionrecords);
		CMApp.getInstance().addActivity(this);
		findView();
		setListen();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag defaults to true when it is missing and is written as false at once, so the
		// guide image shows only on the first resume.
		SharedPreferences sp_first_transrecord = mContext
				.getSharedPreferences("isfirsttransrecord", MODE_PRIVATE);
		boolean isFirstTransRecord = sp_first_transrecord.getBoolean(
				"firsttransrecord", true);
		// 第一次进入交易记录时显示功能引导页面
		if (isFirstTransRecord == true) {
			navigation_layout.setVisibility(View.GONE);
			pull_deallist_scrollview.setVisibility(View.GONE);
			iv_guide_trans.setVisibility(View.VISIBLE);
			sp_first_transrecord.edit()
					.putBoolean("firsttransrecord", false).commit();
		} else {
			// 首先判断是否已经登录了
			if (CMIsLogin.isLogin(mContext)) {
				// Each resume while logged in goes through getData, which resets the filter to
				// "all", page 1 and the title.
				getData();
			} else {
				// A first resume without a login opens the login screen; coming back still logged
				// out ends this screen.
				if (firstLog) {
					startActivity(new Intent(mContext, CMLogonActivity.class));
					firstLog = false;
				} else {
					onBackPressed();
				}
			}
			navigation_layout.setVisibility(View.VISIBLE);
			pull_deallist_scrollview.setVisibility(View.VISIBLE);
			iv_guide_trans.setVisibility(View.GONE);
		}
	}

	private void getData() {
		// An open progress dialog is reused, so two quick requests do not stack dialogs.
		if (proDialog == null) {
			proDialog = showMyProDialog();
		}
		tradeType = "all";// 全部 :all充值:charge 投标:tender 红包奖金:recommend 还款回款:received
							// 提现记录:withdraw 提现手续费:poundages
		String startTime = date(tv_start_date, "w");
		String endTime = date(tv_end_date, "d");
		pageIndex = 1;
		navigation_title.setText("全部");
		uid = CMIsLogin.getUid(mContext);
		token = CMIsLogin.getToken(mContext);
		// With no dates picked, the result is "all/w/d/1/" followed by the uid, a slash and the
		// token.
		String params = tradeType + "/" + startTime + "/" + endTime + "/"
				+ pageIndex + "/" + uid + "/" + token;
		CMUser.getInstance(mContext).queryDealRecords(this, params);
	}

	/** The date picked in that view (yyyy-MM-dd), or the placeholder while none is picked. */
	private String date(TextView tv, String none) {
		return tv.getText().length() > 0 ? tv.getText().toString() : none;
	}

	private void findView() {
		pull_deallist_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_deallist_scrollview);
		iv_backmy = (ImageView) findViewById(R.id.iv_backmy);
		navigation_title = (TextView) findViewById(R.id.navigation_title);
		lv_record = (CMMyListView) findViewById(R.id.lv_record);
		tv_start_date = (TextView) findViewById(R.id.tv_start_date);
		tv_end_date = (TextView) findViewById(R.id.tv_end_date);
		iv_guide_trans = (ImageView) findViewById(R.id.iv_guide_trans);
		navigation_layout = (RelativeLayout) findViewById(R.id.navigation_layout);
	}

	private void setListen() {
		// 该控件未在 findView 中绑定
		if (tv_transaction_chongzhi != null) {
			tv_transaction_chongzhi.setOnClickListener(this);
		}
		iv_backmy.setOnClickListener(this);
		navigation_title.setOnClickListener(this);
		// Touch listeners are used rather than click listeners, so the date dialog opens as soon
		// as the finger goes down (see onTouch).
		tv_start_date.setOnTouchListener(this);
		tv_end_date.setOnTouchListener(this);
		pull_deallist_scrollview.setOnRefreshListener(this);
		iv_guide_trans.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navigation_title:
			// The first tap inflates the menu and shows it under the title; listeners are attached
			// only then, once per build.
			if (popWindow == null) {
				View view_pop = LayoutInflater.from(mContext).inflate(
						R.layout.view_pop_transactionrecord, null);
				popWindow = new PopupWindow(view_pop, LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				popWindow.setOutsideTouchable(true);
				popWindow.showAsDropDown(navigation_title);
				// This view fills the rest of the menu; a tap on it reaches the view_trans case
				// and closes the menu.
				View view_trans = view_pop.findViewById(R.id.view_trans);
				view_trans.setOnClickListener(this);
				TextView tv_transrecord_all = (TextView) view_pop
						.findViewById(R.id.tv_transrecord_all);
				tv_transrecord_all.setOnClickListener(this);
				TextView tv_transrecord_recharge = (TextView) view_pop
						.findViewById(R.id.tv_transrecord_recharge);
				tv_transrecord_recharge.setOnClickListener(this);
				TextView tv_transrecord_bid = (TextView) view_pop
						.findViewById(R.id.tv_transrecord_bid);
				tv_transrecord_bid.setOnClickListener(this);
				TextView tv_transrecord_redbonus = (TextView) view_pop
						.findViewById(R.id.tv_transrecord_redbonus);
				tv_transrecord_redbonus.setOnClickListener(this);
				TextView tv_reimbursementpayment = (TextView) view_pop
						.findViewById(R.id.tv_reimbursementpayment);
				tv_reimbursementpayment.setOnClickListener(this);
				TextView tv_transrecord_cash = (TextView) view_pop
						.findViewById(R.id.tv_transrecord_cash);
				tv_transrecord_cash.setOnClickListener(this);
				TextView tv_mentioncharges = (TextView) view_pop
						.findViewById(R.id.tv_mentioncharges);
				tv_mentioncharges.setOnClickListener(this);
			} else {
				if (popWindow != null && popWindow.isShowing()) {
					popWindow.dismiss();
					popWindow = null;
				}
			}
			break;
		case R.id.iv_backmy:
			onBackPressed();
			break;
		case R.id.iv_guide_trans:
			// Same login branch as onResume, followed by hiding the guide and showing the list.
			if (CMIsLogin.isLogin(mContext)) {
				getData();
			} else {
				if (firstLog) {
					startActivity(new Intent(mContext, CMLogonActivity.class));
					firstLog = false;
				} else {
					onBackPressed();
				}
			}
			navigation_layout.setVisibility(View.VISIBLE);
			pull_deallist_scrollview.setVisibility(View.VISIBLE);
			iv_guide_trans.setVisibility(View.GONE);
			break;
		// Every filter entry follows one pattern: log an analytics event with the label, set
		// tradeType, request page 1 with the current dates, update the title and close the menu.
		// The uid and token are the values stored by the last getData or refresh and are not read
		// again here.
		case R.id.tv_transrecord_all:
			// 统计
			Map<String, String> map = new HashMap<String, String>();
			map.put("type", "全部");
			MobclickAgent.onEvent(mContext, "trans", map);

			tradeType = "all";
			String startTime = date(tv_start_date, "a");
			String endTime = date(tv_end_date, "b");
			pageIndex = 1;
			String params = tradeType + "/" + startTime + "/" + endTime + "/"
					+ pageIndex + "/" + uid + "/" + token;
			if (proDialog == null) {
				proDialog = showMyProDialog();
			}
			CMUser.getInstance(mContext).queryDealRecords(this, params);
			navigation_title.setText("全部");
			popWindow.dismiss();
			popWindow = null;
			break;
		case R.id.tv_transrecord_recharge:
			// 统计
			Map<String, String> map2 = new HashMap<String, String>();
			map2.put("type", "充值");
			MobclickAgent.onEvent(mContext, "trans", map2);

			tradeType = "charge";
			String startTime1 = date(tv_start_date, "a");
			String endTime1 = date(tv_end_date, "b");
			pageIndex = 1;
			String params1 = tradeType + "/" + startTime1 + "/" + endTime1
					+ "/" + pageIndex + "/" + uid + "/" + token;
			if (proDialog == null) {
				proDialog = showMyProDialog();
			}
			CMUser.getInstance(mContext).queryDealRecords(this, params1);
			navigation_title.setText("充值");
			popWindow.dismiss();
			popWindow = null;
			break;
		case R.id.tv_transrecord_bid:
			// 统计
			Map<String, String> map3 = new HashMap<String, String>();
			map3.put("type", "投标");
			MobclickAgent.onEvent(mContext, "trans", map3);

			tradeType = "tender";
			String startTime2 = date(tv_start_date, "a");
			String endTime2 = date(tv_end_date, "b");
			pageIndex = 1;
			String params2 = tradeType + "/" + startTime2 + "/" + endTime2
					+ "/" + pageIndex + "/" + uid + "/" + token;
			if (proDialog == null) {
				proDialog = showMyProDialog();
			}
			CMUser.getInstance(mContext).queryDealRecords(this, params2);
			navigation_title.setText("投标");
			popWindow.dismiss();
			popWindow = null;
			break;
		case R.id.tv_transrecord_redbonus:
			// 统计
			Map<String, String> map4 = new HashMap<String, String>();
			map4.put("type", "红包奖金");
			MobclickAgent.onEvent(mContext, "trans", map4);

			tradeType = "recommend";
			String startTime3 = date(tv_start_date, "a");
			String endTime3 = date(tv_end_date, "b");
			pageIndex = 1;
			String params3 = tradeType + "/" + startTime3 + "/" + endTime3
					+ "/" + pageIndex + "/" + uid + "/" + token;
			if (proDialog == null) {
				proDialog = showMyProDialog();
			}
			CMUser.getInstance(mContext).queryDealRecords(this, params3);
			navigation_title.setText("红包奖金");
			popWindow.dismiss();
			popWindow = null;
			break;
		case R.id.tv_reimbursementpayment:
			// 统计
			Map<String, String> map5 = new HashMap<String, String>();
			map5.put("type", "还款回款");
			MobclickAgent.onEvent(mContext, "trans", map5);

			tradeType = "received";
			String startTime4 = date(tv_start_date, "a");
			String endTime4 = date(tv_end_date, "b");
			pageIndex = 1;
			String params4 = tradeType + "/" + startTime4 + "/" + endTime4
					+ "/" + pageIndex + "/" + uid + "/" + token;
			if (proDialog == null) {
				proDialog = showMyProDialog();
			}
			CMUser.getInstance(mContext).queryDealRecords(this, params4);
			navigation_title.setText("还款回款");
			popWindow.dismiss();
			popWindow = null;
			break;
		case R.id.tv_transrecord_cash:
			// 统计
			Map<String, String> map6 = new HashMap<String, String>();
			map6.put("type", "提现记录");
			MobclickAgent.onEvent(mContext, "trans", map6);

			tradeType = "withdraw";
			String startTime5 = date(tv_start_date, "a");
			String endTime5 = date(tv_end_date, "b");
			pageIndex = 1;
			String params5 = tradeType + "/" + startTime5 + "/" + endTime5
					+ "/" + pageIndex + "/" + uid + "/" + token;
			if (proDialog == null) {
				proDialog = showMyProDialog();
			}
			CMUser.getInstance(mContext).queryDealRecords(this, params5);
			navigation_title.setText("提现记录");
			popWindow.dismiss();
			popWindow = null;
			break;
		case R.id.tv_mentioncharges:
			// 统计
			Map<String, String> map7 = new HashMap<String, String>();
			map7.put("type", "提现手续费");
			MobclickAgent.onEvent(mContext, "trans", map7);

			tradeType = "poundages";
			String startTime6 = date(tv_start_date, "a");
			String endTime6 = date(tv_end_date, "b");
			pageIndex = 1;
			String params6 = tradeType + "/" + startTime6 + "/" + endTime6
					+ "/" + pageIndex + "/" + uid + "/" + token;
			if (proDialog == null) {
				proDialog = showMyProDialog();
			}
			CMUser.getInstance(mContext).queryDealRecords(this, params6);
			navigation_title.setText("提现手续费");
			popWindow.dismiss();
			popWindow = null;
			break;
		case R.id.view_trans:
			if (popWindow != null && popWindow.isShowing()) {
				popWindow.dismiss();
				popWindow = null;
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// The first back press only closes an open filter menu; the activity finishes only when no
		// menu is showing.
		if (popWindow != null && popWindow.isShowing()) {
			popWindow.dismiss();
			popWindow = null;
		} else {
			finish();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_DOWN opens the dialog, but true is returned for every event, so the whole
		// touch is consumed by this listener.
		if ((event.getAction() == MotionEvent.ACTION_DOWN)) {
			AlertDialog.Builder builder;
			builder = new AlertDialog.Builder(mContext);
			View view = View.inflate(mContext, R.layout.choice_date, null);
			final DatePicker datePicker = (DatePicker) view
					.findViewById(R.id.datePicker);
			builder.setView(view);

			// The picker starts on today's date.
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis());
			datePicker.init(cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),
					null);
			if (v.getId() == R.id.tv_start_date) {
				builder.setTitle("选取起始时间");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								StringBuffer sb = new StringBuffer();
								// DatePicker months are zero-based, hence the +1; picking the
								// fifth of March yields year-03-05 with zero padding.
								sb.append(String.format(
										"%d-%02d-%02d",
										datePicker.getYear(),
										datePicker.getMonth() + 1,
										datePicker.getDayOfMonth()));
								tv_start_date.setText(sb);
								// A newly picked date reloads page 1 at once, keeping the current
								// tradeType.
								pull_refresh();
								dialog.dismiss();
							}
						});
			} else if (v.getId() == R.id.tv_end_date) {
				builder.setTitle("选取结束时间");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								StringBuffer sb = new StringBuffer();
								sb.append(String.format(
										"%d-%02d-%02d",
										datePicker.getYear(),
										datePicker.getMonth() + 1,
										datePicker.getDayOfMonth()));
								tv_end_date.setText(sb);
								pull_refresh();
								dialog.dismiss();
							}
						});
			}
			Dialog dialog = builder.create();
			dialog.show();
		}
		return true;
	}

	@Override
	public void handleMsg(Message msg) {
		// Only message 113 is handled; any other message is ignored, which also leaves the dialog
		// and the pull indicator running.
		switch (msg.what) {
		case 113:
			CMTransactionRecordsInfo transRecord = (CMTransactionRecordsInfo) msg.obj;
			if (CMByteToString.isNotNull(transRecord) && CMByteToString.isNotNull(transRecord.data)) {
				if (CMByteToString.isNotNull(transRecord.data.rowCount)) {
					// When rowCount is missing, the count from the previous reply is kept for
					// paging.
					maxDataNum = Integer.valueOf(transRecord.data.rowCount);
				}
				if (CMByteToString.isNotNull(transRecord.data.dealList)) {
					List<CMTransactionRecordsInfo.Data.DealList> dealList = transRecord.data.dealList;
					System.out.println("KKK返回来的" + dealList.size());
					if (dealList != null) {
						System.out.println("KKKaction==" + action);
						// An empty action replaces the list with this response. The load-more
						// marker appends to it instead. The marker is cleared below for every
						// reply, so any later reply without a new marker replaces the list again.
						if (action.equals("")) {
							tranList = new ArrayList<CMTransactionRecordsInfo.Data.DealList>();
							tranList.addAll(dealList);
						} else if (action.equals(action_load)) {
							tranList.addAll(dealList);
						}
						// A fresh adapter is built over the whole list on each reply rather than
						// updating the existing one.
						adapter = new CMTransRecordAdapter(mContext, tranList);
						lv_record.setAdapter(adapter);
					}
				}
			}
			// This runs whatever the reply held, so the append marker is cleared and the pull
			// indicator and the progress dialog stop even when the data is empty.
			action = "";
			pull_deallist_scrollview.onRefreshComplete();
			if (proDialog != null && proDialog.isShowing()) {
				proDialog.dismiss();
				// The dialog is nulled after dismissal so the next request creates a new one.
				proDialog = null;
			}
			break;
		}
	}

	private void loadMoreData() {
		int maxPageIndex = 0;
		// Ceiling division by the page size of 20: for example, 45 rows give 2 + 1 = 3 pages and
		// 40 rows give exactly 2.
		if (maxDataNum % 20 == 0) {
			maxPageIndex = maxDataNum / 20;
		} else {
			maxPageIndex = maxDataNum / 20 + 1;
		}
		System.out.println("KKK总条数" + maxDataNum);
		// The page is raised before the check; with 3 pages, a pull-up while on page 3 makes it 4,
		// which fails the test and shows the toast.
		pageIndex = pageIndex + 1;
		if (pageIndex <= maxPageIndex) {
			// Setting the marker before the request makes handleMsg append the reply instead of
			// replacing the list.
			action = action_load;
			String startTime = date(tv_start_date, "w");
			String endTime = date(tv_end_date, "d");
			uid = CMIsLogin.getUid(mContext);
			token = CMIsLogin.getToken(mContext);
			String params = tradeType + "/" + startTime + "/" + endTime + "/"
					+ pageIndex + "/" + uid + "/" + token;
			CMUser.getInstance(mContext).queryDealRecords(this, params);
		} else {
			System.out.println("KKK已加载完");
			showToast("已经加载全部内容", 1000);
			// Without a request there is no reply to stop the pull indicator, so it is stopped
			// here.
			pull_deallist_scrollview.onRefreshComplete();
		}
	}

	private void pull_refresh() {
		int maxPageIndex = 0;
		if (maxDataNum % 20 == 0) {
			maxPageIndex = maxDataNum / 20;
		} else {
			maxPageIndex = maxDataNum / 20 + 1;
		}
		System.out.println("KKK总数据条数" + maxDataNum);
		System.out.println("KKKK总页数==" + maxPageIndex);
		System.out.println("KKK当前pageIndex=" + pageIndex);
		// The request always asks for page 1 with the current tradeType and dates. action is not
		// set here, so when no load-more is pending the reply replaces the list.
		String startTime = date(tv_start_date, "w");
		String endTime = date(tv_end_date, "d");
		pageIndex = 1;
		uid = CMIsLogin.getUid(mContext);
		token = CMIsLogin.getToken(mContext);
		String params = tradeType + "/" + startTime + "/" + endTime + "/"
				+ pageIndex + "/" + uid + "/" + token;
		CMUser.getInstance(mContext).queryDealRecords(this, params);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Pulling down reloads from page 1 with the current filter.
		pull_refresh();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Pulling up asks for the next page, or reports that all rows are already loaded.
		loadMoreData();
	}
}
