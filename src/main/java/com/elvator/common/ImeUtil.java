/*
 * Shows the soft keyboard for an EditText 200 ms later, after making sure the view has focus. When
 * the default input method belongs to the app's own packages, only focus is requested. Otherwise
 * SpeakManager is asked for action 1 and the keyboard is shown through InputMethodManager.
 */
package com.elvator.common;

import android.content.Context;
import android.os.Handler;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public final class ImeUtil
{

	/**
	 * Created when the class loads, so it is bound to the looper of the thread that first uses
	 * ImeUtil; posted tasks run on that thread.
	 */
	private static final Handler handler = new Handler();
	
	public static void showKeyboard(final EditText editText)
	{
		final Context context = editText.getContext();
		
		handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
            	// Focus is checked again inside the delayed task because it may have moved during
            	// the 200 ms wait.
            	if (!editText.hasFocus())
				{
            		editText.requestFocus();
				}
            	
            	if (!isOwnImeDefault(context))
				{
					SpeakManager.getInstance().requestAction(1);

					if (!editText.hasFocus())
					{
						editText.requestFocus();
					}

					editText.setFocusable(true);
					editText.setFocusableInTouchMode(true);
					((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, 0);
				}
            }
        }, 200);
	}
	
	public static boolean isOwnImeDefault(Context context)
	{
		// Reads the secure setting that holds the current default input method id; a null id
		// counts as not the app's own.
		String id = Settings.Secure.getString(context.getContentResolver(), "default_input_method");
		
		return id != null && (id.contains("com.elvator.inputmethod") || id.contains("com.elvator.phoneapp"));
	}
	
}
