/*
 * Shows a paged list of repayment records for one status. Requests go through
 * CMUser.queryRepaymentRecords, which answers through handleMsg with message 117. onResume and
 * pull-down reload page 1, and pull-up asks for the next page of 20 rows until the server's row
 * count is reached. The action field tells handleMsg whether to replace or extend the list, and it
 * is reset after every response. A no-network panel with a reload link and an empty-state panel
 * with a link to the sanbiao product list take the list's place when needed.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.talreza.R;
import com.talreza.activity.CMCompetitiveProListActivity;
import com.talreza.adapter.CMPaymentRecordsAdapter;
import com.talreza.bean.CMRepaymentRecordInfo;
import com.talreza.cmm.CMUser;
import com.talreza.dialog.CMShowProgressDialog;
import com.talreza.network.IhandleMessge;
import com.talreza.util.CMByteToString;
import com.talreza.util.CMIsLogin;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * The no-argument constructor lets the system re-create this fragment; status survives that
 * because the three-argument constructor puts it in the arguments bundle.
 */
@SuppressLint("ValidFragment")
public class CMPaymentFragment_all extends Fragment implements PullToRefreshBase.OnRefreshListener2<ScrollView>,IhandleMessge,View.OnClickListener {
	//刷新
	private PullToRefreshScrollView pull_payment_scrollview;
	private ListView lv_record;
	private LinearLayout ll_bid_state;
	private RelativeLayout rl_no;
	private View rootView;
	/**
	 * An empty string means a fresh load that replaces paymentList; action_load means the next
	 * response is appended.
	 */
	private String action = "";
	private String token;
	//加载更多
	private String action_load = "loadMoreData";
	private CMPaymentRecordsAdapter adapter;
	
	private String status;
	private Context context;
	
	private List<CMRepaymentRecordInfo.Data.RecieveList> paymentList;
	
	private String uid;
	/**
	 * The 1-based page number sent in each request.
	 */
	private int pageIndex;
	
    private RelativeLayout rl_nonetwork;
    private CMShowProgressDialog proDialog;
    /**
     * Total row count reported by the server; it stays 0 until the first response, which limits
     * paging to nothing.
     */
    private int maxDataNum;
    private TextView tv_reload;//重新加载
    
	//系统重建页面时使用
	public CMPaymentFragment_all(){
	}
	
	/**
	 * Only status is saved in the arguments; context, uid, token and pageIndex set here are lost
	 * when the fragment is re-created, and onAttach, onResume and requestData set them again.
	 */
	public CMPaymentFragment_all(Context context,String status,int pageIndex){
		this.context = context;
		this.status = status;
		this.pageIndex = pageIndex;
		uid = CMIsLogin.getUid(context);
		token = CMIsLogin.getToken(context);
		Bundle args = new Bundle();
		args.putString("status", status);
		setArguments(args);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
		// Reads status back from the bundle written by the three-argument constructor, so a
		// re-created fragment keeps its filter.
		status = getArguments().getString("status");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) { 
		rootView = inflater.inflate(R.layout.layout_paymentfragment, container,
				false);
		findView();
		setListen();
		return rootView;
	}
	
	public void findView() {
		pull_payment_scrollview = (PullToRefreshScrollView) rootView.findViewById(R.id.pull_payment_scrollview);
		lv_record = (ListView) rootView.findViewById(R.id.lv_record);
		rl_no = (RelativeLayout) rootView.findViewById(R.id.rl_no);
		ll_bid_state = (LinearLayout) rootView.findViewById(R.id.ll_bid_state);
		rl_nonetwork = (RelativeLayout) rootView.findViewById(R.id.rl_nonetwork);
		tv_reload = (TextView) rootView.findViewById(R.id.tv_reload);
		
	}
	public void setListen(){
		pull_payment_scrollview.setOnRefreshListener(this);
		tv_reload.setOnClickListener(this);
		rootView.findViewById(R.id.tv_go_sanbiao).setOnClickListener(this);
	}
	
	//请求数据
	private void requestData() {
		uid = CMIsLogin.getUid(context);
		token = CMIsLogin.getToken(context);
		// Builds the request path as uid/status/page/token; for example "u1/2/1/t" asks for page 1
		// of status 2.
		String params = uid+"/"+status+"/"+pageIndex+"/"+token;
		CMUser.getInstance(context).queryRepaymentRecords(this, params);
		// Creates a dialog only if none exists; handleMsg dismisses it and sets it back to null
		// after the response.
		if(proDialog == null){
			proDialog = CMByteToString.showMyProDialog(context);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (CMByteToString.getDeviceNetwork(context)) {
			// Every resume starts again at page 1 in replace mode, so earlier appended pages are
			// dropped.
			pageIndex = 1;
			action = "";
			requestData();
		} else {
			pull_payment_scrollview.setVisibility(View.GONE);
			rl_nonetwork.setVisibility(View.VISIBLE);
		}
	}
	
	
	private void loadMoreData() {
		int  maxPageIndex;
		// Ceiling division by the page size of 20: 45 rows gives 45/20 + 1 = 3 pages, 40 rows
		// gives 2, and 0 rows gives 0, so pull-up then only shows the toast.
		if (maxDataNum % 20 == 0) {
			maxPageIndex = maxDataNum / 20;
		} else {
			maxPageIndex = maxDataNum / 20 + 1;
		}
		System.out.println("KKK总条数"+maxDataNum);
		// The page is raised before the check and lowered again on the else branch, so pageIndex
		// stays on the last page actually loaded.
		pageIndex++;
		if (pageIndex <= maxPageIndex) {
			action = action_load;
			uid = CMIsLogin.getUid(context);
			token = CMIsLogin.getToken(context);
			String  params = uid+"/"+status+"/"+pageIndex+"/"+token;
			CMUser.getInstance(context).queryRepaymentRecords(this, params);
		} else {
			System.out.println("KKK已加载完");
			pageIndex--;
			Toast.makeText(context, "已经加载全部内容", 1000).show();
			pull_payment_scrollview.onRefreshComplete();
		} 
			

	}
	/**
	 * 刷新
	 */
	private void pull_refresh() {
		int  maxPageIndex;
		if (maxDataNum % 20 == 0) {
			maxPageIndex = maxDataNum / 20;
		} else {
			maxPageIndex = maxDataNum / 20 + 1;
		}
		System.out.println("KKK总数据条数"+maxDataNum);
		System.out.println("KKKK总页数=="+maxPageIndex);
		System.out.println("KKK当前pageIndex="+pageIndex);
		uid = CMIsLogin.getUid(context);
		// Resets to page 1 in replace mode; unlike requestData, it does not show the progress
		// dialog.
		pageIndex = 1;
		action = "";
		token = CMIsLogin.getToken(context);
		String params = uid+"/"+status+"/"+pageIndex+"/"+token;
		CMUser.getInstance(context).queryRepaymentRecords(this, params);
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
		case 117:
			CMRepaymentRecordInfo info = (CMRepaymentRecordInfo) msg.obj;
			if(info!=null){
				// Updates the total that loadMoreData uses to compute the last page.
				if (CMByteToString.isNotNull(info.data) && CMByteToString.isNotNull(info.data.rowCount)) {
					maxDataNum = Integer.valueOf(info.data.rowCount);
				}
				if(info.data!=null){
					List<CMRepaymentRecordInfo.Data.RecieveList>recieveList = info.data.recieveList;
					if(recieveList != null){
						System.out.println("KKK返回来的"+recieveList.size());
						System.out.println("KKKaction=="+action);
						// Appending needs paymentList to exist already, which holds because every
						// fresh load creates it first.
						if(action.equals("")){
							paymentList= new ArrayList<CMRepaymentRecordInfo.Data.RecieveList>();
							paymentList.addAll(recieveList);
						}else if(action.equals(action_load)){
							paymentList.addAll(recieveList);
						}
						action="";
						// A new adapter is built over the whole list after each response, so the
						// view shows all loaded pages.
						adapter = new CMPaymentRecordsAdapter(context, paymentList);
						lv_record.setAdapter(adapter);
						if(paymentList.size()>0){
							rl_no.setVisibility(View.GONE);
							lv_record.setVisibility(View.VISIBLE);
						}else{
							rl_no.setVisibility(View.VISIBLE);
							lv_record.setVisibility(View.GONE);
						}
					}
				}
			}
			// Clearing the reference lets the next requestData create a fresh dialog.
			// onRefreshComplete below runs even when info is null, so the pull indicator always
			// stops.
			if(proDialog!=null){
				if(proDialog.isShowing()){
					proDialog.dismiss();
					proDialog = null;
				}
			}
			pull_payment_scrollview.onRefreshComplete();
			break;
			
		default:
			break;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the product list filtered to productType "sanbiao".
		case R.id.tv_go_sanbiao:
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("productType", "sanbiao");
			intent.putExtras(bundle);
			intent.setClass(context, CMCompetitiveProListActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_reload:
			// Does something only when the network is up; otherwise the no-network panel stays on
			// screen.
			if (CMByteToString.getDeviceNetwork(context)) {
				 pull_refresh();
				 rl_nonetwork.setVisibility(View.GONE);
				 pull_payment_scrollview.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}
	
}
