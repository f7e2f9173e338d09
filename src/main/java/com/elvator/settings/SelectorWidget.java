/*
 * An accessible activity that lets the user pick up to three integers, each in a range given by
 * Intent extras, by vertical drag, up/down keys or recognized gestures. It returns them as
 * SelectResult1 to SelectResult3. Slot 0 of startValues, endValues and currentValues is the
 * working copy of the selector being edited, and slots 1 to 3 hold each selector's saved state, so
 * switching selectors copies slot 0 back and then loads the new slot. Each change is displayed and
 * spoken through SpeakManager. Special-mode flags from the Intent make applyValue preview speech
 * rate, volume, pitch or a stream volume.
 */
package com.elvator.settings;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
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

import com.elvator.common.TouchFormActivity;
import com.elvator.common.SpeakManager;
import com.elvator.common.CursorMovementMode;
import com.elvator.common.PositionRecord;
import com.elvator.common.DeviceInfo;
import com.elvator.common.AppUtils;
import com.elvator.common.EffectType;
import com.elvator.common.MotionEventHelper;
import com.elvator.phonepackage.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@TargetApi(15)
/**
 * A widget for selecting up to three numeric values by dragging or keys
 */
public class SelectorWidget extends TouchFormActivity {

	/**
	 * Keep track of the valid selectors
	 */
	private int selectorCount;
	/**
	 * The currently selected selector (among several selectors)
	 */
	int currentSelector;
	/**
	 * Text view for showing current value of the currently selected selector
	 */
	TextView displayText;
	/**
	 * Touch coordinates
	 */
	int touchDownX, touchDownY, moveX, moveY;
	/**
	 * The value at the moment the finger went down
	 */
	int valueAtTouchDown;
	/**
	 * Touch points of the current gesture
	 */
	protected List<PositionRecord> touchPoints3 = new ArrayList<PositionRecord>();
	/**
	 * The start (minimal) values of the selectors
	 */
	int[] startValues = new int[4];
	/**
	 * The end (maximal) values of the selectors
	 */
	int[] endValues = new int[4];
	/**
	 * The current values of the selectors
	 */
	int[] currentValues = new int[4];
	/**
	 * The prompts of "counter" of the selectors
	 */
	String[] counterPrompts = new String[4];
	/**
	 * The postfix prompt of the selectors
	 */
	String[] promptSuffixes = new String[4];
	/**
	 * A flag for the special case where certain parameter must be handled
	 * specially
	 */
	private boolean specialVoiceSpeed = false;
	/**
	 * Handled the same way as specialVoiceSpeed in onCreate and applyValue.
	 */
	private boolean specialVoiceSpeedB = false;
	/**
	 * When set, each applied value changes a stream volume and plays that stream's default sound.
	 * Cancelling restores the volume to currentValues[1].
	 */
	boolean specialVoiceSize = false;
	/**
	 * When true, drags and keys stop at the range ends; otherwise they wrap around.
	 */
	boolean nextValueWithLimit = false;

	private boolean specialVoiceVolume = false;
	private boolean specialVoicePitch = false;
	private boolean specialDate = false;
	private boolean specialVoiceVolumeInCall = false;
	/**
	 * In this mode a value of 0 is shown and spoken as a fixed word instead of the number.
	 */
	boolean recoverMode = false;
	/**
	 * Stream type for the stream volume
	 */
	private int streamType;
	/**
	 * Read from "SpecialForStreamType" with -1 as default; it selects both the stream to adjust
	 * and the default sound to play.
	 */
	private int specialStreamType;
	/**
	 * Sound started by applyValue in size mode; it is stopped on touch down, on cancel and in
	 * onStop.
	 */
	private Ringtone ringtone;
	/**
	 * Created only when CursorMovementMode is enabled; it reads out every displayText change and
	 * is shut down in onDestroy.
	 */
	TextToSpeech tts;
	/**
	 * Obtained only in size or in-call volume mode and null otherwise, so the volume code must
	 * stay under those flags.
	 */
	private AudioManager audioManager;
	/**
	 * Step count last computed by the scroll methods or onKeyUp.
	 */
	private int scrollSteps;

	/**
	 * currentSelector is 1-based. While it is below selectorCount, the method saves slot 0, moves
	 * to the next selector and announces it; otherwise it packs the results and finishes with
	 * RESULT_OK.
	 */
	final void advanceOrFinish()
	{
		if (currentSelector < selectorCount) // select next selector
		{
			// Slot 0 is about to be reused for the next selector, so the edited value is stored
			// first.
			currentValues[currentSelector] = currentValues[0];

			currentSelector++;
			// In date mode selectors 1 and 2 hold year and month and selector 3 is the day.
			// Calendar months are zero-based, hence the -1. For month 2 in a leap year
			// endValues[0] becomes 29, so a stored day of 31 is clamped to 29.
			if (specialDate && currentSelector == 3) {
				// the range of the day depends on the chosen year and month
				Calendar cal = Calendar.getInstance();
				cal.set(currentValues[1], currentValues[2] - 1, 1);
				// the max value of day
				endValues[0] = cal.getActualMaximum(Calendar.DATE);
				// clamp the day to the length of the month
				currentValues[0] = Math.min(currentValues[currentSelector],
						endValues[0]);
				// The start value is clamped as well so the range cannot be inverted.
				startValues[0] = Math.min(startValues[currentSelector],
						endValues[0]);
			} else {
				currentValues[0] = currentValues[currentSelector];
				startValues[0] = startValues[currentSelector];
				endValues[0] = endValues[currentSelector];
			}

			// The spoken text is the optional counter prompt, then "[n2]" and the value, then the
			// optional suffix. In recover mode with 0, the counter prompt is still put in front of
			// the fixed word.
			String toSpeak = "[n2]"+currentValues[0];
			if (recoverMode && currentValues[0] == 0) {
				toSpeak = "关闭";
				displayText.setText("关闭");
			} else {
				displayText.setText(currentValues[0]
						+ (promptSuffixes[currentSelector] != null ? promptSuffixes[currentSelector]
								: ""));
			}
			if (counterPrompts[currentSelector] != null)
				toSpeak = counterPrompts[currentSelector] + toSpeak;

			if (promptSuffixes[currentSelector] != null)
				toSpeak += promptSuffixes[currentSelector];

			SpeakManager.getInstance().speak(toSpeak);
		} 
		else 
		{
			final Intent intent = new Intent();
			DeviceInfo.log("UtilBug", "currentSelector:" + currentSelector + ", 0:" + currentValues[0] + ", 1:" + currentValues[1]);
			// The last selector's value still sits only in slot 0, so it is saved before the
			// results are read from slots 1 to 3.
			currentValues[currentSelector] = currentValues[0];
			intent.putExtra("SelectResult1", currentValues[1]);
			if (selectorCount > 1)
				intent.putExtra("SelectResult2", currentValues[2]);
			if (selectorCount > 2)
				intent.putExtra("SelectResult3", currentValues[3]);

			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Previews the working value according to the first special flag that is set, in the order of
	 * this chain; with no flag set it does nothing.
	 */
	final void applyValue() {

		int toValue = currentValues[0];
		if (specialVoiceSpeed) {
			SpeakManager.getInstance().speakSample("[s"+toValue+"]");
		} else if (specialVoiceSpeedB) {
			SpeakManager.getInstance().speakSample("[s"+toValue+"]"); 
		} else if (specialVoiceVolume) {
			SpeakManager.getInstance().speak("[v"+toValue+"]这是一段语音的测试");
		} else if (specialVoicePitch) {
			SpeakManager.getInstance().speak("[t"+toValue+"]这是一段语音的测试");
		} else if (specialVoiceSize) {
			Uri soundUri = null;
			switch (specialStreamType) {
			case AudioManager.STREAM_RING:
				soundUri = Settings.System.DEFAULT_RINGTONE_URI;
				break;
			case AudioManager.STREAM_MUSIC:
				soundUri = Settings.System.DEFAULT_ALARM_ALERT_URI;
				break;
			case AudioManager.STREAM_ALARM:
				soundUri = Settings.System.DEFAULT_ALARM_ALERT_URI;
				break;
			case AudioManager.STREAM_NOTIFICATION:
				soundUri = Settings.System.DEFAULT_NOTIFICATION_URI;
				break;
			default:
				break;
			}
			DeviceInfo.log("Util_", "valuechange:: "
					+ streamType);
			// Streams whose maximum is at least 100 take the value times 10: a value of 7 sets 70
			// on a stream with maximum 150, and 7 on one with maximum 15.
			if (audioManager.getStreamMaxVolume(streamType) >= 100)
				audioManager.setStreamVolume(streamType,currentValues[0] * 10, 0);
			else
				audioManager.setStreamVolume(streamType, currentValues[0], 0);

			if (soundUri != null) {
				// A new ringtone starts only when none is playing, so repeated changes during
				// playback just alter the volume of the sound already running.
				if ((ringtone == null) || !ringtone.isPlaying()) {
					ringtone = RingtoneManager.getRingtone(context, soundUri);
					if (ringtone != null) {
						// Playing on the adjusted stream makes the preview audible at the new
						// volume.
						ringtone.setStreamType(streamType);
						ringtone.play();
					}
				}
			}

		} else if (specialVoiceVolumeInCall) {
			if (audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC) >= 100)
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						currentValues[0] * 10, 0);
			else
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						currentValues[0], 0);
			// After the music volume is set, a test phrase is spoken with a fixed tag.
			SpeakManager.getInstance().speak("[v10]这是一段语音的测试");
		}

	}
	/**
	 * Compute the value that is drawn by touching and scroll, wrapping
	 * around at the ends of the range
	 */
	final int computeScrollValue() {

		// Each full 80 pixels of vertical travel from touchDownY is one step; integer division
		// truncates toward zero, so 170 gives 2 and -79 gives 0. No step returns -1, which callers
		// ignore.
		int toValue = -1;
		scrollSteps = (moveY - touchDownY) / 80;

		if (scrollSteps != 0) {
			if (scrollSteps > 0) {
				toValue = currentValues[0] + scrollSteps;
				if (toValue > endValues[0]) {
					// Past the end it wraps to the start: with range 1..10, current 9 and 3 steps,
					// 12 becomes 12-10+1-1 = 2 (9, 10, 1, 2). The clamps below catch step counts
					// larger than the range, e.g. range 0..9, current 5 and 20 steps gives 15,
					// then 9.
					toValue = toValue - endValues[0] + startValues[0] - 1;
					if (toValue < startValues[0])
						toValue = startValues[0];
					if (toValue > endValues[0])
						toValue = endValues[0];
				}
			} else {
				toValue = currentValues[0] + scrollSteps;
				if (toValue < startValues[0]) {
					// Below the start it wraps to the end: with range 1..10, current 2 and -3
					// steps, -1 becomes -1-1+10+1 = 9 (2, 1, 10, 9).
					toValue = toValue - startValues[0] + endValues[0] + 1;
					if (toValue < startValues[0])
						toValue = startValues[0];
					if (toValue > endValues[0])
						toValue = endValues[0];
				}
			}
		}

		return toValue;
	}
	/**
	 * Compute the value that is drawn by touching and scroll, stopping at
	 * the ends of the range
	 */
	final int computeScrollValueClamped() {
		// Same step rule as computeScrollValue, but the result sticks at the bounds: with range
		// 0..9, current 8 and 3 steps the result is 9.
		int toValue = -1;
		scrollSteps = (moveY - touchDownY) / 80;

		if (scrollSteps != 0) {
			if (scrollSteps > 0) {
				toValue = currentValues[0] + scrollSteps;
				if (toValue > endValues[0]) {
					toValue = endValues[0];
				}
			} else {
				toValue = currentValues[0] + scrollSteps;
				if (toValue < startValues[0]) {
					toValue = startValues[0];
				}
			}
		}

		return toValue;
	}

	/**
	 * From selector 2 or 3, back saves slot 0 and reloads the previous selector. From the first
	 * selector it cancels the activity.
	 */
	@Override
	public void onBackPressed() {
		if (currentSelector > 1) {
			currentValues[currentSelector] = currentValues[0];

			currentSelector--;
			currentValues[0] = currentValues[currentSelector];
			startValues[0] = startValues[currentSelector];
			endValues[0] = endValues[currentSelector];

			displayText.setText(currentValues[0]
					+ (promptSuffixes[currentSelector] != null ? promptSuffixes[currentSelector]
							: ""));
			String toSpeak = "[n2]"+currentValues[0];
			if (counterPrompts[currentSelector] != null)
				toSpeak = counterPrompts[currentSelector] + toSpeak;
			if (promptSuffixes[currentSelector] != null)
				toSpeak += promptSuffixes[currentSelector];

			SpeakManager.getInstance().speak(toSpeak);
		} else {
			if (specialVoiceSize) {
				// currentValues[1] still holds the value from the Intent when only one selector is
				// in use, so the stream returns to its volume from before editing.
				audioManager.setStreamVolume(streamType, currentValues[1], 0);
				stopRingtone();
			}
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.selectwidget);

		final Intent intent = getIntent();

		specialVoiceSpeed = intent.getBooleanExtra("SpecialForVoiceSpeed",
				false);
		specialVoiceSpeedB = intent.getBooleanExtra("SpecialForVoiceSpeed_b",
				false);
		specialVoiceSize = intent.getBooleanExtra("SpecialForVoiceSize", false);
		specialStreamType = intent.getIntExtra("SpecialForStreamType", -1);
		nextValueWithLimit = intent.getBooleanExtra("NextValueWithLimit", false);
		specialVoiceVolume = intent
				.getBooleanExtra("SpecialForVoiceVolume", false);
		specialVoicePitch = intent.getBooleanExtra("SpecialForVoicePitch",
				false);
		specialDate = intent.getBooleanExtra("SpecialForDate", false);
		specialVoiceVolumeInCall = intent.getBooleanExtra("specialForVoiceVolumeInCall", false);
		recoverMode = intent.getBooleanExtra("recover", false);
		// Both volume modes need AudioManager. Size mode uses the passed stream, and in-call mode
		// uses the music stream.
		if (specialVoiceSize) {
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			streamType = specialStreamType;
		} else if (specialVoiceVolumeInCall){
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			streamType = AudioManager.STREAM_MUSIC;
		}

		// Selectors default to 1. Editing starts at selector 1, and slot 0 is loaded as a copy of
		// slot 1.
		selectorCount = intent.getIntExtra("Selectors", 1);
		currentSelector = 1;

		startValues[0] = startValues[1] = intent.getIntExtra("StartValue1", 0);
		endValues[0] = endValues[1] = intent.getIntExtra("EndValue1", 9);
		// Speed modes ignore EndValue1: the upper bound is 25 when another package's version code,
		// read through AppUtils, is above a fixed threshold, else 10.
		if (specialVoiceSpeed || specialVoiceSpeedB) {
			if (AppUtils.getVersionCode(this, "com.elvator.phoneapp") > 4230) {
				endValues[0] = endValues[1] = 25;
			} else {
				endValues[0] = endValues[1] = 10;
			}
		}
		currentValues[0] = currentValues[1] = intent.getIntExtra(
				"CurrentValue1", startValues[0]);
		counterPrompts[0] = counterPrompts[1] = intent
				.getStringExtra("CounterPrompt1");
		promptSuffixes[0] = promptSuffixes[1] = intent
				.getStringExtra("PromptSuffix1");

		// The opening announcement is made only when a counter prompt was passed. Recover mode
		// speaks a fixed instruction instead, and the hint is added only when
		// ReportOperateTipLevel is 2.
		if (counterPrompts[1] != null) {
			final StringBuilder sb = new StringBuilder();
			if (recoverMode) {
				sb.append("请选择媒体音量自动恢复的值，选择后，当媒体音量为0时，将自动恢复至该值。右滑保存设置。");
			} else {
				sb.append(counterPrompts[0]).append("[n2]").append(
						currentValues[0]);
				if (promptSuffixes[0] != null)
					sb.append(promptSuffixes[0]);
				if (SpeakManager.getInstance().getInt(
						"ReportOperateTipLevel", 0) == 2) {
					sb.append(",单指上下拖动调节，右滑确认保存修改。");
				}
			}
			SpeakManager.getInstance().speakNow(this, sb.toString());
		}

		// Selectors 2 and 3 are loaded only into their own slots; advanceOrFinish copies them into
		// slot 0 when they are reached. The default range is 0..9.
		if (selectorCount > 1) {
			startValues[2] = intent.getIntExtra("StartValue2", 0);
			endValues[2] = intent.getIntExtra("EndValue2", 9);
			currentValues[2] = intent.getIntExtra("CurrentValue2",
					startValues[2]);
			counterPrompts[2] = intent.getStringExtra("CounterPrompt2");
			promptSuffixes[2] = intent.getStringExtra("PromptSuffix2");
		}

		if (selectorCount > 2) {
			startValues[3] = intent.getIntExtra("StartValue3", 0);
			endValues[3] = intent.getIntExtra("EndValue3", 9);
			currentValues[3] = intent.getIntExtra("CurrentValue3",
					startValues[3]);
			counterPrompts[3] = intent.getStringExtra("CounterPrompt3");
			promptSuffixes[3] = intent.getStringExtra("PromptSuffix3");
		}

		displayText = (TextView) findViewById(R.id.displayedtext);

		if (CursorMovementMode.isEnabled()) {
			tts = new TextToSpeech(this, null);
			// QUEUE_FLUSH makes each new display text interrupt the reading of the previous one.
			displayText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					String speak = s.toString();
					tts.speak(speak, TextToSpeech.QUEUE_FLUSH, null);
				}
			});
		}

		// The initial display follows the same rule as later updates, so 0 in recover mode shows
		// the fixed word.
		if (recoverMode && currentValues[0] == 0) {
			displayText.setText("关闭");
		} else {
			displayText.setText(currentValues[0] + (promptSuffixes[currentSelector] != null ? promptSuffixes[currentSelector] : ""));
		}

		View view = (View) findViewById(R.id.linearlayout);
		// Down records the start point, each mostly vertical move may change the value, and up
		// classifies the whole stroke as back, confirm or a plain lift.
		final View.OnTouchListener touchListener = new View.OnTouchListener() {
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {

					case MotionEvent.ACTION_DOWN:
						// The point list is reset per stroke so recognizeGesture sees only the
						// current gesture.
						touchPoints3.clear();
						touchPoints3.add(new PositionRecord((int) event.getX(),
								(int) event.getY(), event.getEventTime()));
						touchDownX = (int) event.getX();
						touchDownY = (int) event.getY();
						// Kept so ACTION_UP can tell whether the drag changed the value and a
						// preview is due.
						valueAtTouchDown = currentValues[0]; // remember the value
						// we go for something else, stop the ring
						if (specialVoiceSize) {
							stopRingtone();
						}
						break;
					case MotionEvent.ACTION_MOVE:
						touchPoints3.add(new PositionRecord((int) event.getX(),
								(int) event.getY(), event.getEventTime()));
						moveX = (int) event.getX();
						moveY = (int) event.getY();
						// a mostly vertical drag adjusts the value
						if (Math.abs(moveY - touchDownY) > Math.abs(moveX - touchDownX))
						{

							// Only results of 0 or more are applied, since -1 means no full step.
							// Feedback runs only when the value actually changes.
							int toValue = -1;
							if (nextValueWithLimit) {
								toValue = computeScrollValueClamped();
							} else {
								toValue = computeScrollValue();
							}


							if (toValue >= 0 && toValue != currentValues[0]) {
								currentValues[0] = toValue;
								if (recoverMode && currentValues[0] == 0) {
									displayText.setText("关闭");
									SpeakManager.getInstance().speak("关闭，选择此项，当媒体音量为0时将不再自动恢复。");
								} else {
									displayText.setText(toValue
											+ (promptSuffixes[currentSelector] != null ? promptSuffixes[currentSelector]	: ""));
									SpeakManager.getInstance().speak("[n2]"+toValue+ (promptSuffixes[currentSelector] != null ? promptSuffixes[currentSelector] : ""));
								}

								DeviceInfo.playFeedback(context);
								EffectType effectType = EffectType.EFFECT_TYPE_LINE_SWITCH;
								SpeakManager.getInstance()
										.speakEffect(effectType);

								// Rebasing the start to the current finger position makes each
								// further 80 pixels one more step. Without it, the same offset
								// would be added again on every move event.
								touchDownY = moveY;
							}

						}
						break;
					case MotionEvent.ACTION_UP:
						touchPoints3.add(new PositionRecord((int) event.getX(),
								(int) event.getY(), event.getEventTime()));
						// Codes other than 258 and 257 count as a plain lift.
						int action = DeviceInfo.recognizeGesture(touchPoints3, null);
						if (action == 258) { // back gesture
							// Mirrors onBackPressed, but cancelling here also queues a spoken
							// announcement.
							if (currentSelector > 1) {
								currentValues[currentSelector] = currentValues[0];

								currentSelector--;
								currentValues[0] = currentValues[currentSelector];
								startValues[0] = startValues[currentSelector];
								endValues[0] = endValues[currentSelector];

								displayText.setText(currentValues[0]
										+ (promptSuffixes[currentSelector] != null ? promptSuffixes[currentSelector]
										: ""));
								String toSpeak = "[n2]"+currentValues[0];
								if (counterPrompts[currentSelector] != null)
									toSpeak = counterPrompts[currentSelector]
											+ toSpeak;
								if (promptSuffixes[currentSelector] != null)
									toSpeak += promptSuffixes[currentSelector];

								SpeakManager.getInstance().speak(toSpeak);
							} else {
								if (specialVoiceSize) {
									audioManager.setStreamVolume(streamType, currentValues[1], 0);
									stopRingtone();
								}
								setResult(Activity.RESULT_CANCELED);
								SpeakManager.getInstance()
										.speakQueued("返回");
								finish();
							}
						} else if (action == 257) { // confirm gesture
							advanceOrFinish();
						} else {
							// Drags do not preview while moving; the value is applied once on
							// lift, and only if it changed.
							if (valueAtTouchDown != currentValues[0]) {
								applyValue();
							}
						}

						break;
					default:
						break;
				}

				return true;
			}
		};

		view.setOnTouchListener(touchListener);
		if (Build.VERSION.SDK_INT >= 14) {
			// When SpeakManager reports accessibility on, hover events are converted and sent
			// through the same touch listener, so explore-by-touch drives the same logic. The
			// converted event is recycled after use.
			view.setOnHoverListener(new View.OnHoverListener() {

				@Override
				public boolean onHover(View v, MotionEvent event) {
					if (SpeakManager.getInstance().getAccessibility()) {
						MotionEvent me = MotionEventHelper
								.convertHoverEvent(event);
						boolean result = touchListener.onTouch(v, me);
						me.recycle();
						return result;
					} else {
						// With accessibility off, hover events are still consumed but ignored.
						return true;
					}
				}

			});
		}
	}

	/**
	 * Confirm or Enter advances like the confirm gesture. Up and Down move one step using the same
	 * wrap or clamp rules as dragging, and every key is still passed to super.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == TouchFormActivity.getConfirmKeyCode() || keyCode == KeyEvent.KEYCODE_ENTER) {
			advanceOrFinish();
		} else if (keyCode == TouchFormActivity.getUpKeyCode() || keyCode == TouchFormActivity.getDownKeyCode()) {
			int dir = 0;
			if (keyCode == TouchFormActivity.getUpKeyCode()) {
				// Up lowers the value, matching a drag where moving the finger up gives negative
				// steps.
				dir = -1;
			} else
				dir = 1;

			int value = -1;
			if (nextValueWithLimit) {
				// do not loop.
				scrollSteps = dir;
				if (scrollSteps != 0) {
					if (scrollSteps > 0) {
						int val = currentValues[0];
						value = val + scrollSteps;
						if (value > endValues[0]) {
							value = endValues[0];
						}
					} else {
						int val = currentValues[0];
						value = val + scrollSteps;
						if (value < startValues[0]) {
							value = startValues[0];
						}
					}
				}

			} else {
				scrollSteps = dir;

				if (scrollSteps != 0) {
					if (scrollSteps > 0) {
						value = currentValues[0] + scrollSteps;
						if (value > endValues[0]) {
							// Wraps to the start: with range 0..9, pressing down at 9 gives 10,
							// then 0.
							value = value - endValues[0] + startValues[0] - 1;
							if (value < startValues[0])
								value = startValues[0];
							if (value > endValues[0])
								value = endValues[0];
						}
					} else {
						value = currentValues[0] + scrollSteps;
						if (value < startValues[0]) {
							// Wraps to the end: with range 0..9, pressing up at 0 gives -1, then
							// 9.
							value = value - startValues[0] + endValues[0] + 1;
							if (value < startValues[0])
								value = startValues[0];
							if (value > endValues[0])
								value = endValues[0];
						}
					}
				}
			}

			if (value >= 0 && value != currentValues[0]) {
				currentValues[0] = value;
				if (recoverMode && currentValues[0] == 0) {
					displayText.setText("关闭");
					SpeakManager.getInstance().speak("关闭，选择此项，当媒体音量为0时将不再自动恢复。");
				} else {
					displayText.setText(value
							+ (promptSuffixes[currentSelector] != null ? promptSuffixes[currentSelector]
									: ""));
					SpeakManager.getInstance().speak(
							"[n2]" + value
									+ (promptSuffixes[currentSelector] != null ? promptSuffixes[currentSelector]
											: ""));
				}

				DeviceInfo.playFeedback(context);
				EffectType effectType = EffectType.EFFECT_TYPE_LINE_SWITCH;
				SpeakManager.getInstance().speakEffect(effectType);
				// Unlike dragging, a key step previews the new value immediately.
				applyValue();

			}

		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Stops a playing preview when the activity leaves the screen.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (ringtone != null) {
			ringtone.stop();
			ringtone = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// tts exists only when CursorMovementMode was enabled in onCreate.
		if (tts != null) {
			tts.shutdown();
		}
	}

	/**
	 * Nulling the field lets applyValue start a fresh ringtone next time; calling this with
	 * nothing playing does nothing.
	 */
	final void stopRingtone() {
		if (ringtone != null) {
			ringtone.stop();
			ringtone = null;
		}
	}
}
