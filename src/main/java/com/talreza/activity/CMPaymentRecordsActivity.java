/*
 * Shows a paged list of the logged-in user's repayment records, filtered by the status strings
 * "all", "recieving" or "recieved". Every request goes through CMUser.queryRepaymentRecords with a
 * slash-joined path uid/status/pageIndex/token. Replies come back into handleMsg under code 117,
 * which replaces or extends the list and rebuilds the adapter. The fields status, pageIndex,
 * action, uid, token and maxDataNum are shared by all request paths. onResume, the filter popup
 * and pull-down restart at page 1, while pull-up asks for the next page and appends it. On the
 * first visit a guide image is shown instead of the list, and a logged-out user is sent to the
 * login screen once, then backed out.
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talreza.R;
import com.talreza.adapter.CMPaymentRecordsAdapter;
import com.talreza.bean.CMRepaymentRecordInfo;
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

/***
 *  展示还款记录的界面
 *
 */
public class CMPaymentRecordsActivity extends CMBaseActivity implements View.OnClickListener, View.OnTouchListener,
        IhandleMessge 
        ,PullToRefreshBase.OnRefreshListener2<ScrollView>
{

    private Context mContext;
    private TextView tv_paymentrecords_chongzhi,tv_start_date,tv_end_date;
    private ImageView iv_backmy,iv_guide_payment;
    private TextView navigation_title;
    private PopupWindow popWindow;
    private String uid = "";
    private String status = "";
    /**
     * One-based page number, with 20 rows per page as loadMoreData assumes. The filter, getData
     * and pull-down paths reset it to 1; only loadMoreData raises it.
     */
    private int pageIndex = 1;
    private String token = "";
    /**
     * Selects how the next response is used: "" replaces the list, action_load appends to it.
     * handleMsg resets it to "" after every list response, and each first-page request sets it to
     * "", since a load-more reply without data never reaches handleMsg.
     */
    private String action = "",
            action_load = "loadMoreData";
    
    private List<CMRepaymentRecordInfo.Data.RecieveList> paymentList;
    private CMMyListView lv_record;
    private CMPaymentRecordsAdapter adapter;
    private CMShowProgressDialog proDialog;
    /**
     * Total row count from the last reply that carried rowCount. It stays 0 until such a reply
     * arrives, so loadMoreData then computes 0 pages and only shows the "all loaded" toast.
     */
    private int maxDataNum;
    
    /**
     * Lets the login screen be launched only once. If the user comes back still logged out, the
     * next onResume or guide tap calls onBackPressed instead, which finishes unless the popup is
     * open.
     */
    private boolean firstLog = true;

    private PullToRefreshScrollView pull_payment_scrollview;
    
    private RelativeLayout navigation_layout;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;
        setContentView(R.layout.activity_paymentrecords);
        CMApp.getInstance().addActivity(this);
        // findView must run before setListen, since setListen calls methods on the view fields
        // that findView assigns; swapping them would throw a NullPointerException.
        findView();
        setListen();
    }
    

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is stored in the "isfirstpayrecord" preferences and defaults to true, so only
        // the very first resume shows the guide image.
        SharedPreferences sp_first_payrecord = mContext.getSharedPreferences("isfirstpayrecord", Context.MODE_PRIVATE);
        boolean isFirstPayRecord = sp_first_payrecord.getBoolean("firstpayrecord", true);
        if (isFirstPayRecord){
            //表示第一次进入 
            iv_guide_payment.setVisibility(View.VISIBLE);
            navigation_layout.setVisibility(View.GONE);
            pull_payment_scrollview.setVisibility(View.GONE);
            // The flag is cleared at once, so later resumes skip the guide. Until this activity
            // resumes again, the list is loaded by tapping the guide image.
            sp_first_payrecord.edit().putBoolean("firstpayrecord",false).commit();
        }else{
            // The list is reloaded on every resume while logged in, for example after returning
            // from the recharge web view. That reload also resets the filter to "all".
            if (CMIsLogin.isLogin(mContext)) {
                iv_guide_payment.setVisibility(View.GONE);
                navigation_layout.setVisibility(View.VISIBLE);
                pull_payment_scrollview.setVisibility(View.VISIBLE);
                getData();
            } else {
                if (firstLog) {
                    startActivity(new Intent(mContext, CMLogonActivity.class));
                    firstLog = false;
                } else {
                    onBackPressed();
                }
            }
        }
        
    }


    /**
     * Always restarts from the "all" filter at page 1, whatever filter was chosen before. It also
     * caches uid and token, which the popup filter clicks reuse without reading them again.
     */
    private void getData() {
        // A dialog is created only when none is held, so repeated requests do not stack dialogs.
        // handleMsg dismisses it and clears the field.
        if (proDialog == null) {
            proDialog = showMyProDialog();
        }
        uid = CMIsLogin.getUid(mContext);
        status = "all";
        pageIndex = 1;
        action = "";
        navigation_title.setText("全部");
        token = CMIsLogin.getToken(mContext);
        // For a uid of 12 this builds "12/all/1/" followed by the token.
        String params = new StringBuilder(String.valueOf(uid)).append("/")
                .append(status).append("/").append(pageIndex).append("/")
                .append(token).toString();

        // this is passed as the IhandleMessge receiver so that the reply reaches handleMsg.
        CMUser.getInstance(mContext).queryRepaymentRecords(this, params);
    }


    private void findView() {

        tv_paymentrecords_chongzhi = (TextView) findViewById(R.id.tv_paymentrecords_chongzhi);
        iv_backmy = (ImageView) findViewById(R.id.iv_backmy);
        navigation_title = (TextView) findViewById(R.id.navigation_title);
        lv_record = (CMMyListView) findViewById(R.id.lv_record);
        tv_start_date = (TextView) findViewById(R.id.tv_start_date);
        tv_end_date = (TextView) findViewById(R.id.tv_end_date);
        pull_payment_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_payment_scrollview);
        navigation_layout = (RelativeLayout) findViewById(R.id.navigation_layout);
        iv_guide_payment = (ImageView) findViewById(R.id.iv_guide_payment);

    }

    private void setListen() {

        tv_paymentrecords_chongzhi.setOnClickListener(this);
        iv_backmy.setOnClickListener(this);
        navigation_title.setOnClickListener(this);
        // The date fields listen for touches rather than clicks, so onTouch opens the picker on
        // ACTION_DOWN.
        tv_start_date.setOnTouchListener(this);
        tv_end_date.setOnTouchListener(this);
        pull_payment_scrollview.setOnRefreshListener(this);
        iv_guide_payment.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.navigation_title:
            // A null or hidden popup means closed (an outside touch hides it without clearing the
            // field). Each open inflates a fresh popup and rebinds its item listeners.
            if (popWindow == null || !popWindow.isShowing()) {
                View view_pop = LayoutInflater.from(mContext).inflate(R.layout.view_pop_paymentrecord, null);
                // MATCH_PARENT for both sizes, so the popup covers the screen below the
                // title. Taps on view_payment close it.
                popWindow = new PopupWindow(view_pop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                popWindow.setOutsideTouchable(true);
                // 点击窗口外面时关闭PopUpWindow
                popWindow.showAsDropDown(navigation_title);// 显示在自定义View下方的左侧
                View view_payment = view_pop.findViewById(R.id.view_payment);
                view_payment.setOnClickListener(this);
                TextView tv_all, tv_tobecollected, tv_hasbeenreceived;
                tv_all = (TextView) view_pop.findViewById(R.id.tv_all);
                tv_tobecollected = (TextView) view_pop.findViewById(R.id.tv_tobecollected);
                tv_hasbeenreceived = (TextView) view_pop.findViewById(R.id.tv_hasbeenreceived);

                tv_all.setOnClickListener(this);
                tv_tobecollected.setOnClickListener(this);
                tv_hasbeenreceived.setOnClickListener(this);

            } else if (popWindow != null && popWindow.isShowing()) {
                popWindow.dismiss();
                popWindow = null;
            }
            break;
        case R.id.iv_backmy:
            onBackPressed();
            break;
        // The guide tap repeats the logged-in check from onResume. After the first-visit guide,
        // this is the path that hides the guide and loads the list.
        case R.id.iv_guide_payment:
            if (CMIsLogin.isLogin(mContext)) {
                iv_guide_payment.setVisibility(View.GONE);
                navigation_layout.setVisibility(View.VISIBLE);
                pull_payment_scrollview.setVisibility(View.VISIBLE);
                getData();
            } else {
                if (firstLog) {
                    startActivity(new Intent(mContext, CMLogonActivity.class));
                    firstLog = false;
                } else {
                    onBackPressed();
                }
            }
            break;
        case R.id.tv_paymentrecords_chongzhi:

            // Opens the recharge URL from CMUser in a web view, with "CMHomeActivity" in the
            // "activity" extra. A logged-out user goes to login here, without the firstLog limit.
            if (CMIsLogin.isLogin(mContext)) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("activity", "CMHomeActivity");
                bundle.putString("url", CMUser.getInstance(mContext).getChongzhiUrl());
                intent.putExtras(bundle);
                intent.setClass(mContext,CMShowWebViewActivity.class);
                startActivity(intent);
            } else {
                startActivity(new Intent(mContext, CMLogonActivity.class));
            }

            break;

        case R.id.tv_all:
            
            Map<String,String> map = new HashMap<String,String>();
            map.put("type", "全部");//类型，全部
            MobclickAgent.onEvent(mContext, "payment",map);
            
            // A filter change restarts at page 1 with action "", so the response replaces the
            // list. uid and token are the values cached by getData.
            status = "all";
            pageIndex = 1;
            action = "";
            String params = new StringBuilder(String.valueOf(uid)).append("/").append(status).append("/")
                    .append(pageIndex).append("/").append(token).toString();
            if (proDialog == null) {
                proDialog = showMyProDialog();
            }
            CMUser.getInstance(mContext).queryRepaymentRecords(this, params);
            navigation_title.setText("全部");

            popWindow.dismiss();
            popWindow = null;

            break;

        case R.id.tv_tobecollected:
            
            Map<String,String> map_daishou = new HashMap<String,String>();
            map_daishou.put("type", "待收");//类型，待收
            MobclickAgent.onEvent(mContext, "payment",map_daishou);
            
            // The status string is written into the request path as it stands.
            status = "recieving";
            pageIndex = 1;
            action = "";
            String params_receiving = new StringBuilder(String.valueOf(uid)).append("/").append(status).append("/")
                    .append(pageIndex).append("/").append(token).toString();
            if (proDialog == null) {
                proDialog = showMyProDialog();
            }
            CMUser.getInstance(mContext).queryRepaymentRecords(this, params_receiving);
            navigation_title.setText("待收");

            // These items exist only inside the shown popup, so popWindow is non-null whenever
            // they fire.
            popWindow.dismiss();
            popWindow = null;

            break;

        case R.id.tv_hasbeenreceived:
            
            Map<String,String> map_yishou = new HashMap<String,String>();
            map_yishou.put("type", "已收");//类型，已收
            MobclickAgent.onEvent(mContext, "payment",map_yishou);
            
            status = "recieved";
            pageIndex = 1;
            action = "";
            String params_received = new StringBuilder(String.valueOf(uid)).append("/").append(status).append("/")
                    .append(pageIndex).append("/").append(token).toString();
            if (proDialog == null) {
                proDialog = showMyProDialog();
            }
            CMUser.getInstance(mContext).queryRepaymentRecords(this, params_received);
            navigation_title.setText("已收");

            popWindow.dismiss();
            popWindow = null;

            break;
        // view_payment is the popup's backdrop area; tapping it closes the popup without changing
        // the filter.
        case R.id.view_payment:
            if (popWindow != null && popWindow.isShowing()) {
                popWindow.dismiss();
                popWindow = null;
            }
            break;
        }
    }

    
    
    

    /**
     * A first back press closes an open popup, and a later one finishes the activity. onResume and
     * the guide tap also call this for a logged-out user who has already seen the login screen.
     */
    @Override
    public void onBackPressed() {

        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
            popWindow = null;
        }else {
            finish();
        }
    }

    /**
     * Returns true for every event on the two date fields, so they consume all touches and only
     * ACTION_DOWN opens a dialog. The picker starts at today's date.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                final View view = View.inflate(mContext, R.layout.choice_date, null);
                final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datePicker);
                builder.setView(view);
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(System.currentTimeMillis());
                // No change listener is set, so the date is read from the picker only when the OK
                // button is pressed.
                datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
                
                
                if (v.getId() == R.id.tv_start_date) {
                    builder.setTitle("选取起始时间");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            StringBuffer sb = new StringBuffer();
                            // DatePicker months are zero-based, hence the +1. Month index 2 with
                            // day 5 is written as "-03-05", zero-padded to two digits.
                            sb.append(String.format("%d-%02d-%02d", datePicker.getYear(),
                                    datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
                            tv_start_date.setText(sb);
                            dialog.dismiss();
                        }
                    });

                } else if (v.getId() == R.id.tv_end_date) {
                    builder.setTitle("选取结束时间");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            StringBuffer sb = new StringBuffer();
                            sb.append(String.format("%d-%02d-%02d", datePicker.getYear(),
                                    datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
                            tv_end_date.setText(sb);
                            dialog.dismiss();
                        }
                    });

                }
                // Only the two date fields register this listener, so one of the two branches
                // above always sets a title and an OK button.
                Dialog dialog = builder.create();

                dialog.show();
            
        }
        return true;
    }

   
    /**
     * Only code 117, the repayment record reply, is handled; any other code is ignored.
     */
    @Override
    public void handleMsg(Message msg) {

        switch (msg.what) {
        case 117:

            CMRepaymentRecordInfo info = (CMRepaymentRecordInfo) msg.obj;
            if (info != null) {
                if (CMByteToString.isNotNull(info.data) && CMByteToString.isNotNull(info.data.rowCount)) {
                    // Integer.valueOf throws NumberFormatException if rowCount is not a decimal
                    // integer. maxDataNum keeps its old value when rowCount is absent.
                    maxDataNum = Integer.valueOf(info.data.rowCount);
                }
                if (info.data != null) {
                    List<CMRepaymentRecordInfo.Data.RecieveList> recieveList = info.data.recieveList;
                    if (recieveList != null) {
                        System.out.println("KKK返回来的"+recieveList.size());
                        System.out.println("KKKaction=="+action);
                        // Action "" starts a fresh list, for a filter change, getData or
                        // pull-down. action_load adds the page to the rows already held, so it
                        // relies on an earlier page-1 reply having created paymentList.
                        if (action.equals("")) {
                            paymentList = new ArrayList<CMRepaymentRecordInfo.Data.RecieveList>();
                            paymentList.addAll(recieveList);
                        } else if (action.equals(action_load)) {
                            paymentList.addAll(recieveList);
                        }
                        // Resetting here means that a reply arriving after a load-more request is
                        // treated as a fresh page unless loadMoreData sets action_load again.
                        action = "";
                        // A new adapter is built over the whole list on each reply, so appended
                        // rows show below the earlier ones after a full redraw.
                        adapter = new CMPaymentRecordsAdapter(mContext, paymentList);
                        lv_record.setAdapter(adapter);
                    }
                }
            }
            // The dialog and pull indicator are cleared even when info or its list is null, so a
            // failed or empty reply does not leave the screen in a loading state.
            if (proDialog != null && proDialog.isShowing()) {
                proDialog.dismiss();
                proDialog = null;
            }
            pull_payment_scrollview.onRefreshComplete();
            break;
        }
    }

    /**
     * The page count is the ceiling of maxDataNum / 20. For example, 45 rows gives 45 % 20 = 5, so
     * 45 / 20 + 1 = 3 pages, while 40 rows gives exactly 2.
     */
    private void loadMoreData() {
        int maxPageIndex;
        if (maxDataNum % 20 == 0) {
            maxPageIndex = maxDataNum / 20;
        } else {
            maxPageIndex = maxDataNum / 20 + 1;
        }
        System.out.println("KKK总条数"+maxDataNum);
        // pageIndex is raised before the check. Once past the last page, each further pull-up
        // raises it again and shows the toast, until a page-1 request resets it.
        pageIndex++;
        if (pageIndex <= maxPageIndex) {
            action = action_load;
            // uid and token are read again here, unlike the filter clicks, which reuse the cached
            // values.
            uid = CMIsLogin.getUid(mContext);
            token = CMIsLogin.getToken(mContext);
            String params = new StringBuilder(String.valueOf(uid)).append("/").append(status).append("/")
                    .append(pageIndex).append("/").append(token).toString();
            // No progress dialog is shown for page loads; handleMsg ends the pull-up indicator
            // when the reply arrives.
            CMUser.getInstance(mContext).queryRepaymentRecords(this, params);
        } else {
            System.out.println("KKK已加载完");
            showToast("已经加载全部内容", 1000);
            // Without a request there is no reply to finish the pull, so the indicator is stopped
            // here.
            pull_payment_scrollview.onRefreshComplete();
        }

    }
    
    private void pull_refresh(){
        
        // Uses the same ceiling rule as loadMoreData. Here the result only feeds the log lines,
        // and the request below is always for page 1.
        int maxPageIndex;
        if (maxDataNum % 20 == 0) {
            
            maxPageIndex = maxDataNum / 20;
        
        } else {
            
            maxPageIndex = maxDataNum / 20 + 1;
        
        }
        System.out.println("KKK总数据条数"+maxDataNum);
        System.out.println("KKKK总页数=="+maxPageIndex);
        System.out.println("KKK当前pageIndex="+pageIndex);
        
        uid = CMIsLogin.getUid(mContext);
        // Pull-down keeps the current status filter and restarts at page 1 with action "", so the
        // list is replaced. No progress dialog is shown; the pull indicator covers the wait.
        pageIndex = 1;
        action = "";
        token = CMIsLogin.getToken(mContext);
        String params = new StringBuilder(String.valueOf(uid)).append("/").append(status).append("/")
                .append(pageIndex).append("/").append(token).toString();
        CMUser.getInstance(mContext).queryRepaymentRecords(this, params);
        
        
        
    }

    
    
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        pull_refresh();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

        loadMoreData();

    }


}
