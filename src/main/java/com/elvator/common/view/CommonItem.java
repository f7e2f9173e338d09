package com.elvator.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;

import com.elvator.common.ListTouchFormActivity;

/**
 * A row of a CommonListView: its title, descriptions and icon, its look (null means the list's
 * default for the current theme) and its state flags, which decide the hint spoken after it.
 */
public abstract class CommonItem implements ItemData {
	public static final int ICON_ID_DEFAULT = -1;

	private static Drawable defBackground;

	public long itemId = -1;
	private boolean selected, selectable, switchOnOff, switchable, clickable = true, longClickable,
			multiSelectable, inMultiMode, multiSelected;

	public abstract Object getCommonTitle();

	public abstract Object getCommonDescription();

	public abstract Object getCommonDescription2();

	public abstract Drawable getCommonIcon(Context context);

	public abstract int getCommonIconId();

	public abstract String getDfCommonSpeakString(Context context);

	/** The item's own speech, else its title and description. */
	@Override
	public String getCommonSpeakString(Context context) {
		String speech = getDfCommonSpeakString(context);
		if (speech != null) {
			return speech;
		}
		Object title = getCommonTitle();
		Object description = getCommonDescription();
		if (title == null) {
			return description != null ? description.toString() : null;
		}
		return description == null || TextUtils.isEmpty(description.toString()) ? title.toString()
				: title + "," + description;
	}

	@Override
	public boolean notToReportSerialNum() {
		return false;
	}

	public CharSequence getTransFormedCommonTitle() {
		Object title = getCommonTitle();
		return title != null ? title.toString() : "";
	}

	public Drawable getBackground(Context context) {
		return null;
	}

	public FontStyle getTitleFont(Context context) {
		return null;
	}

	public FontStyle getDesFont(Context context) {
		return null;
	}

	public Rect getIconSize(Context context) {
		return null;
	}

	public int getItemHeight2(Context context) {
		return dp(context, 96);
	}

	public static Drawable getDefBackground(Context context) {
		if (defBackground == null) {
			defBackground = new ColorDrawable(Color.TRANSPARENT);
		}
		return defBackground;
	}

	/** Called when the theme changes. */
	public static void resetDefBackground() {
		defBackground = null;
	}

	public static FontStyle getDefTitleFont(Context context) {
		return new FontStyle(sp(context, 22), textColor());
	}

	public static FontStyle getDefDesFont(Context context) {
		return new FontStyle(sp(context, 16), textColor());
	}

	public static Rect getDefIconSize(Context context) {
		int size = dp(context, 40);
		return new Rect(0, 0, size, size);
	}

	/** Light text on the classic dark list, dark text on the modern light one. */
	private static int textColor() {
		return ListTouchFormActivity.currentTheme == ListTouchFormActivity.THEME_MODERN ? Color.BLACK : Color.WHITE;
	}

	private static float sp(Context context, int sp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
	}

	private static int dp(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public boolean isSelected() { return selected; }
	public void setSelected(boolean selected) { this.selected = selected; }
	public boolean isSelectable() { return selectable; }
	public void setSelectable(boolean selectable) { this.selectable = selectable; }
	public boolean isSwitchOnOff() { return switchOnOff; }
	public void setSwitchOnOff(boolean switchOnOff) { this.switchOnOff = switchOnOff; }
	public boolean isSwitchable() { return switchable; }
	public void setSwitchable(boolean switchable) { this.switchable = switchable; }
	public boolean isClickable() { return clickable; }
	public void setClickable(boolean clickable) { this.clickable = clickable; }
	public boolean isLongClickable() { return longClickable; }
	public void setLongClickable(boolean longClickable) { this.longClickable = longClickable; }
	public boolean isMultiSelectable() { return multiSelectable; }
	public void setMultiSelectable(boolean multiSelectable) { this.multiSelectable = multiSelectable; }
	public boolean isInMultiMode() { return inMultiMode; }
	public void setInMultiMode(boolean inMultiMode) { this.inMultiMode = inMultiMode; }
	public boolean isMultiSelected() { return multiSelected; }
	public void setMultiSelected(boolean multiSelected) { this.multiSelected = multiSelected; }
}
