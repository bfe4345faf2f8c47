/*
 * Shows transaction records filtered by tradeType as a paged pull-to-refresh list. It also shows
 * an empty-state panel, a no-network panel with a reload button, and a button that opens the
 * product list. tradeType is kept in the argument bundle and restored in onAttach. Requests go
 * through CMUser.queryDealRecords with a tradeType/start/end/page/uid/token path and are answered
 * in handleMsg. There the action field picks between replacing and appending tranList. onResume
 * checks connectivity first, then either loads page 1 behind a progress dialog or shows the
 * no-network panel.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.talreza.R;
import com.talreza.activity.CMCompetitiveProListActivity;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 交易记录Fragment页面
 */
@SuppressLint("ValidFragment")
@SuppressWarnings("deprecation")
public class CMTransFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ScrollView>, IhandleMessge, View.OnClickListener{

	private View rootView;
	private CMMyListView lv_record;
	private PullToRefreshScrollView pull_deallist_scrollview;// 刷新布局
	private PullToRefreshScrollView pull_payment_scrollview;// 刷新布局
	/**
	 * Row total from the server's rowCount, used to find the last page. It is 0 before the first
	 * reply.
	 */
	private int maxDataNum;
	private String action_load = "loadMoreData";
	/**
	 * Empty marks a pending first-page reply and action_load an append. handleMsg sets it back to
	 * empty.
	 */
	private String action = "";
	private CMTransRecordAdapter adapter;
	/**
	 * Rows gathered across pages. A new list is created on each first-page reply.
	 */
	private List<com.talreza.bean.CMTransactionRecordsInfo.Data.DealList> tranList;// 数据
	/**
	 * Empty-state panel, switched only by first-page replies.
	 */
	private RelativeLayout rl_no;
	/**
	 * Shown by onResume when offline and hidden again by a reload that succeeds.
	 */
	private RelativeLayout rl_nonetwork;
	private TextView tv_reload;
	private TextView tv_start_date, tv_end_date;
	private ImageView iv_guide_trans;
	private RelativeLayout navigation_layout;

	/**
	 * Set while a requestData call waits for its reply. handleMsg dismisses it and clears it, so
	 * requestData opens a new one only when none is held.
	 */
	private CMShowProgressDialog proDialog;// 等待框
	
	private Context context;
	private String tradeType;
	
	private int pageIndex;
	private String uid;
	private String token;

	// 系统重建页面时使用
	public CMTransFragment() {
	}

	/**
	 * Unlike the payment fragments, nothing is requested here; the first load comes from onResume.
	 */
	public CMTransFragment(Context context,String tradeType, int pageIndex) {
		this.context = context;
		this.tradeType = tradeType;
		this.pageIndex = pageIndex;
		
		uid = CMIsLogin.getUid(context);
		token = CMIsLogin.getToken(context);
		Bundle args = new Bundle();
		args.putString("tradeType", tradeType);
		setArguments(args);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
		tradeType = getArguments().getString("tradeType");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.activity_transactionrecords,
				container, false);
		findview();
		// Only the deal-list scroll view gets this fragment as its refresh listener.
		pull_deallist_scrollview.setOnRefreshListener(this);
		return rootView;
	}

	private void findview() {
		pull_deallist_scrollview=(PullToRefreshScrollView) rootView.findViewById(R.id.pull_deallist_scrollview);
		lv_record = (CMMyListView) rootView.findViewById(R.id.lv_record);
		tv_start_date = (TextView) rootView.findViewById(R.id.tv_start_date);
		tv_end_date = (TextView) rootView.findViewById(R.id.tv_end_date);
		iv_guide_trans = (ImageView) rootView.findViewById(R.id.iv_guide_trans);
		navigation_layout = (RelativeLayout) rootView.findViewById(R.id.navigation_layout);
		rl_no = (RelativeLayout) rootView.findViewById(R.id.rl_no);
		rl_nonetwork = (RelativeLayout) rootView.findViewById(R.id.rl_nonetwork);
		tv_reload = (TextView) rootView.findViewById(R.id.tv_reload);
		tv_reload.setOnClickListener(this);
		// Both clickable views send their clicks to onClick.
		rootView.findViewById(R.id.tv_go_sanbiao).setOnClickListener(this);
	}
	/**
	 * Same first-page query as requestData, but without a progress dialog. The pull indicator is
	 * stopped in handleMsg.
	 */
	private void pull_refresh() {
		uid = CMIsLogin.getUid(context);
		token = CMIsLogin.getToken(context);
		String startTime = "a";
		String endTime = "b";
		pageIndex = 1;
		action = "";
		// Segment order is tradeType, start, end, page, uid, token. Here uid and token come after
		// the page, unlike the repayment queries.
		String query = tradeType + "/" + startTime + "/" + endTime
				+ "/" + pageIndex + "/" + uid + "/" + token;
		CMUser.getInstance(context).queryDealRecords(
				this, query);
	}

	private void requestData() {
		uid = CMIsLogin.getUid(context);
		token = CMIsLogin.getToken(context);
		String startTime = "a";
		String endTime = "b";
		pageIndex = 1;
		action = "";
		String query = tradeType + "/" + startTime + "/" + endTime
				+ "/" + pageIndex + "/" + uid + "/" + token;
		// Reuses an open dialog so that repeated calls do not stack dialogs.
		if (null == proDialog) {
			proDialog = showMyProDialog();
		}

		CMUser.getInstance(context).queryDealRecords(
				this, query);
	}

	public void onResume() {
		super.onResume();
		// When offline, no request is made; the list is hidden and the no-network panel is shown.
		if (CMByteToString.getDeviceNetwork(context)) {
			requestData();
		} else {
			pull_deallist_scrollview.setVisibility(View.GONE);
			rl_nonetwork.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void handleMsg(Message msg) {
		switch (msg.what) {
		case 113:// 获取交易记录
			CMTransactionRecordsInfo transRecord = (CMTransactionRecordsInfo) msg.obj;

			// Both the reply and its data must be present before rowCount or dealList is read.
			if (CMByteToString.isNotNull(transRecord)
					&& CMByteToString.isNotNull(transRecord.data)) {

				if (CMByteToString.isNotNull(transRecord.data.rowCount)) {
					// rowCount is text; Integer.valueOf throws on a non-numeric value.
					maxDataNum = Integer.valueOf(transRecord.data.rowCount);
				}
				if (CMByteToString.isNotNull(transRecord.data.dealList)) {
					List<CMTransactionRecordsInfo.Data.DealList> dealList = transRecord.data.dealList;
					System.out.println("KKK返回来的" + dealList.size());
					if (dealList != null) {
						if (action.equals("")) {
							tranList = new ArrayList<CMTransactionRecordsInfo.Data.DealList>();
							tranList.addAll(dealList);
							// Visibility switches only on first-page replies, so an empty appended
							// page leaves the list showing.
							if (dealList.size() > 0) {
								rl_no.setVisibility(View.GONE);
								lv_record.setVisibility(View.VISIBLE);
							} else {
								rl_no.setVisibility(View.VISIBLE);
								lv_record.setVisibility(View.GONE);
							}
						} else if (action.equals(action_load)) {
							// An append needs tranList from an earlier first-page reply.
							tranList.addAll(dealList);
						}
						action = "";
						// A new adapter over the whole accumulated list is set on every reply.
						adapter = new CMTransRecordAdapter(context,
								tranList);
						lv_record.setAdapter(adapter);
					}
				}
			}
			// Runs for every 113 message, so the pull indicator stops even when the reply had no
			// data.
			pull_deallist_scrollview.onRefreshComplete();
			// proDialog is cleared only after dismissing a dialog that is still showing.
			if (null != proDialog) {
				if (proDialog.isShowing()) {
					proDialog.dismiss();
					proDialog = null;
				}
			}
			break;

		default:
			break;
		}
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
	 * show() is called before the content view is set, so the custom layout is applied to the
	 * dialog's window once it is displayed.
	 */
	public CMShowProgressDialog showMyProDialog() {
		CMShowProgressDialog proDialog = new CMShowProgressDialog(
				context, R.style.MyDialog);
		proDialog.show();
		proDialog.getWindow().setContentView(
				R.layout.dialog_showprogress);
		return proDialog;
	}

	/**
	 * Rounds the page count up at 20 rows per page; for example, 21 rows gives 2 pages.
	 */
	private void loadMoreData() {
		int maxPageIndex = 0;
		if (maxDataNum % 20 == 0) {
			maxPageIndex = maxDataNum / 20;
		} else {
			maxPageIndex = (maxDataNum / 20) + 1;
		}
		System.out.println("KKK总条数" + maxDataNum);
		pageIndex++;
		if (pageIndex <= maxPageIndex) {
			action = action_load;
			// Load-more requests put different fixed start and end segments in the path than
			// first-page requests do.
			String startTime = "w";
			String endTime = "d";
			uid = CMIsLogin.getUid(context);
			token = CMIsLogin.getToken(context);
			String query = tradeType + "/" + startTime
					+ "/" + endTime + "/"
					+ pageIndex + "/" + uid
					+ "/" + token;
			CMUser
					.getInstance(context)
					.queryDealRecords(this,
							query);
			
		} else {
			System.out.println("KKK已加载完");
			// Rolls back the increment so that a later pull-up asks for the same page, then stops
			// the indicator, since no request was sent.
			pageIndex--;
			Toast.makeText(context,
					"已经加载全部内容", 1000).show();
			pull_deallist_scrollview
					.onRefreshComplete();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.tv_go_sanbiao:
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("productType", "sanbiao");
			intent.putExtras(bundle);
			intent.setClass(context, CMCompetitiveProListActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_reload:
			// Reload acts only when the network is up. It restarts at page 1, then swaps the
			// no-network panel back for the list.
			if (CMByteToString.getDeviceNetwork(context)) {
				pull_refresh();
				pull_deallist_scrollview.setVisibility(View.VISIBLE);
				rl_nonetwork.setVisibility(View.GONE);
			}
			
			break;
			
		}
		
	}

}
