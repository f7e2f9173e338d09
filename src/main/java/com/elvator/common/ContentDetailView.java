/*
 * Shows a block of text and lets a speech-guided user move through it by character, line and word,
 * using swipes, hover events or arrow keys, with each position spoken through SpeakManager. Touch
 * and key events both change the shared cursor and lineIndex through moveCharCursor and
 * moveLineCursor. updateWordAtCursor or announceLine then speaks and highlights the new position,
 * and the listeners repaint the red anchor-to-cursor range whenever an anchor is set. A detected
 * word is kept only when it looks like a phone number, email address or URL, and that result picks
 * the quick-action menu. onCreate must call selectWordAtCursor before any navigation, because that
 * call sets contentLength, which bounds every word scan.
 */
package com.elvator.common;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.elvator.common.view.CommonGestureListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 显示有详细条目的界面模板
 *
 */
public class ContentDetailView extends TouchFormActivity {
	/**
	 * Where the touch started, or where the cursor last stepped; after each successful step it is
	 * reset to the current point, so the next step is measured from there.
	 */
	int startX, startY;
	int currentX, currentY;
	/**
	 * Index into content of the focused character; moveCharCursor and getOffsetAt keep it between
	 * 0 and content.length() - 1.
	 */
	int cursor;
	/**
	 * Inclusive bounds of the word detected around the cursor, read through getSelectedText. Both
	 * are set to 0 when no word is kept, and a one-character word also has equal bounds, so
	 * callers test selectEnd - selectStart > 0.
	 */
	int selectStart;
	/**
	 * Each colour uses one reused span object, and selectRange detaches both before attaching one,
	 * so the text shows at most one highlight at a time.
	 */
	private final BackgroundColorSpan redSpan = new BackgroundColorSpan(
			Color.RED);
	private final BackgroundColorSpan greenSpan = new BackgroundColorSpan(
			0xff00cc00);
	/**
	 * Maps a CJK character to that character followed by its bracketed annotation, as found in
	 * originalContent; speech puts the value back wherever the bare character appears in content.
	 */
	Map<Character, String> specialCharMap = new HashMap<Character, String>();// 特殊字符集合

	/**
	 * originalContent keeps the bracketed annotations, while content has them removed and is the
	 * text that is shown; every index in this class refers to content.
	 */
	String originalContent = null;
	String content = null;
	/**
	 * Set only in selectWordAtCursor; updateWordAtCursor returns early when it is 0 or less and
	 * uses it as the upper bound of its forward scans.
	 */
	int contentLength = 0;
	protected ContentTextView contentView = null;
	protected LinearLayout container = null;
	/**
	 * Stays -1 when the caller passes no size, in which case the layout's text size is kept.
	 */
	float textSize = -1;
	int selectEnd = 0;
	/**
	 * Axis lock for one touch: once a swipe has stepped along one axis, moves along the other axis
	 * are ignored until ACTION_UP clears both flags.
	 */
	boolean verticalScrolled = false;
	boolean horizontalScrolled = false;
	/**
	 * Lets the end-of-text message in moveCharCursor be spoken only once per touch or key press;
	 * lineEdgeFlag does the same for the first- and last-line speech in moveLineCursor.
	 */
	boolean edgeAnnounceEnabled = true;
	boolean lineEdgeFlag = true;
	/**
	 * Set when move gesture 267 opens the selection menu, so the menu opens once per touch; it
	 * also keeps a release from starting a new tap sequence.
	 */
	boolean gestureActive = false;

	/**
	 * Layout line that holds the cursor; the listeners update it together with cursor so the two
	 * stay in step.
	 */
	int lineIndex = 0;

	/**
	 * Number of releases seen with gesture 261 while message 1 was still pending.
	 */
	int tapCount = 0;
	/**
	 * Turns raw touch events into navigation. ACTION_DOWN records the start point, ACTION_MOVE
	 * steps by character or line and can open the selection menu, and ACTION_UP acts on the
	 * recognized gesture and clears the per-touch flags.
	 */
	final View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public final boolean onTouch(View v, MotionEvent e) {
			// Events that the shared touch handling consumes never reach the switch below.
			if (TouchFormActivity.handleTouchAction(e))
				return true;

			switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				TouchFormActivity.startTouch(e);
				startX = (int) e.getX();
				startY = (int) e.getY();
				// Message 2 fires one second after touch-down unless a release or a move of 2 or
				// more pixels removes it first.
				timerHandler.sendMessageDelayed(
						timerHandler.obtainMessage(2),
						1000L);
				break;
			case MotionEvent.ACTION_UP:
				timerHandler.removeMessages(2);
				TouchFormActivity.recordTouch(e, true);
				// The recognizer reads the point lists that startTouch and recordTouch fill, so
				// the release point must be recorded before this call.
				int gesture = DeviceInfo
						.recognizeGesture(
								TouchFormActivity.touchPoints,
								TouchFormActivity.secondTouchPoints);
				if (gesture == 258) {
					SpeakManager.getInstance().speakQueued("返回");
					finish();
				} else if (gesture == 257) {
					speakRest();
				} else if (gesture == 261) {
					// First tap: message 1 is posted with a 500 ms delay. A second 261 release
					// before it is handled lands in the next branch and cancels it.
					if (tapCount == 0 && !gestureActive) {
						timerHandler.sendMessageDelayed((timerHandler
								.obtainMessage(1)), 500);
						tapCount += 1;
					} else if (tapCount > 0) {
						timerHandler.removeMessages(1);
						tapCount = 0;
						// With no anchor, the detected word is spoken. With an anchor, the
						// inclusive range between anchor and cursor is spoken. For example, anchor
						// 7 and cursor 3 give substring(3, 8), which is five characters.
						if (selectAnchor == -1) {
							if (selectEnd - selectStart > 0) {
								SpeakManager.getInstance()
										.speak(getSelectedText());
							} else {
								SpeakManager.getInstance()
										.speak("您没有选择任何内容");
							}
						} else {
							final String selectedText = safeSubstring(content, Math.min(
									selectAnchor, cursor),
									Math.max(selectAnchor, cursor) + 1);
							String tempstring = selectedText;

							// Each annotated character is replaced only at its first index,
							// because replaceAll already covers every later copy; a second pass
							// would also match the character inside the inserted annotation and
							// nest it. Keys are always CJK characters, so they match literally as
							// regular expressions.
							if (!specialCharMap.isEmpty()) {
								for (int i = 0; i < selectedText.length(); i++)
									if (specialCharMap.containsKey(selectedText
											.charAt(i))
											&& selectedText.indexOf(selectedText
													.charAt(i)) == i)
										tempstring = tempstring.replaceAll(""
												+ selectedText.charAt(i),
												specialCharMap.get(selectedText
														.charAt(i)));
							}
							SpeakManager.getInstance().speak(
									"您已选中:" + tempstring);
						}
					}
				} else if (gesture == 266) {
					// A second 266 gesture while the first 266 message is still queued, within one
					// second, opens the link menu; otherwise that message is queued.
					if (timerHandler.hasMessages(gesture))
						openLinkMenu(ContentDetailView.this);
					else
						timerHandler.sendEmptyMessageDelayed(gesture,
								1000L);
				}
				// Clears the per-touch flags so that the next touch starts unlocked and may
				// announce the edges again.
				horizontalScrolled = false;
				verticalScrolled = false;
				edgeAnnounceEnabled = true;
				lineEdgeFlag = true;
				gestureActive = false;
				break;
			case MotionEvent.ACTION_MOVE:
				TouchFormActivity.recordTouch(e, false);
				currentX = (int) e.getX();
				currentY = (int) e.getY();
				int move = DeviceInfo.recognizeGesture(
						TouchFormActivity.touchPoints,
						TouchFormActivity.secondTouchPoints);
				// Any drift of 2 pixels from the first recorded point cancels the one-second
				// message 2.
				if (Math.abs(touchPoints.get(0).startIndex - currentX) >= 2
						|| Math.abs(touchPoints.get(0).endIndex - currentY) >= 2)
					timerHandler.removeMessages(2);
				// The menu opens at most once per touch, because gestureActive stays set until
				// ACTION_UP.
				if (move == 267) {
					if (gestureActive)
						break;
					gestureActive = true;
					switch (move) {
					case 267:
						openSelectionMenu(ContentDetailView.this);
						break;
					}
				}
				// A horizontal swipe must dominate and exceed 50 px. The step count is (currentX -
				// startX) / 80 with truncation, so dx 170 moves two characters, while dx 60 gives
				// 0, which moveCharCursor reports as -1, and nothing moves.
				if ((Math.abs(currentY - startY) < Math.abs(currentX - startX))
						&& (Math.abs(currentX - startX) > 50)) {
					if (!verticalScrolled) {
						horizontalScrolled = true;
						int moveTo = moveCharCursor(
								ContentDetailView.this,
								(currentX - startX) / 80);
						// The start point is reset only after a real move, so small jitter keeps
						// building up toward the next 80 px step.
						if (moveTo != -1 && moveTo != cursor) {
							cursor = moveTo;
							updateWordAtCursor(ContentDetailView.this);
							startX = currentX;
						}// 如果滑动语音的起始位置和结束位置不同，则进行语音提示
					} else
						break;
				} else if (Math.abs(currentY - startY) > Math
						.abs(currentX - startX)
						&& (Math.abs(currentY - startY) > 50)) {
					// Vertical swipes step by lines with the same 50 px threshold and 80 px step,
					// unless a horizontal step already happened in this touch.
					if (!horizontalScrolled) {
						verticalScrolled = true;
						int moveTo = moveLineCursor(
								ContentDetailView.this,
								(currentY - startY) / 80);
						// getOffsetAt reads the old cursor's x position, so it must run before
						// cursor is overwritten. announceLine reads both cursor and lineIndex, so
						// both are set before it runs.
						if (moveTo != -1 && moveTo != lineIndex) {
							cursor = getOffsetAt(moveTo);
							lineIndex = moveTo;
							announceLine(ContentDetailView.this);
							startY = currentY;
						}// 如果滑动语音的起始位置和结束位置不同，则进行语音提示
					} else
						break;
				}
				// Runs after the green highlight from the word and line helpers; selectRange
				// detaches both spans, so the red range replaces it. When the cursor sits back on
				// the anchor and a word was detected, the whole word is shown instead of one
				// character.
				if (selectAnchor != -1) {
					if (selectAnchor == cursor && selectEnd-selectStart>0 )
						selectRange(Color.RED,selectStart,selectEnd+1);
					else
						selectRange(Color.RED,Math.min(selectAnchor, cursor),
								Math.max(selectAnchor, cursor) + 1);
				}
				break;
			}
			return true;
		}

	};
	/**
	 * Key navigation attached to the container: up and down keys move by character, left and right
	 * keys move by line, and confirm or enter speaks the character or, when held, opens the
	 * selection menu.
	 */
	protected final View.OnKeyListener keyListener = new View.OnKeyListener() {
		@Override
		public final boolean onKey(final View view, final int keyCode,
				final KeyEvent event) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// Holding the key repeats ACTION_DOWN. The tenth repeat opens the selection menu,
				// and longPressFired stops further counting and keeps the release from speaking
				// the character.
				if (keyCode == TouchFormActivity.getConfirmKeyCompat()
						|| keyCode == TouchFormActivity.getEnterKeyCompat()) {
					if (!longPressFired) {
						longPressCount++;
						if (longPressCount >= 10) {
							longPressFired = true;
							openSelectionMenu(ContentDetailView.this);
						}
					}
					return true;
				} else if (keyCode == TouchFormActivity.getUpKeyCompat()) {
					// The edge flag is read before moveCharCursor clears it. At an edge the
					// returned cursor is unchanged, yet the character is still spoken again; for
					// example, at start-up cursor 0 with startEdgeFlag set gives moveTo 0, and
					// updateWordAtCursor runs anyway.
					final boolean edgeBefore = endEdgeFlag;
					final int moveTo = moveCharCursor(
							ContentDetailView.this, -1);
					if (moveTo != cursor || edgeBefore) {
						cursor = moveTo;
						updateWordAtCursor(ContentDetailView.this);
					}
					// After a key press the edge messages may be spoken again.
					lineEdgeFlag = true;
					edgeAnnounceEnabled = true;
				} else if (keyCode == TouchFormActivity.getDownKeyCompat()) {
					final boolean edgeBefore = startEdgeFlag;
					final int moveTo = moveCharCursor(
							ContentDetailView.this, 1);
					if (moveTo != cursor || edgeBefore) {
						cursor = moveTo;
						updateWordAtCursor(ContentDetailView.this);
					}
					lineEdgeFlag = true;
					edgeAnnounceEnabled = true;
				} else if (keyCode == TouchFormActivity.getLeftKeyCompat()) {
					// At the first or last line moveLineCursor returns the current line, after
					// speaking the edge character once, so no line is announced.
					final int line=moveLineCursor(
									ContentDetailView.this,
									-1);
					if (line!=lineIndex){
						cursor = getOffsetAt(line);
						lineIndex=line;
						announceLine(ContentDetailView.this);
					}
				} else if (keyCode == TouchFormActivity.getRightKeyCompat()) {
					final int line=moveLineCursor(
									ContentDetailView.this,
									1);
					if (line!=lineIndex){
						cursor = getOffsetAt(line);
						lineIndex=line;
						announceLine(ContentDetailView.this);
					}
				}
				if (selectAnchor != -1) {
					if (selectAnchor == cursor && selectEnd-selectStart>0 )
						selectRange(Color.RED,selectStart,selectEnd+1);
					else
						selectRange(Color.RED,Math.min(selectAnchor, cursor),
								Math.max(selectAnchor, cursor) + 1);
				}
				// Any key-down that gets this far resets the long-press state and returns false,
				// leaving the event unconsumed.
				longPressFired = false;
				longPressCount = 0;
				return false;
			} else if (event.getAction() == KeyEvent.ACTION_UP) {
				if (keyCode == TouchFormActivity.getConfirmKeyCompat()
						|| keyCode == TouchFormActivity.getEnterKeyCompat()) {
					if (longPressFired) {
						longPressFired = false;
					} else {
						// A short press, where the menu did not fire, speaks the character at the
						// cursor.
						speakCharacter(ContentDetailView.this,
								content.charAt(cursor));
					}
					longPressCount = 0;
					return true;
				} else {
					// Releases of other keys repaint the anchor range as well; only the four arrow
					// keys are reported as consumed.
					final boolean arrowKey = keyCode == TouchFormActivity.getUpKeyCompat()
							|| keyCode == TouchFormActivity.getDownKeyCompat()
							|| keyCode == TouchFormActivity.getLeftKeyCompat()
							|| keyCode == TouchFormActivity.getRightKeyCompat();
					longPressFired = false;
					if (selectAnchor != -1) {
						if (selectAnchor == cursor && selectEnd-selectStart>0)
							selectRange(Color.RED,selectStart,selectEnd+1);
						else
							selectRange(Color.RED,
									Math.min(selectAnchor, cursor),
									Math.max(selectAnchor, cursor) + 1);
					}
					return arrowKey;
				}
			}
			return false;
		}

	};
	/**
	 * Taken from the QuitOnUserHintLeave extra; when true, onUserLeaveHint finishes the activity.
	 */
	private boolean quitOnUserLeave = false;
	/**
	 * startEdgeFlag starts true, so the first forward step from index 0 stays on index 0 and reads
	 * the first character; endEdgeFlag does the same at the other end.
	 */
	boolean startEdgeFlag = true;
	boolean endEdgeFlag = false;

	/**
	 * -1 means no copy start point has been set. pendingAnchor is the other end, and the copy
	 * methods set it to cursor just before reading getAnchorText.
	 */
	int selectAnchor = -1;
	private int pendingAnchor = -1;

	/**
	 * Receives messages 1 and 2 and gesture-266 messages from the touch listener; onPause removes
	 * messages 1 and 2.
	 */
	DetailHandler timerHandler = new DetailHandler(this);

	int longPressCount = 0;

	boolean longPressFired = false;

	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private CallStateReceiver phoneReceiver = null;
	/*
	 * 选中文本后的按键
	 */
	public static final List<MenuItem> selectionMenuItems = new ArrayList<MenuItem>(
			4);
	/**
	 * Each MenuItem's first argument is the id that showMenu switches on, not its place in the
	 * list. Ids 4, 5, 6 and 10 recur across the phone, email and URL lists, so they act on
	 * whatever word is currently selected.
	 */
	public static final List<MenuItem> phoneMenuItems = new ArrayList<MenuItem>(
			6);
	public static final List<MenuItem> emailMenuItems = new ArrayList<MenuItem>(
			5);
	public static final List<MenuItem> urlMenuItems = new ArrayList<MenuItem>(
			5);

	static {
		// Shown once an anchor exists. Id 13 copies the whole content, not just the range.
		selectionMenuItems.add(new MenuItem(0, "替换复制所选内容"));
		selectionMenuItems.add(new MenuItem(1, "追加复制所选内容"));
		selectionMenuItems.add(new MenuItem(2, "取消选择"));
		selectionMenuItems.add(new MenuItem(13, "全部复制"));
		selectionMenuItems.add(new MenuItem(3, "取消"));

		phoneMenuItems.add(new MenuItem(7, "拨打电话"));
		phoneMenuItems.add(new MenuItem(11, "发送短信"));
		phoneMenuItems.add(new MenuItem(4, "替换复制电话号码"));
		phoneMenuItems.add(new MenuItem(5, "追加复制电话号码"));
		phoneMenuItems.add(new MenuItem(6, "设为起始点"));
		phoneMenuItems.add(new MenuItem(10, "取消"));

		emailMenuItems.add(new MenuItem(8, "发送邮件"));
		emailMenuItems.add(new MenuItem(4, "替换复制邮件地址"));
		emailMenuItems.add(new MenuItem(5, "追加复制邮件地址"));
		emailMenuItems.add(new MenuItem(6, "设为起始点"));
		emailMenuItems.add(new MenuItem(10, "取消"));

		urlMenuItems.add(new MenuItem(9, "浏览网页"));
		urlMenuItems.add(new MenuItem(4, "替换复制网页地址"));
		urlMenuItems.add(new MenuItem(5, "追加复制网页地址"));
		urlMenuItems.add(new MenuItem(6, "设为起始点"));
		urlMenuItems.add(new MenuItem(10, "取消"));
	}

	/**
	 * Keeps the column when changing line: it takes the x position of the current cursor and finds
	 * the offset at the same x on the target line. The result is capped at content.length() - 1,
	 * because the layout can return the text's end offset.
	 */
	private int getOffsetAt(int line){
		float leftXForLine = contentView.getLayout()
				.getPrimaryHorizontal(cursor);
		return Math.min(contentView.getLayout()
						.getOffsetForHorizontal(line, leftXForLine),
				content.length() - 1);		
	}
	
	/**
	 * Sets the text selection and attaches one highlight to [selectStart, selectEnd), with an
	 * exclusive end. Only 0xff00cc00 picks green; every other colour value gives red.
	 */
	final void selectRange(int color,int selectStart,int selectEnd) {
		contentView.setSelection(selectStart, selectEnd);
		contentView.getText().removeSpan(redSpan);
		contentView.getText().removeSpan(greenSpan);
		 if(color==0xff00cc00)
			contentView.getText().setSpan(greenSpan, selectStart,
					selectEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		else
			contentView.getText().setSpan(redSpan, selectStart, selectEnd,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * 朗读某个字符
	 */
	static void speakCharacter(ContentDetailView contentDetailView, char c) {
		// Speaks the description from DeviceInfo when one exists. Otherwise it sends the character
		// to the speech service with the speakNowWithExplanation extra.
		String pronunc = DeviceInfo.describeChar(
				c, true, true);
		if (pronunc != null) {
			SpeakManager.getInstance().speak(pronunc);
		} else {
			Intent speakIntent = SpeakManager.newServiceIntent();
			speakIntent.putExtra("speakNowWithExplanation",
					String.valueOf(c));
			contentDetailView.startService(speakIntent);
			DeviceInfo.clearPending(contentDetailView.context);
		}
	}

	private void highlightSpecialChars(String content) {
		// 获取拼音声调标注的正则表达式
		String regex = "[\u4e00-\u9fa5]\\[=[A-Za-z]{1,6}[1-4]\\]";

		Pattern pattern = Pattern.compile(regex);

		Matcher matcher = pattern.matcher(content);

		while (matcher.find()) {
			String foundSpecialChar = matcher.group();

			specialCharMap.put(foundSpecialChar.charAt(0), foundSpecialChar);

		}
	}

	/**
	 * Speaks a prompt and opens a full-screen dialog that lists the given items. A click runs the
	 * action for the item's id and then closes the dialog.
	 */
	private void showMenu(final List<MenuItem> menuItems) {
		SpeakManager.getInstance().speak("快捷操作列表");
		final Dialog dialog = new Dialog(this,
				android.R.style.Theme_NoTitleBar_Fullscreen);
		dialog.setContentView(LayoutIds.MENU_DIALOG);
		final CommonGestureListView listView = (CommonGestureListView) dialog
				.findViewById(ViewIds.MENU_LIST);
		// Only the classic and modern list themes change the background and divider; any other
		// theme keeps the layout's look.
		int listTheme = ListTouchFormActivity.getListTheme(this);
		if (listTheme == ListTouchFormActivity.THEME_CLASSIC) {
			listView.setBackgroundResource(DrawableIds.CLASSIC_LIST_BACKGROUND);
			listView.setDivider(getResources().getDrawable(DrawableIds.CLASSIC_DIVIDER));
			listView.setDividerHeight(1);
		} else if (listTheme == ListTouchFormActivity.THEME_MODERN) {
			listView.setBackgroundResource(DrawableIds.MODERN_LIST_BACKGROUND);
			listView.setDivider(getResources().getDrawable(DrawableIds.MODERN_DIVIDER));
			listView.setDividerHeight(1);
		}
		listView.prepare();
		listView.setItems(menuItems);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final MenuItem selectedItem = menuItems.get(position);
				// Dispatches on the item's id field, so items whose ids have no case here only
				// close the dialog.
				switch (selectedItem.position) {
				case 0:
					copySelection(context);
					break;
				case 1:
					appendSelection(context);
					break;
				case 2:
					cancelSelection();
					break;
				case 3:
					showCancelled();
					break;
				case 4:
					copyCurrentWord(context);
					break;
				case 5:
					appendCurrentWord(context);
					break;
				case 6:
					markStart();
					break;
				case 7:
					dialCurrent(context);
					break;
				case 8:
					sendEmail();
					break;
				case 9:
					openInBrowser();
					break;
				case 10:
					clearAnchor();
					break;
				case 11:
					searchCurrent(context);
					break;
				case 12:
					// Link items from openLinkMenu keep the full URL in item. A tel: link is
					// dialled through DeviceInfo when a particular package is installed, and
					// otherwise through ACTION_DIAL.
					final String url = selectedItem.item;
					if (url.startsWith("tel:")) {
						String phoneNumber = selectedItem.getItem();
						if (DeviceInfo.isPackageInstalled(context,
								"com.elvator.phonepackage"))
							DeviceInfo.dialNumber(context, phoneNumber);
						else {
							Intent intent = new Intent(Intent.ACTION_DIAL);
							intent.setData(Uri.parse(url));
							startActivity(intent);
						}
					} else {
						// Other links open with ACTION_VIEW in a particular package when it is
						// installed, and otherwise through a chooser.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri
								.parse(url));
						if (DeviceInfo.isPackageInstalled(context,
								"com.elvator.browser")) {
							intent.setPackage("com.elvator.browser");
							startActivity(intent);
						} else
							startActivity(Intent.createChooser(intent, "请选择浏览应用"));
					}
					break;
				case 13:
					// Copies content, which has the annotations stripped.
					AppUtils.copyToClipboard(content, ContentDetailView.this);
					SpeakManager.getInstance().speak("已复制");
					break;
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 连续扫描类的文本标点判断
	 */
	static boolean isPunctuation(char c) {
		// True only for the printable ASCII punctuation characters listed; the word scans use it
		// to trim punctuation from a word's ends.
		return "!\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~".indexOf(c) >= 0;
	}

	/**
	 * Returns "" when either bound lies outside 0..length. The callers pass start no greater than
	 * end, through min/max or inclusive word bounds.
	 */
	static String safeSubstring(final String text,final int start,
			final int end) {
		if (start < 0 || start > text.length()) {
			return "";
		}
		if (end < 0 || end > text.length()) {
			return "";
		}
		return text.substring(start, end);
	}

	/**
	 * Accepts 11-digit mobile numbers that start with 13 to 19, such as 13812345678; landline
	 * forms with an optional bracketed area code and '-' or ' ' separators, such as
	 * (010)1234-5678; and 5- or 6-digit service numbers. A plain run of 7 to 9 digits also passes
	 * the landline pattern.
	 */
	private static boolean isPhoneNumber(final String candidate) {
		Matcher mobileMatcher = Pattern.compile(
				"^(1[3-9][0-9])\\d{8}$").matcher(
				candidate);
		Matcher landlineMatcher = Pattern.compile(
				"^(\\(?(\\d{3,4})\\)?[- ]?)?(\\d{3,4})[- ]?(\\d{4,5})$")
				.matcher(candidate);
		Matcher serviceMatcher = Pattern.compile("^\\d{5,6}$").matcher(
				candidate);

		return mobileMatcher.matches() || landlineMatcher.matches()
				|| serviceMatcher.matches();
	}

	public static void showCancelled() {
		SpeakManager.getInstance().speak("已取消");
	}

	/**
	 * 是否为email
	 */
	private static boolean isEmail(final String candidate) {
		// The part after '@' must end in 1 to 3 labels of 2 or 3 characters each, so an address
		// whose last label has four letters, such as .info, does not match.
		return Pattern.compile("^([\\w-])+@([\\w-])+((\\.[\\w-]{2,3}){1,3})$")
				.matcher(candidate).matches();
	}

	private static boolean isUrl(final String candidate) {
		return Pattern
				.compile(
						"^(http://|https://|www\\.)([\\w-]+\\.)+[\\w-]+(/[\\w-./?%#&=+_]*)?$")
				.matcher(candidate).matches();
	}

	/**
	 * Returns the cursor shifted by move and clamped to the text, or -1 when move is 0. Passing an
	 * edge speaks one message while edgeAnnounceEnabled is set and raises the edge flag. For
	 * example, with length 5, cursor 4 and move +1, the result is clamped to 4, the total of 5
	 * characters is spoken, and endEdgeFlag becomes true.
	 */
	static int moveCharCursor(final ContentDetailView contentDetailView,final int move) {
		int selectionResult = -1;
		if (move == 0) {
			return selectionResult;
		}
		if (move > 0) {
			selectionResult = contentDetailView.cursor + move;
			// A raised start edge absorbs one step, so the first forward move after reaching index
			// 0 stays on index 0.
			if (contentDetailView.startEdgeFlag) {
				selectionResult--;
				contentDetailView.startEdgeFlag = false;
			}
			if (selectionResult > contentDetailView.content.length() - 1) {
				if (contentDetailView.edgeAnnounceEnabled) {
					contentDetailView.edgeAnnounceEnabled = false;
					SpeakManager.getInstance().speak(
							"已到航尾,共" + contentDetailView.content.length()
									+ "个字符");
					contentDetailView.endEdgeFlag = true;
				}
				selectionResult = contentDetailView.content.length() - 1;
			}
		} else {
			selectionResult = contentDetailView.cursor + move;
			// A raised end edge likewise absorbs one backward step: from cursor L-1, a move of -1
			// gives L-2+1, which is L-1 again.
			if (contentDetailView.endEdgeFlag) {
				selectionResult++;
				contentDetailView.endEdgeFlag = false;
			}
			if (selectionResult < 0) {
				if (contentDetailView.edgeAnnounceEnabled) {
					contentDetailView.edgeAnnounceEnabled = false;
					SpeakManager.getInstance().speak("已到航首");
					contentDetailView.startEdgeFlag = true;
				}
				selectionResult = 0;
			}
		}
		
		return selectionResult;
	}

	/**
	 * With no anchor, the cursor becomes the anchor. A detected word picks the phone, email or,
	 * failing both, URL menu; with no word, only the anchor highlight and a spoken notice appear.
	 * With an anchor already set, the selection menu opens.
	 */
	static void openSelectionMenu(final ContentDetailView contentDetailView) {
		DeviceInfo.clearPending(contentDetailView.context);
		EffectType cachedEffect = EffectType.EFFECT_TYPE_LINE_SWITCH;
		SpeakManager.getInstance().speakEffect(
				cachedEffect);
		if (contentDetailView.selectAnchor == -1) {
			contentDetailView.selectAnchor = contentDetailView.cursor;
			if (contentDetailView.selectEnd
					- contentDetailView.selectStart > 0) {
				String selectedValue = contentDetailView.getSelectedText();
				if (isPhoneNumber(selectedValue))
					contentDetailView.showMenu(phoneMenuItems);
				else if (isEmail(selectedValue))
					contentDetailView.showMenu(emailMenuItems);
				else
					contentDetailView.showMenu(urlMenuItems);
			} else {// 无选中内容
				contentDetailView.selectRange(Color.RED,
						contentDetailView.cursor, contentDetailView.cursor + 1);
				SpeakManager.getInstance().speak("设为复制起始点");
			}
		} else {// 已设置複製起點
			contentDetailView.showMenu(selectionMenuItems);
		}
	}

	/**
	 * Returns lineIndex + move clamped to the layout's lines, or -1 when move is 0. At an edge,
	 * while lineEdgeFlag is set, it moves cursor into that line and speaks the character there.
	 * Callers then see an unchanged line and announce nothing more.
	 */
	static int moveLineCursor(final ContentDetailView contentDetailView,final int move) {
		final int lineCount = contentDetailView.contentView.getLayout()
				.getLineCount();
		if (move == 0)
			return -1;
		int lin = contentDetailView.lineIndex + move;
		if (move > 0) {
			if (lin > lineCount - 1) {
				lin = lineCount - 1;
				if (contentDetailView.lineEdgeFlag) {
					contentDetailView.lineEdgeFlag = false;
					contentDetailView.cursor = contentDetailView
							.getOffsetAt(lin);
					if (contentDetailView.specialCharMap
							.containsKey(contentDetailView.content
									.charAt(contentDetailView.cursor)))
						SpeakManager
								.getInstance()
								.speak(
										contentDetailView.specialCharMap
												.get(contentDetailView.content
														.charAt(contentDetailView.cursor)));
					else
						SpeakManager
								.getInstance()
								.speak(
										DeviceInfo
												.formatForSpeech(contentDetailView.content
														.charAt(contentDetailView.cursor)));
				}
			}
		} else {
			if (lin < 0) {
				lin = 0;
				if (contentDetailView.lineEdgeFlag) {
					contentDetailView.lineEdgeFlag = false;
					contentDetailView.cursor = contentDetailView
							.getOffsetAt(lin);
					if (contentDetailView.specialCharMap
							.containsKey(contentDetailView.content
									.charAt(contentDetailView.cursor)))
						SpeakManager
								.getInstance()
								.speak(
										contentDetailView.specialCharMap
												.get(contentDetailView.content
														.charAt(contentDetailView.cursor)));
					else
						SpeakManager
								.getInstance()
								.speak(
										DeviceInfo
												.formatForSpeech(contentDetailView.content
														.charAt(contentDetailView.cursor)));
				}
			}
		}
		return lin;
	}

	/**
	 * Highlights the cursor character and works out the word around it, then speaks either the
	 * single character or the whole word. It needs contentLength to have been set by
	 * selectWordAtCursor.
	 */
	static void updateWordAtCursor(final ContentDetailView contentDetailView) {
		if (contentDetailView.contentLength <= 0)
			return;
		contentDetailView.selectRange(0xff00cc00,contentDetailView.cursor,contentDetailView.cursor+1);
		char selectedCharacter = contentDetailView.content
				.charAt(contentDetailView.cursor);
		// Only printable ASCII from 33 to 126 starts a word; spaces, CJK characters and other
		// characters leave the bounds at 0.
		if (selectedCharacter > 32 && selectedCharacter < 127) {
			if (contentDetailView.cursor >= 0) {
				// Walks back to the start of the printable-ASCII run, then skips leading
				// punctuation other than '(', without passing the cursor, so "(010)1234-5678"
				// keeps its bracket.
				contentDetailView.selectStart = contentDetailView.cursor - 1;
				while (contentDetailView.selectStart != -1
						&& contentDetailView.content.charAt(contentDetailView.selectStart) > 32
						&& contentDetailView.content
								.charAt(contentDetailView.selectStart) < 127) {
					contentDetailView.selectStart--;
				}
				contentDetailView.selectStart += 1;
				while (contentDetailView.selectStart < contentDetailView.contentLength
						&& contentDetailView.selectStart != contentDetailView.cursor
						&& isPunctuation(contentDetailView.content
								.charAt(contentDetailView.selectStart))
						&& contentDetailView.content
								.charAt(contentDetailView.selectStart) != '(')
					contentDetailView.selectStart += 1;
				// Walks forward to the end of the run, then trims trailing punctuation back toward
				// the cursor; selectEnd ends up inclusive.
				contentDetailView.selectEnd = contentDetailView.cursor + 1;
				while (contentDetailView.selectEnd < contentDetailView.contentLength
						&& contentDetailView.content.charAt(contentDetailView.selectEnd) > 32
						&& contentDetailView.content
								.charAt(contentDetailView.selectEnd) < 127) {
					contentDetailView.selectEnd += 1;
				}
				contentDetailView.selectEnd -= 1;
				while (contentDetailView.selectEnd != contentDetailView.cursor
						&& isPunctuation(contentDetailView.content
								.charAt(contentDetailView.selectEnd)))
					contentDetailView.selectEnd -= 1;

				String word = contentDetailView.getSelectedText();
				if (isPhoneNumber(word) || isEmail(word) || isUrl(word))
					contentDetailView.selectRange(0xff00cc00,contentDetailView.selectStart,contentDetailView.selectEnd + 1);
				else if (selectedCharacter <= '9' && selectedCharacter >= '0') {
					contentDetailView.selectStart = contentDetailView.cursor - 1;
					boolean spaceChecked = false;
					while (contentDetailView.selectStart != -1
							&& ((contentDetailView.content
									.charAt(contentDetailView.selectStart) <= '9' && contentDetailView.content
									.charAt(contentDetailView.selectStart) >= '0') || contentDetailView.content
									.charAt(contentDetailView.selectStart) == ' ')) {
						// A single space is allowed between digit groups; a second space in a row
						// stops the scan.
						if (contentDetailView.content
								.charAt(contentDetailView.selectStart) != ' ')
							spaceChecked = false;
						else if (spaceChecked)
							break;
						else
							spaceChecked = true;
						contentDetailView.selectStart--;
					}
					contentDetailView.selectStart += 1;
					contentDetailView.selectEnd = contentDetailView.cursor + 1;
					spaceChecked = false;
					while (contentDetailView.selectEnd < contentDetailView.contentLength
							&& ((contentDetailView.content
									.charAt(contentDetailView.selectEnd) <= '9' && contentDetailView.content
									.charAt(contentDetailView.selectEnd) >= '0') || contentDetailView.content
									.charAt(contentDetailView.selectEnd) == ' ')) {
						if (contentDetailView.content
								.charAt(contentDetailView.selectEnd) != ' ')
							spaceChecked = false;
						else if (spaceChecked)
							break;
						else
							spaceChecked = true;
						contentDetailView.selectEnd++;
					}
					contentDetailView.selectEnd -= 1;
					word = contentDetailView.getSelectedText();
					if (isPhoneNumber(word))
						contentDetailView.selectRange(0xff00cc00,contentDetailView.selectStart,contentDetailView.selectEnd + 1);
					else {
						// A digit run that is not a phone number does not count as a word.
						contentDetailView.selectStart = contentDetailView.selectEnd = 0;
					}
				} else {
					contentDetailView.selectStart = contentDetailView.selectEnd = 0;
				}
			}
		} else {
			contentDetailView.selectStart = contentDetailView.selectEnd = 0;
		}
		// When there is no word, or the cursor is inside a word rather than on its first or last
		// character, only the character is spoken (with its annotation when it has one). Otherwise
		// the whole word is spoken.
		if (contentDetailView.selectStart == contentDetailView.selectEnd
				|| (contentDetailView.cursor != contentDetailView.selectStart && contentDetailView.cursor != contentDetailView.selectEnd)) {
			if (contentDetailView.specialCharMap
					.containsKey(contentDetailView.content
							.charAt(contentDetailView.cursor))) {
				SpeakManager
						.getInstance()
						.speak(
								contentDetailView.specialCharMap.get(contentDetailView.content
										.charAt(contentDetailView.cursor)));
			} else
				SpeakManager
						.getInstance()
						.speak(
								DeviceInfo
										.formatForSpeech(contentDetailView.content
												.charAt(contentDetailView.cursor)));
		} else {
			String word = contentDetailView.getSelectedText();
			if (word.length() > 0)
				SpeakManager.getInstance().speak(word);
		}
		DeviceInfo.clearPending(contentDetailView.context);
		EffectType cachedEffect = EffectType.EFFECT_TYPE_LINE_SWITCH;
		SpeakManager.getInstance().speakEffect(
				cachedEffect);
	}

	/**
	 * Speaks the cursor's layout line with annotations put back, plays the line-switch effect and
	 * highlights the cursor character. It then repeats the word detection of updateWordAtCursor
	 * without speaking, so that menus and double taps see the word under the new cursor.
	 */
	static void announceLine(final ContentDetailView contentDetailView) {
		String tempString = "";
		tempString = contentDetailView.content;
		int index = contentDetailView.lineIndex;
		// Both ends are clamped to the text. For example, a last line from 40 to 52 in a
		// 50-character text gives lineTop 40 and lineBtm min(51, 49) + 1 = 50.
		int lineTop = Math.max(
				Math.min(contentDetailView.content.length() - 1,
						contentDetailView.contentView.getLayout().getLineStart(
								index)), 0);
		int lineBtm = Math.min(contentDetailView.contentView.getLayout()
				.getLineEnd(contentDetailView.lineIndex) - 1,
				contentDetailView.content.length() - 1) + 1;
		tempString = safeSubstring(tempString, lineTop, lineBtm);
		final String lineText = tempString;
		if (!contentDetailView.specialCharMap.isEmpty())
			for (int i = 0; i < lineText.length(); i++)
				if (contentDetailView.specialCharMap.containsKey(lineText
						.charAt(i))
						&& lineText.indexOf(lineText.charAt(i)) == i)
					tempString = tempString.replaceAll(""
							+ lineText.charAt(i),
							contentDetailView.specialCharMap.get(lineText
									.charAt(i)));
		SpeakManager.getInstance().speak(tempString);

		DeviceInfo.clearPending(contentDetailView.context);
		EffectType cachedEffect = EffectType.EFFECT_TYPE_LINE_SWITCH;
		SpeakManager.getInstance().speakEffect(
				cachedEffect);
		contentDetailView.selectRange(0xff00cc00,contentDetailView.cursor,contentDetailView.cursor+1);
		char selectedCharacter = contentDetailView.content
				.charAt(contentDetailView.cursor);
		if (selectedCharacter > 32 && selectedCharacter < 127) {
			if (contentDetailView.cursor >= 0) {
				contentDetailView.selectStart = contentDetailView.cursor - 1;
				while (contentDetailView.selectStart != -1
						&& contentDetailView.content.charAt(contentDetailView.selectStart) > 32
						&& contentDetailView.content
								.charAt(contentDetailView.selectStart) < 127) {
					contentDetailView.selectStart--;
				}
				contentDetailView.selectStart += 1;
				while (contentDetailView.selectStart < contentDetailView.contentLength
						&& contentDetailView.selectStart != contentDetailView.cursor
						&& isPunctuation(contentDetailView.content
								.charAt(contentDetailView.selectStart))
						&& contentDetailView.content
								.charAt(contentDetailView.selectStart) != '(')
					contentDetailView.selectStart += 1;
				contentDetailView.selectEnd = contentDetailView.cursor + 1;
				while (contentDetailView.selectEnd < contentDetailView.contentLength
						&& (contentDetailView.content
								.charAt(contentDetailView.selectEnd) != '\0' && contentDetailView.content
								.charAt(contentDetailView.selectEnd) > 32)
						&& contentDetailView.content
								.charAt(contentDetailView.selectEnd) < 127) {
					contentDetailView.selectEnd += 1;
				}
				contentDetailView.selectEnd -= 1;
				while (contentDetailView.selectEnd != contentDetailView.cursor
						&& isPunctuation(contentDetailView.content
								.charAt(contentDetailView.selectEnd)))
					contentDetailView.selectEnd -= 1;

				String word = contentDetailView.getSelectedText();
				if (isPhoneNumber(word)){
					contentDetailView.selectRange(0xff00cc00,contentDetailView.selectStart,contentDetailView.selectEnd+1);
				}
				else if (isEmail(word)|| isUrl(word)){
					contentDetailView.selectRange(0xff00cc00,contentDetailView.selectStart,contentDetailView.selectEnd+1);
				}
				else if (selectedCharacter <= '9' && selectedCharacter >= '0') {
					contentDetailView.selectStart = contentDetailView.cursor - 1;
					boolean spaceChecked = false;
					while (contentDetailView.selectStart != -1
							&& ((contentDetailView.content
									.charAt(contentDetailView.selectStart) <= '9' && contentDetailView.content
									.charAt(contentDetailView.selectStart) >= '0') || contentDetailView.content
									.charAt(contentDetailView.selectStart) == ' ')) {
						if (contentDetailView.content
								.charAt(contentDetailView.selectStart) != ' ')
							spaceChecked = false;
						else if (spaceChecked)
							break;
						else
							spaceChecked = true;
						contentDetailView.selectStart--;
					}
					contentDetailView.selectStart++;
					contentDetailView.selectEnd = contentDetailView.cursor + 1;
					spaceChecked = false;
					while (contentDetailView.selectEnd < contentDetailView.contentLength
							&& ((contentDetailView.content
									.charAt(contentDetailView.selectEnd) <= '9' && contentDetailView.content
									.charAt(contentDetailView.selectEnd) >= '0') || contentDetailView.content
									.charAt(contentDetailView.selectEnd) == ' ')) {
						if (contentDetailView.content
								.charAt(contentDetailView.selectEnd) != ' ')
							spaceChecked = false;
						else if (spaceChecked)
							break;
						else
							spaceChecked = true;
						contentDetailView.selectEnd++;
					}
					contentDetailView.selectEnd -= 1;
					word = contentDetailView.getSelectedText();
					if (isPhoneNumber(word))
						contentDetailView.selectRange(0xff00cc00,contentDetailView.selectStart,contentDetailView.selectEnd+1);
					else {
						contentDetailView.selectStart = contentDetailView.selectEnd = 0;
					}
				} else {
					contentDetailView.selectStart = contentDetailView.selectEnd = 0;
				}
			}
		} else {
			contentDetailView.selectStart = contentDetailView.selectEnd = 0;
		}
	}

	/**
	 * Inclusive word bounds become substring(selectStart, selectEnd + 1). With both bounds at 0
	 * this returns the first character, which is why callers check selectEnd - selectStart first.
	 */
	final String getSelectedText() {
		return safeSubstring(content, selectStart, selectEnd + 1);
	}

	/**
	 * Inclusive text between the anchor and pendingAnchor, in either order.
	 */
	private String getAnchorText() {
		return safeSubstring(content,
				Math.min(selectAnchor, pendingAnchor),
				Math.max(selectAnchor, pendingAnchor) + 1);
	}

	/**
	 * Detects the word when the activity opens. It scans only forward from the cursor, so the word
	 * starts at the cursor, and it sets contentLength, which the later word scans depend on.
	 */
	private void selectWordAtCursor() {
		final DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		contentLength = content.length();
		if (contentLength > 0) {
			selectRange(0xff00cc00, cursor, cursor + 1);
			char selectedCharacter = content.charAt(cursor);
			if (selectedCharacter > 32 && selectedCharacter < 127) {
				selectStart = cursor;
				selectEnd = cursor + 1;
				while (selectEnd < contentLength
						&& content.charAt(selectEnd) > 32
						&& content.charAt(selectEnd) < 127) {
					selectEnd += 1;
				}
				selectEnd -= 1;
				while (selectEnd != cursor
						&& isPunctuation(content.charAt(selectEnd)))
					selectEnd -= 1;

				String word = getSelectedText();
				if (isPhoneNumber(word) || isEmail(word) || isUrl(word))
					selectRange(0xff00cc00, selectStart, selectEnd + 1);
				else if (selectedCharacter <= '9' && selectedCharacter >= '0') {
					selectStart = cursor;
					selectEnd = cursor + 1;
					boolean spaceChecked = false;
					while (selectEnd < contentLength
							&& ((content.charAt(selectEnd) <= '9' && content
									.charAt(selectEnd) >= '0') || content
									.charAt(selectEnd) == ' ')) {
						if (content.charAt(selectEnd) != ' ')
							spaceChecked = false;
						else if (spaceChecked)
							break;
						else
							spaceChecked = true;
						selectEnd++;
					}
					selectEnd -= 1;
					word = getSelectedText();
					if (isPhoneNumber(word))
						selectRange(0xff00cc00, selectStart, selectEnd + 1);
					else
						selectStart = selectEnd = 0;
				} else {
					selectStart = selectEnd = 0;
				}
			}
		}
	}

	/**
	 * Builds a menu from the link spans that auto-linking created, leaving out mailto: links. Each
	 * item keeps the full URL for dispatch but shows and speaks it without a tel: or mailto:
	 * prefix.
	 */
	static void openLinkMenu(final ContentDetailView contentDetailView) {
		final URLSpan[] urls = contentDetailView.contentView.getUrls();
		final List<MenuItem> linkList = new ArrayList<MenuItem>();
		if (urls != null) {
			for (final URLSpan urlSpan : urls) {
				final String url = urlSpan.getURL();
				if (!url.startsWith("mailto:")) {
					linkList.add(new MenuItem(12, url) {

						@Override
						protected final String getItem() {
							return item.replaceFirst("((tel)|(mailto)):", "");
						}

						@Override
						protected final String getSpeakString() {
							return getItem();
						}
					});
				}
			}
		}
		if (linkList.isEmpty()) {
			SpeakManager.getInstance().speak("没有找到链接或电话号码");
		} else
			contentDetailView.showMenu(linkList);
	}

	/**
	 * Speaks from the cursor to the end of content, with annotated characters put back.
	 */
	protected final void speakRest() {
		if (content != null) {
			final int selectionStart = cursor;
			final String contentString = safeSubstring(content,
					selectionStart, content.length());
			if (contentString.length() > 0) {
				String tempstring = contentString;

				if (!specialCharMap.isEmpty()) {
					for (int i = 0; i < contentString.length(); i++)
						if (specialCharMap
								.containsKey(contentString.charAt(i))
								&& contentString.indexOf(contentString
										.charAt(i)) == i)
							tempstring = tempstring.replaceAll(""
									+ contentString.charAt(i),
									specialCharMap
											.get(contentString.charAt(i)));
				}

				SpeakManager.getInstance().speak(tempstring);
			}
		}
	}

	/**
	 * Copies the inclusive range between the anchor and the cursor, speaks it with its length,
	 * then clears the anchor and leaves only the green cursor highlight. For example, anchor 2 and
	 * cursor 6 copy five characters.
	 */
	public final void copySelection(final Context context) {

		pendingAnchor = cursor;
		String tempstring = getAnchorText();
		AppUtils.copyToClipboard(tempstring, context);
		SpeakManager.getInstance().speak(
				"已复制:" + DeviceInfo.formatTextForSpeech(tempstring)
						+ " 共"+tempstring.length()+"个字符");

		selectAnchor = -1;
		pendingAnchor = selectAnchor;
		selectRange(0xff00cc00, cursor, cursor + 1);

	}

	/**
	 * Drops the anchor and reduces the highlight to the cursor character.
	 */
	public final void cancelSelection() {
		selectAnchor = -1;
		pendingAnchor = selectAnchor;
		selectRange(0xff00cc00, cursor, cursor + 1);
		SpeakManager.getInstance().speak("已取消选择");
	}

	public final void appendSelection(final Context context) {
		pendingAnchor = cursor;
		String tempString = getAnchorText();
		AppUtils.copyWithAppend(tempString, context);
		SpeakManager.getInstance().speak(
				"已追加复制:" + DeviceInfo.formatTextForSpeech(tempString)
						+ " 共"+tempString.length()+"个字符");

		selectAnchor = -1;
		pendingAnchor = selectAnchor;
		selectRange(0xff00cc00, cursor, cursor + 1);

	}

	/**
	 * Copies the detected word rather than an anchor range; appendCurrentWord does the same
	 * through copyWithAppend.
	 */
	public final void copyCurrentWord(final Context context){
		String tempString = getSelectedText();
		AppUtils.copyToClipboard(tempString, context);
		SpeakManager.getInstance().speak(
				"已复制:" + DeviceInfo.formatTextForSpeech(tempString)
						+ " 共"+tempString.length()+"个字符");

		selectAnchor = -1;
		pendingAnchor = selectAnchor;
		selectRange(0xff00cc00, cursor, cursor + 1);
	}
	
	/**
	 * Clears only selectAnchor; pendingAnchor and the current highlight stay as they are.
	 */
	public final void clearAnchor() {
		SpeakManager.getInstance().speak("已取消");
		selectAnchor = -1;
	}

	public final void appendCurrentWord(final Context context) {
		String tempString = getSelectedText();
		AppUtils.copyWithAppend(tempString, context);
		SpeakManager.getInstance().speak(
				"已追加复制:" + DeviceInfo.formatTextForSpeech(tempString)
						+ " 共"+tempString.length()+"个字符");

		selectAnchor = -1;
		pendingAnchor = selectAnchor;
		selectRange(0xff00cc00, cursor, cursor + 1);
	}

	/**
	 * Used by menu id 6: sets the anchor at the cursor and marks it in red.
	 */
	public final void markStart() {
		selectAnchor = cursor;
		selectRange(Color.RED, cursor, cursor + 1);
	}

	public final void dialCurrent(final Context context) {
		DeviceInfo.dialNumber(context, getSelectedText());
	}

	/**
	 * Starts a chooser for an ACTION_SEND message addressed to the detected word.
	 */
	public final void sendEmail() {
		String email = getSelectedText();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
		startActivity(Intent.createChooser(intent, "请选择邮件应用"));
	}

	/**
	 * Used by menu id 11: passes the detected word to DeviceInfo.sendSms.
	 */
	public final void searchCurrent(final Context context) {
		String extraString = getSelectedText();
		DeviceInfo.sendSms(context, extraString);
	}

	public final void openInBrowser() {
		String url = getSelectedText();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(Intent.createChooser(intent, "请选择浏览应用"));
	}

	@Override
	public void onBackPressed() {
		SpeakManager.getInstance().speakQueued("返回");
		super.onBackPressed();
	}

	/**
	 * Reads the text and options from the intent. It strips the annotations, wires the listeners
	 * and selects the first word, or speaks a notice and finishes when there is no text.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.CONTENT_DETAIL);
		
		//获取电话状态
		IntentFilter mPhoneFilter = new IntentFilter();
		// The call-state receiver is registered before the content check, so it is registered even
		// when the activity finishes at once, and onDestroy always has it to unregister.
		phoneReceiver = new CallStateReceiver(this, (byte) 0);
		mPhoneFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED); 
        mPhoneFilter.addAction("android.intent.action.NEW_OUTGOING_CALL"); 
		registerReceiver(phoneReceiver, mPhoneFilter);
		final Intent intent = getIntent();
		
		emptyPromptText = intent.getStringExtra("EnterString");
		helpText = (emptyPromptText == null ? getString(StringIds.DEFAULT_ENTER_STRING)
				: emptyPromptText) + getString(StringIds.HELP_SUFFIX);

		if (emptyPromptText != null) {
			SpeakManager.getInstance().speakQueued(emptyPromptText);
		}
		quitOnUserLeave = intent.getBooleanExtra("QuitOnUserHintLeave", false);
		originalContent = intent.getStringExtra("ContentDetail");
		// Removes every "[=letters digit]" annotation, so the displayed and navigated text holds
		// the bare characters.
		content = originalContent == null ? null
				: originalContent.replaceAll("\\[=[A-Za-z]{1,6}[1-4]\\]", "");

		if (content != null && content.length() > 0) {
			// Speaks the annotated original followed by the length of the stripped text.
			String finishString = ","
					+ ("共" + content.length()) + "个字符";
			SpeakManager.getInstance().speak(originalContent + finishString);

			highlightSpecialChars(originalContent);
			container = (LinearLayout) findViewById(ViewIds.CONTAINER);
			container.setOnKeyListener(keyListener);
			container.setFocusable(true);
			container.setFocusableInTouchMode(true);
			contentView = (ContentTextView) findViewById(ViewIds.CONTENT_TEXT);
			contentView.setCursorVisible(true);
			// The auto-link mask is applied when the text is set, so it must come before setText
			// for getUrls in openLinkMenu to find any spans.
			contentView.setAutoLinkMask(Linkify.ALL);
			contentView.setClickable(false);
			contentView.setText(content);

			// TextSize is read as an int with -1 as the default and passed to setTextSize, which
			// takes scaled pixels.
			textSize = getIntent().getIntExtra("TextSize", -1);
			if (textSize != -1)
				contentView.setTextSize(textSize);
			contentView.setOnTouchListener(touchListener);
			// The text view is not focusable, so key events reach the container's keyListener.
			contentView.setFocusable(false);
			contentView.setFocusableInTouchMode(false);
			// Hover listeners exist from API 14 onward. While speech is enabled, each hover event
			// is converted to a touch event, passed to touchListener and then recycled; with
			// speech off, hover events are consumed and ignored.
			if (Build.VERSION.SDK_INT >= 14)
				contentView.setOnHoverListener(new View.OnHoverListener() {
					@Override
					public boolean onHover(View view, MotionEvent event) {
						if (SpeakManager.getInstance().isSpeakEnabled()) {
							final MotionEvent converted = MotionEventHelper
									.convertHoverEvent(event);
							final boolean handled = touchListener.onTouch(
									view, converted);
							converted.recycle();
							return handled;
						} else
							return true;
					}
				});
			// Must run here, after setText, because it sets contentLength and the starting word
			// bounds.
			selectWordAtCursor();// 进入的时候默认选择第一个单词
		} else {
			SpeakManager.getInstance().speak(getString(StringIds.EMPTY_CONTENT));
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		unregisterReceiver(phoneReceiver);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Drops pending delayed messages 1 and 2 so that they are not handled while the activity
		// is paused.
		timerHandler.removeMessages(2);
		timerHandler.removeMessages(1);
		super.onPause();
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		if (quitOnUserLeave) {
			finish();
		}
	}
}
