/*
 * Base for list screens that show a stack of levels, each described by an ItemSpec frame.
 * CursorMovementMode picks one of two views: a plain list, or a gesture list with spoken feedback.
 * pushLevel and popLevels change level and the frame list together, so the frame shown is
 * stackFrames[level-1]. Each change runs that frame's action or secondaryAction to refill the
 * shared items list, after which populateList binds items to the view. Items marked as dummies go
 * to replaceDummy when they scroll into view or lose selection, and onResume reapplies the list
 * theme and speaks the selection.
 */
package com.elvator.common;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.elvator.common.view.CommonGestureListView;
import com.elvator.common.view.CommonListAdapter;
import com.elvator.common.view.CommonNormalListView;

import java.util.ArrayList;
import java.util.List;

@TargetApi(15)
public abstract class ListTouchFormActivity
  extends TouchFormActivity
{
  public SpeechHelper speechHelper = null;
  public List<ListItem> items = new ArrayList();
  public static int THEME_CLASSIC = 1;
  public static int THEME_MODERN = 2;
  /**
   * Shared by all list screens; in gesture mode it is overwritten from getListTheme on every
   * resume.
   */
  public static int currentTheme;
  protected String title = null;
  protected String subtitle = null;
  public boolean announceOnResume = true;
  public BaseAdapter adapter;
  
  static
  {
    currentTheme = THEME_CLASSIC;
  }
  
  com.elvator.common.view.ItemSelectListener itemSelectListener = new DummyFillSelectListener(this);
  
  /**
   * Number of frames on the stack: 0 before the first pushLevel, 1 at the first list.
   */
  public int level = 0;
  protected ArrayList<String> historyNames = new ArrayList();
  protected ArrayList<String> historyValues = new ArrayList();
  /**
   * Frames from the bottom up; index level-1 is the frame shown.
   */
  public ArrayList<ItemSpec> stackFrames = new ArrayList();
  private int layoutResId = LayoutIds.gestureList;
  com.elvator.common.view.RangeChangeListener scrollListener = new DummyFillRangeListener(this);
  public CommonGestureListView gestureListView;
  public CommonNormalListView normalListView;
  
  /**
   * Asks a content provider for the theme through an update call and uses the returned count as
   * the theme. A failure is printed, and a result of 0 or less falls back to the system setting
   * ListTouchFormSet, which defaults to classic. Values other than 1 and 2 are returned unchanged.
   */
  public static int getListTheme(Context context)
  {
    ContentResolver contentResolver = context.getContentResolver();
    int retStyle = THEME_CLASSIC;
    try
    {
      retStyle = contentResolver.update(Uri.parse("content://com.elvator.phoneapp/get_list_theme"), new ContentValues(), "1=1", null);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    if (retStyle <= 0)
    {
      retStyle = Settings.System.getInt(contentResolver, "ListTouchFormSet", THEME_CLASSIC);
    }
    return retStyle;
  }
  
  /**
   * Used by popLevels to rebuild the list for the frame it returns to.
   */
  private void setItems(Context context, int[] valueIds, int[] subtitleIds, AdapterView.OnItemClickListener itemClickListener)
  {
    populateList(context, valueIds, subtitleIds, itemClickListener);
  }
  
  /**
   * Speaks only in gesture mode. It says the shown frame's title with the selection prompt, and
   * falls back to the empty-prompt text when there are no frames or the title is empty.
   */
  protected void announceSelection()
  {
    boolean spoken;
    if (!CursorMovementMode.isEnabled())
    {
      spoken = false;
      if (stackFrames.size() > 0)
      {
        ItemSpec localItemSpec = (ItemSpec)stackFrames.get(level - 1);
        if ((localItemSpec.title != null) && (localItemSpec.title.length() > 0))
        {
          String str = gestureListView.getSelectionPrompt();
          SpeakManager.getInstance().speakNow(this, localItemSpec.title + str);
          spoken = true;
        }
      }
      if ((!spoken) && (emptyPromptText != null) && (emptyPromptText.length() > 0)) {
        SpeakManager.getInstance().speakNow(this, emptyPromptText + "," + gestureListView.getSelectionPrompt());
      }
    }
  }
  
  public void goBack(ListTouchFormActivity activity)
  {
    popLevels(activity, 1);
  }
  
  /**
   * Removes step frames, but only if at least one frame stays; a step that would empty the stack
   * does nothing. It then reloads the frame returned to: its secondaryAction refills items, and
   * its values, if any, rebuild items from string resources. Example: at level 3 with step 1,
   * stackFrames[2] is removed and level 2 shows stackFrames[1].
   */
  public final void popLevels(ListTouchFormActivity ltfa, int step)
  {
    int i;
    if (CursorMovementMode.isEnabled())
    {
      if (level < step + 1) {
        return;
      }
      for (i = 0; i < step; i++)
      {
        level -= 1;
        stackFrames.remove(level);
      }
      ItemSpec localItemSpec = (ItemSpec)stackFrames.get(level - 1);
      if (localItemSpec.secondaryAction != null) {
        localItemSpec.secondaryAction.onTriggered();
      }
      if (localItemSpec.values != null) {
        ltfa.setItems(ltfa.context, localItemSpec.values, localItemSpec.extraValues, localItemSpec.clickListener);
      } else {
        ltfa.setItems(ltfa.context, null, null, localItemSpec.clickListener);
      }
    }
    else
    {
      if (level < step + 1) {
        return;
      }
      // Gesture mode also resets the gesture state, plays the back effect and restores the saved
      // selection.
      gestureListView.resetGesture();
      EffectType ef = EffectType.EFFECT_TYPE_BACK_TO_PREVIOUS_LEVEL;
      SpeakManager.getInstance().speakEffect(ef);
      for (i = 0; i < step; i++)
      {
        level -= 1;
        stackFrames.remove(level);
      }
      ItemSpec localItemSpec = (ItemSpec)stackFrames.get(level - 1);
      if (localItemSpec.secondaryAction != null) {
        localItemSpec.secondaryAction.onTriggered();
      }
      if (localItemSpec.values != null) {
        ltfa.setItems(ltfa.context, localItemSpec.values, localItemSpec.extraValues, localItemSpec.clickListener);
      } else {
        ltfa.setItems(ltfa.context, null, null, localItemSpec.clickListener);
      }
      // Restores the position and top offset saved by pushLevel only when both are non-negative,
      // so a selected row left partly above the top edge is not restored.
      if ((localItemSpec.selectedIndex >= 0) && (localItemSpec.lastIndex >= 0))
      {
        gestureListView.select(localItemSpec.selectedIndex, false, false);
        gestureListView.setSelectionFromTop(localItemSpec.selectedIndex, localItemSpec.lastIndex);
      }
      // Without a title, only the first level falls back to announceSelection; deeper levels
      // without a title stay silent.
      if (localItemSpec.title != null) {
        SpeakManager.getInstance().speak(localItemSpec.title + gestureListView.getSelectionPrompt());
      } else if (level == 1) {
        announceSelection();
      }
    }
  }
  
  /**
   * Adds itemSpec as the new top frame and runs its action, which may fill items before
   * populateList binds them. If values are set, they replace items with menu entries built from
   * string resources.
   */
  public final void pushLevel(ListTouchFormActivity ltfa, ItemSpec itemSpec)
  {
    if (CursorMovementMode.isEnabled())
    {
      level += 1;
      stackFrames.add(itemSpec);
      if (itemSpec.action != null) {
        itemSpec.action.onTriggered();
      }
      if (itemSpec.values != null) {
        ltfa.populateList(ltfa.context, itemSpec.values, itemSpec.extraValues, itemSpec.clickListener);
      } else {
        ltfa.populateList(ltfa.context, null, null, itemSpec.clickListener);
      }
    }
    else
    {
      gestureListView.resetGesture();
      if (level > 0)
      {
        // remember where the current level was scrolled to
        ItemSpec LastitemSpec = (ItemSpec)stackFrames.get(level - 1);
        LastitemSpec.selectedIndex = gestureListView.getSelectedPosition();
        // The selected row may have no child view; then only its index is saved, and the offset
        // keeps its earlier value.
        View v1 = gestureListView.getSelectedChild();
        if (v1 != null) {
          LastitemSpec.lastIndex = v1.getTop();
        }
      }
      level += 1;
      stackFrames.add(itemSpec);
      if (itemSpec.action != null) {
        itemSpec.action.onTriggered();
      }
      if (itemSpec.values != null) {
        ltfa.populateList(ltfa.context, itemSpec.values, itemSpec.extraValues, itemSpec.clickListener);
      } else {
        ltfa.populateList(ltfa.context, null, null, itemSpec.clickListener);
      }
      // The first level and frames without a title are pushed silently. Deeper frames with a title
      // play the same effect popLevels uses and then speak the title.
      if ((level != 1) && (itemSpec.title != null))
      {
        EffectType ef = EffectType.EFFECT_TYPE_BACK_TO_PREVIOUS_LEVEL;
        SpeakManager.getInstance().speakEffect(ef);
        SpeakManager.getInstance().speak(itemSpec.title);
      }
    }
  }
  
  /**
   * Click listener of the frame shown; needs level to be at least 1.
   */
  public final AdapterView.OnItemClickListener getItemClickListener()
  {
    return ((ItemSpec)stackFrames.get(level - 1)).clickListener;
  }
  
  /**
   * With valueIds, items is rebuilt from string resources, pairing subtitleIds by index, and
   * entries past the end of subtitleIds get no subtitle. Example: three values and two subtitles
   * give two subtitled items and one plain one. With null valueIds, items stays as the frame's
   * action left it.
   */
  private void populateList(Context context, int[] valueIds, int[] subtitleIds, AdapterView.OnItemClickListener itemClickListener)
  {
    if (valueIds != null)
    {
      items.clear();
      ListItem item;
      if (subtitleIds != null) {
        for (int i = 0; i < valueIds.length; i++) {
          if (i < subtitleIds.length)
          {
            item = new MenuItem(valueIds[i], context.getString(valueIds[i]), 
              context.getString(subtitleIds[i]));
            items.add(item);
          }
          else
          {
            item = new MenuItem(valueIds[i], context.getString(valueIds[i]));
            items.add(item);
          }
        }
      } else {
        for (int i = 0; i < valueIds.length; i++)
        {
          item = new MenuItem(valueIds[i], context.getString(valueIds[i]));
          items.add(item);
        }
      }
    }
    // The cursor-mode list gets a new adapter on each call, while the gesture list is handed
    // items. In both modes adapter then refers to the view's adapter, which later
    // notifyDataSetChanged calls use.
    if (CursorMovementMode.isEnabled())
    {
      normalListView.setAdapter(new CommonListAdapter(normalListView.getContext(), items));
      
      adapter = ((BaseAdapter)normalListView.getAdapter());
      normalListView.setOnItemClickListener(itemClickListener);
    }
    else
    {
      gestureListView.setItems(items);
      gestureListView.setItemSelectListener(itemSelectListener);
      
      adapter = ((BaseAdapter)gestureListView.getAdapter());
      gestureListView.setOnItemClickListener(itemClickListener);
    }

  }

	@Override
	protected void onPause() {
		super.onPause();
		if (gestureListView != null)
			gestureListView.resetGesture();
	}

  @Override
  protected void onResume()
  {
    super.onResume();
    if (announceOnResume) {
      announceSelection();
    }
    if (!CursorMovementMode.isEnabled())
    {
      // The theme is read on every resume, so a change made elsewhere applies on return. Values
      // other than classic and modern leave the background and divider as they were.
      int theme = getListTheme(this);
      currentTheme = theme;
      if (currentTheme == THEME_CLASSIC)
      {
        gestureListView.setBackgroundResource(DrawableIds.classicBackground);
        gestureListView.setDivider(getResources().getDrawable(DrawableIds.classicDivider));
        gestureListView.setDividerHeight(1);
      }
      else if (currentTheme == THEME_MODERN)
      {
        gestureListView.setBackgroundResource(DrawableIds.modernBackground);
        gestureListView.setDivider(getResources().getDrawable(DrawableIds.modernDivider));
        gestureListView.setDividerHeight(1);
      }
      ListItem.resetDefBackground();
      
      gestureListView.refreshAppearance();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
	// The gesture list sees the key first, and the event still reaches the superclass.
	if (!CursorMovementMode.isEnabled()) gestureListView.handleKeyDown(keyCode, event);
	return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
	if (!CursorMovementMode.isEnabled()) gestureListView.handleKeyUp(keyCode, event);
	return super.onKeyUp(keyCode, event);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    if (CursorMovementMode.isEnabled()) {
      setContentView(LayoutIds.normalList);
    } else {
      setContentView(layoutResId);
    }
    // 512 is the window flag that lets the layout extend beyond the screen limits.
    getWindow().addFlags(512);
    level = 0;
    historyNames.clear();
    historyValues.clear();
    // Only the view for the active mode is looked up. The other view field stays null, which is
    // why onPause checks it.
    if (CursorMovementMode.isEnabled())
    {
      normalListView = ((CommonNormalListView)findViewById(ViewIds.list));
      normalListView.setFadingEdgeLength(0);
      normalListView.setVerticalFadingEdgeEnabled(true);
    }
    else
    {
      gestureListView = ((CommonGestureListView)findViewById(ViewIds.list));
      gestureListView.setFadingEdgeLength(0);
      gestureListView.setVerticalFadingEdgeEnabled(true);
      gestureListView.setRangeChangeListener(scrollListener);
      // Adds the hover listener only on API 14 and later.
      if (Build.VERSION.SDK_INT >= 14) {
        gestureListView.setOnHoverListener(new HoverAsTouchListener(this));
      }
    }
  }
  
  /**
   * Only announces; it does not reload items.
   */
  protected final void refreshCurrent()
  {
    announceSelection();
  }
  
  /**
   * Does nothing here. Callers pass the half-open range from to to, covering one item at a time.
   */
  protected void replaceDummy(int from, int to) {}
  
  public void announceCount(String siteNamePrefix, String peopleNameSuffix)
  {
    // Example: prefix "A", 5 items and suffix "B" speak "A,共5B".
    SpeakManager.getInstance().speakNow(this, siteNamePrefix + ",共" + items.size() + peopleNameSuffix);
  }
  
  @Override
  protected final String getPromptText()
  {
    // Cursor mode has no prompt. Otherwise the help text comes from the shown frame, then the
    // first frame, then the activity's helpText, then a default notice.
    if (CursorMovementMode.isEnabled()) {
      return "";
    }
    if (level > 0)
    {
      if (stackFrames.size() > level - 1)
      {
        ItemSpec sf = (ItemSpec)stackFrames.get(level - 1);
        if (sf.helpText != null) {
          return sf.helpText;
        }
      }
      if (stackFrames.size() > 0)
      {
        ItemSpec sf = (ItemSpec)stackFrames.get(0);
        if (sf.helpText != null) {
          return sf.helpText;
        }
      }
    }
    return helpText != null ? helpText : "此界面尚未提供帮助信息";
  }
  
  @Override
  public void onWindowFocusChanged(boolean hasFocus)
  {
    super.onWindowFocusChanged(hasFocus);
    // 1024 and 2048 are the fullscreen and force-not-fullscreen flags, so the gesture list goes
    // fullscreen each time the window gains focus.
    if ((!CursorMovementMode.isEnabled()) && (hasFocus))
    {
      getWindow().addFlags(1024);
      getWindow().clearFlags(2048);
    }
  }

  static final class DummyFillSelectListener implements com.elvator.common.view.ItemSelectListener
  {
    final ListTouchFormActivity activity;
  
    DummyFillSelectListener(ListTouchFormActivity activity)
    {
      this.activity = activity;
    }
  
    @Override
    public final void onSelectChanged(int index, boolean selected)
    {
      // Only a deselection triggers the fill, and only for that one item.
      if (!selected)
      {
        ListItem item = (ListItem)activity.items.get(index);
        if (item.isDummy) {
          activity.replaceDummy(index, index + 1);
        }
      }
    }
  }

  static final class DummyFillRangeListener implements com.elvator.common.view.RangeChangeListener
  {
    final ListTouchFormActivity activity;
  
    DummyFillRangeListener(ListTouchFormActivity activity)
    {
      this.activity = activity;
    }
  
    @Override
    public final void onRangeChanged(int start, int end)
    {
      boolean needUpdate = false;
      // The range includes both ends, and indices outside items are skipped. The adapter is
      // notified once, after all replacements, and only if a dummy was found.
      for (int i = start; i <= end; i++) {
        if ((i >= 0) && (i < activity.items.size()))
        {
          ListItem item = (ListItem)activity.items.get(i);
          if (item.isDummy)
          {
            needUpdate = true;
            activity.replaceDummy(i, i + 1);
          }
        }
      }
      if (needUpdate) {
        activity.adapter.notifyDataSetChanged();
      }
    }
  }

  static final class HoverAsTouchListener implements View.OnHoverListener
  {
    final ListTouchFormActivity activity;
  
    HoverAsTouchListener(ListTouchFormActivity activity)
    {
      this.activity = activity;
    }
  
    @Override
    public final boolean onHover(View v, MotionEvent e)
    {
      boolean res;
      // With accessibility on, a hover is converted and dispatched as a touch, and the converted
      // copy is recycled. Otherwise the hover is consumed and ignored.
      if (SpeakManager.getInstance().getAccessibility())
      {
        // hover events are handled as touch events
        MotionEvent event = MotionEventHelper.convertHoverEvent(e);
        res = activity.dispatchTouchEvent(event);
        event.recycle();
      }
      else
      {
        res = true;
      }
    
      return res;
    }
  }
}
