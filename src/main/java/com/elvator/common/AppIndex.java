/*
 * Maps a fixed list of package names to small integer indices and keeps two static fields for the
 * last index and the current package. Lookups go through getIndex, which turns unknown names into
 * -1, and getCurrentPackage, which never returns null.
 */
package com.elvator.common;

import java.util.HashMap;
import java.util.Map;

public final class AppIndex {
	/* app index */
	 @SuppressWarnings("serial")
	public static final Map<String, Integer> indexMap = new HashMap<String, Integer>(){{
		// Indices follow insertion order through i++, so the first name gets 0 and the 32nd gets
		// 31; inserting or reordering a line shifts every index after it.
		int i = 0;
		put("com.elvator.childacupoint", i++);
		put("com.elvator.gamezjh", i++);
		put("com.elvator.acupointreference", i++);
		put("com.elvator.calendar", i++);
		put("com.elvator.qq", i++);
		put("com.elvator.rmbread", i++);
		put("com.elvator.DMFightDZ", i++);
		put("com.elvator.phonepackage", i++);
		put("com.elvator.book", i++);
		put("com.elvator.calculator", i++);
		put("com.elvator.compass", i++);
		put("com.elvator.filemanager", i++);
		put("com.elvator.music", i++);
		put("com.elvator.news", i++);
		put("com.elvator.recorder", i++);

		put("com.elvator.weibo", i++);
		put("com.elvator.browser", i++);
		put("com.elvator.clock", i++);
		put("com.elvator.market", i++);
		put("com.elvator.dmnavigation", i++);
		put("com.elvator.notepad", i++);
		put("com.elvator.stock", i++);
		put("com.elvator.desktop", i++);
		put("com.elvator.lockscreen", i++);
		put("com.elvator.settings", i++);
		put("com.elvator.inputmethod", i++);
		put("com.elvator.xiangqi", i++);
		put("com.elvator.accounting", i++);
		put("com.elvator.remotecontroller", i++);
		put("com.elvator.group", i++);
		put("com.elvator.cloud", i++);
		put("com.elvator.dmrecognition", i++);
	}};

	 public static int lastIndex;
	 public static String currentPackage = null;
	 public static int getIndex(String action) {
		// A name that is absent, or a null action, finds no entry and yields -1.
		Integer in = indexMap.get(action);
		return (in != null) ? in.intValue() : -1;
	}
	 
	 public static String getCurrentPackage() {
		 return (currentPackage == null) ? "" : currentPackage;
	 }
}
