/*
 * Stand-in for Umeng's push tag manager (no registry serves it): the tags a device subscribes to, kept in memory.
 */
package com.umeng.message.tag;

import java.util.ArrayList;
import java.util.List;

public class TagManager {

	private final List<String> tags = new ArrayList<String>();

	public synchronized List<String> list() throws Exception {
		return new ArrayList<String>(tags);
	}

	public synchronized void add(String... added) throws Exception {
		for (String tag : added) {
			if (!tags.contains(tag)) {
				tags.add(tag);
			}
		}
	}

	public synchronized void delete(String... deleted) throws Exception {
		for (String tag : deleted) {
			tags.remove(tag);
		}
	}
}
