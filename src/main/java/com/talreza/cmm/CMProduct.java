/*
 * Issues the product-related HTTP requests through CMRequest and hands each parsed reply to a
 * caller-supplied IhandleMessge as an android.os.Message, whose what field tags which request it
 * answers and whose obj carries the parsed bean. Callers get the shared instance from getInstance,
 * which also refreshes the stored context and the static uid and token from CMIsLogin on every
 * call. Each request method builds its URL, registers an anonymous AsyncHttpResponseHandler, and
 * on success turns the body bytes into JSON text with CMByteToString.getFinalJson and then into a
 * bean with CMGsonUtils.jsonbean. Most failure callbacks send nothing, so a handler may never hear
 * back from a failed request.
 */
package com.talreza.cmm;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.talreza.bean.CMCashCouponInfo;
import com.talreza.bean.CMGetFitedMeBean;
import com.talreza.bean.CMGetProductListBean;
import com.talreza.bean.CMGetServerTimeInfo;
import com.talreza.bean.CMHotProductBean;
import com.talreza.bean.CMProductInfoDetailBean;
import com.talreza.bean.CMProductInfosBean;
import com.talreza.bean.CMRecordInvestBean;
import com.talreza.bean.CMVerifyRecordsBean;
import com.talreza.network.CMRequest;
import com.talreza.network.IhandleMessge;
import com.talreza.util.CMByteToString;
import com.talreza.util.CMDefine;
import com.talreza.util.CMGsonUtils;
import com.talreza.util.CMIsLogin;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * 产品
 */
public class CMProduct {

    /**
     * Lazily created shared instance; only getInstance assigns it.
     */
    private static CMProduct product = null;

    /**
     * Monitor guarding the creation of product in getInstance.
     */
    private static Object instance_lock = new Object();

    /**
     * Context of the most recent getInstance caller, read by getInfoFromJingpin and
     * getProductInfos to look up the uid.
     */
    private Context context;

    /**
     * Static, so every getInstance call overwrites it; the request methods build their URLs from a
     * fresh CMIsLogin.getUid lookup instead.
     */
    private static String uid;

    /**
     * Refreshed alongside uid on every getInstance call.
     */
    private static String token;

    /**
     * An instance built directly here keeps context null, and getInfoFromJingpin and
     * getProductInfos pass that null on to CMIsLogin.getUid.
     */
    public CMProduct()
    {

    }

    /**
     * Double-checked locking: the unsynchronized first test skips the lock once the instance
     * exists, and the second test inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static CMProduct getInstance(Context context)
    {
        if (product == null)
        {
            // 检查实例，如果不存在，进入同步区域
            synchronized (instance_lock)
            {
                // 再次检查实例是否存在，如果不存在才真正的创建实例
                if (product == null)
                {
                    product = new CMProduct();
                }
            }
        }
        // Runs outside the lock on every call, not only on creation, so the stored context always
        // follows the latest caller and earlier callers share it.
        product.context = context;
        // Re-read on each call so the static values match whatever CMIsLogin holds at that moment.
        uid = CMIsLogin.getUid(context);
        token = CMIsLogin.getToken(context);
        return product;
    }

    /**
     * 最热产品
     *
     */
    public void getPopularProduct(final IhandleMessge hand)
    {
        // Fixed query with no user or product input.
        String url = "http://api.lender.example/router/get/android/360/1.1.2?msg=/ProductService.svc/productInfoList/1/hotProduct/1";
        System.out.println("KKK" + "最热url=" + url);
        CMRequest.doGetRequest(url, null, new AsyncHttpResponseHandler()
        {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2)
            {
                // The parsed CMHotProductBean is forwarded without any null or state check, so the
                // handler must check both itself.
                String json = CMByteToString.getFinalJson(arg2);
                System.out.println("KKK" + "最热json==" + json);
                Log.d("Spreader", "最热产品Json:" + json);

                CMHotProductBean bean = CMGsonUtils.jsonbean(json,
                        CMHotProductBean.class);

                Message msg = new Message();
                msg.obj = bean;
                // what = 2 lets the shared handler tell this reply from the others.
                msg.what = 2;
                hand.handleMsg(msg);
            }

            // Empty, so on a failed request the handler receives no message.
            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                    Throwable arg3)
            {
            }
        });
    }

    /**
     * 全部产品列表
     */
    public void getProductList(final IhandleMessge hand)
    {
        // Fixed query with no caller input.
        String URL = "http://api.lender.example/router/get/android/360/1.1.2?msg=/ProductService.svc/getListDescription/android/0";
        CMRequest.doGetRequest(URL, null, new AsyncHttpResponseHandler()
        {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2)
            {
                String json = CMByteToString.getFinalJson(arg2);
                System.out.println(json);
                CMGetProductListBean bean = CMGsonUtils.jsonbean(json,
                        CMGetProductListBean.class);

                Message msg = new Message();
                msg.obj = bean;
                // what = 1 tags the full product list reply.
                msg.what = 1;
                hand.handleMsg(msg);
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                    Throwable arg3)
            {
            }
        });
    }

    /**
     * 配置精品列表
     * 
     * @param hand
     * @param productType
     */
    public void getInfoFromJingpin(final IhandleMessge hand, String productType)
    {
        // This local uid shadows the static field and is read fresh from the stored context;
        // productType and uid are concatenated unencoded into the path, e.g. type 2 and uid 15 end
        // the URL with /productInfoList/2/15.
        String uid = CMIsLogin.getUid(context);
        String URL = "http://api.lender.example/router/get/android/360/1.1.2?msg=/ProductService.svc/productInfoList/"
                + productType + "/" + uid;
        System.out.println("KK" + "获取我产品列表url=" + URL);
        // Clears the shared CMDefine.canRequest flag while this request is in flight; both
        // callbacks set it back to true, so it is restored whether the call succeeds or fails.
        CMDefine.canRequest = false;
        CMRequest.doGetRequest(URL, null, new AsyncHttpResponseHandler()
        {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2)
            {
                String json = CMByteToString.getFinalJson(arg2);
                System.out.println("KK" + "精品列表Json: " + json);

                CMProductInfosBean bean = CMGsonUtils.jsonbean(json,
                        CMProductInfosBean.class);

                Message msg = new Message();
                msg.obj = bean;
                // what = 3 tags the configured list reply.
                msg.what = 3;
                hand.handleMsg(msg);

                // Restored only after handleMsg returns, so code run by the handler still sees
                // canRequest as false.
                CMDefine.canRequest = true;
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                    Throwable arg3)
            {
                // Logs the error body and sends no message; the flag reset below is the only state
                // change on this path.
                String json = CMByteToString.getFinalJson(arg2);
                System.out.println("返回产品列表失败" + "KK" + "精品列表Json: " + json);
                CMDefine.canRequest = true;
            }
        });

    }

    /**
     * 更新产品列表
     * 
     * @param context
     * @param hand
     */
    public void updateProductList(Context context,
            final IhandleMessge hand)
    {
        String URL = "";
        CMRequest.doGetRequest(URL, null, new AsyncHttpResponseHandler()
        {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2)
            {
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                    Throwable arg3)
            {
            }
        });
    }

    /**
     * 产品详情
     */
    public void getProductInfos(final IhandleMessge hand, String productCode)
    {

        // The uid comes from the stored context, so this needs an instance obtained through
        // getInstance; the path is productCode followed by uid.
        String uid = CMIsLogin.getUid(context);
        String URL = "http://api.lender.example/router/get/android/360/1.1.2?msg=/ProductService.svc/productInfoDetail/"
                + productCode + "/" + uid;
        System.out.println("KK" + "产品详情URL" + URL);
        CMRequest.doGetRequest(URL, null, new AsyncHttpResponseHandler()
        {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2)
            {
                String json = CMByteToString.getFinalJson(arg2);
                System.out.println("KKK" + "产品详情Json:" + json);
                CMProductInfoDetailBean bean = CMGsonUtils.jsonbean(json,
                        CMProductInfoDetailBean.class);

                // Only a reply whose bean and bean.data both pass CMByteToString.isNotNull reaches
                // the handler; otherwise nothing is sent, so callers cannot count on a what = 10
                // message for every request.
                if (CMByteToString.isNotNull(bean)
                        && CMByteToString.isNotNull(bean.data))
                {
                    Message msg = new Message();
                    msg.obj = bean;
                    // what = 10 tags the product detail reply.
                    msg.what = 10;
                    hand.handleMsg(msg);
                }

            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                    Throwable arg3)
            {
            }
        });
    }

    /**
     * 获取借款者信息
     */
    public void getBorrowerInfo(final IhandleMessge hand)
    {
    }

    /**
     * 获取产品的投资记录
     */
    public void getInvestRecords(final IhandleMessge hand, String productCode)
    {
        // Only productCode is appended; this request carries no uid.
        String URL = "http://api.lender.example/router/get/android/360/1.1.2?msg=/ProductService.svc/investmentRecords/"
                + productCode;
        System.out.println("KKK" + "投资记录url" + URL);
        CMRequest.doGetRequest(URL, null, new AsyncHttpResponseHandler()
        {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2)
            {
                String json = CMByteToString.getFinalJson(arg2);
                Log.d("CMProduct", "投资记录Json:" + json);
                System.out.println("KKK" + "投资记录==" + json);
                CMRecordInvestBean bean = CMGsonUtils.jsonbean(json,
                        CMRecordInvestBean.class);

                Message msg = new Message();
                msg.obj = bean;
                // what = 4 tags the investment-record reply.
                msg.what = 4;
                hand.handleMsg(msg);
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                    Throwable arg3)
            {

                // Logs the status code only; the handler gets no message.
                System.out.println("KKK" + "投资记录失败" + arg0);
            }
        });
    }

    /**
     * 获取审核记录
     */
    public void getVerifyRecords(final IhandleMessge hand,
            String productCode)
    {
        String URL;
        Log.e("",
                "http://api.lender.example/router/get/android/360/1.1.2?msg=/ProductService.svc/verifyRecords/"
                        + productCode + "/0");
        // The path ends with a literal /0 after productCode.
        URL = "http://api.lender.example/router/get/android/360/1.1.2?msg=/ProductService.svc/verifyRecords/"
                + productCode + "/0";
        CMRequest.doGetRequest(URL, null, new AsyncHttpResponseHandler()
        {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2)
            {
                String json = CMByteToString.getFinalJson(arg2);
                Log.i("TAG", "审核信息返回Json:" + json);
                // Parsed into CMVerifyRecordsBean, whose data.verifyRecords list holds item, state
                // and pass date per entry.
                CMVerifyRecordsBean bean = CMGsonUtils.jsonbean(json,
                        CMVerifyRecordsBean.class);
                Message msg = new Message();
                msg.obj = bean;
                // what = 5 tags the audit-record reply.
                msg.what = 5;
                hand.handleMsg(msg);

            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                    Throwable arg3)
            {

            }
        });
    }

    /**
     * 推荐给我的产品
     */
    public void getProductFitedMe(final IhandleMessge hand)
    {
        // Fixed query with no caller input.
        String url = "http://api.lender.example/router/get/android/360/1.1.2?msg=/ProductService.svc/getTheBestProduct";
        CMRequest.doGetRequest(url, null, new AsyncHttpResponseHandler()
        {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2)
            {
                // The try covers conversion, parsing and the handler call, so an exception thrown
                // inside handleMsg is caught here too and only logged.
                try
                {

                    String json = CMByteToString.getFinalJson(arg2);
                    System.out.println("KK" + "收益最高产品详情Json:" + json);
                    CMGetFitedMeBean bean = CMGsonUtils.jsonbean(json,
                            CMGetFitedMeBean.class);
                    Message msg = new Message();
                    msg.obj = bean;
                    // what = 19 tags this reply.
                    msg.what = 19;
                    hand.handleMsg(msg);
                } catch (Exception e)
                {
                    Log.e("收益最高产品", "获取收益最高产品失败");

                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                    Throwable arg3)
            {

            }
        });

    }

    /**
     * 预下单
     */
    public void postOrderInfo(String paramsString)
    {

    }

    /**
     * 获取现金券列表
     */
    public void getCashCouponList(final IhandleMessge hand,
            String productCode)
    {
        // productCode is appended unencoded to the coupon-list path.
        String url = "http://api.lender.example/router/get/android/360/1.1.2?msg=/NoviceService.svc/cashVolumeList/"
                + productCode;
        System.out.println("KK" + "现金劵列表url=" + url);
        CMRequest.doGetRequest(url, null, new AsyncHttpResponseHandler()
        {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2)
            {
                // A null body skips everything, including the handler call.
                if (arg2 != null)
                {
                    String json = CMByteToString.getFinalJson(arg2);
                    System.out.println("KK" + "现金劵列表成功=" + json);
                    CMCashCouponInfo info = CMGsonUtils.jsonbean(json,
                            CMCashCouponInfo.class);
                    Message msg = new Message();
                    // what = 125 tags the coupon list; the message goes out before any state
                    // check, and info may be null.
                    msg.what = 125;
                    msg.obj = info;
                    hand.handleMsg(msg);
                    if (info != null)
                    {
                        if (info.state != null && info.state.equals("1"))
                        {
                        } else if (info.state != null
                                && info.state.equals("0")
                                && info.errorInfo != null)
                        {
                            String errorInfo = info.errorInfo;
                        }
                    }
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                    Throwable arg3)
            {
                System.out.println("KK" + "现金劵列表失败=" + arg0);

            }
        });
    }

    /**
     * 分享产品
     */
    public void shareProduct(final IhandleMessge hand,
            String productCode)
    {
        // Uses the post route with null params; the handler is not invoked on either path, so
        // outcomes are only printed.
        String url = "http://api.lender.example/router/post/android/360/1.1.2?msg=/ProductService.svc/shareProduct/"
                + productCode;
        CMRequest.doPostRequest(url, null, new AsyncHttpResponseHandler()
        {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2)
            {
                String json = CMByteToString.getFinalJson(arg2);
                System.out.println("成功分享产品json: " + json);
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                    Throwable arg3)
            {
                String json = CMByteToString.getFinalJson(arg2);
                System.out.println("失败分享产品json: " + json);
            }
        });
    }

    /**
     * 获取系统时间
     * 
     * @param hand
     */
    public void getServerTime(final IhandleMessge hand)
    {
        // Fixed query with no caller input.
        String url = "http://api.lender.example/router/get/android/360/1.1.2?msg=/SystemService.svc/GetSystemTime";
        CMRequest.doGetRequest(url, null, new AsyncHttpResponseHandler()
        {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2)
            {
                // A null body on success sends no message at all.
                if (arg2 != null)
                {
                    String json = CMByteToString.getFinalJson(arg2);
                    System.out.println("KKK" + "获取系统时间成功=" + json);
                    CMGetServerTimeInfo info = CMGsonUtils.jsonbean(json,
                            CMGetServerTimeInfo.class);
                    Message msg = new Message();
                    // what = 123 tags the server-time reply; info goes out as parsed, possibly
                    // null.
                    msg.what = 123;
                    msg.obj = info;
                    hand.handleMsg(msg);
                    if (info != null)
                    {
                        // These checks run after the handler has already received info, so nothing
                        // below changes what the handler sees.
                        if (info.state != null && info.state.equals("1"))
                        {
                            String time = "";
                            if (info.data != null)
                            {
                                time = info.data;
                                CMByteToString.formatStringTime(time);
                            }
                        } else if (info.state != null
                                && info.state.equals("0")
                                && info.errorInfo != null)
                        {
                            String errorInfo = info.errorInfo;

                        }
                    }
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                    Throwable arg3)
            {
                System.out.println("KKK" + "获取系统时间fail=" + arg0);
                // Failure reuses what = 123 with obj left null, so the handler must read a null
                // obj under this code as a failed lookup, the same as a success reply that parsed
                // to null.
                Message msg = new Message();
                msg.what = 123;
                hand.handleMsg(msg);
            }
        });
    }

}
