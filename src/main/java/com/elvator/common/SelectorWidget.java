/*
 * Lets the user pick one to three integer values by dragging vertically, pressing up and down keys
 * or making gestures, speaks each change aloud, and returns the values as SelectResult1 to
 * SelectResult3 extras. onCreate reads each selector's range, current value, prompt and suffix
 * from the launching intent into slots 1 to 3 of parallel arrays. It also copies selector 1 into
 * slot 0, the only slot that edits change. confirmSelection and the two back paths save slot 0
 * into the active slot and load the next or previous selector into it. Mode flags from the intent
 * decide what notifyValueChanged does with a new value, such as speaking a sample or setting a
 * stream volume and ringing a test tone, and a static callback, when set, receives each changed
 * value.
 */
package com.elvator.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
public class SelectorWidget extends TouchFormActivity
{
    /**
     * Static so a caller can register it through setCallback; it hears every value that passes
     * through notifyValueChanged and is cleared in onDestroy, so it has to be set again for each
     * launch.
     */
    private static SelectorCallback callback;

    /**
     * Obtained only in size mode and in-call volume mode; the other modes never use it.
     */
    private AudioManager audioManager;
    /**
     * The stream whose volume is changed: the intent's stream option in size mode, or the music
     * stream in in-call mode.
     */
    private int streamType;
    /**
     * Test tone started by notifyValueChanged in size mode. It is kept so a later change does not
     * start a second tone while this one still plays, and it is stopped on touch down, on back and
     * in onStop.
     */
    private Ringtone ringtone;

    TextView valueView;
    TextToSpeech tts;
    /**
     * Position of the last touch down; touchDownY is later moved to the move position each time a
     * step is applied, so further steps are measured from there.
     */
    int touchDownX;
    int touchDownY;
    /**
     * Latest move position; the vertical offset from touchDownY, divided by 80, gives the step
     * count.
     */
    int touchMoveX;
    int touchMoveY;
    /**
     * Last step count, written by all four step methods and read only inside the method that sets
     * it.
     */
    private int scrollStep;
    /**
     * Slot-0 value at touch down; on lift, if it differs and no back or confirm gesture was made,
     * notifyValueChanged runs once for the whole drag.
     */
    int valueAtTouchDown;
    private int selectorCount;        // number of selectors set in calling intent, 1 by default
    int activeSelector;          // active selector index, 1-based, initial value = 1

    private int streamTypeOption;  // option set in calling intent, used to determine which stream type to apply volume for test ring

    /**
     * Path of the current touch sequence, handed whole to the gesture recognizer on lift.
     */
    protected List<PositionRecord> touchPoints2 = new ArrayList<PositionRecord>();

    int[] startValues = new int[4]; // start value of each selector, index = selector number; index 0 holds the active selector's value
    int[] endValues = new int[4];   // end value ...
    int[] currentValues = new int[4];  // current value ...
    String[] counterPrompts = new String[4]; // prompts to be used for each selector, index = selector number
    String[] promptSuffixes = new String[4]; // prompt suffixes to be used, etc.
    private boolean speedTestMode = false;  // special mode used for alt voice speed test widget
    private boolean speedTestModeB = false;

    boolean sizeMode = false;          // special mode used for stream-specific volume options
    boolean nextValueWithLimit = false; // use alternate method for determining next value (clamped instead of wrapped)

    private boolean volumeMode = false;    // special mode used for alt voice volume test widget
    private boolean pitchMode = false;     // special mode used for alt voice pitch test widget

    private boolean dateMode = false;      // special mode used for selecting a date

    private boolean inCallVolumeMode = false; // special mode for voice volume in call

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        // The base onCreate sets context, which the feedback and ringtone calls below rely on.
        super.onCreate(savedInstanceState);
        setContentView(Layouts.selector_widget);

        final Intent i = getIntent();

        // Every flag defaults to false; notifyValueChanged tests them in a fixed order, so if
        // several are set only the first in that order takes effect.
        this.speedTestMode = i.getBooleanExtra("SpecialForVoiceSpeed", false);
        this.speedTestModeB = i.getBooleanExtra("SpecialForVoiceSpeed_b", false);
        this.sizeMode = i.getBooleanExtra("SpecialForVoiceSize", false);
        // -1 when absent; in size mode this value becomes the stream type passed to
        // setStreamVolume.
        this.streamTypeOption = i.getIntExtra("SpecialForStreamType", -1);
        this.nextValueWithLimit = i.getBooleanExtra("NextValueWithLimit", false);
        this.volumeMode = i.getBooleanExtra("SpecialForVoiceVolume", false);
        this.pitchMode = i.getBooleanExtra("SpecialForVoicePitch", false);
        this.dateMode = i.getBooleanExtra("SpecialForDate", false);
        this.inCallVolumeMode = i.getBooleanExtra("specialForVoiceVolumeInCall", false);

        // Size mode is checked first, so it wins when both volume flags are set.
        if (sizeMode)
        {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            streamType = this.streamTypeOption;
        }
        else if (this.inCallVolumeMode)
        {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            streamType = AudioManager.STREAM_MUSIC;
        }

        // Defaults to one selector; selectors 2 and 3 are loaded below only when this count
        // exceeds 1 and 2.
        this.selectorCount = i.getIntExtra("Selectors", 1);
        this.activeSelector = 1;
        // Selector 1 is written to its own slot and to slot 0 in one statement; the default range
        // is 0 to 9.
        this.startValues[this.activeSelector] = this.startValues[0] = i.getIntExtra("StartValue" + this.activeSelector, 0);
        this.endValues[this.activeSelector] = this.endValues[0] = i.getIntExtra("EndValue" + this.activeSelector, 9);
        // In either speed-test mode the intent's end value is replaced: 25 when the package named
        // here reports a version code above 4230, otherwise 10.
        if (this.speedTestMode || this.speedTestModeB)
        {
            if (AppUtils.getVersionCode(this, "com.elvator.phoneapp") > 4230)
            {
                this.endValues[0] = this.endValues[this.activeSelector] = 25;
            }
            else
            {
                this.endValues[0] = this.endValues[this.activeSelector] = 10;
            }
        }
        // The current value falls back to the start value when the intent has none.
        this.currentValues[this.activeSelector] = this.currentValues[0] = i.getIntExtra("CurrentValue" + this.activeSelector, this.startValues[0]);
        this.counterPrompts[this.activeSelector] = this.counterPrompts[0] = i.getStringExtra("CounterPrompt" + this.activeSelector);
        this.promptSuffixes[this.activeSelector] = this.promptSuffixes[0] = i.getStringExtra("PromptSuffix" + this.activeSelector);
        // The opening announcement is spoken only when selector 1 has a prompt. It is the prompt,
        // a tag, the value and the optional suffix, plus a usage tip when the
        // ReportOperateTipLevel setting is 2.
        if (this.counterPrompts[this.activeSelector] != null)
        {
            StringBuilder text = new StringBuilder();
            text.append(this.counterPrompts[0]).append("[n2]").append(this.currentValues[0]);
            if (this.promptSuffixes[0] != null)
            {
                text.append(this.promptSuffixes[0]);
            }
            if (SpeakManager.getInstance().getInt("ReportOperateTipLevel", 0) == 2)
            {
                text.append(",单指上下拖动调节，右滑确认保存修改。");
            }
            SpeakManager.getInstance().speakNow(this, text.toString());
        }

        // Slots 2 and 3 use the same defaults as slot 1 but reach slot 0 only when
        // confirmSelection advances to them.
        if (this.selectorCount > 1)
        {
            this.startValues[2] = i.getIntExtra("StartValue2", 0);
            this.endValues[2] = i.getIntExtra("EndValue2", 9);
            this.currentValues[2] = i.getIntExtra("CurrentValue2", this.startValues[2]);
            this.counterPrompts[2] = i.getStringExtra("CounterPrompt2");
            this.promptSuffixes[2] = i.getStringExtra("PromptSuffix2");
        }
        if (this.selectorCount > 2)
        {
            this.startValues[3] = i.getIntExtra("StartValue3", 0);
            this.endValues[3] = i.getIntExtra("EndValue3", 9);
            this.currentValues[3] = i.getIntExtra("CurrentValue3", this.startValues[3]);
            this.counterPrompts[3] = i.getStringExtra("CounterPrompt3");
            this.promptSuffixes[3] = i.getStringExtra("PromptSuffix3");
        }

        valueView = (TextView) findViewById(Ids.value_text);
        // In cursor movement mode a separate speech engine reads out every change of the value
        // text and flushes anything still queued; onDestroy shuts it down.
        if (CursorMovementMode.isEnabled())
        {
            tts = new TextToSpeech(this, null);
            valueView.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void afterTextChanged(Editable s)
                {
                    String speakStr = s.toString();
                    tts.speak(speakStr, TextToSpeech.QUEUE_FLUSH, null);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                }
            });
        }
        // The shown text is the number followed by the suffix, or the number alone when the suffix
        // is null.
        valueView.setText("" + this.currentValues[0] + (this.promptSuffixes[this.activeSelector] != null ? this.promptSuffixes[this.activeSelector] : ""));

        final View touchView = findViewById(Ids.touch_area);
        final View.OnTouchListener touchListener = new View.OnTouchListener()
        {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        // Each touch sequence starts a fresh path in touchPoints2, kept apart from
                        // the static touchPoints in TouchFormActivity. recognizeGesture reads the
                        // whole path on ACTION_UP.
                        touchPoints2.clear();
                        touchPoints2.add(new PositionRecord((int) event.getX(), (int) event.getY(), event.getEventTime()));
                        touchDownX = (int) event.getX();
                        touchDownY = (int) event.getY();
                        // Snapshot for the check on lift of whether the drag changed anything.
                        valueAtTouchDown = currentValues[0];
                        // A new touch silences any test tone still ringing from the previous
                        // change.
                        if (sizeMode)
                        {
                            stopRingtone();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        touchPoints2.add(new PositionRecord((int) event.getX(), (int) event.getY(), event.getEventTime()));
                        touchMoveX = (int) event.getX();
                        touchMoveY = (int) event.getY();
                        if (Math.abs(touchMoveY - touchDownY) > Math.abs(touchMoveX - touchDownX)) // only vertical movement changes the value
                        {
                            // -1 stands for no step: under 80 pixels of vertical travel gives a
                            // step of 0 and leaves the value as it is.
                            int nextVal = -1;
                            if (nextValueWithLimit)
                            {
                                nextVal = getClampedScrollValue();
                            }
                            else
                            {
                                nextVal = getWrappedScrollValue();
                            }
                            // Negative results and unchanged values are ignored, so dragging
                            // further at a clamped limit does nothing.
                            if (nextVal >= 0 && nextVal != currentValues[0])
                            {
                                currentValues[0] = nextVal;
                                valueView.setText("" + nextVal + (promptSuffixes[activeSelector] != null ? promptSuffixes[activeSelector] : ""));
                                SpeakManager.getInstance().speak("[n2]" + nextVal + (promptSuffixes[activeSelector] != null ? promptSuffixes[activeSelector] : ""));
                                DeviceInfo.playFeedback(context);
                                EffectType type = EffectType.EFFECT_TYPE_LINE_SWITCH;
                                SpeakManager.getInstance().speakEffect(type);
                                // Resetting the baseline makes each 80 pixels count once. A slow
                                // 170-pixel drag steps once near 80, is measured again from there
                                // and steps again about 80 pixels later, instead of re-adding the
                                // whole offset on each move event. The mode action itself waits
                                // for the lift.
                                touchDownY = touchMoveY;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        touchPoints2.add(new PositionRecord((int) event.getX(), (int) event.getY(), event.getEventTime()));

                        // The whole path from down to up is classified; besides the two codes
                        // handled below, any other result falls through to the change check.
                        int gest = DeviceInfo.recognizeGesture(touchPoints2, null);
                        if (gest == 258)    // back gesture
                        {
                            if (activeSelector > 1)    // return to previous selector, if applicable
                            {
                                // Same step-back as onBackPressed: save slot 0 into the active
                                // slot, then load the previous selector's value and range into
                                // slot 0 and announce it with its prompt.
                                currentValues[activeSelector] = currentValues[0];
                                activeSelector--;
                                currentValues[0] = currentValues[activeSelector];
                                startValues[0] = startValues[activeSelector];
                                endValues[0] = endValues[activeSelector];
                                valueView.setText("" + currentValues[0] + (promptSuffixes[activeSelector] != null ? promptSuffixes[activeSelector] : ""));
                                StringBuilder builder = new StringBuilder();
                                builder.append("[n2]").append(currentValues[0]);
                                if (counterPrompts[activeSelector] != null)
                                {
                                    builder.insert(0, counterPrompts[activeSelector]);
                                }
                                if (promptSuffixes[activeSelector] != null)
                                {
                                    builder.append(promptSuffixes[activeSelector]);
                                }
                                SpeakManager.getInstance().speak(builder.toString());   // announce new current value and selector type
                            }
                            else       // perform normal back path
                            {
                                if (sizeMode)
                                {
                                    // Moves never write slot 1, so with one selector this sets the
                                    // stream back to the value the intent supplied before the tone
                                    // is stopped.
                                    audioManager.setStreamVolume(streamType, currentValues[1], 0);
                                    stopRingtone();
                                }
                                SelectorWidget.this.setResult(RESULT_CANCELED);

                                // Unlike onBackPressed, this path also queues a short spoken word
                                // before finishing.
                                SpeakManager.getInstance().speakQueued("返回");

                                SelectorWidget.this.finish();
                            }
                        }
                        else if (gest == 257) // confirm gesture
                        {
                            confirmSelection();
                        }
                        else if (valueAtTouchDown != currentValues[0])
                        {
                            // A drag that changed the value but ended without a back or confirm
                            // gesture runs the mode action once, with the final value.
                            notifyValueChanged();
                        }
                        break;
                }
                // Every event is consumed so the view keeps receiving the move and up events of
                // the sequence.
                return true;
            }
        };
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            touchView.setOnHoverListener(new View.OnHoverListener()
            {
                @Override
                public boolean onHover(View v, MotionEvent event)
                {
                    // With accessibility speech off, hover events are consumed and ignored.
                    if (!SpeakManager.getInstance().getAccessibility())
                    {
                        return true;
                    }

                    boolean bool = true;

                    // With it on, each hover event is converted into a touch event and run through
                    // the same listener, so dragging and gestures still work when the system
                    // reports finger movement as hover. The converted event is recycled once the
                    // listener has read it.
                    MotionEvent convertedEvent = MotionEventHelper.convertHoverEvent(event);
                    bool = touchListener.onTouch(v, convertedEvent);
                    convertedEvent.recycle();

                    return bool;
                }
            });
        }
        touchView.setOnTouchListener(touchListener);
    }

    /**
     * Replaces any earlier callback; onDestroy clears it.
     */
    public static void setCallback(SelectorCallback cb)
    {
        callback = cb;
    }

    /**
     * Key-driven counterpart of getWrappedScrollValue that takes the step directly. It returns -1
     * for a step of 0, otherwise the current value plus the step, wrapping past either end. With
     * range 0..9 and current 9, a step of +1 gives 10, which wraps to 0+10-9-1 = 0.
     */
    private int stepValueWrapped(final int step)
    {
        int nextValue = -1;

        scrollStep = step;
        if (scrollStep != 0)
        {
            if (scrollStep > 0)
            {
                nextValue = currentValues[0] + scrollStep;
                if (nextValue > endValues[0])
                {
                    // Overshooting the end re-enters from the start: range 0..9, current 8, step 3
                    // gives 11, then 0+11-9-1 = 1, that is 9, 0, 1. The two checks after it keep
                    // the result in range when the step is larger than the range.
                    nextValue = (startValues[0] + nextValue - endValues[0]) - 1;
                    if (nextValue < startValues[0])
                    {
                        nextValue = startValues[0];
                    }
                    if (nextValue > endValues[0])
                    {
                        nextValue = endValues[0];
                    }
                }
            }
            else if (scrollStep < 0)
            {
                nextValue = currentValues[0] + scrollStep;
                if (nextValue < startValues[0])
                {
                    // Mirror case at the start: range 0..9, current 1, step -3 gives -2, then
                    // 9-2-0+1 = 8.
                    nextValue = (endValues[0] + nextValue - startValues[0]) + 1;
                    if (nextValue < startValues[0])
                    {
                        nextValue = startValues[0];
                    }
                    if (nextValue > endValues[0])
                    {
                        nextValue = endValues[0];
                    }
                }
            }
        }

        return nextValue;
    }

    /**
     * Like stepValueWrapped but stops at the limits: with range 0..9, current 9 and step +1 it
     * returns 9, which equals the current value, so the caller ignores it.
     */
    private int stepValueClamped(final int step)
    {
        int nextValue = -1;

        scrollStep = step;
        if (scrollStep != 0)
        {
            if (scrollStep > 0)
            {
                nextValue = currentValues[0] + scrollStep;
                if (nextValue > endValues[0])
                {
                    nextValue = endValues[0];
                }
            }
            else if (scrollStep < 0)
            {
                nextValue = currentValues[0] + scrollStep;
                if (nextValue < startValues[0])
                {
                    nextValue = startValues[0];
                }
            }
        }

        return nextValue;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (keyCode == getConfirmKeyCode() || keyCode == getEnterKeyCode())
        {
            // Both the confirm key and enter advance to the next selector or finish with the
            // result.
            confirmSelection();
        }
        else if (keyCode == getUpKeyCode())
        {
            // Up steps down and down steps up, matching the drag, where moving the finger down
            // (larger Y) gives a positive step. Unlike the touch path, each key press calls
            // notifyValueChanged at once.
            int nextVal = -1;
            if (nextValueWithLimit)
            {
                nextVal = stepValueClamped(-1);
            }
            else
            {
                nextVal = stepValueWrapped(-1);
            }
            if (nextVal >= 0 && nextVal != currentValues[0])
            {
                currentValues[0] = nextVal;
                valueView.setText("" + nextVal + (promptSuffixes[activeSelector] != null ? promptSuffixes[activeSelector] : ""));
                SpeakManager.getInstance().speak("[n2]" + nextVal + (promptSuffixes[activeSelector] != null ? promptSuffixes[activeSelector] : ""));
                DeviceInfo.playFeedback(context);
                EffectType effect = EffectType.EFFECT_TYPE_LINE_SWITCH;
                SpeakManager.getInstance().speakEffect(effect);
                notifyValueChanged();
            }
        }
        else if (keyCode == getDownKeyCode())
        {
            int nextVal = -1;
            if (nextValueWithLimit)
            {
                nextVal = stepValueClamped(1);
            }
            else
            {
                nextVal = stepValueWrapped(1);
            }
            if (nextVal >= 0 && nextVal != currentValues[0])
            {
                currentValues[0] = nextVal;
                valueView.setText("" + nextVal + (promptSuffixes[activeSelector] != null ? promptSuffixes[activeSelector] : ""));
                SpeakManager.getInstance().speak("[n2]" + nextVal + (promptSuffixes[activeSelector] != null ? promptSuffixes[activeSelector] : ""));
                DeviceInfo.playFeedback(context);
                EffectType effect = EffectType.EFFECT_TYPE_LINE_SWITCH;
                SpeakManager.getInstance().speakEffect(effect);
                notifyValueChanged();
            }
        }

        // The event still goes to the base class, so its menu-key and code-1000 handling also
        // apply here.
        return super.onKeyUp(keyCode, event);
    }

    final void notifyValueChanged()  // handle actions associated with changing currentValues[0] - naming the new value, playing a sample sound, etc
    {
        // val is read before the music-stream case may raise slot 0 to 1, so the callback receives
        // the value as it was before that raise.
        final int val = currentValues[0];
        if (speedTestMode)
        {
            // The test modes prefix the spoken text with a bracketed tag that carries the value;
            // both speed modes do the same thing.
            SpeakManager.getInstance().speakSample("[s" + val + "]");
        }
        else if (speedTestModeB)
        {
            SpeakManager.getInstance().speakSample("[s" + val + "]");
        }
        else if (volumeMode)
        {
            SpeakManager.getInstance().speak("[v" + val + "]这是一段语音的测试");
        }
        else if (pitchMode)
        {
            SpeakManager.getInstance().speak("[t" + val + "]这是一段语音的测试");
        }
        else if (sizeMode)
        {

            Uri uri = null;
            // The stream option picks which default system sound serves as the test tone; any
            // other stream type sets the volume without a tone. For the music stream a value of 0
            // or below is raised to 1 first, so this branch never sets that stream below 1.
            switch (streamTypeOption)
            {
                case AudioManager.STREAM_RING:
                    uri = Settings.System.DEFAULT_RINGTONE_URI;
                    break;
                case AudioManager.STREAM_MUSIC:
                    uri = Settings.System.DEFAULT_ALARM_ALERT_URI;
                    if (currentValues[0] <= 0)
                    {
                        currentValues[0] = 1;
                    }
                    break;
                case AudioManager.STREAM_ALARM:
                    uri = Settings.System.DEFAULT_ALARM_ALERT_URI;
                    break;
                case AudioManager.STREAM_NOTIFICATION:
                    uri = Settings.System.DEFAULT_NOTIFICATION_URI;
                    break;
                default:
                    break;
            }

            DeviceInfo.log("Util_", "valuechange:: " + streamType);
            // No flags are passed, so the system volume panel is not shown.
            audioManager.setStreamVolume(streamType, currentValues[0], 0);

            // A new tone starts only when none is playing, so repeated changes adjust the volume
            // of the tone already sounding.
            if (uri != null && (ringtone == null || !ringtone.isPlaying()))
            {
                ringtone = RingtoneManager.getRingtone(context, uri);
                if (ringtone != null)
                {
                    ringtone.setStreamType(streamType);
                    ringtone.play();
                }
            }
        }
        else if (inCallVolumeMode)
        {
            // In-call mode sets the music stream and speaks a test phrase with a fixed tag value.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentValues[0], 0);
            SpeakManager.getInstance().speak("[v10]这是一段语音的测试");
        }
        // Runs in every mode, including when no mode flag is set.
        if (callback != null)
        {
            callback.onResult(val);
        }
    }

    final void stopRingtone()
    {
        // Does nothing when no tone is held; clearing the field lets the next change start a fresh
        // tone.
        if (ringtone != null)
        {
            ringtone.stop();
            ringtone = null;
        }
    }

    final void confirmSelection()  // moves on to the next selector, or closes the widget and returns the result after the last one
    {
        // While selectors remain, the active value is saved and the next selector is loaded into
        // slot 0 and announced with its prompt and suffix; the widget stays open.
        if (activeSelector < selectorCount)
        {
            currentValues[activeSelector] = currentValues[0];
            activeSelector++;
            // In date mode, selectors 1 and 2 are read as the year and a 1-based month (hence the
            // minus one), and the third selector's upper limit becomes that month's day count.
            // Current and start are lowered to it, so month 2 of a non-leap year gives 28 and a
            // stored 31 shows as 28. Only slot 0 is limited; endValues[3] keeps the intent's
            // value.
            if (dateMode && activeSelector == 3)
            {
                Calendar c = Calendar.getInstance();
                c.set(currentValues[1], currentValues[2] - 1, 1);
                endValues[0] = c.getActualMaximum(Calendar.DAY_OF_MONTH);
                currentValues[0] = Math.min(currentValues[activeSelector], endValues[0]);
                startValues[0] = Math.min(startValues[activeSelector], endValues[0]);
            }
            else
            {
                currentValues[0] = currentValues[activeSelector];
                startValues[0] = startValues[activeSelector];
                endValues[0] = endValues[activeSelector];
            }

            valueView.setText("" + currentValues[0] + (promptSuffixes[activeSelector] != null ? promptSuffixes[activeSelector] : ""));
            StringBuilder builder = new StringBuilder();
            builder.append("[n2]").append(currentValues[0]);
            if (counterPrompts[activeSelector] != null)
            {
                builder.insert(0, counterPrompts[activeSelector]);
            }
            if (promptSuffixes[activeSelector] != null)
            {
                builder.append(promptSuffixes[activeSelector]);
            }
            SpeakManager.getInstance().speak(builder.toString());   // announce new current value and selector type
        }
        else
        {
            Intent passBack = new Intent();

            DeviceInfo.log("UtilBug", "currentSelector:" + activeSelector + ", 0:" + currentValues[0] + ", 1:" + currentValues[1]);
            // store the active value back into its selector slot before building the result
            currentValues[activeSelector] = currentValues[0];
            passBack.putExtra("SelectResult1", currentValues[1]);  // single-result return value will be stored in position 1, not position 0
            // Later results are added only for selectors that exist, so a single-selector caller
            // gets only SelectResult1.
            if (selectorCount > 1)
            {
                passBack.putExtra("SelectResult2", currentValues[2]);
            }
            if (selectorCount > 2)
            {
                passBack.putExtra("SelectResult3", currentValues[3]);
            }

            // In size mode the chosen volume stays applied, and onStop stops any tone still
            // playing.
            this.setResult(RESULT_OK, passBack);

            SelectorWidget.this.finish();
        }
    }

    final int getWrappedScrollValue()  // returns next value based on scrolling step; values past startValues[0]/endValues[0] wrap around to the other end. Used by default.
    {
        int nextValue = -1;

        // Integer division rounds toward zero, so every full 80 pixels of vertical travel is one
        // step, with downward positive: 170 gives 2, -79 gives 0, -160 gives -2. Wrapping then
        // proceeds as in stepValueWrapped.
        scrollStep = (touchMoveY - touchDownY) / 80;
        if (scrollStep != 0)
        {
            if (scrollStep > 0)
            {
                nextValue = currentValues[0] + scrollStep;
                if (nextValue > endValues[0])
                {
                    nextValue = (startValues[0] + nextValue - endValues[0]) - 1;
                    if (nextValue < startValues[0])
                    {
                        nextValue = startValues[0];
                    }
                    if (nextValue > endValues[0])
                    {
                        nextValue = endValues[0];
                    }
                }
            }
            else if (scrollStep < 0)
            {
                nextValue = currentValues[0] + scrollStep;
                if (nextValue < startValues[0])
                {
                    nextValue = (endValues[0] + nextValue - startValues[0]) + 1;
                    if (nextValue < startValues[0])
                    {
                        nextValue = startValues[0];
                    }
                    if (nextValue > endValues[0])
                    {
                        nextValue = endValues[0];
                    }
                }
            }
        }

        return nextValue;
    }

    final int getClampedScrollValue()  // returns next value based on scrolling step; generated value will not pass startValues[0]/endValues[0] limits. Used when NextValueWithLimit is set.
    {
        int nextValue = -1;

        // Same 80-pixel step as getWrappedScrollValue, but results stop at startValues[0] and
        // endValues[0].
        scrollStep = (touchMoveY - touchDownY) / 80;
        if (scrollStep != 0)
        {
            if (scrollStep > 0)
            {
                nextValue = currentValues[0] + scrollStep;
                if (nextValue > endValues[0])
                {
                    nextValue = endValues[0];
                }
            }
            else if (scrollStep < 0)
            {
                nextValue = currentValues[0] + scrollStep;
                if (nextValue < startValues[0])
                {
                    nextValue = startValues[0];
                }
            }
        }

        return nextValue;
    }

    @Override
    public void onBackPressed()   // if selector number > 1 then return to previous selector; else, return RESULT_CANCELED
    {
        if (activeSelector > 1)
        {
            // Same step-back as the back gesture in the touch listener.
            currentValues[activeSelector] = currentValues[0];
            activeSelector--;
            currentValues[0] = currentValues[activeSelector];
            startValues[0] = startValues[activeSelector];
            endValues[0] = endValues[activeSelector];
            valueView.setText("" + currentValues[0] + (promptSuffixes[activeSelector] != null ? promptSuffixes[activeSelector] : ""));
            StringBuilder builder = new StringBuilder();
            builder.append("[n2]").append(currentValues[0]);
            if (counterPrompts[activeSelector] != null)
            {
                builder.insert(0, counterPrompts[activeSelector]);
            }
            if (promptSuffixes[activeSelector] != null)
            {
                builder.append(promptSuffixes[activeSelector]);
            }
            SpeakManager.getInstance().speak(builder.toString());   // announce new current value and selector type
        }
        else
        {
            if (sizeMode)
            {
                // Restores the volume from slot 1 and stops the tone, but unlike the gesture path
                // speaks nothing.
                audioManager.setStreamVolume(streamType, currentValues[1], 0);
                stopRingtone();
            }
            setResult(RESULT_CANCELED);

            SelectorWidget.this.finish();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // Stops any tone when the activity leaves the screen, including after a confirm.
        if (ringtone != null)
        {
            ringtone.stop();
            ringtone = null;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Clearing the static callback keeps a finished widget from reporting to it; the
        // cursor-mode speech engine is also released.
        callback = null;
        if (tts != null)
        {
            tts.shutdown();
        }
    }
}
