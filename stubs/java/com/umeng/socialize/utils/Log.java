/*
 * Stand-in for Umeng's social SDK logger (no registry serves it): only the switch the app sets.
 */
package com.umeng.socialize.utils;

public class Log {

	public static boolean LOG = true;
}
