package com.elvator.editor;

import android.content.Context;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.elvator.support.AppConfig;

/**
 * EditText that remembers the last cursor position and ignores key events
 * unless its input type is text.
 */
public class DMEditText extends EditText {

  public DMEditText(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public DMEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public DMEditText(Context context) {
    super(context);
  }

  public final void setInputListener(ListCallback listener) {
  	this.inputListener = listener;
  }
  
  public final boolean isTextInput() {
  	// The low four bits hold the input class, so text variations and flags still count as text
  	// input.
  	return (getInputType() & 0x000f) == InputType.TYPE_CLASS_TEXT;
  }

  /**
   * Restores the remembered selection before scrolling to it.
   */
  @Override public boolean bringPointIntoView(int offset) {
    // If the real selection has drifted from the remembered one, it is restored and no scroll
    // happens on this call.
    if (getSelectionStart() != selectionStart ||
        getSelectionEnd() != selectionEnd) {
      setSelection(selectionStart, selectionEnd);
      return false;
    }
    return super.bringPointIntoView(offset);
  }


  @Override
  protected boolean getDefaultEditable() {
    return false;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
  	// Key events are handled only for text input; otherwise false is returned so other handlers
  	// receive them.
  	if (isTextInput()) {
  		return super.onKeyDown(keyCode, event);
  	}
  	
  	return false;
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
  	if (isTextInput()) {
  		return super.onKeyUp(keyCode, event);
  	}
  	
    return false;
  }

  /**
   * Restores the remembered selection before drawing.
   */
  @Override
  public boolean onPreDraw() {
    if (getSelectionStart() != selectionStart ||
        getSelectionEnd() != selectionEnd) {
      setSelection(selectionStart, selectionEnd);
      return false;
    }
    return super.onPreDraw();
  }

  // Marks the state as saved; used together with onSelectionChanged.
  @Override
  public Parcelable onSaveInstanceState() {
    stateSaved = true;
    return super.onSaveInstanceState();
  }

  @Override
  protected void onSelectionChanged(int selStart, int selEnd) {
    super.onSelectionChanged(selStart, selEnd);

    if (!isTextInput()) {
    	return;
    }
    
    // Ignore selection changes shortly after the input type was set.
    if (Math.abs(SystemClock.elapsedRealtime() - inputTypeTime) <= 500) {
    	return;
    }
    
    // After the state was saved, ignore a collapsed selection at the end of
    // the text.
    if (stateSaved && selStart == selEnd && selEnd == getText().length()) {
      return;
    }
    // The flag is cleared after the first change that gets past the check above.
    stateSaved = false;
    
    selectionStart = selStart;
    selectionEnd = selEnd;
    if (inputListener != null) {
    	inputListener.onSelectionChanged(selectionStart, selectionEnd);
    }
  }

  @Override
  protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
  	super.onTextChanged(text, start, lengthBefore, lengthAfter);
  	if (isTextInput() && inputListener != null) {
  		inputListener.onRefresh();
		}
  }

  @Override
  public void setInputType(int type) {
  	// The selection end is captured before the input type changes and restored afterwards.
  	int selectionEnd = getSelectionEnd();
  	inputTypeTime = SystemClock.elapsedRealtime();
    super.setInputType(type);
    // Multiline is forced again after every input type change.
    setSingleLine(false);
    // Only exactly TYPE_CLASS_TEXT counts as editing. Any other value ends editing, clears focus
    // and notifies the listener.
    if (type == InputType.TYPE_CLASS_TEXT) {
    	requestFocus();
    }
    else {
    	AppConfig.logWarning("编辑完成");
      clearFocus();
      if (inputListener != null) {
      	inputListener.onDismiss2();
      }
    }
    setSelection(selectionEnd);
  }

  /**
   * Remember last cursor position.
   */
  @Override public void setSelection(int index) {
    // The index is recorded as both ends of the remembered selection.
    super.setSelection(index);

    this.selectionStart = index;
    this.selectionEnd = index;
  }

  /**
   * Remember last cursor position, clamped to the text.
   */
  @Override public void setSelection(int start, int end) {
    // For example, (-3, 99) on a 10-character text becomes (0, 10).
    start = Math.max(0, start);
    end = Math.min(end, getText().length());
    super.setSelection(start, end);

    this.selectionStart = start;
    this.selectionEnd = end;
  }

  // Set when the instance state is saved.
  private boolean stateSaved = false;
  // Last cursor position.
  private int selectionStart;
  private int selectionEnd;
  private long inputTypeTime;

  // 其他输入项监听器
  private ListCallback inputListener;
}
