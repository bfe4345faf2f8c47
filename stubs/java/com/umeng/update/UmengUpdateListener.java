/*
 * Stand-in for Umeng's update SDK (no registry serves it): the callback of an update check.
 * Status 0 = update available, 1 = none, 2 = no WiFi, 3 = timeout.
 */
package com.umeng.update;

public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
