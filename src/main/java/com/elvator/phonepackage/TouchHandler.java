/*
 * Turns single-finger touches on the call overlay into spoken, vibrated feedback and DTMF tones,
 * choosing one of three input styles from the "ExtensionInputMode" setting on every event. Mode 2
 * hit-tests a keypad laid out lazily into keyAreas and sends the key under the finger when it
 * lifts. Modes 1 and 4 collect the stroke points gathered by the superclass and classify them on
 * lift. Any other mode maps the displacement from the touch-down point to a key, announcing it
 * while moving and sending it on lift only if it matches the last announcement. The layoutPending,
 * pressedKey, currentGesture and anchor fields carry state from one event of a touch to the next.
 */
package com.elvator.phonepackage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import com.elvator.common.DeviceInfo;
import com.elvator.common.EffectType;
import com.elvator.common.SpeakManager;
import com.elvator.phoneapp.InputService;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Handler for touch events on the phone dialer. Mode 2 picks keys from a laid-out keypad,
 * modes 1 and 4 recognise drawn digit gestures, and the other modes map the finger's
 * movement from the touch-down point to a digit.
 */
final class TouchHandler extends DigitGestureHandler {
	Context context3 = null;
	DrawView drawView = null;
	/**
	 * Rebuilt from KeypadLayout on the next mode-2 event whenever true, so the key set can be
	 * swapped from outside through setNeedsRefresh.
	 */
	boolean layoutPending = true; // Start with pending layout for the initial touch
	boolean touchMissed = false; // Whether current touch missed all key areas
	private int cellSize = 24;
	/**
	 * Key rectangles in screen coordinates, replaced wholesale on each relayout; searched in list
	 * order so the first containing rectangle wins.
	 */
	ArrayList<KeyEntry> keyAreas = null;
	KeyEntry currentKey = null; // Key area last announced
	KeyEntry pressedKey = null; // Key area to dial when the finger lifts
	/**
	 * Starts as an inverted rect (left greater than right), which Rect.contains treats as empty,
	 * and is handed to layoutKeys as the outer bounds of the keypad.
	 */
	Rect bounds = new Rect(1000, 1000, 0, 0);
	char currentGesture; // Current gesture digit for the movement mode
	/**
	 * Set to -1 on touch-down so the first key reached is always announced.
	 */
	int anchorX, anchorY; // Position at last feedback, for displacement tracking
	float lastX, lastY; // Position at the last announced gesture digit
	/**
	 * True only when the last move-mode announcement was '5', which tells the lift handler the
	 * centre key has already been spoken.
	 */
	boolean centerActive = false;
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		@SuppressLint("NewApi")
		@Override
		public final boolean onTouch(View view, MotionEvent event) {
			boolean matched = false;
			// Read on every event, so changing the setting takes effect on the next event; mode 2
			// is passed as the fallback value.
			int inputMode = SpeakManager.getInstance().getInt("ExtensionInputMode", 2);
			DrawView drawView = TouchHandler.this.drawView;
			// Thresholds are refreshed once, on the first event after active is set, and the flag
			// is cleared so later events skip the work.
			if (TouchHandler.this.active) {
				TouchHandler.this.updateThresholds();
				TouchHandler.this.active = false;
			}
			
			int action = event.getAction();
			// Only on a fresh touch-down, on API 16 or later, and while PhoneCallService holds at
			// least one mask view, a service intent carrying the TouchExplorationMode extra is
			// started.
			if (action == MotionEvent.ACTION_DOWN && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && PhoneCallService.maskViews.size() > 0) {
				Intent intent = SpeakManager.newServiceIntent();
				intent.putExtra("TouchExplorationMode", 128);
				TouchHandler.this.context3.startService(intent);
			}
			
			if (inputMode == 2) {
				// Clearing currentKey with the list keeps a reference into the old layout from
				// blocking the first announcement on the new one.
				if (TouchHandler.this.layoutPending) {
					TouchHandler.this.currentKey = null;
					TouchHandler.this.keyAreas = new ArrayList<KeyEntry>();
					KeypadLayout.layoutKeys(TouchHandler.this.keyAreas, TouchHandler.this.bounds);
					TouchHandler.this.layoutPending = false;
				}

				switch (action) {
					case MotionEvent.ACTION_DOWN:
						// Resets per-touch state so the next ACTION_DOWN or MOVE pass through the
						// hit test below announces whatever key is under the finger.
						TouchHandler.this.onTouchDown(event);
						TouchHandler.this.handled = false;
						TouchHandler.this.anchorX = -1;
						TouchHandler.this.anchorY = -1;
						TouchHandler.this.currentKey = null;
						TouchHandler.this.touchMissed = false;
						break;

					case MotionEvent.ACTION_UP:
						// A touch already taken by the superclass's handling ends here without
						// sending anything, and the flag is reset for the next touch.
						if (TouchHandler.this.handled) {
							TouchHandler.this.handled = false;
							return true;
						}
						TouchHandler.this.onTouchUpdate(event, true);
						drawView.hide();
						// A gesture recognised by handleGesture wins; only otherwise does the last
						// pressed key take effect.
						boolean consumed = TouchHandler.this.handleGesture();
						if (!(consumed)) {
                            if (TouchHandler.this.pressedKey != null) {
                                char ch = TouchHandler.this.pressedKey.ch;
                                // Dial keys send a tone; 'a' and 'b' are mode keys that switch the
                                // shortcut-extension mode on and off, with spoken confirmation.
                                if (ch >= '0' && ch <= '9' || ch == '*' || ch == '#') {
                                    DtmfSender.getInstance().sendDtmf(ch);
                                } else if (ch == 'a') {
                                    TouchHandler.this.speakFeedback("切换到快拨分机号模式");
                                    DtmfSender.getInstance().setSendDtmfInShortcut(true);
                                } else if (ch == 'b') {
                                    TouchHandler.this.speakFeedback("切换到正常模式");
                                    DtmfSender.getInstance().setSendDtmfInShortcut(false);
                                }
                            }
                        }
						return true;

					case MotionEvent.ACTION_MOVE:
						// Falls out of the switch into the hit test, as ACTION_DOWN does; every
						// other action returns before it.
						break;

					case MotionEvent.ACTION_POINTER_UP:
						// Drops the newest point of each list when a secondary finger lifts, but
						// keeps at least one so the stroke is never emptied.
						if (TouchHandler.this.downPoints.size() > 1) {
							TouchHandler.this.downPoints.remove(TouchHandler.this.downPoints.size() - 1);
						}

						if (TouchHandler.this.secondPoints.size() > 1) {
							TouchHandler.this.secondPoints.remove(TouchHandler.this.secondPoints.size() - 1);
						}

						TouchHandler.this.onTouchUpdate(event, true);
						return true;

					case MotionEvent.ACTION_POINTER_2_DOWN:
						TouchHandler.this.onTouchUpdate(event, false);
						return true;

					case MotionEvent.ACTION_POINTER_2_UP:
						TouchHandler.this.onTouchUpdate(event, false);
						return true;

					default:
						return true;
				}

				// On touch-down and move, announce the key area under the finger
				if (event.getAction() != MotionEvent.ACTION_MOVE || !TouchHandler.this.handled) {
					// Refreshes moveX and moveY from the event before the hit test below reads
					// them.
					TouchHandler.this.onTouchUpdate(event, false);
					
					// Check if the current position is within any key area
					if (TouchHandler.this.bounds.contains((int) TouchHandler.this.moveX, (int) TouchHandler.this.moveY)) {
						KeyEntry keyArea = null;
						Iterator<KeyEntry> iterator = TouchHandler.this.keyAreas.iterator();
						while (iterator.hasNext()) {
							KeyEntry candidate = (KeyEntry)iterator.next();
							if (candidate.bounds.contains((int) TouchHandler.this.moveX, (int) TouchHandler.this.moveY)) {
								keyArea = candidate;
								break;
							}
						}
						if (keyArea != null) {
							TouchHandler.this.touchMissed = false;
							// A new key, unless the finger stays close to where the last one was announced
							if (TouchHandler.this.currentKey != keyArea && (TouchHandler.this.currentKey == null || Math.abs(TouchHandler.this.anchorX - (int) TouchHandler.this.moveX) > 20 || Math.abs(TouchHandler.this.anchorY - (int) TouchHandler.this.moveY) > 20)) {
								TouchHandler.this.currentKey = keyArea;
								String keyLabel = "" + TouchHandler.this.currentKey.ch;

								// pressedKey follows each announcement, so what is sent on lift is
								// always the key last spoken.
								TouchHandler.this.pressedKey = keyArea;
								TouchHandler.this.anchorX = (int) TouchHandler.this.moveX;
								TouchHandler.this.anchorY = (int) TouchHandler.this.moveY;
								drawView.setShowingState();
								// Keys with both text and a label speak and show the label; plain
								// keys show their character and speak the text DtmfSender gives
								// for it.
								if (TouchHandler.this.currentKey.text != null && TouchHandler.this.currentKey.label != null) {
									drawView.showCenterText(TouchHandler.this.currentKey.label);
									TouchHandler.this.speakFeedback(TouchHandler.this.currentKey.label);
								} else {
									drawView.showCenterText(keyLabel);
									TouchHandler.this.speakFeedback(DtmfSender.getInstance().getKeyText(TouchHandler.this.currentKey.ch));
								}
								DeviceInfo.playFeedback(TouchHandler.this.context3);
								EffectType effect = EffectType.EFFECT_TYPE_LINE_SWITCH;
								SpeakManager.getInstance().speakEffect(effect);
							}
							matched = true;
						}
					}
					
					// Leaving every key area clears both keys, so lifting there sends nothing;
					// touchMissed is set once per stretch off the keypad.
					if (!matched) {
						TouchHandler.this.pressedKey = null;
						TouchHandler.this.currentKey = null;
						if (!TouchHandler.this.touchMissed) {
							TouchHandler.this.touchMissed = true;
						}
					}
				}
			} else {
				switch (action) {
					case MotionEvent.ACTION_POINTER_UP:
						if (TouchHandler.this.downPoints.size() > 1) {
							TouchHandler.this.downPoints.remove(TouchHandler.this.downPoints.size() - 1);
						}

						if (TouchHandler.this.secondPoints.size() > 1) {
							TouchHandler.this.secondPoints.remove(TouchHandler.this.secondPoints.size() - 1);
						}

						TouchHandler.this.onTouchUpdate(event, true);
						return true;

					case MotionEvent.ACTION_POINTER_2_DOWN:
					case MotionEvent.ACTION_POINTER_2_UP:
						TouchHandler.this.onTouchUpdate(event, false);
						return true;
					case MotionEvent.ACTION_MOVE:
						TouchHandler.this.onTouchUpdate(event, false);
						// While the superclass's static suppressed flag is set, moves update the
						// points but give no drawing or feedback.
						if (!DigitGestureHandler.suppressed) {
							if (inputMode == 1 || inputMode == 4) {
								// Modes 1 and 4 only redraw the stroke trail while moving;
								// recognition waits for the lift.
								drawView.setPoints(TouchHandler.this.downPoints);
							} else if (TouchHandler.this.moved) {
								// Maps the displacement from the down point to a key character; 8
								// is used as the no-key value here and below.
								char key = TouchHandler.this.digitForMove(TouchHandler.this.downX, TouchHandler.this.downY, TouchHandler.this.moveX, TouchHandler.this.moveY);

                                // Announces only when the key changes, not when going from 8 back
                                // to '5', and only after more than 20 px on either axis from the
                                // last announcement; starting at (0, 0), a move to (30, 5) that
                                // yields a new key is spoken, one to (15, 15) is not.
                                if (TouchHandler.this.currentGesture != key && (TouchHandler.this.currentGesture != 8 || key != '5') && (Math.abs(TouchHandler.this.moveX - TouchHandler.this.lastX) > 20.0F || Math.abs(TouchHandler.this.moveY - TouchHandler.this.lastY) > 20.0F)) {
                                    TouchHandler.this.currentGesture = key;
                                    TouchHandler.this.lastX = TouchHandler.this.moveX;
                                    TouchHandler.this.lastY = TouchHandler.this.moveY;
                                    boolean atCenter = TouchHandler.this.currentGesture == '5';
                                    TouchHandler.this.centerActive = atCenter;
                                    if (TouchHandler.this.currentGesture >= '0' && TouchHandler.this.currentGesture <= '9' || TouchHandler.this.currentGesture == '*' || TouchHandler.this.currentGesture == '#') {
                                        TouchHandler.this.speakFeedback(DtmfSender.getInstance().getKeyText(TouchHandler.this.currentGesture));
                                        DeviceInfo.playFeedback(TouchHandler.this.context3);
                                    } else if (TouchHandler.this.currentGesture == '=') {
                                        // The '=' move only speaks which mode a lift would switch
                                        // to; the switch itself happens in ACTION_UP, and without
                                        // any preset name it is spoken as an invalid key.
                                        boolean hasPresets = DtmfSender.getInstance().hasAnyPresetName();
                                        if (hasPresets) {
                                            boolean toShortcut = !DtmfSender.getInstance().isDtmfInShortcut();

                                            TouchHandler.this.speakFeedback(toShortcut ? "切换到快拨分机号模式" : "切换到正常模式");
                                            DeviceInfo.playFeedback(TouchHandler.this.context3);
                                        } else {
                                            TouchHandler.this.speakFeedback("无效数字");
                                        }
                                    } else {
                                        TouchHandler.this.speakFeedback("无效数字");
                                    }
                                }
                            }
                        }
						break;
					case MotionEvent.ACTION_UP:
						TouchHandler.this.onTouchUpdate(event, true);
						drawView.hide();
						boolean consumed = TouchHandler.this.handleGesture();
						if (!(consumed)) {
							if (!(DigitGestureHandler.suppressed)) {
								if (inputMode == 1) {
									// Copies startIndex and endIndex of each stroke point into
									// parallel arrays for the native recogniser.
									int[] touchX = new int[TouchHandler.this.downPoints.size()];
									int[] touchY = new int[TouchHandler.this.downPoints.size()];
									for (int i = 0; i < TouchHandler.this.downPoints.size(); ++i) {
										touchX[i] = TouchHandler.this.downPoints.get(i).startIndex;
										touchY[i] = TouchHandler.this.downPoints.get(i).endIndex;
                                    }

									char key = InputService.JniStokeProcess(touchX, touchY, TouchHandler.this.downPoints.size(), 0);
									// The classifier codes 54, 28 and 11 are checked before the
									// native result, so they override whatever digit it returned.
									int gestureDigit = GestureClassifier.classifyGesture(TouchHandler.this.downPoints, SpeakManager.getInstance().getLastY() / 2);
									if (gestureDigit == 54) {
										TouchHandler.this.speakFeedback(DtmfSender.getInstance().getKeyText('*'));
										DtmfSender.getInstance().sendDtmf('*');
									} else if (gestureDigit == 28) {
										TouchHandler.this.speakFeedback(DtmfSender.getInstance().getKeyText('#'));
										DtmfSender.getInstance().sendDtmf('#');
									} else if (gestureDigit == 11) {
										// Toggling the shortcut mode needs at least one preset
										// name; without one a different prompt is spoken and the
										// mode is left unchanged.
										boolean hasPresets = DtmfSender.getInstance().hasAnyPresetName();
										if (hasPresets) {
											boolean toShortcut = !DtmfSender.getInstance().isDtmfInShortcut();
											TouchHandler.this.speakFeedback(toShortcut ? "切换到快拨分机号模式" : "切换到正常模式");
											DtmfSender.getInstance().setSendDtmfInShortcut(toShortcut);
											DeviceInfo.playFeedback(TouchHandler.this.context3);
										} else {
											TouchHandler.this.speakFeedback("请密码解锁后使用此功能");
										}
									} else {
										// Any non-digit result, including a native '*' or '#', is
										// folded into 8 and rejected as an invalid gesture.
										if (!(key >= '0') || !(key <= '9')) {
											key = 8;
										}

										if (key != 8) {
											if (key >= '0' && key <= '9') {
												TouchHandler.this.speakFeedback(DtmfSender.getInstance().getKeyText(key));
												DtmfSender.getInstance().sendDtmf(key);
											}
										} else {
											TouchHandler.this.speakFeedback("无效手势");
										}
									}
                                } else if (inputMode == 4) {
									// A stroke code of 261 from recognizeGesture forces '1' in the
									// table below, whatever the classifier said.
									int strokeCode = DeviceInfo.recognizeGesture(TouchHandler.this.downPoints, null);
									int gestureDigit = GestureClassifier.classifyGesture(TouchHandler.this.downPoints, SpeakManager.getInstance().getLastY() / 2);
									char digit = '\0';
									if (gestureDigit == 54) {
										TouchHandler.this.speakFeedback(DtmfSender.getInstance().getKeyText('*'));
										DtmfSender.getInstance().sendDtmf('*');
									} else if (gestureDigit == 28) {
										TouchHandler.this.speakFeedback(DtmfSender.getInstance().getKeyText('#'));
										DtmfSender.getInstance().sendDtmf('#');
									} else if (gestureDigit == 11) {
										boolean hasPresets = DtmfSender.getInstance().hasAnyPresetName();
										if (hasPresets) {
											boolean toShortcut = !DtmfSender.getInstance().isDtmfInShortcut();
											TouchHandler.this.speakFeedback(toShortcut ? "切换到快拨分机号模式" : "切换到正常模式");
											DtmfSender.getInstance().setSendDtmfInShortcut(toShortcut);
											DeviceInfo.playFeedback(TouchHandler.this.context3);
										} else {
											TouchHandler.this.speakFeedback("请密码解锁后使用此功能");
										}
									} else {
										// Several classifier codes map to one digit, for example
										// both 1 and 16 give '2'; a code missing from this table
										// leaves digit at '\0', which fails the range check and is
										// rejected.
										boolean isOne = gestureDigit == 22;

										if (strokeCode == 261) {
											isOne = true;
										}

										if (isOne) {
											digit = 49;
										}

										if (gestureDigit == 1) {
											digit = 50;
										}

										if (gestureDigit == 16) {
											digit = 50;
										}

										if (gestureDigit == 2) {
											digit = 51;
										}

										if (gestureDigit == 3) {
											digit = 52;
										}

										if (gestureDigit == 17) {
											digit = 52;
										}

										if (gestureDigit == 4) {
											digit = 53;
										}

										if (gestureDigit == 33) {
											digit = 53;
										}

										if (gestureDigit == 5) {
											digit = 54;
										}

										if (gestureDigit == 12) {
											digit = 54;
										}

										if (gestureDigit == 41) {
											digit = 55;
										}

										if (gestureDigit == 65) {
											digit = 55;
										}

										if (gestureDigit == 6) {
											digit = 56;
										}

										if (gestureDigit == 7) {
											digit = 57;
										}

										if (gestureDigit == 32) {
											digit = 57;
										}

										if (gestureDigit == 8) {
											digit = 48;
										}

										if (digit >= '0' && digit <= '9') {
											TouchHandler.this.speakFeedback(DtmfSender.getInstance().getKeyText(digit));
											DtmfSender.getInstance().sendDtmf(digit);
										} else {
											TouchHandler.this.speakFeedback("无效手势");
										}
									}
                                } else if (TouchHandler.this.moved) {
									// Recomputes the key at the lift point and acts only if it
									// equals the last announced gesture, so a lift during an
									// unannounced change sends nothing.
									char key = TouchHandler.this.digitForMove(TouchHandler.this.downX, TouchHandler.this.downY, TouchHandler.this.moveX, TouchHandler.this.moveY);
                                    if (key != 8 && key == TouchHandler.this.currentGesture) {
                                        // With currentGesture preset to '5' on touch-down and
                                        // centerActive false, a finger that never leaves the
                                        // centre hears "5" once more before the tone; returning to
                                        // '5' after moving away sets centerActive and skips this
                                        // repeat.
                                        if (key == '5' && !TouchHandler.this.centerActive) {
                                            TouchHandler.this.speakFeedback(String.valueOf(key));
                                        }
                                        if (key >= '0' && key <= '9' || key == '*' || key == '#') {
                                            DtmfSender.getInstance().sendDtmf(key);
                                        } else if (key == '=') {
                                            boolean hasPresets = DtmfSender.getInstance().hasAnyPresetName();
                                            if (hasPresets) {
                                                TouchHandler.this.speakFeedback("切换成功");
                                                boolean inShortcut = DtmfSender.getInstance().isDtmfInShortcut();
                                                DtmfSender.getInstance().setSendDtmfInShortcut(!inShortcut);
                                            }
                                        }
                                    }
                                }
                            }
                        }
						break;
					case MotionEvent.ACTION_DOWN:
						TouchHandler.this.onTouchDown(event);
						TouchHandler.this.centerActive = false;
						// The touch-down point counts as the centre key, so the first announcement
						// on moving is relative to '5'.
						TouchHandler.this.currentGesture = '5';
						// Zero is the reference for the 20 px distance check, so the first move
						// away from a point near the screen origin may not be announced.
						TouchHandler.this.lastX = 0.0F;
						TouchHandler.this.lastY = 0.0F;
						if (inputMode == 1 || inputMode == 4) {
							drawView.setMode(12);
							drawView.setPoints(TouchHandler.this.downPoints);
                        } else {
                            // Only touches that begin below DeviceInfo.gestureTop enter the move
                            // mode; higher ones set moved false and are ignored on move and lift.
                            TouchHandler.this.moved = TouchHandler.this.downY > DeviceInfo.gestureTop;
                            if (TouchHandler.this.moved) {
                                drawView.setMode(1);
                                drawView.showAt(TouchHandler.this.downX, TouchHandler.this.downY);
                                TouchHandler.this.speakFeedback(String.valueOf(TouchHandler.this.currentGesture));
                                DeviceInfo.playFeedback(TouchHandler.this.context3);
                            }
                        }
						break;
					default:
						break;
				}
			}

			return true;
		}
	};

	/**
	 * Devices whose signature is in a fixed list speak through speakWithCallback with category 3;
	 * all others use speakNow with this handler's context.
	 */
	private void speakFeedback(String text) {
		String deviceModel = DeviceInfo.getDeviceSignature();
		boolean shouldSpeakNow = "samsung_SM-G9200_zerofltezc".equals(deviceModel) || "Xiaomi_Redmi Note 2_hermes".equals(deviceModel) || "Xiaomi_HM 2A_full_lte26007".equals(deviceModel) || "HUAWEI_Hol-U10_Hol-U10".equals(deviceModel);
		if (shouldSpeakNow) {
			SpeakManager.getInstance().speakWithCallback(3, text, null);
		} else {
			SpeakManager.getInstance().speakNow(this.context3, text);
		}
	}

	/** Has the keypad of the overlay on show laid out again on its next touch (the key set changed). */
	static void setNeedsRefresh(boolean pending) {
		// Does nothing when no call service or no handler exists, so a refresh requested before
		// the overlay is built is not kept.
		PhoneCallService service = CallServiceManager.getInstance().getCallService();
		if (service != null && service.touchHandler != null) {
			service.touchHandler.layoutPending = pending;
		}
	}

	TouchHandler(Context context) {
		super(context);
		// Kept for starting the service on touch-down and for playFeedback and speakNow calls.
		this.context3 = context;
	}
}
