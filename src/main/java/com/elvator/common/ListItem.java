/*
 * Base list item that maps each CommonItem getter onto a protected hook, which subclasses such as
 * FileEntry override. The defaults return null or the default icon id, and compareTo returns 0, so
 * an item that overrides nothing sorts equal to every other item. Every getter is marked
 * @JSONField(serialize=false), so fastjson leaves these computed values out when serializing an
 * item.
 */
package com.elvator.common;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.alibaba.fastjson.annotation.JSONField;
import com.elvator.common.view.CommonItem;

public class ListItem extends CommonItem implements Comparable {

	public boolean isDummy;

	protected boolean actionDirectly;

	public ListItem() {
		isDummy = false;
		actionDirectly = false;
	}

	@Override
	@JSONField(serialize=false)
	public Object getCommonDescription() {
		return getDescription();
	}

	@Override
	@JSONField(serialize=false)
	public Object getCommonDescription2() {
		return getDescription2();
	}

	@Override
	@JSONField(serialize=false)
	public Drawable getCommonIcon(Context context) {
		// The context argument is not used, because getIcon takes none.
		return getIcon();
	}

	@Override
	@JSONField(serialize=false)
	public int getCommonIconId() {
		return getIconResourceId();
	}

	@Override
	@JSONField(serialize=false)
	public Object getCommonTitle() {
		return getItem();
	}

	@JSONField(serialize=false)
	protected String getDescription() {
		return null;
	}

	@JSONField(serialize=false)
	protected String getDescription2() {
		return null;
	}

	@JSONField(serialize=false)
	protected Drawable getIcon() {
		return null;
	}

	@JSONField(serialize=false)
	protected int getIconResourceId() {
		return CommonItem.ICON_ID_DEFAULT;
	}

	@JSONField(serialize=false)
	protected String getItem() {
		return null;
	}

	@JSONField(serialize=false)
	public String getDetailedIntro() {
		return null;
	}

	@Override
	@JSONField(serialize=false)
	public String getDfCommonSpeakString(Context context) {
		return getSpeakString();
	}
	
	@JSONField(serialize=false)
	protected String getSpeakString() {
		return null;
	}

	@Override
	public int compareTo(Object another) {
		return 0;
	}
}
