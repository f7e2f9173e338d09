package com.elvator.common;

/**
 * end is inclusive. Indices outside items are skipped, and the adapter is refreshed once after all
 * dummies in range are filled.
 */
final class ListTouchFormActivity$2 implements com.elvator.common.view.RangeChangeListener
{
  final ListTouchFormActivity activity;
  
  ListTouchFormActivity$2(ListTouchFormActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onRangeChanged(int start, int end)
  {
    boolean needUpdate = false;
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
