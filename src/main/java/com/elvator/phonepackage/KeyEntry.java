/*
 * Holds one palm-keyboard touch region: its rectangle, key character, optional text and label, and
 * a flag that starts at zero.
 */
package com.elvator.phonepackage;

import android.graphics.Rect;

/**
 * 掌上键盘触摸区域描述
 */
public final class KeyEntry {
	Rect bounds;
	char flag;
	char ch;// 键盘的代码
	String text;
	String label;
	
	KeyEntry(Rect bounds, char ch) {
		this.bounds = bounds;
		this.ch = ch;
		flag=0;
		text = null;
		label = null;
	}
	
	KeyEntry(Rect bounds, char ch, String label, String text) {
		this.bounds = bounds;
		this.ch = ch;
		flag=0;
		this.text = label;
		this.label = text;
	}
}
