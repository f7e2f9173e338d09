/*
 * TextView subclass in which every constructor goes through init, which reads the icon string from
 * the StyleableRes.attrsIcon attributes and then releases the TypedArray.
 */
package com.elvator.support.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elvator.support.StyleableRes;

public class FontAwesomeText extends TextView {
    public FontAwesomeText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public FontAwesomeText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public FontAwesomeText(Context context) {
        super(context);
        // A view built from code has no AttributeSet, so init receives null.
        init(null);
    }

    // 读取图标属性值（读取结果未使用），之后回收属性数组
    private void init(AttributeSet attrs) {
        TypedArray values = null;
        try {
            values = getContext().obtainStyledAttributes(attrs, StyleableRes.attrsIcon);

            if (values != null) {
                values.getString(StyleableRes.defaultIndex);
            }
        } finally {
            if (values != null) {
                values.recycle();
            }
        }
    }

}
