/*
 * Process-wide static countdown state: remaining times and timers in maps keyed by string, plus
 * one shared timer and remaining-time value, with no synchronization of its own.
 */
package com.talreza.util;

import android.os.CountDownTimer;

import java.util.HashMap;

/**
 * @ClassName: CMDataSaver
 * @Description: 倒计时相关变量
 */

public class CMDataSaver {
    public static HashMap<String, Long> mRemainTimeMap = new HashMap<String, Long>();
    public static HashMap<String, CountDownTimer> mCountDownTimerMap = new HashMap<String, CountDownTimer>();
    public static CountDownTimer mCountDownTimer;
    public static long remain_time;

}
