/*
 * Keeps a process-wide reference to the application, a list of open activities that can be
 * finished together, and one shared image loader. Activities register themselves with addActivity
 * in onCreate; removeActivity finishes them all, and exit also kills the process.
 */
package com.talreza.activity;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.talreza.util.CMIsLogin;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: Application:保存打开的activity,提供图片加载器.
 */
public class CMApp extends Application {

	/**
	 * Set in onCreate, so getInstance returns null until the application has been created.
	 */
	private static CMApp instance;
	private List<Activity> activityList = new ArrayList<Activity>();
	public ImageLoader imageloader;

	public static CMApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		imageloader = ImageLoader.getInstance();
		if (imageloader.isInited()) {
			// 单例已用旧的Context初始化过时重新初始化
			imageloader.destroy();
		}
		imageloader.init(ImageLoaderConfiguration.createDefault(this));
	}

	/** 添加activity到窗体管理 */
	public void addActivity(Activity activity) {
		// Null and already-registered activities are ignored, so repeated calls from one activity
		// add it only once.
		if (activity != null && !activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	/** 删除所有activity(全部finish并清空) */
	public void removeActivity() {
		// Loops over a copy after clearing the shared list, so finishing the activities never
		// changes the list being looped over; activities already finishing are skipped.
		List<Activity> list = new ArrayList<Activity>(activityList);
		activityList.clear();
		for (Activity activity : list) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/** 退出程序:关闭所有activity并结束进程 */
	public void exit() {
		removeActivity();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public String getUid() {
		return CMIsLogin.getUid(this);
	}
}
