/*
 * Stand-in for Umeng's push SDK (no registry serves it): the members this app calls, kept in memory.
 * No push service is reached; the agent only records whether push is on and which tags were registered.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.tag.TagManager;

public class PushAgent {

	private static PushAgent instance;

	private final TagManager tagManager = new TagManager();
	private boolean enabled;

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void enable() {
		enabled = true;
	}

	public void disable() {
		enabled = false;
	}

	/**
	 * Does nothing here, unlike Umeng's agent, which reports the app start.
	 */
	public void onAppStart() {
	}

	public TagManager getTagManager() {
		return tagManager;
	}
}
