/*
 * Shows a paged list of system notices fetched through CMUser.systemNotification with a page
 * number. Replies arrive in handleMsg, which fills the total and counter views and either replaces
 * or extends noticeList depending on the action field. Pulling down reloads page 1, and pulling up
 * requests the next page until the page count derived from maxDataNum is reached. Tapping a row
 * toggles its expanded state and logs an analytics event. For an unread notice, the tap also sends
 * setNoticeReaded and marks it read locally, and a successful reply to that decrements unreadnum.
 */
package com.talreza.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talreza.R;
import com.talreza.adapter.CMNoticeAdapter;
import com.talreza.bean.CMAddBankCardResultInfo;
import com.talreza.bean.CMSystemNotificationInfo;
import com.talreza.cmm.CMUser;
import com.talreza.dialog.CMShowProgressDialog;
import com.talreza.inface.IDialogCallBack;
import com.talreza.network.IhandleMessge;
import com.talreza.util.CMByteToString;
import com.talreza.util.CMIsLogin;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CMNoticeActivity extends CMBaseActivity implements View.OnClickListener, IhandleMessge, IDialogCallBack,PullToRefreshBase.OnRefreshListener2<ScrollView>{

	private PullToRefreshScrollView pull_notice_scrollview;
	private TextView tv_notice_chongzhi,tv_notice_num,tv_notice_unread;
	private ImageView iv_back;
	private Context mContext;
	private List<CMSystemNotificationInfo.Data.NoticeList> noticeList;
	private CMNoticeAdapter adapter;
	private ListView lv_notice;
	private CMShowProgressDialog proDialog;//加载框
	/**
	 * When empty, the next list reply replaces noticeList; when equal to action_load, the reply is
	 * appended. handleMsg resets it to empty after consuming a list.
	 */
	private String action = "";
	/**
	 * Set to 1 in getData and pull_refresh, and advanced only by loadMoreData.
	 */
	private int pageIndex;//系统消息页码
	private String action_load = "loadMoreData";
	private int unreadnum = 0;
	/**
	 * Taken from rowCount of the latest list reply. It stays 0 until the first reply, which gives
	 * a page count of 0.
	 */
	private int maxDataNum;//总数据条数
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		mContext = this;
		CMApp.getInstance().addActivity(this);
		setContentView(R.layout.activity_notice);
		findView();
		setListen();		
		getData();
	}
	
	private void getData(){
		// The dialog is kept only until a list reply dismisses and nulls it, so a later reload
		// shows a new one.
		if(proDialog == null){
			proDialog = showMyProDialog();
		}
		pageIndex = 1;
		CMUser.getInstance(mContext).systemNotification(this, String.valueOf(pageIndex));
	}
	/**********************************
	 * findview
	 **********************************/
	private void findView(){
		pull_notice_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_notice_scrollview);
		tv_notice_chongzhi = (TextView) findViewById(R.id.tv_notice_chongzhi);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_notice_num = (TextView) findViewById(R.id.tv_notice_num);
		tv_notice_unread = (TextView) findViewById(R.id.tv_notice_unread);
		lv_notice = (ListView) findViewById(R.id.lv_notice);
	}
	/**********************************
	 * 设置监听事件
	 **********************************/
	private void setListen(){
		tv_notice_chongzhi.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		lv_notice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int index, long id) {
				// The index guard skips taps made before the list is loaded or on positions beyond
				// it.
				if(noticeList != null && index < noticeList.size()){
					noticeList.get(index).isOpen = !noticeList.get(index).isOpen;
					Map<String,String> map=new HashMap<String , String>();
					if(noticeList.get(index).isOpen){
						map.put("type", "内容展开");
					}else{
						map.put("type", "内容关闭");
					}
					MobclickAgent.onEvent(mContext, "notice_co",map );
					// Only a notice still marked 未读 triggers the server call. It is flipped to 已读
					// at once, so a second tap sends nothing more, whatever the reply.
					if(noticeList.get(index).isRead.equals("未读")){
						String noticeid = noticeList.get(index).ID;
						String uid = noticeList.get(index).Uid;
						String u_token = CMIsLogin.getToken(mContext);
						// The request path is noticeid, uid and token joined by slashes, for
						// example 12/34/abc.
						String params = noticeid+"/"+uid+"/"+u_token;
						CMUser.getInstance(mContext).setNoticeReaded(CMNoticeActivity.this, params);
						noticeList.get(index).isRead = "已读";
					}
					adapter.notifyDataSetChanged();
				}
			}
		});
		pull_notice_scrollview.setOnRefreshListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.tv_notice_chongzhi:
			// A user who is not logged in goes to CMLogonActivity instead of the web view.
			if(CMIsLogin.isLogin(mContext)){
				Intent intent=new Intent();
				Bundle bundle=new Bundle();
				bundle.putString("activity", "CMHomeActivity");
				bundle.putString("url", CMUser.getInstance(mContext).getChongzhiUrl());
				intent.putExtras(bundle);
				intent.setClass(mContext, CMShowWebViewActivity.class);
				startActivity(intent);
			}else{
				startActivity(new Intent(mContext, CMLogonActivity.class));
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	@Override
	public void handleMsg(Message msg) {
		switch (msg.what) {
		case 112:
			CMSystemNotificationInfo notice = (CMSystemNotificationInfo) msg.obj;
			if(CMByteToString.isNotNull(notice) && CMByteToString.isNotNull(notice.data)){
				String rowCount = "";
				String readingCount = "";
				if(CMByteToString.isNotNull(notice.data.rowCount)){
					rowCount = notice.data.rowCount;
					// rowCount must be a decimal integer string, otherwise Integer.valueOf throws
					// NumberFormatException.
					maxDataNum = Integer.valueOf(notice.data.rowCount);
					tv_notice_num.setText(rowCount);
				}
				if(CMByteToString.isNotNull(notice.data.readingCount)){
					readingCount = notice.data.readingCount;
				}
				if(CMByteToString.isNotNull(rowCount) && CMByteToString.isNotNull(readingCount)){
					int unRead = Integer.valueOf(rowCount)-Integer.valueOf(readingCount);
					// The counter view shows readingCount itself; the unRead difference computed
					// above is only printed.
					tv_notice_unread.setText(readingCount);
					System.out.println("KKK总条数="+rowCount);
					System.out.println("KKK已读="+readingCount);
					System.out.println("KKK未读="+String.valueOf(unRead));
					// unreadnum starts from readingCount and is decremented by each successful
					// mark-read reply.
					unreadnum = Integer.valueOf(readingCount);
				}
				if(CMByteToString.isNotNull(notice.data.noticeList)){
					List<CMSystemNotificationInfo.Data.NoticeList> noticeList_temp = notice.data.noticeList;
					if(noticeList_temp != null){
						System.out.println("KKKaction=="+action);
						// Example: after a pull-up on page 2, action is action_load, so the new
						// rows are appended to the existing list. A first load or a pull-down
						// leaves action empty, and the list is rebuilt.
						if(action.equals("")){
							noticeList = new ArrayList<CMSystemNotificationInfo.Data.NoticeList>();
							noticeList.addAll(noticeList_temp);
						}else{
							if(action.equals(action_load)){
								noticeList.addAll(noticeList_temp);
							}
						}
						action = "";
						// A new adapter is set on each list reply instead of notifying the old
						// one.
						adapter = new CMNoticeAdapter(mContext, noticeList);
						lv_notice.setAdapter(adapter);
					}
				}
			}
			// Runs even when the reply is empty, so the dialog and the pull indicator never stay
			// up after a 112 message.
			if (proDialog !=null && proDialog.isShowing()) {
				proDialog.dismiss();
				proDialog = null;
			}
			pull_notice_scrollview.onRefreshComplete();
			break;
		case 114:
			CMAddBankCardResultInfo info = (CMAddBankCardResultInfo) msg.obj;
			if(CMByteToString.isNotNull(info) && CMByteToString.isNotNull(info.state)){
				// Only state 1 decrements the counter; other states leave unreadnum unchanged.
				if("1".equals(info.state)){
					unreadnum -=1;
					tv_notice_unread.setText(String.valueOf(unreadnum));
				}
			}
			pull_notice_scrollview.onRefreshComplete();
			break;
		}
	}

	@Override
	public void reload() {
		getData();
	}

	@Override
	public void finishThis() {
		onBackPressed();
	}

/**********************************
 * 加载更多数据
 **********************************/
	private void loadMoreData(){
		int maxPageIndex = 0;
		// Pages are treated as 10 rows each: maxDataNum 25 gives 25/10+1 = 3 pages, and 30 gives
		// 30/10 = 3.
		if(maxDataNum%10 == 0){
			maxPageIndex = maxDataNum/10;
		}else{
			maxPageIndex = maxDataNum/10+1;
		}
		System.out.println("KKK总条数"+maxDataNum);
		// pageIndex is advanced before the check and never rolled back, so it stays past the last
		// page until a pull-down resets it.
		pageIndex ++;
		if(pageIndex<=maxPageIndex){
			action = action_load;
			CMUser.getInstance(mContext).systemNotification(this, String.valueOf(pageIndex));
		}else{
				System.out.println("KKK已加载完");
				// No request is made on this branch, so onRefreshComplete must be called directly
				// to stop the indicator.
				showToast("已经加载全部内容", 1000);
				pull_notice_scrollview.onRefreshComplete();
		}
	}
	/**********************************
	 * 下拉刷新
	 **********************************/
	private void pull_refresh(){
		int maxPageIndex = 0;
		if(maxDataNum%10 == 0){
			maxPageIndex = maxDataNum/10;
		}else{
			maxPageIndex = maxDataNum/10+1;
		}
		System.out.println("KKK总数据条数"+maxDataNum);
		System.out.println("KKKK总页数=="+maxPageIndex);
		System.out.println("KKK当前pageIndex="+pageIndex);
		// The page count computed above is only logged. The refresh always restarts at page 1 with
		// action left empty, so the reply replaces the list.
		pageIndex=1;
		CMUser.getInstance(mContext).systemNotification(this, String.valueOf(pageIndex));
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		pull_refresh();//下拉刷新
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		//上拉加载
		loadMoreData();
	}
	
	
}
