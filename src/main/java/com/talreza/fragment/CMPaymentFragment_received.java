/*
 * Shows one status's repayment records as a paged list inside a pull-to-refresh scroll view. The
 * status is also saved in the argument bundle, so onAttach can restore it when the system rebuilds
 * the fragment through the empty constructor. Every request builds a uid/status/page/token path
 * and passes it, with this fragment as callback, to CMUser.queryRepaymentRecords. The reply comes
 * back through handleMsg. The shared action field links each request to its reply: empty means
 * replace the list with a first page, and action_load means append the next page. onResume,
 * pull-down and pull-up all end in that one handler.
 */
package com.talreza.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.talreza.R;
import com.talreza.adapter.CMPaymentRecordsAdapter;
import com.talreza.bean.CMRepaymentRecordInfo;
import com.talreza.cmm.CMUser;
import com.talreza.network.IhandleMessge;
import com.talreza.util.CMByteToString;
import com.talreza.util.CMIsLogin;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 已还/已收款Fragment页面
 */
@SuppressLint("ValidFragment")
public class CMPaymentFragment_received extends Fragment implements
		PullToRefreshBase.OnRefreshListener2<ScrollView>, IhandleMessge {

	private View rootView;
	private ListView lv_record;// 已还/已收款
	private PullToRefreshScrollView  pull_payment_scrollview;
	/**
	 * Total row count taken from the server's rowCount. It stays 0 until a reply carries it, so
	 * loadMoreData sees zero pages before that.
	 */
	private int maxDataNum;// 总条数
	/**
	 * Tells handleMsg how to merge the next reply: empty replaces paymentList and action_load
	 * appends to it. handleMsg sets it back to empty after each list reply.
	 */
	private String action = "";
	private String action_load = "loadMoreData";
	private CMPaymentRecordsAdapter adapter;
	/**
	 * Rows gathered across loaded pages. It is created again on every first-page reply and only
	 * appended to after that.
	 */
	private List<CMRepaymentRecordInfo.Data.RecieveList> paymentList;
	private Context context;
	private String status;
	
	/**
	 * 1-based page number of the latest request.
	 */
	private int pageIndex;
	private String uid;
	private String token;

	// 系统重建页面时使用
	public CMPaymentFragment_received() {
	}

	/**
	 * Stores status both in the field and in the arguments, because only the argument survives
	 * recreation. It also sends the first request at once, using the given context.
	 */
	public CMPaymentFragment_received(Context context,String status, int pageIndex) {
		this.context = context;
		this.status = status;
		this.pageIndex = pageIndex;
		uid = CMIsLogin.getUid(context);
		token = CMIsLogin.getToken(context);
		Bundle args = new Bundle();
		args.putString("status", status);
		setArguments(args);
		requestData();
		System.out.println("KKKKKKKKK00000");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
		// Restores status from the bundle written by the two-argument constructor. This is what
		// lets a recreated instance query the same status.
		status = getArguments().getString("status");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.layout_paymentfragment,
				container, false);
		findView();
		setListen();
		return rootView;
	}

	@SuppressWarnings("deprecation")
	public void findView() {
		pull_payment_scrollview = (PullToRefreshScrollView) rootView
				.findViewById(R.id.pull_payment_scrollview);
		lv_record = (ListView) rootView.findViewById(R.id.lv_record);
	}

	public void setListen() {
		pull_payment_scrollview.setOnRefreshListener(this);
	}
	/**
	 * uid and token are read again on every call, so a changed login is used. Paths follow uid,
	 * status, page, token; for pageIndex 3 the third segment is 3.
	 */
	private void requestData() {
		uid = CMIsLogin.getUid(context);
		token = CMIsLogin.getToken(context);
		String params = uid + "/" + status + "/"
				+ pageIndex + "/" + token;
		CMUser.getInstance(context).queryRepaymentRecords(this, params);
	}
	public void onResume() {
		super.onResume();
		// Every resume goes back to page 1 with an empty action, so the reply replaces the list
		// instead of adding to it.
		pageIndex = 1;
		action = "";
		requestData();
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Counts pages at 20 rows each, rounding up: 45 rows is 2 remainder 5, so 3 pages; 40 rows is
	 * exactly 2 pages.
	 */
	private void loadMoreData() {
		int maxPageIndex = 0;
		if (maxDataNum % 20 == 0) {
			maxPageIndex = maxDataNum / 20;
		} else {
			maxPageIndex = (maxDataNum / 20) + 1;
		}
		System.out.println("KKK总条数" + maxDataNum);
		// Advances first. If that passes the last page, the else branch steps back, so a later
		// pull-up tries the same page again.
		pageIndex++;
		if (pageIndex <= maxPageIndex) {
			action = action_load;
			
			uid = CMIsLogin.getUid(context);
			token = CMIsLogin.getToken(context);
			String params = uid + "/" + status + "/"
					+ pageIndex + "/" + token;
			CMUser.getInstance(context)
					.queryRepaymentRecords(this, params);
		} else {
			System.out.println("KKK已加载完");
			pageIndex--;
			Toast.makeText(context,
					"已经加载全部内容", 1000).show();
			// No request is sent on this branch, so the pull indicator has to be stopped here.
			pull_payment_scrollview
					.onRefreshComplete();
		}
	}

	/**
	 * The page count worked out here is only logged. A pull-down always starts again at page 1
	 * with an empty action.
	 */
	private void pull_refresh() {
		int maxPageIndex = 0;
		if (maxDataNum % 20 == 0) {
			maxPageIndex = maxDataNum / 20;
		} else {
			maxPageIndex = (maxDataNum / 20) + 1;
		}
		System.out.println("KKK总数据条数" + maxDataNum);
		System.out.println("KKKK总页数==" + maxPageIndex);
		System.out.println("KKK当前pageIndex=" + pageIndex);
		uid = CMIsLogin.getUid(context);
		pageIndex = 1;
		action = "";
		token = CMIsLogin.getToken(context);
		String params = uid + "/" + status + "/"
				+ pageIndex + "/" + token;
		CMUser.getInstance(context)
				.queryRepaymentRecords(this, params);
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		pull_refresh();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		loadMoreData();
	}

	@Override
	public void handleMsg(Message msg) {
		switch (msg.what) {
		case 117:// 获取 回款/收款记录
			CMRepaymentRecordInfo repayInfo = (CMRepaymentRecordInfo) msg.obj;
			// A null reply skips the list update but still reaches onRefreshComplete below.
			if (repayInfo != null) {
				if (CMByteToString.isNotNull(repayInfo.data)
						&& CMByteToString
								.isNotNull(repayInfo.data.rowCount)) {
					// rowCount arrives as text; Integer.valueOf throws NumberFormatException if it
					// is not numeric.
					maxDataNum = Integer
							.valueOf(repayInfo.data.rowCount);
				}
				if (repayInfo.data != null) {
					List<CMRepaymentRecordInfo.Data.RecieveList> recieveList = repayInfo.data.recieveList;
					if (recieveList != null) {
						System.out.println("KKK返回来的"
								+ recieveList.size());
						System.out.println("KKKaction==" + action);
						// A first-page reply rebuilds the list. An append needs paymentList to
						// exist already from an earlier first-page reply.
						if (action.equals("")) {
							paymentList = new ArrayList<CMRepaymentRecordInfo.Data.RecieveList>();
							paymentList.addAll(recieveList);
							
						} else if (action.equals(action_load)) {
							paymentList.addAll(recieveList);
						}
						action = "";
						// A new adapter is built over the whole list on every reply, instead of
						// updating the old one.
						adapter = new CMPaymentRecordsAdapter(
									context, paymentList);
						lv_record.setAdapter(adapter);

					}
				}
			}
			// Runs for every 117 message, including null or empty ones, so the pull indicator
			// always stops.
			pull_payment_scrollview.onRefreshComplete();
			break;

		default:
			break;
		}
	}
}
