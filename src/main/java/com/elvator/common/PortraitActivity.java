/*
 * Base activity that locks the screen to portrait on phones and leaves large screens free to
 * rotate; subclasses get this by extending it and calling super.onCreate.
 */
package com.elvator.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

public class PortraitActivity extends Activity {

    /**
     * Masks the size bits of screenLayout; the size constants are ordered, so LARGE and XLARGE
     * count as large while SMALL, NORMAL and UNDEFINED do not.
     */
    private boolean isLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            boolean isTablet = isLargeScreen(this);
            if (!isTablet) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
