/*
 * Static helpers used across the app: decode bytes as UTF-8, reshape compact 14- or 8-character
 * timestamps, measure and display gaps between "yyyy-MM-dd HH:mm:ss" strings, drive a countdown
 * into a TextView, load bitmaps, show alert and progress dialogs, check phone numbers, upload
 * crash logs in the background and test network state. The class holds no state, so methods may be
 * called in any order. A few build on each other: getFinalJson delegates to byteToString,
 * formatStringT relies on isNotNull, and getBetweenShowTime uses getBetweenLong. getSysTime emits
 * the same pattern that the getBetween methods parse, so its output can be fed straight back in.
 */
package com.talreza.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.talreza.R;
import com.talreza.activity.CMBaseActivity;
import com.talreza.bean.CMDeviceInfo;
import com.talreza.dialog.CMShowProgressDialog;
import com.talreza.inface.INegativeBtnCallBack;
import com.talreza.inface.IPositiveBtnCallBack;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CMByteToString {
    /**
     * @param stream
     * @return String
     * @Title: byteToString.
     * @Description: 将byte转换成UTF-8的String.
     */
    public static String byteToString(byte[] stream) {
        // Stays null when decoding throws; a null array fails at stream.length, and that exception
        // is caught too, so null input returns null.
        String jsonStr = null;
        try {
            jsonStr = new String(stream, 0, stream.length, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonStr;
    }

    /**
     * Adds nothing of its own; the result is exactly byteToString's.
     */
    public static String getFinalJson(byte[] stream) {
        return byteToString(stream);
    }

    /**
     * @param s:时间关键字
     * @return String(处理后的时间)
     * @Title: formatStringTime
     * @Description: 时间转换:20141214111314转2014-12-14 11:13:14
     */
    public static String formatStringTime(String s) {
        String dateStr = "";
        // Null or empty input, or any trimmed length other than 14, gives "" rather than an
        // exception.
        if (s != null && !s.equals("")) {
            // Characters are sliced by position only, so any 14-character text is split into
            // 4-2-2-2-2-2 pieces whether or not it is numeric.
            String st = s.trim();
            if (st.length() == 14) {
                //通过关键字的位置截取字符串
                String year = st.substring(0, 4);
                String month = st.substring(4, 6);
                String day = st.substring(6, 8);
                String hour = st.substring(8, 10);
                String minute = st.substring(10, 12);
                String seconds = st.substring(12, 14);
                //组成字符串 ---例如2014-12-08 13:22:04
                dateStr = year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + seconds;
            }
        }
        return dateStr;
    }

    /**
     * @param s
     * @return
     * @Title: formatStrTime
     * @Description: 时间转换 20141230111410--->2014/12/30 11:14:10
     */
    public static String formatStrTime(String s) {
        String dateStr = "";
        if (s != null && !s.equals("")) {
            String st = s.trim();
            // Same length rule and slicing as formatStringTime; only the date separator differs.
            if (st.length() == 14) {
                //通过关键字的位置截取字符串
                String year = st.substring(0, 4);
                String month = st.substring(4, 6);
                String day = st.substring(6, 8);
                String hour = st.substring(8, 10);
                String minute = st.substring(10, 12);
                String seconds = st.substring(12, 14);
                //组成字符串 ---例如2014/12/08 13:22:04
                dateStr = year + "/" + month + "/" + day + " " + hour + ":" + minute + ":" + seconds;
            }
        }
        return dateStr;
    }

    /**
     * @param s
     * @return
     * @Title: formatStringT
     * @Description: 时间转换(20150122-->2015/01/22)
     */
    public static String formatStringT(String s) {
        String result = "";
        // The length test uses the trimmed value, so " 20150122 " qualifies, and the trim on the
        // next line keeps the slices aligned.
        if (isNotNull(s) && s.trim().length() == 8) {//判断是否为Null
            //通过关键字的位置截取字符串
            s = s.trim();
            String year = s.substring(0, 4);
            String month = s.substring(4, 6);
            String day = s.substring(6, 8);
            //组成字符串 ---例如2014/12/08
            result = year + "/" + month + "/" + day;
        }
        return result;
    }

    /**
     * Both arguments must match the parser's pattern; on a parse failure totalSeconds stays 0 and
     * the result is "0天0小时0分0秒". Example: "2015-01-01 00:00:00" to "2015-01-02 01:01:05" is 90065
     * s, giving min 1501, hour 25, day 1, second 5, so the result is "1天1小时1分5秒". The parts go
     * negative when dateB is earlier.
     */
    public static String getBetweenDayNumber(String dateA, String dateB) {
        long day = 0;
        long hour = 0;
        long min = 0;
        long second = 0;
        long totalSeconds = 0;
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date d1 = df.parse(dateA);
            Date d2 = df.parse(dateB);
            long ss = 1000;
            totalSeconds = (d2.getTime() - d1.getTime()) / ss;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The cast binds before the division, so totalSeconds is narrowed to int first.
        min = (int) totalSeconds / 60;//分
        hour = min / 60;//小时
        day = hour / 24;
        second = (int) totalSeconds % 60;
        return day + "天" + hour % 24 + "小时" + min % 60 + "分" + second + "秒";
    }

    /**
     * Returns dateB minus dateA in milliseconds, and 0 when either string fails to parse.
     */
    public static long getBetweenLong(String dateA, String dateB) {
        long result = 0;
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date da = df.parse(dateA);
            Date db = df.parse(dateB);
            result = db.getTime() - da.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The argument is in milliseconds. Only a span of two or more whole days gets a day field.
     * Anything shorter puts all its hours into the hour field. Example: 30 h 5 min (108300000 ms)
     * gives d = 1, so the result is "30小时05分00秒". 3 days 2 hours gives "03天02小时00分00秒". Every
     * field is zero-padded to at least two digits.
     */
    public static String getShowTime(long cha_l) {
        String s_show = "";
        long SEC = 1000;
        long MIN = SEC * 60;
        long HOUR = MIN * 60;
        long DAY = HOUR * 24;
        long d = cha_l / DAY;            //返回天
        long h = cha_l % DAY / HOUR;    //返回小时
        long mm = cha_l % DAY % HOUR / MIN;//分钟
        long s = cha_l % DAY % HOUR % MIN / SEC;//秒
        if (d > 1) {
            String day_s = String.format("%02d", d);
            String second_s = String.format("%02d", s);
            String minute_s = String.format("%02d", mm);
            String hour_s = String.format("%02d", h);
            s_show = day_s + "天" + hour_s + "小时" + minute_s + "分" + second_s + "秒";
        } else {
            long ho = cha_l / HOUR;//小时
            long min = cha_l % HOUR / MIN;
            long sec = cha_l % HOUR % MIN / SEC;
            String hour_s = String.format("%02d", ho);
            String minute_s = String.format("%02d", min);
            String second_s = String.format("%02d", sec);
            s_show = hour_s + "小时" + minute_s + "分" + second_s + "秒";
        }
        return s_show;

    }

    /**
     * @param dateA
     * @param dateB
     * @return
     * @Description: 计算两个时间的时间差
     */
    public static String getBetweenShowTime(String dateA, String dateB) {
        // The seconds-based breakdown here only picks the branch and feeds the console line. The
        // shown text is rebuilt from getBetweenLong, so both dates are parsed twice.
        long day = 0;
        long hour = 0;
        long min = 0;
        long second = 0;
        long totalSeconds = 0;
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date d1 = df.parse(dateA);
            Date d2 = df.parse(dateB);
            long ss = 1000;
            totalSeconds = (d2.getTime() - d1.getTime()) / ss;
        } catch (Exception e) {
            e.printStackTrace();
        }
        min = (int) totalSeconds / 60;//分
        hour = min / 60;//小时
        day = hour / 24;
        second = (int) totalSeconds % 60;
        String d = String.valueOf(day);
        String h = String.valueOf(hour % 24);
        String m = String.valueOf(min % 60);
        String s = String.valueOf(second);
        System.out.println("KKK两个时间的时间差=" + d + "天" + h + "小时" + m + "分" + s + "秒");

        String s_show = "";
        long cha_l = getBetweenLong(dateA, dateB);
        // Uses the same two-day threshold and layout as getShowTime: one day and some hours prints
        // as a plain hour count, such as "30小时05分00秒".
        if (Integer.valueOf(d) > 1) {
            long SEC = 1000;
            long MIN = SEC * 60;
            long HOUR = MIN * 60;
            long DAY = HOUR * 24;
            long dd = cha_l / DAY;            //返回天
            long h_s = cha_l % DAY / HOUR;    //返回小时
            long mm = cha_l % DAY % HOUR / MIN;//分钟
            long s_s = cha_l % DAY % HOUR % MIN / SEC;//秒

            String day_s = String.format("%02d", dd);
            String second_s = String.format("%02d", s_s);
            String minute_s = String.format("%02d", mm);
            String hour_s = String.format("%02d", h_s);
            s_show = day_s + "天" + hour_s + "小时" + minute_s + "分" + second_s + "秒";
        } else {
            long SEC = 1000;
            long MIN = SEC * 60;
            long HOUR = MIN * 60;
            long ho = cha_l / HOUR;//小时
            long min_s = cha_l % HOUR / MIN;
            long sec_s = cha_l % HOUR % MIN / SEC;
            String second_s = String.format("%02d", sec_s);
            String minute_s = String.format("%02d", min_s);
            String hour_s = String.format("%02d", ho);

            s_show = hour_s + "小时" + minute_s + "分" + second_s + "秒";
        }

        return s_show;
    }

    /**
     * 获取系统当前时间
     *
     * @return String
     * @Title:getSysTime
     */
    public static String getSysTime() {
        // This pattern matches the one the getBetween methods parse.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        return format.format(curDate);
    }

    public static boolean isNotNull(Object obj) {
        // Only null or a String equal to "" counts as empty; a blank string such as " " passes as
        // not null.
        return !(obj == null || obj.equals(""));
    }

    /**
     * @return
     * @Title: showTime
     * @Description: 倒计时
     */
    public static CountDownTimer showTime(long now, final TextView tv_time) {

        // The timer is already started when returned, and the caller keeps it to cancel it later.
        // Each tick, about every 1000 ms, rewrites the text. The day field is always shown here,
        // unlike getShowTime. onFinish does not touch the text, so it keeps whatever the last tick
        // wrote.
        return new CountDownTimer(now, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long SEC = 1000;
                long MIN = SEC * 60;
                long HOUR = MIN * 60;
                long DAY = HOUR * 24;
                long d = millisUntilFinished / DAY;            //返回天
                long h = millisUntilFinished % DAY / HOUR;    //返回小时
                long m = millisUntilFinished % DAY % HOUR / MIN;//分钟
                long s = millisUntilFinished % DAY % HOUR % MIN / SEC;//秒
                String day = String.format("%02d", d);
                String second = String.format("%02d", s);
                String minute = String.format("%02d", m);
                String hour = String.format("%02d", h);
                tv_time.setText(day + "天" + hour + "小时" + minute + "分" + second + "秒");

            }

            @Override
            public void onFinish() {
                this.cancel();
            }
        }.start();
    }

    /**
     * @param context
     * @param id
     * @Title: getDrawable
     * @Description: 以RGB_565加载资源图片
     */

    public static Bitmap getDrawable(Context context, int id) {
        // RGB_565 stores 2 bytes per pixel with no alpha. The result is null when decoding fails.
        // An IOException from the stream is printed, not thrown.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inInputShareable = true;
        opt.inPurgeable = true;
        Bitmap bitmap = null;
        try (InputStream in = context.getResources().openRawResource(id)) {
            bitmap = BitmapFactory.decodeStream(in, null, opt);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    // 只显示确定按钮
    public static Dialog showDialog(Context context, String Message, String PosTitle) {
        // Shows only a positive button with no callback, so clicking it just closes the dialog.
        return showDialog(context, Message, PosTitle, null, true, false, null, null);
    }

    // Positive、Negative 值为true时分别显示确定和取消按钮
    public static Dialog showDialog(Context context, String Message, String PosTitle, String NegTitle, Boolean Positive,
                                    Boolean Negative, final IPositiveBtnCallBack PositiveBtn, final INegativeBtnCallBack NegativeBtn) {
        // The dialog is already shown when returned. Either callback may be null, in which case
        // its button only dismisses. The Boolean flags are unboxed by the if tests.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(Message);
        if (Positive) {
            builder.setPositiveButton(PosTitle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (PositiveBtn != null)
                        PositiveBtn.Positive(dialog);
                }
            });
        }
        if (Negative) {
            builder.setNegativeButton(NegTitle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (NegativeBtn != null)
                        NegativeBtn.Negative(dialog);
                }
            });
        }
        Dialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * @param phoneStr
     * @return boolean
     * @Title: checkPhone
     * @Description: 校验手机号码
     */
    public static boolean checkPhone(String phoneStr) {
        // Accepts exactly 11 digits: 13 then any digit, 15 then any digit except 4, or 18 then 0
        // or 5–9, followed by 8 more digits. Anything else, such as 14x or 17x prefixes, fails.
        Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
        Matcher m = p.matcher(phoneStr);
        return m.matches();
    }

    /**
     * @param strError
     * @return void
     * @Title: putupErrorLog
     * @Description: 上传错误日志
     */
    public static void putupErrorLog(final String strError) {

        // Runs the upload off the UI thread. Device details come from the CMDevice singleton,
        // built from CMBaseActivity.getInstance(), so that instance must exist when this runs.
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                CMDeviceInfo cmdeviceInfo = null;

                cmdeviceInfo = CMDevice.getInstance(CMBaseActivity.getInstance()).getDeviceMsg();
                // This is the string's char count, not its encoded byte count.
                String byteLength = String.valueOf(strError.length());//	byteLength 字节长度 必需
                final String uid = CMIsLogin.getUid(CMBaseActivity.getInstance());//	uid 员工id 必需
                String appVersion = "1.1.2";//	appVersion App版本 必需
                String sysVersion = cmdeviceInfo.getRelease();//	sysVersion 操作系统版本 必需
                String deviceInfo = cmdeviceInfo.getDeviceModel();//	deviceInfo 设备型号 必需
                String deviceId = cmdeviceInfo.getDeviceId();//	deviceId 设备编号 必需
                String type = "crash";//	type 日志类型 必需
                // The fields are joined with "/" in a fixed order and appended as path segments.
                // Removing spaces from the URL means a device model such as "Model X" is sent as
                // "ModelX".
                String paramStr = byteLength + "/" + uid + "/" + appVersion + "/" + sysVersion + "/" + deviceInfo + "/" + deviceId + "/" + type;
                String url = "http://api.lendingapp.example/router/post/android/360/1.1.2?msg=/SystemService.svc/uploadLog/" +
                        paramStr;
                String result = CMPutStream.putStream(url.replace(" ", ""), strError);
                System.out.println("KKK日志=" + result);
                // The server reply is only printed. Nothing reaches the caller, who gets no sign
                // of success or failure.
                return null;
            }
        }.execute();
    }

    /**
     * @param context
     * @Description: 弹出progressDialog动画
     */
    public static CMShowProgressDialog showMyProDialog(Context context) {
        // Shows the dialog first and only then installs the progress layout on its window.
        CMShowProgressDialog dialog = new CMShowProgressDialog(context,
                R.style.MyDialog);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_showprogress);
        return dialog;
    }

    /**
     * @param context
     * @Title: showProDialog
     * @Description: 弹出progressDialog动画,隐藏提示文字
     */
    public static CMShowProgressDialog showProDialog(Context context) {
        CMShowProgressDialog dialog = new CMShowProgressDialog(context,
                R.style.MyDialog);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_showprogress);
        // Identical to showMyProDialog except this text view is set to GONE, so it also takes no
        // space.
        TextView tv_request = (TextView) window.findViewById(R.id.tv_request);
        tv_request.setVisibility(View.GONE);
        return dialog;
    }

    // 检查设备网络:WIFI或移动网络已连接时返回true
    public static boolean getDeviceNetwork(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Becomes false only when Wi-Fi is not connected and mobile data is absent or not
        // connected. A device with no mobile network info yields a null state, which counts as not
        // connected.
        boolean connected = true;
        NetworkInfo.State state = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                .getState();
        if (NetworkInfo.State.CONNECTED != state) {
            NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            state = mobile == null ? null : mobile.getState();
            if (NetworkInfo.State.CONNECTED != state) {
                connected = false;
            }
        }
        return connected;
    }
}
