package com.elvator.common;

/**
 * Fills a dummy item as soon as it stops being selected, so it is real before it is read again.
 */
final class ListTouchFormActivity$1 implements com.elvator.common.view.ItemSelectListener
{
  final ListTouchFormActivity activity;
  
  ListTouchFormActivity$1(ListTouchFormActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onSelectChanged(int index, boolean selected)
  {
    if (!selected)
    {
      ListItem item = (ListItem)activity.items.get(index);
      if (item.isDummy) {
        activity.replaceDummy(index, index + 1);
      }
    }
  }
}
