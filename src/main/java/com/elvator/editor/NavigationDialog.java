/*
 * A full-screen dialog that shows a stack of ListPage screens in one gesture list view. navigateTo
 * pushes a new page after saving the previous page's scroll position, and onBackPressed pops back
 * to the previous page, dismissing the dialog at the root. Item clicks and the registered gestures
 * are forwarded to whichever page is current. The items list is shared: every load clears it and
 * lets the current page refill it before the list view is updated. onCreate must run before
 * refreshItems or navigateTo, because both use listView.
 */
package com.elvator.editor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.elvator.common.ListItem;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.SpeakManager;
import com.elvator.common.gesture.GestureEvent;
import com.elvator.common.gesture.GestureListener;
import com.elvator.common.view.CommonGestureListView;

import java.util.ArrayList;
import java.util.List;

public final class NavigationDialog extends Dialog implements AdapterView.OnItemClickListener
{
	private final List<ListItem> items = new ArrayList<ListItem>();
	private final List<ListPage> pageStack = new ArrayList<ListPage>();

	ListPage currentPage;
	private CommonGestureListView listView;
	
	public static void show(Activity activity, String prompt, ListPage page, DialogInterface.OnDismissListener onDismissListener)
	{
		// The prompt is spoken before the dialog is built, so it is heard even while the first
		// page is still loading.
		SpeakManager.getInstance().speak(prompt);

		NavigationDialog dialog = new NavigationDialog(activity, page);
		dialog.setOnDismissListener(onDismissListener);
		dialog.show();
	}

	public NavigationDialog(Context context, ListPage firstPage)
	{
		// The first page is the stack root; onBackPressed dismisses instead of popping once only
		// this page is left.
		super(context, android.R.style.Theme_NoTitleBar_Fullscreen);

		currentPage = firstPage;
		pageStack.add(firstPage);
	}

	public final void refreshItems()
	{
		// A page that loads nothing counts as finished, so the dialog goes back, which may pop a
		// page or dismiss the whole dialog.
		items.clear();
		currentPage.loadItems(items);
		if(items.isEmpty())
		{
			onBackPressed();
		}
		else
		{
			((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
		}
	}

	public final void navigateTo(ListPage newPage)
	{
		currentPage = newPage;

		SpeakManager.getInstance().speak(currentPage.getTitle());

		// A page already on the stack means a return from onBackPressed, which has popped the top
		// page. Only a new page saves the scroll state of the page below it and is pushed.
		boolean forward = !pageStack.contains(currentPage);
		if(forward)
		{
			if(!pageStack.isEmpty())
			{
				ListPage cc = pageStack.get(pageStack.size() - 1);
				cc.scrollTop = listView.getSelectedPosition();
				View view = listView.getSelectedChild();
				if(view != null)
				{
					cc.scrollOffset = view.getTop();
				}				
			}

			pageStack.add(currentPage);
		}

		items.clear();
		currentPage.loadItems(items);
		if(items.isEmpty())
		{
			onBackPressed();
		}
		else
		{
			listView.setItems(items);

			// Scroll state is restored only on returns, and only when both saved values are
			// non-negative, for example top 12 with offset 40 selects item 12 and places it 40
			// pixels from the top.
			if(!forward && currentPage.scrollTop >= 0)
			{
				if(currentPage.scrollOffset >= 0)
				{
					listView.select(currentPage.scrollTop, false, false);
					listView.setSelectionFromTop(currentPage.scrollTop, currentPage.scrollOffset);
				}
			}
		}
	}

	@Override
	public final void onBackPressed()
	{
		// At the root page the dialog closes with a queued spoken cue instead of popping.
		if(pageStack.size() <= 1)
		{
			SpeakManager.getInstance().speakQueued("返回");

			dismiss();
		}
		else
		{
			// The top page is removed before navigateTo runs, so the target page is found on the
			// stack and treated as a return.
			pageStack.remove(pageStack.size() - 1);
			ListPage p = pageStack.get(pageStack.size() - 1);
			SpeakManager.getInstance().speak("返回，" + p.getTitle());
			navigateTo(p);
		}
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		//noinspection ConstantConditions
		setContentView(LayoutRes.dialogLayout);
		
		Context context = getContext();
		listView = (CommonGestureListView)findViewById(IdRes.listViewId);
		listView.setLongClickable(true);
        // The system setting selects one of two colour sets. Any other value leaves the layout's
        // own background and divider.
        int colorSet = Settings.System.getInt(context.getContentResolver(), "ListTouchFormSet", ListTouchFormActivity.THEME_CLASSIC);
        if(colorSet == ListTouchFormActivity.THEME_CLASSIC)
        {
    		listView.setBackgroundResource(DrawableRes.backgroundDefault);
    		listView.setDivider(context.getResources().getDrawable(DrawableRes.dividerDefault));
    		listView.setDividerHeight(1);
        }
        else if(colorSet == ListTouchFormActivity.THEME_MODERN)
        {
    		listView.setBackgroundResource(DrawableRes.backgroundAlt);
    		listView.setDivider(context.getResources().getDrawable(DrawableRes.dividerAlt));
    		listView.setDividerHeight(1);
        }

        // Each gesture code is bound once here. The listeners read currentPage when they fire, so
        // they follow later navigation without being re-registered.
        listView.setGestureListener(4, new GestureListener()
		{
			@Override
			public final void onGesture(MotionEvent ev, GestureEvent ge)
			{
				currentPage.onGestureUp();
			}
		});

        listView.setGestureListener(-8, new GestureListener()
		{
			@Override
			public final void onGesture(MotionEvent ev, GestureEvent ge)
			{
				currentPage.onGestureLeft();
			}
		});

        listView.setGestureListener(23, new GestureListener()
		{
			@Override
			public final void onGesture(MotionEvent ev, GestureEvent ge)
			{
				currentPage.onGestureDown();
			}
		});

		// This gesture acts like the Back key.
		listView.setGestureListener(3, new GestureListener()
		{
			@Override
			public final void onGesture(MotionEvent ev, GestureEvent ge)
			{
				onBackPressed();
			}
		});

        // The first page is loaded directly; unlike refreshItems, an empty first page does not go
        // back.
        currentPage.loadItems(items);
		listView.prepare();
		listView.setItems(items);
		listView.setOnItemClickListener(this);
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Only MenuItem entries reach the page; clicks on other ListItem types are ignored.
		ListItem item = items.get(position);
		if(item instanceof com.elvator.common.MenuItem)
		{
			com.elvator.common.MenuItem mi = (com.elvator.common.MenuItem)item;
			currentPage.onItemSelected(this, mi);
		}
	}
}
