/*
 * One screen shown inside a NavigationDialog. Subclasses supply the title and items, and may react
 * to item selection and to up, down and left gestures, which do nothing by default.
 */
package com.elvator.editor;

import com.elvator.common.ListItem;

import java.util.List;

public abstract class ListPage
{
	int scrollTop;
	/**
	 * Saved scroll state for returning to this page. navigateTo restores it only when both values
	 * are non-negative, so the offset stays skipped until a selected view's top has been saved.
	 */
	int scrollOffset = -1;
	public abstract String getTitle();
	public abstract void loadItems(List<ListItem> items);
	public void onItemSelected(NavigationDialog nd, com.elvator.common.MenuItem item)
	{
	}
	public void onGestureUp()
	{
	}
	public void onGestureDown()
	{
	}
	public void onGestureLeft()
	{
	}
}
