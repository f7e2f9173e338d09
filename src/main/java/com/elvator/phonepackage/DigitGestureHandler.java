/*
 * Shared touch logic for the call screen. onTouchDown starts a new recording of the first pointer
 * and, when one is present, of a second pointer. onTouchUpdate appends to those recordings, and
 * handleGesture passes them to DeviceInfo.recognizeGesture, then acts on the resulting code: it
 * turns on the speaker, hangs up, or asks the accessibility service to press the speaker button.
 * digitForMove turns a single stroke into a keypad character, using distance thresholds that
 * updateThresholds must set first; until then they are all zero.
 */
package com.elvator.phonepackage;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;

import com.alibaba.fastjson.JSON;
import com.elvator.accessibility.ActionType;
import com.elvator.accessibility.CmdAction;
import com.elvator.accessibility.CmdIfThen;
import com.elvator.accessibility.CmdNode;
import com.elvator.accessibility.TaskType;
import com.elvator.common.DeviceInfo;
import com.elvator.common.PositionRecord;
import com.elvator.common.SpeakManager;
import com.elvator.tools.tasks.GenericTaskItem;

import java.util.ArrayList;
import java.util.List;

abstract class DigitGestureHandler {
	public static boolean enabled = false;
	public static boolean suppressed = false;
	
	protected boolean active = true;

	protected List<PositionRecord> downPoints = new ArrayList<PositionRecord>();
	protected List<PositionRecord> secondPoints = new ArrayList<PositionRecord>();
	protected boolean touching = false;

	protected float downX, downY;
	protected long downTime;

	protected float moveX, moveY;
	protected long moveTime;
	
	protected boolean moved;

	private int gridUnit;
	private int radiusSmall;
	private int radiusMid;
	private int radiusLarge;
	private int radiusAvg;
	private int radiusSmallSq;
	private int radiusMidSq;
	private int radiusLargeSq;
	private int radiusAvgSq;

	private final double sinLow = Math.sin(Math.PI/8);	// 22.5 degrees
	private final double sinHigh = Math.sin(Math.PI*3/8);	// 67.5 degrees

	protected Context context;

	DigitGestureHandler(Context ctx) {
		this.context = ctx;
	}

	public static void setSuppressed(boolean suppressed) {
		DigitGestureHandler.suppressed = suppressed;
	}
	
	// Maps a stroke to a keypad character; returns '\b' when no key matches
	final char digitForMove(float fromx, float fromy, float tox, float toy) {
		// Squared length, compared with squared radii so no square root is needed for the distance
		// tests. The sine of the stroke's angle to the horizontal chooses between vertical,
		// diagonal and horizontal.
		final float radiusSquare = (float) ((tox - fromx) * (tox - fromx) + (toy - fromy) * (toy - fromy));
		final float sinValue = Math.abs(toy - fromy) / (float) Math.sqrt(radiusSquare);
		// Short strokes are '5' in any direction. A zero-length stroke lands here too, before the
		// 0/0 sine is used, provided the thresholds are set.
		if (radiusSquare < radiusSmallSq) {
			return '5';
		}
		// Screen y grows downward, so this branch covers downward strokes ('8', '0', and the lower
		// corners). Equal x counts as leftward and equal y as upward.
		if (toy > fromy) {
			if (tox > fromx) {
				if (sinValue > sinHigh) {
					// Example at 480x800, where the mid radius is 200: a stroke from (100,100) to
					// (100,250) has a squared length of 22500, below 40000, and a sine of 1, above
					// sin 67.5°, so it gives '8'. A stroke longer than 200 pixels gives '0'.
					return (radiusSquare < radiusMidSq) ? '8' : '0';
				} else if (sinValue > sinLow && radiusSquare < radiusMidSq) {
					return '9';
				} else if (radiusSquare < radiusMidSq) {
					return '6';
				} else if (sinValue < sinLow && radiusSquare < radiusLargeSq) {
					return '#';
				}
			} else {
				if (sinValue > sinHigh) {
					return (radiusSquare < radiusMidSq) ? '8' : '0';
				} else if (sinValue > sinLow && radiusSquare < radiusMidSq) {
					return '7';
				} else if (radiusSquare < radiusMidSq) {
					return '4';
				} else if (sinValue < sinLow && radiusSquare < radiusLargeSq) {
					return '*';
				}
			}
		} else {
			if (tox > fromx) {
				if (sinValue > sinHigh) {
					return (radiusSquare < radiusMidSq) ? '2' : '=';
				} else if (sinValue > sinLow && radiusSquare < radiusMidSq) {
					return '3';
				} else if (radiusSquare < radiusMidSq) {
					return '6';
				} else if (sinValue < sinLow && radiusSquare < radiusLargeSq) {
					return '#';
				}
			} else {
				if (sinValue > sinHigh) {
					return (radiusSquare < radiusMidSq) ? '2' : '=';
				} else if (sinValue > sinLow && radiusSquare < radiusMidSq) {
					return '1';
				} else if (radiusSquare < radiusMidSq) {
					return '4';
				} else if (sinValue < sinLow && radiusSquare < radiusLargeSq) {
					return '*';
				}
			}
		}
		return '\b';
	}
	
	/**
	 * The shorter screen side, capped at 480, is split into four grid units. Example: 320x480
	 * gives unit 80 and radii 53, 133 and 213 through integer division. 480x800 gives unit 120 and
	 * radii 80, 200 and 320.
	 */
	public final void updateThresholds() {
		int minXY = Math.min(SpeakManager.getInstance().getLastY(), SpeakManager.getInstance().getLastX());
		if (minXY > 480) minXY = 480;
		gridUnit = minXY / 4;
		radiusSmall = 2 * gridUnit / 3;
		radiusSmallSq = radiusSmall * radiusSmall;
		radiusMid = 5 * gridUnit / 3;
		radiusMidSq = radiusMid * radiusMid;
		radiusLarge = 8 * gridUnit / 3;
		radiusLargeSq = radiusLarge * radiusLarge;

		radiusAvg = (radiusSmall + radiusMid) / 2;
		radiusAvgSq = radiusAvg * radiusAvg;
	}

	final void onTouchDown(MotionEvent evt) {
		// Touching started
		downX = evt.getX(0);
		downY = evt.getY(0);
		downTime = System.currentTimeMillis();
		// Each touch-down throws away the previous gesture's points on both tracks.
		downPoints.clear();
		downPoints.add(new PositionRecord((int) downX, (int) downY, downTime));
		touching = true;
		// The second track starts only if two fingers are already down at touch-down. A second
		// finger added later still gets points appended by onTouchUpdate.
		secondPoints.clear();
		if (evt.getPointerCount() > 1) {
			secondPoints.add(new PositionRecord((int) evt.getX(1), (int) evt.getY(1), downTime));
		}
	}

	final void onTouchUpdate(MotionEvent evt, boolean bUp) {
		// Touching moved, or ended when bUp is set

		moveX = evt.getX(0);
		moveY = evt.getY(0);
		moveTime = System.currentTimeMillis();
		if (evt.getPointerCount() == 1) {
			downPoints.add(new PositionRecord((int) moveX, (int) moveY, moveTime));
		} else {
			downPoints.add(new PositionRecord((int) moveX, (int) moveY, moveTime));
			// Always true inside this else branch, since the count here is not 1 (and is at least
			// 1).
			if (evt.getPointerCount() >= 2) {
				secondPoints.add(new PositionRecord((int) evt.getX(1), (int) evt.getY(1), evt.getEventTime()));
			}
		}
		if (bUp) {
			touching = false;
		}
	}

	/*
	 * 返回值：该手势是否处理，是则返回true；否则返回false
	 */
	protected int state = 0;
	protected final char backKeyChar = '\b';
	protected boolean handled = false;
	
	protected final boolean handleGesture() {
		// state is set to 2 before the checks below, so on this path the "state == 1 || state ==
		// 2" tests always pass.
		state = 2;
		boolean result;
		// While EmptyActivity is running, every gesture is consumed without any action.
		if (EmptyActivity.isRunning()) {
			result = true;
		} else {
			final int gestureCode = DeviceInfo.recognizeGesture(downPoints, secondPoints);
			if (gestureCode == 260 || gestureCode == 259) {
				if ((state == 1 || state == 2) && PhoneCallHelper.isInCall(context)) {
					PhoneCallHelper.switchSpeakerphone(context, true);
				}
				result = true;
			} else if (gestureCode == 258) {
				if (state == 1 || state == 2) {
					if (Build.VERSION.SDK_INT >= 14) {
						// If the quick hang-up fails, the user hears a spoken hint to hang up with
						// the power key, or to touch the hang-up button and then tap it.
						if (!PhoneCallHelper.endCallQuick(context)) {
							SpeakManager.getInstance().speak("直接按电源键挂断电话或者触摸到挂断按键后点击挂断");
						}
						DeviceInfo.playFeedback(context);
						if (CallServiceManager.getInstance().getCallService() != null) {
							CallServiceManager.getInstance().getCallService().reset();
						}
					} else {
						PhoneCallHelper.endCallQuick(context);
					}
				}
				result = true;
			} else if (gestureCode == 257) {
				DeviceInfo.playFeedback(context);
				if (CallServiceManager.getInstance().getCallService() != null) {
					CallServiceManager.getInstance().getCallService().reset();
				}
				// 聚焦并点击扬声器按钮
				GenericTaskItem task = new GenericTaskItem(TaskType.performActionWithNode);
								
				// Describes the target node as an ImageButton whose description is the speaker
				// label. keyNode then gets an if-then that first focuses the node and then clicks
				// it.
				String json = "{\"childCount\":0,\"className\":\"android.widget.ImageButton\",\"desc\":\"扬声器\",\"index\":-1}";
				CmdNode cmdNode = JSON.parseObject(json, CmdNode.class);
				CmdNode key = cmdNode.keyNode();
							
				CmdIfThen ift = new CmdIfThen();
				key.setCmdIfThen(ift);
				ift.AddThenAction(new CmdAction(ActionType.focusAction));
				ift.AddThenAction(new CmdAction(ActionType.clickAction));
				task.setParameter(JSON.toJSONString(cmdNode));
				// The whole task is serialized to JSON and handed to SpeakManager, which carries
				// out the action.
				SpeakManager.getInstance().requestJsonAction(JSON.toJSONString(task));
				result = true;
			} else {
				// Unrecognised codes return false, so the caller can treat the touch some other
				// way.
				result = false;
			}
		}
		return result;
	}
}
