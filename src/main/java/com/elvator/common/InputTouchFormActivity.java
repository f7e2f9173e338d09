/*
 * Base for form screens with text fields and an OK button. Subclasses register fields with
 * addEditText, call bindOkButton and implement onConfirm. onConfirm is triggered by the button, by
 * the search, next and done editor actions, and by the soft-right key. The order of registration
 * decides the button label: it reads next step on every field but the last.
 */
package com.elvator.common;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elvator.phonepackage.R;

import java.util.ArrayList;
import java.util.List;

public abstract class InputTouchFormActivity
  extends TouchFormActivity
  implements View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener
{
  protected Button okButton;
  /**
   * Fields in order of registration; the last one counts as the final step.
   */
  private final List<EditText> editTexts = new ArrayList();
  
  protected final void bindOkButton()
  {
    okButton = ((Button)findViewById(R.id.bt_ok));
    if (okButton != null) {
      okButton.setOnClickListener(this);
    }
  }
  
  protected final void addEditText(EditText editText)
  {
    editTexts.add(editText);
    editText.setOnEditorActionListener(this);
    editText.setOnFocusChangeListener(this);
  }
  
  protected abstract void onConfirm();
  
  protected void onCancel()
  {
    onBackPressed();
  }
  
  @Override
  public void onClick(android.view.View v)
  {
    onConfirm();
  }
  
  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
  {
    // the done action of a multi-line text field is left to the editor
    if (((actionId == 6) || (actionId == 5) || (actionId == 3)) && ((actionId != 6) || ((v.getInputType() & 0x2000F) != 131073)))
    {
      // an enter key comes here on key down and again on key up: it acts once
      if ((event == null) || (event.getAction() == KeyEvent.ACTION_DOWN)) {
        onConfirm();
      }
      return true;
    }
    return false;
  }
  
  @Override
  public void onFocusChange(View v, boolean hasFocus)
  {
    // With one field or none, the label is left as it is.
    if ((!hasFocus) || (editTexts.size() <= 1)) {
      return;
    }
    int index = editTexts.indexOf(v);
    // The last field gets the done label, and so does a view that was never registered.
    if ((index >= 0) && (index < editTexts.size() - 1)) {
      okButton.setText(getString(StringIds.nextStep));
    } else {
      okButton.setText(getString(StringIds.done));
    }
  }
  
  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event)
  {
    // Key codes 2 and 1 are soft right and soft left. The event still goes on to the superclass
    // afterwards.
    if (2 == event.getKeyCode()) {
      onConfirm();
    } else if (1 == event.getKeyCode()) {
      onCancel();
    }
    return super.onKeyUp(keyCode, event);
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    if (!editTexts.isEmpty())
    {
      // Uses the focused field, or the first one if none has focus, then sets the button label and
      // opens the keyboard for that field.
      EditText view = (EditText)editTexts.get(0);
      for (EditText editText : editTexts) {
        if (editText.hasFocus())
        {
          view = editText;
          break;
        }
      }
      onFocusChange(view, true);
      ImeUtil.showKeyboard(view);
    }
  }
}
