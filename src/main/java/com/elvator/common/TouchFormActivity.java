/*
 * Base activity for touch- and key-driven screens. It holds static touch-path state shared by
 * every screen and maps logical up, down, left, right and confirm keys to either d-pad or letter
 * key codes. It also speaks help on the menu key, and on resume binds the speech service and
 * applies a stored brightness. startTouch begins a path, recordTouch and handleTouchAction extend
 * it from later events, and callers read touchPoints and secondTouchPoints afterward. Key code
 * 1000 is consumed on both down and up, and its down event schedules window flag changes and a
 * gesture hint.
 */
package com.elvator.common;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TouchFormActivity extends Activity
{

    /**
     * Static, so one gesture is tracked at a time across all instances of every subclass.
     */
    protected static float touchStartX = 0;
    protected static float touchStartY = 0;
    protected static float touchCurX = 0;
    protected static float touchCurY = 0;
    protected static long touchStartTime = 0;
    protected static long touchCurTime = 0;

    public static boolean touchEnabled = false;
    public static boolean useAltKeyCodes = false;  // use letter keys instead of the d-pad key codes

    /**
     * Set by startTouch and cleared when recordTouch is called with singleTouch true.
     */
    protected static boolean touchActive = false;
    public static List<PositionRecord> touchPoints = new ArrayList<PositionRecord>();

    /**
     * Path of the second pointer (index 1); empty when only one finger touched.
     */
    public static List<PositionRecord> secondTouchPoints = new ArrayList<PositionRecord>();
    protected static boolean multiTouchActive = false;

    /**
     * Set to this in onCreate; subclasses pass it to feedback and ringtone calls.
     */
    public Context context;

    public String emptyPromptText = "此界面尚未设置提示语";

    protected String helpText = "此界面尚未提供帮助信息";
    protected boolean customPromptSet = false;

    protected final int baseOffset = 0;

    /**
     * Created while the activity is built, so it posts to the main thread's looper and the tasks
     * below run there.
     */
    private Handler handler = new Handler();
    /**
     * Takes the window out of fullscreen; posted 100 ms after key code 1000 goes down.
     */
    private Runnable clearFlagsTask = new Runnable()
    {
        @Override
        public void run()
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    };
    private Runnable showGestureHintTask = new Runnable()
    {
        @Override
        public void run()
        {
            com.elvator.common.gesture.GestureHint.show(TouchFormActivity.this, 14);
        }

    };

    public TouchFormActivity()
    {
    }

    /**
     * Starts a gesture by clearing both paths, then records the first pointer, plus the second
     * when it is already down, with the event time, and sets both active flags.
     */
    public static void startTouch(MotionEvent event)
    {
        touchStartX = event.getX(0);
        touchStartY = event.getY(0);
        touchStartTime = event.getEventTime();
        touchPoints.clear();
        touchPoints.add(new PositionRecord((int) touchStartX, (int) touchStartY, touchStartTime));
        touchActive = true;
        multiTouchActive = true;

        secondTouchPoints.clear();
        if (event.getPointerCount() > 1)
        {
            secondTouchPoints.add(new PositionRecord((int) event.getX(1), (int) event.getY(1), touchStartTime));
        }
    }

    /**
     * Appends the current pointer positions. With one pointer, the lift point is skipped when a
     * second path exists, so a two-finger gesture ends on its last two-finger point; with two or
     * more pointers both paths grow by one. singleTouch true ends tracking.
     */
    public static void recordTouch(MotionEvent event, boolean singleTouch)
    {
        touchCurX = event.getX(0);
        touchCurY = event.getY(0);
        touchCurTime = event.getEventTime();

        if (event.getPointerCount() == 1)
        {
            if ((event.getAction() == MotionEvent.ACTION_UP) && !secondTouchPoints.isEmpty())
            {
            }
            else
            {
                touchPoints.add(new PositionRecord((int) touchCurX, (int) touchCurY, touchCurTime));
            }
        }
        else if (event.getPointerCount() >= 2)
        {
            touchPoints.add(new PositionRecord((int) touchCurX, (int) touchCurY, touchCurTime));

            secondTouchPoints.add(new PositionRecord((int) event.getX(1), (int) event.getY(1), event.getEventTime()));
        }

        if (singleTouch)
        {
            touchActive = false;
            multiTouchActive = false;
        }
    }

    static boolean handleTouchAction(MotionEvent event)
    {
        // Handles only second-pointer down and up and pointer-up actions, and returns false for
        // any other so the caller can process it.
        switch (event.getAction())
        {
            case MotionEvent.ACTION_POINTER_2_DOWN:
            {
                recordTouch(event, false);
            }
            break;

            case MotionEvent.ACTION_POINTER_2_UP:
            {
                recordTouch(event, false);
            }
            break;

            case MotionEvent.ACTION_POINTER_UP:
            {
                // On pointer up the last point of each path is dropped, keeping at least one,
                // before the final positions are recorded and tracking ends.
                if (touchPoints.size() > 1)
                {
                    touchPoints.remove(touchPoints.size() - 1);
                }
                if (secondTouchPoints.size() > 1)
                {
                    secondTouchPoints.remove(secondTouchPoints.size() - 1);
                }

                recordTouch(event, true);
            }
            break;

            default:
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Each direction getter returns a letter key when useAltKeyCodes is set and the d-pad key
     * otherwise; enter is always KEYCODE_ENTER.
     */
    public static int getUpKeyCode()
    {
        return (useAltKeyCodes ? KeyEvent.KEYCODE_R : KeyEvent.KEYCODE_DPAD_UP);
    }

    public static int getDownKeyCode()
    {
        return (useAltKeyCodes ? KeyEvent.KEYCODE_C : KeyEvent.KEYCODE_DPAD_DOWN);
    }

    public static int getLeftKeyCode()
    {
        return (useAltKeyCodes ? KeyEvent.KEYCODE_D : KeyEvent.KEYCODE_DPAD_LEFT);
    }

    public static int getRightKeyCode()
    {
        return (useAltKeyCodes ? KeyEvent.KEYCODE_G : KeyEvent.KEYCODE_DPAD_RIGHT);
    }

    public static int getConfirmKeyCode()
    {
        return (useAltKeyCodes ? KeyEvent.KEYCODE_F : KeyEvent.KEYCODE_DPAD_CENTER);
    }

    public static int getEnterKeyCode() {
        return KeyEvent.KEYCODE_ENTER; // Physical enter key
    }

    protected static int getUpKeyCompat()
    {
        // The compat getters only delegate to the plain getters.
        return getUpKeyCode();
    }

    protected static int getDownKeyCompat()
    {
        return getDownKeyCode();
    }

    protected static int getLeftKeyCompat()
    {
        return getLeftKeyCode();
    }

    protected static int getRightKeyCompat()
    {
        return getRightKeyCode();
    }

    protected static int getConfirmKeyCompat()
    {
        return getConfirmKeyCode();
    }

    protected static int getEnterKeyCompat()
    {
        return getEnterKeyCode();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {

        // Code 1000 is consumed: after 100 ms the window leaves fullscreen, and after 300 ms the
        // gesture hint appears.
        if (keyCode == 1000) {
            handler.postDelayed(clearFlagsTask, 100L);
            handler.postDelayed(showGestureHintTask, 300L);

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Falls back to a fixed text when helpText is null; subclasses can override this to change
     * what the menu key speaks.
     */
    protected String getPromptText() {
        return helpText != null ? helpText : "此界面尚未设置帮助提示语，请设置";
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event)
    {
        // Menu without Alt speaks the prompt but still falls through to the base handler.
        if (keyCode == KeyEvent.KEYCODE_MENU && !event.isAltPressed()) {
            SpeakManager.getInstance().speak(this.getPromptText());
        }


        if (keyCode == 1000) {
            // Do not pass up the dot combo key code event.
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    protected TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener()
    {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            // Returning false leaves editor actions to their default handling.
            return false;
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Set before the attach calls so that anything they trigger can already use context.
        context = this;

        DeviceInfo.attachActivity(this);
        DeviceInfo.attachContext(this);

        SpeakManager.getInstance().initAccessibility(this);

        com.base.app.ActivityHook.attach(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The speech service is bound again on every resume.
        SpeakManager.getInstance().bindSpeakService(this);

        // Brightness is applied only when cursor movement mode is off and the device is not
        // locked.
        if (!CursorMovementMode.isEnabled() && !DeviceInfo.isLocked()) {
            int mBrightness;

            try {
                ContentResolver mResolver = this.getContentResolver();

                // Which setting is read depends on whether the display's maximum brightness
                // exceeds 255; a missing setting or any failure yields 11.
                final String str = (com.elvator.display.DisplayInfo.getMaxBrightness() > 255 ? "ScreenBrightnessValue_V1" : "ScreenBrightnessValue");

                mBrightness = Settings.System.getInt(mResolver, str, 11);
            } catch (Exception e) {
                e.printStackTrace();
                mBrightness = 11;
            }

            // A value of 11 sets screenBrightness to -1, which removes the window's own brightness
            // override. Any other stored level n maps to (n-1)*25+30, scaled by min(max,255)/255:
            // a stored 5 gives 130 when the maximum is 255 or more, and 50 when it is 100.
            if (mBrightness != 11) {
                mBrightness = mBrightness - 1;
                final int nextBrightness = (int) ((float) (mBrightness * 25 + 30) * (Math.min(com.elvator.display.DisplayInfo.getMaxBrightness(), 255) / 255f));
                DeviceInfo.setBrightness(this, nextBrightness);
            } else {
                final WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                layoutParams.screenBrightness = -1.0f;
                getWindow().setAttributes(layoutParams);
            }
        }
    }
}
