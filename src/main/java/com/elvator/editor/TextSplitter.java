/*
 * Holds the editor's split modes and reading preferences, persisted through SpeakManager, and cuts
 * text into segments. splitText runs splitByPattern, which cuts after each separator match and
 * hands every piece to chunkText; chunkText breaks it into chunkSize pieces, drops blank ones and
 * produces menu items tagged with absolute offsets. The segment finders work directly on a
 * DMEditText's text, returning {start, end} pairs with end exclusive, or {-1, -1} when nothing is
 * found. Each setter writes its change straight to its preference key.
 */
package com.elvator.editor;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.elvator.common.MenuItem;
import com.elvator.common.SpeakManager;
import com.elvator.support.AppConfig;
import com.elvator.support.dialog.ProgressTaskDialog;
import com.elvator.support.dialog.TaskCallback;
import com.elvator.support.ui.ResultCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TextSplitter {
	
	/**
	 * When true the sentence and line modes are left out of splitModes, which shifts every mode's
	 * index by two.
	 */
	private final boolean hideBasicModes;

	private final String splitModesKey = "supperedit_all_custom_split_modes";
	private final String currentSplitModeKey = "supperedit_current_split_mode";
	private final String skipEmptyLineKey = "supperedit_skip_empty_line";

	private final String textSizeKey = "supperedit_text_size";
	private final String teleprompterTtsKey = "supperedit_teleprompter_tts";
	private final String teleprompterDelayKey = "supperedit_teleprompter_delay";

	/**
	 * The static teleprompter getters below read these same names as literals, so renaming a key
	 * here does not change what they read.
	 */
	private final String teleprompterSpeedKey = "teleprompter_speed";
	private final String teleprompterVolumeKey = "teleprompter_volume";
	private final String teleprompterPitchKey = "teleprompter_pitch";
	private final String teleprompterRoleKey = "teleprompter_role";
	private final String teleprompterNumberKey = "teleprompter_number";
	private final String teleprompterWordKey = "teleprompter_word";
	private final String teleprompterStyleKey = "teleprompter_style";
	private final String teleprompterEffectKey = "teleprompter_effect";
	
	private List<SplitMode> splitModes;

	private boolean skipEmptyLine;
	private int textSize;
	private int currentSplitMode = 0;
	private int teleprompterTts;
	private int teleprompterDelay;

	public TextSplitter(boolean hidebasic) {

		hideBasicModes = hidebasic;

		String modesJson = SpeakManager.getInstance().getString(splitModesKey, null);

		SplitMode sentenceMode = new SplitMode("按句", "。.！!？?；;\n…", true);
		SplitMode lineMode = new SplitMode("按航", "\n", true);
		SplitMode mode1 = new SplitMode("方案1", "，,、。.！!？?；;：:—\n…", false);
		SplitMode mode2 = new SplitMode("方案2", "，,、。.！!？?；;：:—“”\"《》<>\n…", false);
		SplitMode mode3 = new SplitMode("方案3", "，,、。.！!？?；;：:—“”\"《》<>·`（）()【】[]{}\n…", false);
		SplitMode mode4 = new SplitMode("方案4", "，,、。.！!？?；;：:—“”\"《》<>·`（）()【】[]{}~@#$￥%^&*/\\_=\n 　+-©…", false);

		// With no saved JSON the four preset schemes are used; otherwise the saved list is parsed.
		// In both cases the two basic modes go in front unless hidden.
		if (TextUtils.isEmpty(modesJson)) {
			splitModes = new ArrayList<>();
			if (!hideBasicModes) {
				splitModes.add(sentenceMode);
				splitModes.add(lineMode);
			}
			splitModes.add(mode1);
			splitModes.add(mode2);
			splitModes.add(mode3);
			splitModes.add(mode4);

		} else {
			splitModes = JSON.parseArray(modesJson, SplitMode.class);
			if (!hideBasicModes) {
				splitModes.add(0, sentenceMode);
				splitModes.add(1, lineMode);
			}
		}
		skipEmptyLine = SpeakManager.getInstance().getBool(skipEmptyLineKey, true);
		textSize = SpeakManager.getInstance().getInt(textSizeKey, 14);
		currentSplitMode = SpeakManager.getInstance().getInt(currentSplitModeKey, 0);
		teleprompterTts = SpeakManager.getInstance().getInt(teleprompterTtsKey, 1);
		teleprompterDelay = SpeakManager.getInstance().getInt(teleprompterDelayKey, 10);
	}

	/**
	 * base is the offset of text in the whole document, so positions stay absolute: 1200
	 * characters at base 100 give pieces at 100, 600 and 1100 of lengths 500, 500 and 200.
	 */
	private List<MenuItem> chunkText(CharSequence text, int base) {

		List<MenuItem> list = new ArrayList<>();

		for (int start = 0; start < text.length();) {
			int end = Math.min(text.length(), start + chunkSize);
			CharSequence ct = text.subSequence(start, end);
			if (!isBlankLine(ct)) {
				TextChunkItem item = new TextChunkItem(this);
				item.position = start + base;
				item.item = ct.toString();
				list.add(item);
			}
			start = end;
		}

		return list;
	}

	/**
	 * Compiles seperators as a regular expression and cuts after each match, so a piece keeps its
	 * trailing separator. Pieces of one character or less between matches are dropped, but text
	 * after the last match is kept at any length: a match on "。" in "ab。c" gives "ab。" at 0 and
	 * "c" at 3.
	 */
	private List<MenuItem> splitByPattern(CharSequence text, String seperators) {

		List<MenuItem> list = new ArrayList<>();

		if (!TextUtils.isEmpty(text)) {
			Pattern pType = Pattern.compile(seperators);
			Matcher matcher = pType.matcher(text);

			int start = 0;
			while (matcher.find()) {
				int end = matcher.end();
				if (end - start > 1) {
					list.addAll(chunkText(text.subSequence(start, end), start));
				}
				start = end;
			}
			if (start < text.length()) {
				list.addAll(chunkText(text.subSequence(start, text.length()), start));
			}
		}
		return list;
	}

	/**
	 * Caps both an item's length and how far the segment finders scan from their anchor.
	 */
	private static final int chunkSize = 500;

	/**
	 * A character test, not a regex: true when the character at i appears anywhere in separators.
	 */
	private static boolean isSeparatorAt(CharSequence text, String separators, int i) {
		return separators.indexOf(text.charAt(i)) != -1;
	}

	/**
	 * Returns absolute bounds of the first pattern match in the current line that covers position,
	 * else {-1, -1}. The line comes from findSegmentBounds with a newline separator, so it reaches
	 * at most chunkSize characters on each side.
	 */
	public static int[] findLinkOrNumber(DMEditText edit, int position) {
		int[] seg = new int[] { -1, -1 };
		int[] startAndEnd = TextSplitter.findSegmentBounds(edit, position, "\n");

		if (startAndEnd[0] != -1) {
			CharSequence chars = edit.getText().subSequence(startAndEnd[0], startAndEnd[1]);

			// URLs, e-mail addresses, ID card numbers, long digit runs and phone numbers
			String regex = "(((http://|https://|www\\.)([\\w-]+\\.)+[\\w-]+(/[\\w-./?%#&=+_]*)?)"
					+ "|([a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)*@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+)"
					+ "|([1-9]\\d{5}(18|19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12][0-9]|3[01])\\d{3}[0-9xX])"
					+ "|(([1-9]{1})(\\d{18}|\\d{15}))"
					+ "|(((1[3-9][0-9])\\d{8})|((\\(?(\\d{3,4})\\)?[- ]?)?(\\d{3,4})[- ]?(\\d{4,5}))|(\\d{5,6})))";

			final Pattern pattern = Pattern.compile(regex);

			// Matches are tried left to right; end is exclusive, so a cursor right after a match
			// does not select it.
			for (Matcher m = pattern.matcher(chars); m.find();) {
				int start = startAndEnd[0] + m.start();
				int end = startAndEnd[0] + m.end();
				if (start <= position && position < end) {
					seg[0] = start;
					seg[1] = end;
					break;
				}
			}
		}
		return seg;
	}

	/**
	 * Returns {-1, -1} only for empty text; the closing separator is inside the segment. For
	 * "ab。cd。" with separator "。", position 3 gives {3, 6}.
	 */
	public static int[] findSegmentBounds(DMEditText edit, int position, String separators) {

		int[] seg = new int[] { -1, -1 };

		Editable chars = edit.getText();

		if (chars.length() == 0) {
			return seg;
		}

		// A position on a separator moves back one so it ends the segment before it: position 2 in
		// the example gives {0, 3}.
		if (position > 0 && position < chars.length() && isSeparatorAt(chars, separators, position)) {
			position--;
		}

		int start = 0;
		int end = chars.length();

		int last = Math.max(0, Math.min(position, chars.length() - 1));
		for (int i = last; i >= 0; i--) {
			if (isSeparatorAt(chars, separators, i)) {
				// The clamp keeps start inside the text when the separator is the final character;
				// after chunkSize characters with no separator, start is cut there instead.
				start = Math.min(chars.length() - 1, i + 1);
				break;
			} else if (last - i >= chunkSize) {
				start = i;
				break;
			}
		}

		// end takes the first separator ahead plus one, or stops chunkSize characters past last;
		// with neither it stays at the text length.
		for (int i = last + 1; i < chars.length(); i++) {
			if (isSeparatorAt(chars, separators, i)) {
				end = i + 1;
				break;
			} else if (i - last >= chunkSize) {
				end = i;
				break;
			}
		}

		seg[0] = start;
		seg[1] = end;

		return seg;
	}

	/**
	 * Level 0 means normal punctuation pauses and gets a fixed description; any other level is
	 * described by its number.
	 */
	public static String describePauseLevel(int pauseLevel) {

		if (pauseLevel == 0) {
			return "以正常标点停顿的时间为听读间隔";
		} else {
			return "等级 " + pauseLevel;
		}
	}

	/**
	 * Each static getter supplies its own default when the key was never set.
	 */
	public static int getTeleprompterSpeed() {
		return SpeakManager.getInstance().getInt("teleprompter_speed", 4);
	}

	public static int getTeleprompterVolume() {
		return SpeakManager.getInstance().getInt("teleprompter_volume", 8);
	}

	public static int getTeleprompterPitch() {
		return SpeakManager.getInstance().getInt("teleprompter_pitch", 5);
	}

	public static int getTeleprompterRole() {
		return SpeakManager.getInstance().getInt("teleprompter_role", 4);
	}

	public static int getTeleprompterNumber() {
		return SpeakManager.getInstance().getInt("teleprompter_number", 0);
	}

	public static int getTeleprompterWord() {
		return SpeakManager.getInstance().getInt("teleprompter_word", 0);
	}

	public static int getTeleprompterStyle() {
		return SpeakManager.getInstance().getInt("teleprompter_style", 1);
	}

	public static int getTeleprompterEffect() {
		return SpeakManager.getInstance().getInt("teleprompter_effect", 0);
	}

	public final List<SplitMode> getSplitModes() {
		return splitModes;
	}

	public final void setTextSize(int size) {
		textSize = size;
		SpeakManager.getInstance().setInt(textSizeKey, size);
	}

	/**
	 * Texts under 20000 characters are split at once and the callback runs before this returns;
	 * longer ones go through a progress dialog.
	 */
	public final void splitText(Activity activity, final CharSequence text, final String separator, final ResultCallback callback) {
		if (text.length() < 20000) {
			callback.onResult(splitByPattern(text, separator));
		} else {
			ProgressTaskDialog.showTask(activity, "拆分", new TaskCallback() {
				private List<MenuItem> items;
				@Override
				public void onCancelled() {}
				@Override
				public Integer getResultCode() {
					// The items are kept in the field until shouldAbort passes them on, so the
					// dialog must call getResultCode first or the callback receives null; no retry
					// is ever requested.
					items = splitByPattern(text, separator);
					return 200;
				}
				@Override
				public boolean shouldRetry(int errCode) {
					return false;
				}
				@Override
				public boolean shouldAbort() {
					callback.onResult(items);
					return true;
				}
			});
		}
	}

	/**
	 * Only when skipEmptyLine is on: true for text made solely of punctuation, a few symbols,
	 * ASCII or full-width spaces and line breaks, including empty text.
	 */
	public final boolean isBlankLine(CharSequence ct) {
		return skipEmptyLine && Pattern.matches("^[\\p{P}<>`~\\$￥\\^= 　\\r\\n]*$", ct);
	}

	// Finds the previous (direction < 0) or next segment of the current split mode,
	// scanning at most chunkSize characters from each anchor.
	public final int[] findSegmentAt(DMEditText edit, int position, int direction) {

		int[] retVal = new int[] { -1, -1 };

		Editable chars = edit.getText();

		if (chars.length() == 0) {
			return retVal;
		}

		String seperator = this.getCurrentSplitMode().getSeperator();

		position = Math.max(0, Math.min(position, chars.length() - 1));

		// Backward: the segment ends at the first separator before position and starts after the
		// one before that, at the text start, or chunkSize characters back. In "ab。cd。ef",
		// position 7 gives {3, 6}, position 3 gives {0, 3}, and position 1 gives {-1, -1}.
		if (direction < 0) {
			int last = -1;
			int backward;
			int i = backward = position - 1;
			while (true) {
				if (i >= 0) {
					if (backward - i < chunkSize) {
						if (!isSeparatorAt(chars, seperator, i)) {
							i--;
							continue;
						}
						if (last == -1) {
							backward = i;
							last = i;
							i--;
							continue;
						}
					} else {
						// No second separator within chunkSize: the segment becomes the chunkSize
						// characters ending at last, or at position - 1 if none was found.
						i = backward - chunkSize;
						last = backward;
					}
				} else {
					i = -1;
				}
				if (last != -1) {
					if (i == -1) {
						retVal[0] = 0;
						retVal[1] = last + 1;
					} else if (i != -1) {
						retVal[0] = i + 1;
						retVal[1] = last + 1;
					}
				}
				break;
			}

		} else {

			// Forward: first skip to the next separator, then take from the next character up to
			// the following separator inclusive, or to the text end. In "ab。cd。ef", position 0
			// gives {3, 6}, position 3 gives {6, 8}, and position 6 gives {-1, -1}.
			int forward = position;

			int last = -1;
			boolean isFirst = true;
			int i = forward;
			while (true) {
				if (i < chars.length()) {
					boolean isSeparator = isSeparatorAt(chars, seperator, i);
					if (!isSeparator && i - forward < chunkSize) {
						if (!isFirst && last == -1) {
							last = i;
						}
						i++;
						continue;
					}
					if (isFirst) {
						if (!isSeparator) {
							last = i;
						}
						forward = i;
						isFirst = false;
						i++;
						continue;
					}
					// A separator right after the first one yields a segment holding just that
					// separator.
					if (last == -1) {
						last = i;
					}
				} else {
					i = -1;
				}
				if (last != -1) {
					if (i == -1) {
						if (last < chars.length()) {
							retVal[0] = last;
							retVal[1] = chars.length();
						}
					} else if (i != -1) {
						retVal[0] = last;
						retVal[1] = i + 1;
					}
				}
				break;
			}

		}

		return retVal;
	}

	public final void saveSplitModes() {
		String json = JSON.toJSONString(splitModes, SplitMode.PROPERTY_FILTER);
		SpeakManager.getInstance().setString(splitModesKey, json);
	}

	public final void setCurrentSplitMode(int splitMode) {
		currentSplitMode = splitMode;
		SpeakManager.getInstance().setInt(currentSplitModeKey, splitMode);
	}

	public final int[] findCurrentSegment(DMEditText edit, int position) {
		return findSegmentBounds(edit, position, getCurrentSplitMode().getSeperator());
	}

	/**
	 * Steps by offset and wraps to the opposite end instead of taking a modulus: with six modes, 5
	 * + 1 gives 0 and 0 - 1 gives 5. Modes failing isValid are passed over; only the one landed on
	 * is saved and logged.
	 */
	public final void switchSplitMode(int offset) {

		while (true) {

			currentSplitMode += offset;

			if (currentSplitMode >= splitModes.size()) {
				currentSplitMode = 0;
			} else if (currentSplitMode < 0) {
				currentSplitMode = splitModes.size() - 1;
			}
			SplitMode mode = splitModes.get(currentSplitMode);

			if (!mode.isValid()) {
				continue;
			}
			SpeakManager.getInstance().setInt(currentSplitModeKey, currentSplitMode);
			AppConfig.log(mode.getName());
			break;
		}
	}

	public final boolean isSkipEmptyLine() {
		return skipEmptyLine;
	}

	public final void setTeleprompterTts(int tts) {
		teleprompterTts = tts;
		SpeakManager.getInstance().setInt(teleprompterTtsKey, tts);
	}

	public final boolean toggleSkipEmptyLine() {
		skipEmptyLine = !skipEmptyLine;
		SpeakManager.getInstance().setBool(skipEmptyLineKey, skipEmptyLine);
		return skipEmptyLine;
	}

	public final int getTextSize() {
		return textSize;
	}

	public final SplitMode getCurrentSplitMode() {
		// An out-of-range or invalid index falls back to the first mode and saves 0.
		SplitMode mode = currentSplitMode >= 0 && currentSplitMode < splitModes.size() ? splitModes.get(currentSplitMode) : null;
		if (mode == null || !mode.isValid()) {
			mode = splitModes.get(0);
			setCurrentSplitMode(0);
		}
		return mode;
	}

	public final void setTeleprompterDelay(int delay) {
		teleprompterDelay = delay;
		SpeakManager.getInstance().setInt(teleprompterDelayKey, delay);
	}

	public final int getTeleprompterTts() {
		return teleprompterTts;
	}

	public final int getTeleprompterDelay() {
		return teleprompterDelay;
	}

	/**
	 * Each delay step is 300 ms, so the default of 10 gives 3000 ms.
	 */
	public final int getDelayMillis() {
		return teleprompterDelay * 300;
	}
}
