/*
 * Runs the account ("my") screen of the app. It shows balances, earnings, a safety-level bar and
 * entry rows to other screens, and switches between a logged-in and a logged-out layout. Each
 * onResume calls getData, which fires requests through CMUser and CMProduct with this activity as
 * the callback. Results come back in handleMsg, where msg.what picks the bean type cast from
 * msg.obj; each case fills its views and closes the shared progress dialog. fitedmeCode, written
 * by one handler case and read by the two product tiles in onClick, and proDialog, opened in
 * getData and cleared by handlers, are the state shared between the request and click paths.
 */
package com.talreza.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talreza.R;
import com.talreza.bean.CMBannerInfoBean;
import com.talreza.bean.CMGetFitedMeBean;
import com.talreza.bean.CMSecurityInfo;
import com.talreza.bean.CMUserAccountInfo;
import com.talreza.bean.CMUserIncomeInfo;
import com.talreza.bean.CMUserLogoutInfo;
import com.talreza.cmm.CMProduct;
import com.talreza.cmm.CMUser;
import com.talreza.dialog.CMNoNetworkDialog;
import com.talreza.dialog.CMShowProgressDialog;
import com.talreza.inface.IDialogCallBack;
import com.talreza.network.IhandleMessge;
import com.talreza.util.CMByteToString;
import com.talreza.util.CMDisplayUtils;
import com.talreza.util.CMIsLogin;
import com.talreza.view.CMElasticScrollView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance acts as the click listener for every registered view, as the receiver of network
 * results through handleMsg, and as the dialog callback through reload and finishThis, so `this`
 * is what gets passed to the request and listener calls.
 */
public class CMMyActivity extends CMBaseActivity implements View.OnClickListener, IhandleMessge, IDialogCallBack {

    /**
     * Set to this activity in onCreate, before onResume can call getData, and used for
     * preferences, intents, toasts and analytics.
     */
    private Context mContext;
    /**
     * 退出确认的时候要用到的变量
     */
    private long exitTime = 0;
    /**
     * The four money views (total assets, available, frozen, earnings) have three sources: "--"
     * when offline in onResume, "**" when the privacy flag is set in handleMsg, otherwise the
     * server values.
     */
    private TextView tv_userName, tv_totalassets, tv_availablebalance, tv_frozenbalance, tv_earn, tv_cancellation,
            tv_notice, tv_register;
    /**
     * Three-segment safety bar; handleMsg highlights at most one segment, chosen from safe_num,
     * and greys all three when the response has no data.
     */
    private TextView tv_high, tv_middle, tv_low;
    /**
     * Clickable rows; the ids of those registered in setListen select a branch in onClick.
     */
    private LinearLayout ll_btn_recharge, ll_btn_mentionnow, ll_myproduct, ll_mybankcard, ll_transrecords,
            ll_paymentrecords, ll_msg, ll_my, ll_record, ll_myinfo, ll_safety_info;
    /**
     * rl_userName and rl_register are always shown opposite each other by showUserAccount and
     * hiddenUserAccount.
     */
    private RelativeLayout rl_userName, rl_register;
    private LinearLayout ll_balance, ll_safety;
    private ImageView iv_userImage;
    /**
     * Logged-in product tile; unlike the logged-out tile below, its click first checks for a
     * network connection.
     */
    private FrameLayout fl_findmyproduct_already_loggedin;
    private FrameLayout fl_findmyproduct_unlogin;
    private CMNoNetworkDialog netDialog;
    /**
     * Only created in getData when logged in; each handler case that sees it showing dismisses it
     * and sets it to null, so the first of those responses to arrive closes it and later ones skip
     * the dismiss.
     */
    private CMShowProgressDialog proDialog;


    /**
     * Reset to 1 on each security response, then raised by one for each verified item among name,
     * pay password and email, so it ends between 1 and 4.
     */
    private int safe_num = 1;//安全等级
    /**
     * Null until the first product response. It holds the returned productCode, or the empty
     * string when the state is "1" but no code came back. Both product tiles pass it on, or fall
     * back to the no-product page.
     */
    private String fitedmeCode;// 根据用户的登录情况，来返回给用户不同收益率的产品

    /**
     * Builds the views and listeners once, then shows the "my" guide on the first visit only; data
     * loading is left to onResume so it repeats on every return to this screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView; Android rejects window feature requests once content has
        // been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my);
        CMApp.getInstance().addActivity(this);
        mContext = this;
        // findView must come before setListen, which dereferences every field findView assigns.
        findView();
        setListen();
        //判断是否是第一次进入这个界面
        SharedPreferences sp_first_my = mContext.getSharedPreferences("isfirstmy", Context.MODE_PRIVATE);
        // The default of true makes a fresh install show the guide; the flag is written false
        // right after, so later launches skip it.
        boolean isFirstMy = sp_first_my.getBoolean("firstmy", true);
        if (isFirstMy) {
            showGuideDialog(R.drawable.guide_my);
            // commit writes synchronously, so the flag is stored before the method returns.
            sp_first_my.edit().putBoolean("firstmy", false).commit();
        }

    }

    /**
     * Refreshes on every return to this screen, for example after coming back from the login or
     * recharge screens, so the layout follows the current login state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getData();
        // When there is no network the four money views are overwritten with "--" right after the
        // requests are issued in getData.
        if (!getDeviceNetwork()) {
            tv_totalassets.setText("--");
            tv_availablebalance.setText("--");
            tv_frozenbalance.setText("--");
            tv_earn.setText("--");
        }
    }

    /**
     * 刷新数据得方法
     */
    private void getData() {
        // The literal "username" is the same placeholder that the logout case in handleMsg stores
        // under the "username" key; a match shows the default string instead of a name.
        if (!CMIsLogin.getUsername(mContext).equals("username")) {
            tv_userName.setText(CMIsLogin.getUsername(mContext));
        } else {
            tv_userName.setText(getString(R.string.defaultstr));
        }

        boolean isLogin = CMIsLogin.isLogin(mContext);
        // Only a logged-in user gets the progress dialog, the account layout and the three account
        // requests; their results arrive asynchronously in handleMsg.
        if (isLogin) {
            proDialog = showMyProDialog();
            showUserAccount(); //显示登陆状态下的view
            CMUser.getInstance(mContext).getAccountInfo(this);
            CMUser.getInstance(mContext).getUserIncomeInfo(this, "All");
            CMUser.getInstance(mContext).getSecurityInfo(this);
        } else {
            hiddenUserAccount(); //隐藏登陆状态下的view
        }
        // Runs regardless of login state, so both the logged-in and the logged-out product tile
        // can receive a fitedmeCode.
        CMProduct.getInstance(mContext).getProductFitedMe(this);
    }

    /**
     * Binds every view field from activity_my; it must run after setContentView, or the lookups
     * find nothing. Some lookups use the base class helper getViewById instead of findViewById.
     */
    private void findView() {


        tv_notice = (TextView) findViewById(R.id.tv_notice);
        tv_cancellation = (TextView) findViewById(R.id.tv_cancellation);
        tv_userName = (TextView) findViewById(R.id.tv_userName);
        iv_userImage = (ImageView) findViewById(R.id.iv_userImage);
        tv_totalassets = (TextView) findViewById(R.id.tv_totalassets);
        tv_availablebalance = (TextView) findViewById(R.id.tv_availablebalance);
        tv_frozenbalance = (TextView) findViewById(R.id.tv_frozenbalance);
        tv_earn = (TextView) findViewById(R.id.tv_earn);
        rl_userName = (RelativeLayout) findViewById(R.id.rl_userName);
        ll_balance = (LinearLayout) findViewById(R.id.ll_balance);
        ll_safety = (LinearLayout) findViewById(R.id.ll_safety);
        rl_register = (RelativeLayout) findViewById(R.id.rl_register);

        ll_btn_recharge = (LinearLayout) findViewById(R.id.ll_btn_recharge);
        ll_btn_mentionnow = (LinearLayout) findViewById(R.id.ll_btn_mentionnow);

        ll_my = (LinearLayout) getViewById(R.id.ll_my);
        ll_record = (LinearLayout) getViewById(R.id.ll_record);
        ll_msg = (LinearLayout) getViewById(R.id.ll_msg);

        ll_myproduct = (LinearLayout) findViewById(R.id.ll_myproduct);
        ll_mybankcard = (LinearLayout) findViewById(R.id.ll_mybankcard);
        ll_transrecords = (LinearLayout) findViewById(R.id.ll_transrecords);
        ll_paymentrecords = (LinearLayout) findViewById(R.id.ll_paymentrecords);
        ll_myinfo = (LinearLayout) findViewById(R.id.ll_myinfo);
        ll_safety_info = (LinearLayout) findViewById(R.id.ll_safety_info);

        fl_findmyproduct_already_loggedin = (FrameLayout) findViewById(R.id.fl_findmyproduct_already_loggedin);
        fl_findmyproduct_unlogin = (FrameLayout) findViewById(R.id.fl_findmyproduct_unlogin);

        tv_register = (TextView) findViewById(R.id.tv_register);

        tv_high = (TextView) getViewById(R.id.tv_high);
        tv_middle = (TextView) getViewById(R.id.tv_middle);
        tv_low = (TextView) getViewById(R.id.tv_low);


    }

    /**
     * Registers this activity as the listener for each view whose id has a case in onClick.
     */
    private void setListen() {

        ll_btn_recharge.setOnClickListener(this);
        ll_btn_mentionnow.setOnClickListener(this);
        ll_myproduct.setOnClickListener(this);
        ll_myinfo.setOnClickListener(this);
        ll_transrecords.setOnClickListener(this);
        ll_paymentrecords.setOnClickListener(this);
        ll_mybankcard.setOnClickListener(this);
        ll_safety_info.setOnClickListener(this);
        tv_notice.setOnClickListener(this);
        fl_findmyproduct_already_loggedin.setOnClickListener(this);
        fl_findmyproduct_unlogin.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        rl_register.setOnClickListener(this);

    }

    /**
     * Routes taps by view id. Most branches first log a Umeng event carrying a "type" entry and
     * then start another activity. Recharge, withdrawal, personal info and safety info check the
     * login state first and send a logged-out user to CMLogonActivity.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {

            case R.id.tv_notice:
                // The label compared here is set by showUserAccount or hiddenUserAccount, so the
                // same view opens notifications when logged in and the login screen when logged
                // out.
                if (tv_notice.getText().equals("通知")) {

                    Map<String, String> map = new HashMap<String, String>();
                    map.put("type", "我的页面通知按钮");
                    MobclickAgent.onEvent(mContext, "my_msg", map);

                    startActivity(new Intent(mContext, CMNoticeActivity.class));
                } else if (tv_notice.getText().equals("登录")) {
                    startActivity(new Intent(mContext, CMLogonActivity.class));
                }
                break;
            case R.id.fl_findmyproduct_already_loggedin:
                // The network check comes first; without a connection a toast is shown and
                // fitedmeCode is not read.
                if (getDeviceNetwork()) {
                    if (CMByteToString.isNotNull(fitedmeCode)) {

                        Map<String, String> map = new HashMap<String, String>();
                        map.put("type", "已登录，最高收益按钮");
                        MobclickAgent.onEvent(mContext, "highest", map);

                        // CMCompetitiveProDetailsActivity receives the product type "fitedme" and
                        // the stored code in a bundle under the keys "productType" and
                        // "productCode".
                        intent = new Intent(mContext, CMCompetitiveProDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("productType", "fitedme");
                        bundle.putString("productCode", fitedmeCode);
                        intent.putExtras(bundle);
                        startActivity(intent);

                    } else {
                        // 没有找到我的产品跳转到无收藏产品的提示页面
                        startActivity(new Intent(mContext, CMNoFavoriteProductActivity.class));
                    }
                } else {
                    showToast("网络不给力,请检查网络连接", 1000);
                }
                break;
            // rl_register and tv_register run identical code, so either view logs the same
            // "regist" event and opens registration.
            case R.id.rl_register:
                Map<String, String> map_rl_register = new HashMap<String, String>();
                map_rl_register.put("type", "我的页面注册");
                MobclickAgent.onEvent(mContext, "regist", map_rl_register);
                startActivity(new Intent(mContext, CMRegisterActivity.class));
                break;
            case R.id.tv_register:
                Map<String, String> map_tv_register = new HashMap<String, String>();
                map_tv_register.put("type", "我的页面注册");
                MobclickAgent.onEvent(mContext, "regist", map_tv_register);
                startActivity(new Intent(mContext, CMRegisterActivity.class));
                break;
            // Same product routing as the logged-in tile, but without the network check.
            case R.id.fl_findmyproduct_unlogin:
                if (CMByteToString.isNotNull(fitedmeCode)) {

                    Map<String, String> map_fl_findmyproduct_unlogin = new HashMap<String, String>();
                    map_fl_findmyproduct_unlogin.put("type", "未登录，最高收益按钮");
                    MobclickAgent.onEvent(mContext, "highest", map_fl_findmyproduct_unlogin);

                    intent = new Intent(mContext, CMCompetitiveProDetailsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("productType", "fitedme");
                    bundle.putString("productCode", fitedmeCode);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    // 没有找到我的产品跳转到无收藏产品的提示页面
                    startActivity(new Intent(mContext, CMNoFavoriteProductActivity.class));
                }
                break;
            case R.id.ll_btn_recharge:
                // A logged-in user gets the web view screen with the recharge URL from CMUser and
                // the "activity" extra set to "CMHomeActivity"; a logged-out user gets the login
                // screen.
                if (CMIsLogin.isLogin(mContext)) {

                    Intent rechargeIntent = new Intent();
                    Bundle rechargeBundle = new Bundle();
                    rechargeBundle.putString("activity", "CMHomeActivity");
                    rechargeBundle.putString("url", CMUser.getInstance(mContext).getChongzhiUrl());
                    rechargeIntent.putExtras(rechargeBundle);
                    rechargeIntent.setClass(mContext, CMShowWebViewActivity.class);
                    startActivity(rechargeIntent);

                } else {

                    // The "logon" Umeng event is logged only here, when recharge is tapped while
                    // logged out.
                    Map<String, String> map_logon = new HashMap<String, String>();
                    map_logon.put("type", "我的页面登录按钮");
                    MobclickAgent.onEvent(mContext, "logon", map_logon);

                    Intent intent_logon = new Intent(mContext, CMLogonActivity.class);
                    startActivity(intent_logon);
                    intent_logon = new Intent();
                    intent_logon.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                break;

            // Withdrawal needs a login; only a logged-in tap logs the "mentionnow" event.
            case R.id.ll_btn_mentionnow:// 点击提现现在
                if (CMIsLogin.isLogin(mContext)) {

                    Map<String, String> map_mentionnow = new HashMap<String, String>();
                    map_mentionnow.put("type", "我的页面提现按钮");
                    MobclickAgent.onEvent(mContext, "mentionnow", map_mentionnow);

                    intent = new Intent(mContext, CMMentionNowActivity.class);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(mContext, CMLogonActivity.class));
                }
                break;
            // The product, bank card, transaction and payment record rows open without a login
            // check here and all log under the shared "my_msg" event id.
            case R.id.ll_myproduct:
                Map<String, String> map_myproduct = new HashMap<String, String>();
                map_myproduct.put("type", "我的页面我的产品按钮");
                MobclickAgent.onEvent(mContext, "my_msg", map_myproduct);

                startActivity(new Intent(mContext, CMMyProductActivity_rev.class));
                break;
            case R.id.ll_mybankcard:
                Map<String, String> map_mybankcard = new HashMap<String, String>();
                map_mybankcard.put("type", "我的页面我的银行卡按钮");
                MobclickAgent.onEvent(mContext, "my_msg", map_mybankcard);

                startActivity(new Intent(mContext, CMMyBankCardActivity.class));
                break;
            case R.id.ll_transrecords:
                Map<String, String> map_transrecords = new HashMap<String, String>();
                map_transrecords.put("type", "我的页面交易记录按钮");
                MobclickAgent.onEvent(mContext, "my_msg", map_transrecords);
                startActivity(new Intent(mContext, CMTransactionRecordsActivity_rev.class));
                break;
            case R.id.ll_paymentrecords:
                Map<String, String> map_paymentrecords = new HashMap<String, String>();
                map_paymentrecords.put("type", "我的页面回款记录按钮");
                MobclickAgent.onEvent(mContext, "my_msg", map_paymentrecords);
                startActivity(new Intent(mContext, CMPaymentRecordsActivity_rev.class));
                break;
            case R.id.ll_myinfo:

                // Personal info and safety info open only for a logged-in user; otherwise the
                // login screen opens.
                if (CMIsLogin.isLogin(mContext)) {

                    Map<String, String> map_myinfo = new HashMap<String, String>();
                    map_myinfo.put("type", "我的页面个人信息按钮");
                    MobclickAgent.onEvent(mContext, "my_msg", map_myinfo);

                    startActivity(new Intent(mContext, CMPersonalInformationActivity.class));
                } else {
                    startActivity(new Intent(mContext, CMLogonActivity.class));

                }
                break;
            case R.id.ll_safety_info:

                if (CMIsLogin.isLogin(mContext)) {

                    Map<String, String> map_safety_info = new HashMap<String, String>();
                    map_safety_info.put("type", "我的页面安全信息按钮");
                    MobclickAgent.onEvent(mContext, "my_msg", map_safety_info);

                    startActivity(new Intent(mContext, CMSafetyInformationActivity.class));
                } else {
                    startActivity(new Intent(mContext, CMLogonActivity.class));

                }
                break;

            default:
                break;
        }
    }

    /**
     * Double-press exit on the back key. The first press, or any press more than 2000 ms after the
     * last one, shows a toast and records the time; a second press within 2000 ms ends the
     * process. Example: presses at t and t+1500 exit, while presses at t and t+2500 only show the
     * toast twice.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                // Runs onDestroy, tells Umeng the process is ending so it can save its data, then
                // ends the VM with System.exit.
                onDestroy();

                MobclickAgent.onKillProcess(mContext);
                System.exit(0);

            }
            // Returning true consumes the back key-down, so super.onKeyDown does not handle it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

    }

    /**
     * Dispatches on msg.what. Each case casts msg.obj to the bean type that case expects, and only
     * case 19 catches exceptions from the cast or the field reads.
     */
    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {


            // Account result. When the privacy flag from CMIsLogin.getPrivacy is set, the three
            // balances are masked with "**". Otherwise each field is written only if it passes
            // isNotNull, so a missing field keeps its previous text, such as "--".
            case 101:
                if (!CMIsLogin.getPrivacy(mContext)) {
                    CMUserAccountInfo userAccountInfo = (CMUserAccountInfo) msg.obj;
                    if (CMByteToString.isNotNull(userAccountInfo)) {
                        if (CMByteToString.isNotNull(userAccountInfo.data)) {
                            if (CMByteToString.isNotNull(userAccountInfo.data.totalMoney)) {
                                tv_totalassets.setText(userAccountInfo.data.totalMoney);
                            }
                            if (CMByteToString.isNotNull(userAccountInfo.data.moneyUseable)) {
                                tv_availablebalance.setText(userAccountInfo.data.moneyUseable);
                            }
                            if (CMByteToString.isNotNull(userAccountInfo.data.moneyFreezing)) {
                                tv_frozenbalance.setText(userAccountInfo.data.moneyFreezing);
                            }
                        }
                    }
                } else {
                    tv_totalassets.setText("**");
                    tv_availablebalance.setText("**");
                    tv_frozenbalance.setText("**");

                }

                // Setting proDialog to null after dismissing lets the other result cases see there
                // is nothing left to close.
                if (proDialog != null && proDialog.isShowing()) {
                    proDialog.dismiss();
                    proDialog = null;
                }

                break;

            // Income result; the same privacy masking applies, and only interestForNow is shown,
            // in tv_earn.
            case 102:
                if (!CMIsLogin.getPrivacy(mContext)) {
                    CMUserIncomeInfo userIncomeInfo = (CMUserIncomeInfo) msg.obj;
                    if (userIncomeInfo != null && !userIncomeInfo.equals("")) {
                        if (userIncomeInfo.data != null && !userIncomeInfo.data.equals("")) {
                            if (userIncomeInfo.data.interestForNow != null && !userIncomeInfo.data.interestForNow.equals("")) {
                                tv_earn.setText(userIncomeInfo.data.interestForNow);
                            }
                        }
                    }
                } else {
                    tv_earn.setText("**");
                }

                if (proDialog != null && proDialog.isShowing()) {
                    proDialog.dismiss();
                    proDialog = null;
                }

                break;


            // Logout result. On state "1" the "share" preferences go back to their placeholder
            // values (isLogin false, uid "0", token "token", username "username") and the
            // logged-out layout is shown. State "0" shows a retry toast; a null bean or any other
            // state changes nothing.
            case 103:
                CMUserLogoutInfo userLogoutInfo = (CMUserLogoutInfo) msg.obj;
                if (userLogoutInfo != null) {
                    if (userLogoutInfo.state != null && userLogoutInfo.state.equals("1")) {
                        Toast.makeText(mContext, "注销成功", Toast.LENGTH_LONG).show();

                        // 退出的时候要消除所有的关于user信息的持久化操作,让它回复初值
                        SharedPreferences sp = mContext.getSharedPreferences("share",
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putBoolean("isLogin", false);
                        editor.putString("uid", "0");
                        editor.putString("token", "token");
                        editor.putString("username", "username");
                        editor.commit();
                        hiddenUserAccount();
                    } else if (userLogoutInfo.state != null && userLogoutInfo.state.equals("0")) {
                        Toast.makeText(mContext, "注销失败请重试", 1000).show();
                    }
                }
                break;

            // 下面是取得安全信息的接口
            case 115:
                // The reset keeps the count from carrying over between responses. Phone security
                // is read but never counted. Example: name and pay password verified but email not
                // gives 1+1+1 = 3, which lights the middle segment.
                safe_num = 1;//安全等级
                CMSecurityInfo info = (CMSecurityInfo) msg.obj;
                if (info != null && info.data != null) {
                    String number, nameValidState, paypwdState, mailValidState;
                    // Each item counts only when its sub-object exists and its isSecurity field
                    // equals "1".
                    if (info.data.PhoneSecurity != null && info.data.PhoneSecurity.isSecurity.equals("1")) {
                        number = info.data.PhoneSecurity.data;
                    }
                    if (info.data.NameSecurity != null && info.data.NameSecurity.isSecurity.equals("1")) {
                        safe_num++;
                        nameValidState = info.data.NameSecurity.data;
                    }
                    if (info.data.PayPwdSecurity != null && info.data.PayPwdSecurity.isSecurity.equals("1")) {
                        safe_num++;
                        paypwdState = info.data.PayPwdSecurity.data;
                    }
                    if (info.data.EmailSecurity != null && info.data.EmailSecurity.isSecurity.equals("1")) {
                        safe_num++;
                        mailValidState = info.data.EmailSecurity.data;
                    }

                    // 2 or 3 lights the middle segment, 4 the high one and 1 the low one. The lit
                    // segment gets its show color with fillcolor text; the other two get
                    // default_safe with grey_word.
                    if (safe_num == 2 || safe_num == 3) {

                        tv_high.setBackgroundColor(getResources().getColor(R.color.default_safe));
                        tv_middle.setBackgroundColor(getResources().getColor(R.color.middle_show));
                        tv_low.setBackgroundColor(getResources().getColor(R.color.default_safe));

                        tv_high.setTextColor(getResources().getColor(R.color.grey_word));
                        tv_low.setTextColor(getResources().getColor(R.color.grey_word));
                        tv_middle.setTextColor(getResources().getColor(R.color.fillcolor));

                    } else if (safe_num == 4) {

                        tv_high.setBackgroundColor(getResources().getColor(R.color.high_show));
                        tv_middle.setBackgroundColor(getResources().getColor(R.color.default_safe));
                        tv_low.setBackgroundColor(getResources().getColor(R.color.default_safe));

                        tv_low.setTextColor(getResources().getColor(R.color.grey_word));
                        tv_middle.setTextColor(getResources().getColor(R.color.grey_word));
                        tv_high.setTextColor(getResources().getColor(R.color.fillcolor));

                    } else if (safe_num == 1) {

                        tv_high.setBackgroundColor(getResources().getColor(R.color.default_safe));
                        tv_middle.setBackgroundColor(getResources().getColor(R.color.default_safe));
                        tv_low.setBackgroundColor(getResources().getColor(R.color.low_show));

                        tv_high.setTextColor(getResources().getColor(R.color.grey_word));
                        tv_middle.setTextColor(getResources().getColor(R.color.grey_word));
                        tv_low.setTextColor(getResources().getColor(R.color.fillcolor));
                    }

                } else {

                    // With no info or no data, all three segments take the default colors, so no
                    // level is highlighted.
                    tv_high.setBackgroundColor(getResources().getColor(R.color.default_safe));
                    tv_middle.setBackgroundColor(getResources().getColor(R.color.default_safe));
                    tv_low.setBackgroundColor(getResources().getColor(R.color.default_safe));

                    tv_high.setTextColor(getResources().getColor(R.color.grey_word));
                    tv_middle.setTextColor(getResources().getColor(R.color.grey_word));
                    tv_low.setTextColor(getResources().getColor(R.color.grey_word));


                }
                if (proDialog != null && proDialog.isShowing()) {
                    proDialog.dismiss();
                    proDialog = null;
                }
                break;
            // 以上是取得安全信息的接口


            case 121:
                CMBannerInfoBean cmBannerInfoBean = (CMBannerInfoBean) msg.obj;
                if (cmBannerInfoBean != null && cmBannerInfoBean.data != null) {
                    List bannerinfo = (List) cmBannerInfoBean.data;
                    if (CMByteToString.isNotNull(cmBannerInfoBean.data.activeInfo)) {
                        CMBannerInfoBean.Data.ActiveInfo activeinfo = (CMBannerInfoBean.Data.ActiveInfo) cmBannerInfoBean.data.activeInfo;
                    }
                    CMBannerInfoBean.Data.SpreadInfo spreadinfo = cmBannerInfoBean.data.spreadInfo;
                }

                // The banner result closes the progress dialog the same way as the other result
                // cases.
                if (proDialog != null && proDialog.isShowing()) {
                    proDialog.dismiss();
                    proDialog = null;
                }

                break;

            // Product result. State "1" stores the returned productCode, or the empty string if
            // the bean has no data or code. State "-1" shows errodInfo in a dialog with a confirm
            // button. An exception from the cast or a field read is caught and leaves fitedmeCode
            // as it was.
            case 19:
                try {
                    CMGetFitedMeBean cmGetFitedMebean = (CMGetFitedMeBean) msg.obj;
                    if (CMByteToString.isNotNull(cmGetFitedMebean)) {
                        if (CMByteToString.isNotNull(cmGetFitedMebean.state) && cmGetFitedMebean.state.equals("1")) {
                            if (CMByteToString.isNotNull(cmGetFitedMebean) && CMByteToString.isNotNull(cmGetFitedMebean.data) && CMByteToString.isNotNull(cmGetFitedMebean.data.productCode)) {
                                fitedmeCode = cmGetFitedMebean.data.productCode;
                            } else {
                                fitedmeCode = "";
                            }
                        } else if (CMByteToString.isNotNull(cmGetFitedMebean.state) && cmGetFitedMebean.state.equals("-1")) {
                            if (CMByteToString.isNotNull(cmGetFitedMebean.errodInfo)) {
                                CMByteToString.showDialog(mContext, cmGetFitedMebean.errodInfo, "确定");
                            }
                        }
                    }
                } catch (Exception e) {
                }
                break;
            default:
                break;
        }

    }

    /**
     * Sets the drawable only when the view reference is non-null.
     */
    private void setImageViewfor(ImageView iv, int id) {
        if (iv != null) {
            iv.setImageResource(id);
        }
    }


    /**
     * 隐藏登录状态下的View
     */
    private void hiddenUserAccount() {
        // Hides the logged-in rows, shows the register row, and changes the notice label to the
        // login text that onClick checks for.
        rl_userName.setVisibility(View.GONE);
        ll_balance.setVisibility(View.GONE);
        ll_safety.setVisibility(View.GONE);
        rl_register.setVisibility(View.VISIBLE);
        tv_notice.setText("登录");

        // The layout params are edited and then set back on the view, so the new size takes
        // effect. The avatar becomes a square a quarter of the screen width wide, e.g. 270 x 270
        // px on a 1080 px wide screen.
        RelativeLayout.LayoutParams rl_userImage_params = getRelativeLayoutParams(R.id.iv_userImage);
        int screenheight = CMDisplayUtils.getScreenHeight(mContext);
        int screenwidth = CMDisplayUtils.getScreenWidth(mContext);
        rl_userImage_params.width = screenwidth / 4;
        rl_userImage_params.height = screenwidth / 4;
        iv_userImage.setLayoutParams(rl_userImage_params);
    }

    /**
     * 显示登录状态下的View
     */
    private void showUserAccount() {
        // The reverse of hiddenUserAccount: it shows the account rows, hides registration, and
        // sets the notice label to the notification text.
        rl_userName.setVisibility(View.VISIBLE);
        ll_balance.setVisibility(View.VISIBLE);
        ll_safety.setVisibility(View.VISIBLE);
        rl_register.setVisibility(View.GONE);
        tv_notice.setText("通知");
        RelativeLayout.LayoutParams rl_userImage_params = getRelativeLayoutParams(R.id.iv_userImage);
        // WRAP_CONTENT undoes the quarter-width square set while logged out, so the avatar goes
        // back to its image size.
        rl_userImage_params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        rl_userImage_params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        iv_userImage.setLayoutParams(rl_userImage_params);
    }

    /**
     * Dialog callback that reruns the full refresh, including the login-state layout switch and
     * all requests.
     */
    @Override
    public void reload() {
        getData();
    }

    @Override
    public void finishThis() {

    }

    /**
     * Pull-to-refresh listener for CMElasticScrollView; a refresh reruns getData the same way
     * onResume does.
     */
    class onRefreshListen implements CMElasticScrollView.OnRefreshListener {

        @Override
        public void onRefresh() {
            getData();
        }
    }

}
