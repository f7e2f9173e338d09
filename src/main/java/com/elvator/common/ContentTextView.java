package com.elvator.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** The text of ContentDetailView: an EditText whose selection and spans mark the reading cursor. */
public class ContentTextView extends EditText {
	public ContentTextView(Context context) {
		super(context);
	}

	public ContentTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
