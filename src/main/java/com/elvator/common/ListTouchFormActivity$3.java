package com.elvator.common;

import android.view.MotionEvent;
import android.view.View;

/**
 * Turns hover into touch while touch exploration is on. Otherwise hover is consumed and ignored.
 */
final class ListTouchFormActivity$3 implements View.OnHoverListener
{
  final ListTouchFormActivity activity;
  
  ListTouchFormActivity$3(ListTouchFormActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final boolean onHover(View v, MotionEvent e)
  {
    boolean res;
    if (SpeakManager.getInstance2().getAccessibility())
    {
      // hover events are handled as touch events
      MotionEvent event = MotionEventHelper.convertHoverEvent(e);
      res = activity.dispatchTouchEvent(event);
      // The converted copy is recycled only after dispatch has finished with it.
      event.recycle();
    }
    else
    {
      res = true;
    }
    
    return res;
  }
}
