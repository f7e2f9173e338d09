package com.elvator.common;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.a.a.a.b_2;
import com.elvator.common.view.CommonItem;

public class ListItem extends CommonItem implements Comparable {

	public boolean isDummy;

	protected boolean actionDirectly;

	public ListItem() {
		isDummy = false;
		actionDirectly = false;
	}

	@Override
	@b_2(d=false)
	public Object getCommonDescription() {
		return getDescription();
	}

	@Override
	@b_2(d=false)
	public Object getCommonDescription2() {
		return getDescription2();
	}

	@Override
	@b_2(d=false)
	public Drawable getCommonIcon(Context context) {
		return getIcon();
	}

	@Override
	@b_2(d=false)
	public int getCommonIconId() {
		return getIconResourceId();
	}

	@Override
	@b_2(d=false)
	public Object getCommonTitle() {
		return getItem();
	}

	@b_2(d=false)
	protected String getDescription() {
		return null;
	}

	@b_2(d=false)
	protected String getDescription2() {
		return null;
	}

	@b_2(d=false)
	protected Drawable getIcon() {
		return null;
	}

	@b_2(d=false)
	protected int getIconResourceId() {
		return CommonItem.ICON_ID_DEFAULT;
	}

	@b_2(d=false)
	protected String getItem() {
		return null;
	}

	@b_2(d=false)
	public String getDetailedIntro() {
		return null;
	}

	@Override
	@b_2(d=false)
	public String getDfCommonSpeakString(Context context) {
		return getSpeakString();
	}
	
	@b_2(d=false)
	protected String getSpeakString() {
		return null;
	}

	@Override
	public int compareTo(Object another) {
		return 0;
	}
}
