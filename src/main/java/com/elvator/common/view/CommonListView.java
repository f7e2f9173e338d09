/*
 * A ListView driven by keys, number keys and touch gestures that announces each row through
 * SpeakManager. It keeps its own selectedPosition apart from ListView's selection and marks the
 * focused row by swapping that row's background, saving the old one to restore later. Key events
 * pass through keyEventHandler and then keyEventRouter (whose EdgeSpeechHandler can consume them)
 * before moving the selection by row or page. A held key sets pendingScroll so the selection moves
 * silently until key-up flushes it. Gestures arrive through handleScroll and startScroll, and
 * select routes speech through announceCurrent and buildSpeechText.
 */
package com.elvator.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.elvator.input.KeyEventHandler;
import com.elvator.input.KeyHandler;
import com.elvator.common.DeviceInfo;
import com.elvator.common.DrawableIds;
import com.elvator.common.EffectType;
import com.elvator.common.IndexChangeListener;
import com.elvator.common.ItemExtra;
import com.elvator.common.ListItem;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.MenuItem;
import com.elvator.common.ResourceIds;
import com.elvator.common.SpeakManager;
import com.elvator.common.StringIds;
import com.elvator.common.TouchFormActivity;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonListView extends ListView implements KeyHandler {
	/* --- constants and statics --- */
	static Toast toast;
	/**
	 * Saved in place of a null row background so that restoring sets transparent rather than
	 * leaving the focus or cursor color in place.
	 */
	private static final Drawable defaultBackground = new ColorDrawable(Color.TRANSPARENT);
	/**
	 * Computed once when the class loads, from a fixed set of device signatures or the number-key
	 * flag. It enables digit-key selection and the digit-key wording in spoken hints.
	 */
	public static final boolean isSpecialDevice =
			(DeviceInfo.getDeviceSignature().equals("NOAIN_NOAIN X7-C_NOAIN_X7-C") ||
					DeviceInfo.getDeviceSignature().equals("N11_N11_N11") ||
					DeviceInfo.getDeviceSignature().equals("alps_HT-F8_HT-F8") ||
					DeviceInfo.getDeviceSignature().equals("alps_HT-F8_full_nx35asm") ||
					DeviceInfo.getDeviceSignature().equals("alps_MY-2016_MY-2016") ||
					DeviceInfo.getDeviceSignature().equals("alps_DM-2016_DM-2016") ||
					DeviceInfo.getDeviceSignature().equals("SPRD_NOAIN F2016_sp9830aef_5m_volte_cmcc") ||
					DeviceInfo.isNumberKeyDevice()
					);

	/* --- instance fields --- */
	private Context listContext;
	private ItemSelectListener itemSelectListener;
	private RangeChangeListener rangeListener;
	SelectListener selectListener;
	private SpeechProvider speechProvider;
	/**
	 * A value of -1 means nothing is selected; select is the main path that changes it.
	 */
	int selectedPosition = -1;

	/**
	 * Guards touchToken in newToken.
	 */
	final Object lock = new byte[0];
	/**
	 * Set on each handled key down and cleared on key up; together with lastKeyTime it blocks
	 * touch navigation for two seconds after a key press.
	 */
	private boolean keyRecent = false;
	private long lastKeyTime = 0L;
	/**
	 * Set by a held key or a fling. While it is set, select does not announce rows; finishScroll
	 * or flushPending clears it.
	 */
	boolean pendingScroll = false;
	/**
	 * Counts key downs since the last key up; a count above one means the key is repeating.
	 */
	private int keyRepeatCount = 0;
	/**
	 * Holds the long-click listener's result; when true, the next Enter or confirm key-up clears
	 * the cursor instead of clicking.
	 */
	boolean longPressHandled = false;
	private Drawable cursorDrawable;
	private Drawable focusDrawable;
	private KeyEventRouter keyEventRouter = new KeyEventRouter();
	private KeyEventHandler keyEventHandler = new KeyEventHandler();

	/**
	 * pageSize is the number of rows per page, pageCount is count / pageSize, and pagedCount is
	 * the first index of the last page. With 25 rows and 10 per page they are 2 and 20.
	 */
	int pageSize = 10;
	int pageCount = 10;
	int pagedCount = 10;
	/**
	 * Stays true until unblockInput is called; while it is set, onKeyDown and onKeyUp ignore keys
	 * apart from one device case.
	 */
	private boolean inputBlocked = true;
	private Drawable savedCursorBackground;
	private Drawable savedItemBackground;
	private final Handler handler = new Handler();
	private boolean reportEnabled = true;

	/* --- private inner class --- */
	private class EdgeSpeechHandler implements KeyEventRouter.EventHandler {
		private EdgeSpeechHandler(CommonListView listView) {
		}

		public boolean onKeyDown(View view, int keyCode, KeyEvent event) {
			if (!reportEnabled) {
				return false;
			} else if (keyCode != TouchFormActivity.getUpKeyCode() &&
					keyCode != TouchFormActivity.getDownKeyCode()) {
				return false;
			} else {
				boolean isDown = (keyCode == TouchFormActivity.getDownKeyCode());
				// Only the focused row at that end makes an edge; down moves toward the end, which
				// edgeState counts as a negative direction, like a finger moving up.
				if (hasItems() && selectedPosition == (isDown ? getAdapter().getCount() - 1 : 0)) {
					// A direction of -1 yields 2 when the last row is fully visible; +1 yields 1
					// when the first row's top is not clipped.
					int state = edgeState(isDown ? -1 : 1);
					if (state != 0) {
						playEdgeEffect(state == 1);
						return true;
					}
				}
				return false;
			}
		}

		public boolean onKeyUp(View view, int keyCode, KeyEvent event) { return false; }
	}

	public CommonListView(Context context) {
		super(context);
		init(context, null);
	}

	public CommonListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public CommonListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private boolean hasRepeatedKeys() {
		return keyRepeatCount > 1;
	}

	/**
	 * Replaces touchToken under the lock with a new unique object, so a token handed out earlier
	 * no longer matches the current one by identity.
	 */
	final Object newToken() {
		synchronized (lock) {
			touchToken = new byte[0];
			return touchToken;
		}
	}

	Object touchToken;

	/**
	 * Posted so that it runs after the layout caused by scrollOffset. It selects the first fully
	 * visible row and plays a scroll tone whose pitch runs from 0.5 to 1.5 with the old position;
	 * row 5 of 10 gives 1.0.
	 */
	final void scheduleRefresh() {
		handler.post(new Runnable() {
			public final void run() {
				int scrollPos = firstVisibleIndex();
				if (scrollPos != selectedPosition) {
					float pitch = 0.5f + 1.0f * ((float) (CommonListView.this).selectedPosition / CommonListView.this.getAdapter().getCount());
					SpeakManager.getInstance().speakEffectWithPitch(EffectType.EFFECT_TYPE_TB_VIEW_SCROLLED_TONE, pitch);
					select(scrollPos, scrollPos != selectedPosition, false);
				}
			}
		});
	}

	/**
	 * Skips the first child when its top is cut off. With first visible 4 and a child top of -12,
	 * it returns 5. It returns -1 while nothing is selected.
	 */
	final int firstVisibleIndex() {
		if (selectedPosition == -1) {
			return -1;
		}
		int first = getFirstVisiblePosition();
		View child = childAtPosition(first);
		if (child == null || child.getTop() < 0) {
			first += 1;
		}
		return first;
	}

	/**
	 * speechText holds the operation tip spoken after the row text. speechId is the id of that row
	 * utterance, matched by speechRepeatListener. repeatingSpeech is true while the tip plays.
	 */
	String speechText;
	int speechId = -1;
	boolean repeatingSpeech = false;
	ScrollTask scrollTask;
	AdapterView.OnItemLongClickListener itemLongClickListener;
	TouchHandler touchHandler;
	final IndexChangeListener speechEndListener = new IndexChangeListener() {
		public final void onSelectionChanged(int id, int status) {
			repeatingSpeech = false;
		}
	};

	/**
	 * When the row utterance with the stored id ends with status 0, speaks the tip with
	 * speechEndListener attached.
	 */
	private final IndexChangeListener speechRepeatListener = new IndexChangeListener() {
		public final void onSelectionChanged(int id, int status) {
			if (speechId == id && status == 0 && !TextUtils.isEmpty(CommonListView.this.speechText)) {
				repeatingSpeech = true;
				SpeakManager.getInstance().speakWithCallback(0, CommonListView.this.speechText, CommonListView.this.speechEndListener);
			}
		}
	};

	/**
	 * Posted one second after an announcement at tip level 2 and removed by cancelToast; it shows
	 * the filtered detailed intro as a long toast.
	 */
	private Runnable detailRunnable = new Runnable() {
		public final void run() {
			ListItem item = getCurrentItem();
			if (item != null) {
				cancelToast();
				String intro = item.getDetailedIntro();
				if (!TextUtils.isEmpty(intro)) {
					CommonListView.toast = Toast.makeText(getContext(), filterOption(intro), Toast.LENGTH_LONG);
					CommonListView.toast.show();
				}
			}
		}
	};

	/**
	 * Set false after an edge effect during pendingScroll, so a held key speaks the edge info once
	 * until flushPending restores it.
	 */
	boolean edgeSpeakAllowed = true;
	// "[k<key>,<default>]<text when enabled>；<text when disabled>"
	private Pattern optionPattern = Pattern.compile("^\\[k(.+),(true|false)\\](.+)；(.+)$");
	/**
	 * Cleared while edge info is being spoken and set again by speakThen's callback, which
	 * prevents overlapping edge speech.
	 */
	boolean edgeFeedbackReady = true;

	/**
	 * For "[kfoo,true]A；B" it returns A when getBool("foo", true) is true and B otherwise. Text
	 * that does not match, or is empty, is returned unchanged.
	 */
	private String filterOption(String intro) {
		String detail = intro;
		if (!TextUtils.isEmpty(detail)) {
			Matcher m = optionPattern.matcher(detail);
			if (m.find()) {
				String name = m.group(1);
				boolean defaultVal = Boolean.valueOf(m.group(2));
				detail = m.group(3);
				String hiddenDetail = m.group(4);
				if (!SpeakManager.getInstance().getBool(name, defaultVal)) {
					detail = hiddenDetail;
				}
			}
		}
		return detail;
	}

	/**
	 * The theme attributes are read only when attrs is non-null; without them, focusDrawable and
	 * cursorDrawable stay null until updateFocusDrawable runs. ListView's selector is always
	 * replaced with a flat color.
	 */
	private void init(Context context, AttributeSet attrs) {
		listContext = context;
		keyEventRouter.addHandler(new EdgeSpeechHandler(this));
		keyEventHandler.setKeyHandler(this);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					ResourceIds.themeAttrs);
			Resources res = getResources();
			updateFocusDrawable();
			cursorDrawable = a.getDrawable(ResourceIds.defaultFlag);
			if (cursorDrawable == null) {
				cursorDrawable = new ColorDrawable(
						res.getColor(DrawableIds.cursor_background));
			}
			a.recycle();
		}
		setSelector(new ColorDrawable(getResources().getColor(
				DrawableIds.selector_background)));
	}

	/**
	 * The up or down chime always plays. Spoken edge info is added only when both edgeSpeakAllowed
	 * and edgeFeedbackReady are true.
	 */
	void playEdgeEffect(boolean top) {
		String info = null;
		if (speechProvider != null) {
			getAdapter().getCount();
			info = speechProvider.getEdgeSpeech();
		}
		if (top) {
			SpeakManager.getInstance().speakEffect(EffectType.EFFECT_TYPE_TB_CHIME_UP);
		} else {
			SpeakManager.getInstance().speakEffect(EffectType.EFFECT_TYPE_TB_CHIME_DOWN);
		}
		if (!edgeSpeakAllowed || !edgeFeedbackReady) {
			return;
		}
		edgeFeedbackReady = false;
		if (info != null) {
			SpeakManager.getInstance().speakThen(info, new Runnable() {
				public final void run() {
					edgeFeedbackReady = true;
				}
			});
		} else {
			edgeFeedbackReady = true;
		}
		if (pendingScroll) {
			edgeSpeakAllowed = false;
		}
	}

	/**
	 * Restores the saved background and then notifies the adapter with onItemDeselected even when
	 * the row is off screen and view is null.
	 */
	private void restoreItemBackground(View view) {
		if (view != null && savedItemBackground != null) {
			view.setBackgroundDrawable(savedItemBackground);
		}
		savedItemBackground = null;
		ItemAdapter adapter = (ItemAdapter) getAdapter();
		getContext();
		adapter.onItemDeselected(view);
	}

	/**
	 * Runs on key up. If a held key was scrolling, left and right keys (selectItem true) snap to
	 * the start of the current page, while up and down reselect the current row. Because
	 * pendingScroll is now false, the row is announced. The repeat count always resets.
	 */
	private void flushPending(boolean selectItem) {
		if (pendingScroll) {
			pendingScroll = false;
			edgeSpeakAllowed = true;
			if (selectItem) {
				selectPage(selectedPosition / pageSize);
			} else {
				select(selectedPosition, true, true);
			}
			if (rangeListener != null) {
				rangeListener.onRangeChanged(getFirstVisiblePosition(),
						getLastVisiblePosition());
			}
		}
		keyRepeatCount = 0;
	}

	/**
	 * -1 is valid only with no adapter or an empty one; otherwise only 0 to count-1 are valid. So
	 * select(-1) on a non-empty list goes through select's separate -1 branch.
	 */
	final boolean isValidPosition(int index) {
		Adapter adapter = getAdapter();
		if ((adapter == null && index == -1) || (adapter != null && index >= 0 && index < adapter
				.getCount()) || (adapter != null && adapter.getCount() == 0 && index == -1)) {
			return true;
		}
		return false;
	}

	/**
	 * Reveals selectedPosition rather than position, so an invalid position reveals the selection
	 * that is still current.
	 */
	private void selectAndReveal(int position) {
		select(position, true, true);
		scheduleReveal(selectedPosition);
	}

	/**
	 * With pageSize 8, page 2 selects row 16 and places it 3 pixels below the top.
	 */
	private void selectPage(int page) {
		int pos = pageSize * page;
		select(pos, true, true);
		setSelectionFromTop(selectedPosition, 3);
	}

	/**
	 * Maps an adapter position to a child index; this gives null when the row is not laid out.
	 */
	final View childAtPosition(int position) {
		return getChildAt(position - getFirstVisiblePosition());
	}

	/**
	 * Returns 2 at the bottom edge for a negative direction, 1 at the top edge for a positive one,
	 * and 0 otherwise.
	 */
	final int edgeState(int direction) {
		int state = 0;
		if (getLastVisiblePosition() == getAdapter().getCount() - 1) {
			View child = getChildAt(getChildCount() - 1);
			if (child != null && child.getBottom() <= getHeight() && direction < 0) {
				state = 2;
			}
		}
		if (getFirstVisiblePosition() == 0) {
			View child = getChildAt(0);
			if (child != null && child.getTop() >= 0 && direction > 0) {
				state = 1;
			}
		}
		return state;
	}

	final void cancelToast() {
		handler.removeCallbacks(detailRunnable);
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
	}

	// Ends a fling scroll and selects the item now at the top of the list.
	final void finishScroll() {
		// When the top row already equals the selection, the selection is cleared first so that
		// select treats it as a change and repaints the focus.
		if (pendingScroll) {
			pendingScroll = false;
			int first = firstVisibleIndex();
			if (first == selectedPosition) {
				restoreItemBackground(getSelectedChild());
				selectedPosition = -1;
			}
			select(first, true, true);
			if (rangeListener != null) {
				rangeListener.onRangeChanged(getFirstVisiblePosition(),
						getLastVisiblePosition());
			}
		}
	}

	/**
	 * Side effect: on an empty list it also clears the selection.
	 */
	private boolean hasItems() {
		if (getAdapter().getCount() > 0) {
			return true;
		}
		select(-1, true, true);
		return false;
	}

	/**
	 * Wraps from the last row to 0 with the up chime; from -1 it moves to 0.
	 */
	private boolean moveNext() {
		if (hasItems()) {
			int count = getAdapter().getCount();
			int next = (selectedPosition + 1) % count;

			if (selectedPosition == count - 1) {
				playEdgeEffect(true);
			}

			selectAndReveal(next);
			return true;
		}
		return false;
	}

	/**
	 * From 0 it wraps to the last row without a chime; from -1 it moves to 0.
	 */
	private boolean movePrev() {
		int count;
		if (!hasItems()) {
			return false;
		}
		count = getAdapter().getCount();
		int prev = 0;
		if (selectedPosition > 0) {
			prev = selectedPosition - 1;
		}
		if (selectedPosition == 0) {
			prev = count - 1;
		}
		selectAndReveal(prev);
		return true;
	}

	/**
	 * Does nothing while a cursor background is already saved, so repeated key downs do not
	 * overwrite the original background.
	 */
	private void highlightCursor() {
		View child = getSelectedChild();
		if (child == null || savedCursorBackground != null) {
			return;
		}
		savedCursorBackground = child.getBackground();
		if (savedCursorBackground == null) {
			savedCursorBackground = defaultBackground;
		}
		child.setBackgroundDrawable(cursorDrawable);
	}

	private void clearCursor() {
		View child = getSelectedChild();
		if (child != null && savedCursorBackground != null) {
			child.setBackgroundDrawable(savedCursorBackground);
		}
		savedCursorBackground = null;
	}

	/**
	 * With no selection it speaks a fixed prompt. Otherwise it cuts off the tip, plays the click
	 * effect, calls the click listener and reveals the row again.
	 */
	final void clickCurrent() {
		if (selectedPosition == -1) {
			SpeakManager.getInstance().speak("没有选中项");
		} else {
			stopSpeech();
			EffectType et = EffectType.EFFECT_TYPE_TB_VIEW_CLICKED;
			SpeakManager.getInstance().speakEffect(et);
			OnItemClickListener listener = getOnItemClickListener();
			if (listener != null) {
				listener.onItemClick(this, getSelectedChild(), selectedPosition,
						getAdapter().getItemId(selectedPosition));
				scheduleReveal(selectedPosition);
			}
		}
	}

	/**
	 * The cursor is cleared at once, and the click is posted so that it runs after the current key
	 * event finishes.
	 */
	final void dispatchClick() {
		clearCursor();
		handler.post(new Runnable() {
			public final void run() {
				clickCurrent();
			}
		});
	}

	private boolean isKeyRecent() {
		if (keyRecent) {
			long delta = System.currentTimeMillis() - lastKeyTime;
			// Math.abs keeps the two-second window even if the clock steps backwards.
			if (Math.abs(delta) < 2000L) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A second key down before key up starts pendingScroll and drops queued speech, so rows pass
	 * silently while the key is held.
	 */
	private void noteKeyEvent() {
		if (selectedPosition != -1) {
			keyRepeatCount++;
			if (!pendingScroll && hasRepeatedKeys()) {
				pendingScroll = true;
				SpeakManager.getInstance().clearRemainSpeakItems();
			}
		}
	}

	/**
	 * Any other theme value leaves focusDrawable as it was.
	 */
	public final void updateFocusDrawable() {
		if (ListTouchFormActivity.currentTheme == ListTouchFormActivity.THEME_CLASSIC) {
			focusDrawable = new ColorDrawable(getResources().getColor(
					DrawableIds.focus_classic));
		} else if (ListTouchFormActivity.currentTheme == ListTouchFormActivity.THEME_MODERN) {
			focusDrawable = new ColorDrawable(getResources().getColor(
					DrawableIds.focus_modern));
		}
	}

	/**
	 * Ignored within two seconds of a key press. The pixel delta is converted to dp and rounded,
	 * so 300 px at density 2 gives 150. A new ScrollTask runs on a fresh cached thread pool on API
	 * 14 and later.
	 */
	public final void startScroll(float yDelta) {
		if (selectedPosition == -1 && getAdapter().getCount() > 0) {
			selectAndReveal(0);
		}
		if (isKeyRecent()) {
			return;
		}
		pendingScroll = true;
		SpeakManager.getInstance().clearRemainSpeakItems();
		int offset = (int) ((int) yDelta / getContext().getResources()
				.getDisplayMetrics().density + 0.5f);
		scrollTask = new ScrollTask(this);
		if (Build.VERSION.SDK_INT >= 14) {
			scrollTask.executeOnExecutor(Executors.newCachedThreadPool(),
					new Integer[]{Integer.valueOf(offset)});
		} else {
			scrollTask.execute(new Integer[]{Integer.valueOf(offset)});
		}
	}

	public final void selectIfIdle(int pos) {
		if (isKeyRecent() || pendingScroll) {
			return;
		}
		selectAndReveal(pos);
	}

	/**
	 * Only -1 or a valid index changes anything. The focus is painted unless a fling is pending
	 * without repeated keys. Reselecting the current row changes nothing but still plays the
	 * forced effect and announces the row. Clearing to -1 on a non-empty list skips
	 * itemSelectListener.
	 */
	public final void select(int pos, boolean speak, boolean forced) {
		int oldSelection = selectedPosition;
		boolean savedPending = pendingScroll;
		SelectListener listener = selectListener;
		DeviceInfo.refresh(listContext);
		if (isValidPosition(pos)) {
			if (oldSelection != pos) {
				if (oldSelection != -1) {
					View child = getSelectedChild();
					restoreItemBackground(child);
					if (itemSelectListener != null) {
						itemSelectListener.onSelectChanged(oldSelection, false);
					}
				}
				selectedPosition = pos;
				if (pos != -1) {
					View child = getSelectedChild();
					if (!savedPending || hasRepeatedKeys()) {
						applyItemFocus(child);
					}
					if (listener != null) {
						listener.onSelected();
					}
				}
			} else {
				pos = oldSelection;
			}
			if (forced && pos != -1) {
				EffectType et = EffectType.EFFECT_TYPE_LINE_SWITCH;
				SpeakManager.getInstance().speakEffect(et);
			}
			if (speak && !pendingScroll) {
				announceCurrent();
			}
		} else if (pos == -1) {
			if (oldSelection != -1) {
				View child = getSelectedChild();
				restoreItemBackground(child);
			}
			selectedPosition = pos;
		}
	}

	/**
	 * Notifies the adapter first, then saves the row's background and paints focusDrawable;
	 * restoreItemBackground undoes this.
	 */
	final void applyItemFocus(View v) {
		((ItemAdapter) getAdapter()).onItemSelected(getContext(),
				selectedPosition, v);
		if (v != null) {
			savedItemBackground = v.getBackground();
			if (savedItemBackground == null) {
				savedItemBackground = defaultBackground;
			}
			v.setBackgroundDrawable(focusDrawable);
		}
	}

	public final void setItemSelectListener(ItemSelectListener listener) {
		itemSelectListener = listener;
	}

	public final void setRangeChangeListener(RangeChangeListener listener) {
		rangeListener = listener;
	}

	public final void setSelectListener(SelectListener listener) {
		selectListener = listener;
	}

	/**
	 * CommonListAdapter must pass setAdapter's ItemAdapter check.
	 */
	public final void setItems(List<? extends ListItem> items) {
		setAdapter(new CommonListAdapter(getContext(), items));
	}

	/**
	 * The refresh is posted in every case. At an edge the effect plays only when the vertical
	 * delta y outweighs l. The method returns true only when the content actually moved.
	 */
	public final boolean handleScroll(int l, int y) {
		if (selectedPosition == -1 && getAdapter().getCount() > 0) {
			selectAndReveal(0);
		}
		if (isKeyRecent() || y == 0) {
			return false;
		}
		newToken();
		boolean scrolled = false;
		int state = edgeState(y);
		if (state != 0) {
			if (Math.abs(y) > Math.abs(l)) {
				playEdgeEffect(state == 1);
			}
		} else {
			scrollOffset(y);
			scrolled = true;
		}
		scheduleRefresh();
		return scrolled;
	}

	/**
	 * The token is renewed, keyEventHandler sees the key, then keyEventRouter; if the router
	 * consumes the key, keyRecent is left untouched. Enter and confirm only paint the cursor here,
	 * because the click happens on key up. Unknown keys return false.
	 */
	public final boolean handleKeyDown(int keyCode, KeyEvent event) {
		newToken();
		keyEventHandler.onKeyDown(keyCode, event);
		if (keyEventRouter.dispatchKeyDown(this, keyCode, event)) {
			return true;
		}
		keyRecent = true;
		lastKeyTime = System.currentTimeMillis();
		if (keyCode == TouchFormActivity.getUpKeyCode()) {
			noteKeyEvent();
			movePrev();
		} else if (keyCode == TouchFormActivity.getDownKeyCode()) {
			noteKeyEvent();
			moveNext();
		} else if (keyCode == TouchFormActivity.getLeftKeyCode()) {
			noteKeyEvent();
			// Before the first page it chimes and jumps to row 0 unless already there. With
			// pageSize 10 and row 4, page -1 becomes 0.
			int page = (selectedPosition / pageSize) - 1;
			if (page < 0) {
				playEdgeEffect(true);
				if (selectedPosition != 0) {
					page = 0;
				}
			}
			if (page >= 0) {
				selectPage(page);
			}
		} else if (keyCode == TouchFormActivity.getRightKeyCode()) {
			noteKeyEvent();
			// With 25 rows and pageSize 10, row 23 gives page 3, which is past pageCount 2, so it
			// chimes and snaps to row 20.
			int page = (selectedPosition / pageSize) + 1;
			if (page > pageCount) {
				playEdgeEffect(true);
				if (selectedPosition != pagedCount) {
					page = pageCount;
				}
			}
			if (page <= pageCount) {
				selectPage(page);
			}
		} else {
			if (keyCode != TouchFormActivity.getEnterKeyCode() && keyCode != TouchFormActivity.getConfirmKeyCode()) {
				return false;
			}
			if (hasItems()) {
				flushPending(false);
				highlightCursor();
			}
		}
		return true;
	}

	public final int getSelectedPosition() {
		return selectedPosition;
	}

	// On number-key devices, keys 1..9 and 0 select and click items 0..9.
	@Override
	public final boolean handleNumberKey(int numberKeyCode) {
		// KEYCODE_1 to KEYCODE_9 map to rows 0 to 8 and KEYCODE_0 to row 9. A click follows only
		// if the selection reached that row, yet any digit returns true.
		int index = -1;
		if (isSpecialDevice &&
				numberKeyCode >= KeyEvent.KEYCODE_0 && numberKeyCode <= KeyEvent.KEYCODE_9) {
			index = (numberKeyCode == KeyEvent.KEYCODE_0) ? 9 : numberKeyCode - KeyEvent.KEYCODE_1;
			selectAndReveal(index);
			if (selectedPosition == index) {
				clickCurrent();
			}
		}
		return index != -1;
	}

	/**
	 * Up and down flush with a reselect, while left and right snap to the page start. Enter clicks
	 * unless a long press was handled, and it always resets longPressHandled.
	 */
	public final boolean handleKeyUp(int keyCode, KeyEvent event) {
		boolean processed;
		newToken();
		keyEventHandler.onKeyUp(keyCode);
		if (keyEventRouter.dispatchKeyUp(this, keyCode, event)) {
			return true;
		}
		keyRecent = false;
		if (keyCode == TouchFormActivity.getUpKeyCode()) {
			flushPending(false);
			processed = true;
		} else if (keyCode == TouchFormActivity.getDownKeyCode()) {
			flushPending(false);
			processed = true;
		} else if (keyCode == TouchFormActivity.getLeftKeyCode()) {
			flushPending(true);
			processed = true;
		} else if (keyCode == TouchFormActivity.getRightKeyCode()) {
			flushPending(true);
			processed = true;
		} else if (keyCode != TouchFormActivity.getEnterKeyCode() && keyCode != TouchFormActivity.getConfirmKeyCode()) {
			processed = false;
		} else {
			if (selectedPosition != -1) {
				if (!longPressHandled) {
					dispatchClick();
				} else {
					clearCursor();
				}
			}
			processed = true;
			longPressHandled = false;
		}

		return processed;
	}

	/**
	 * Anchors the first visible row for a positive delta and the last one for a negative delta,
	 * then shifts it by delta pixels; a row with top -5 and delta 20 ends at 15.
	 */
	protected final void scrollOffset(int delta) {
		int anchor = delta > 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
		if (childAtPosition(anchor) != null) {
			setSelectionFromTop(anchor, childAtPosition(anchor).getTop() + delta);
		}
	}

	public final boolean hasPendingScroll() {
		return pendingScroll;
	}

	public final void resetSelection() {
		select(-1, true, true);
	}

	/**
	 * Rows strictly between first and last are left alone. A row above the view, clipped at the
	 * top, or taller than the viewport is pinned 3 pixels under the padding. A row below the view
	 * is placed at the limit and the check is posted again. A row that overflows at the bottom
	 * gets its bottom aligned to the limit.
	 */
	public final void scheduleReveal(final int position) {
		handler.post(new Runnable() {
			public final void run() {
				int first = getFirstVisiblePosition();
				int last = getLastVisiblePosition();
				if (!isValidPosition(position)) {
					return;
				}
				if (position > first && position < last) {
					return;
				}
				View child = childAtPosition(position);
				int pad = getPaddingTop() + 3;
				int limit = getHeight() - 3 - getPaddingBottom();
				if (position < first || (child != null &&
						(child.getTop() < pad || child.getHeight() > limit - getPaddingTop()))) {
					setSelectionFromTop(position, pad);
					return;
				}
				if (position > last) {
					setSelectionFromTop(position, limit);
					scheduleReveal(position);
				} else if (child.getBottom() > limit) {
					setSelectionFromTop(position,
							limit - child.getHeight());
				}
			}
		});
	}

	/**
	 * MenuItems carrying extra data return silently after the toast is cancelled. At tip level 0,
	 * or for a non-clickable item, only the row text is spoken, and speechId -1 stops the tip.
	 * Otherwise it builds a tip naming the digit key, confirm key or tap style, an action word
	 * chosen by the item kind, and a long-press hint. Level 2 adds the detailed intro and
	 * schedules its toast.
	 */
	public final void announceCurrent() {
		ListItem item = getCurrentItem();
		boolean hasExtra = false;
		if (item != null && (item instanceof MenuItem)) {
			MenuItem menuItem = (MenuItem) item;
			if (menuItem.extra != null) {
				ItemExtra extra = menuItem.extra;
				hasExtra = true;
			}
		}
		cancelToast();
		// Items carrying extra data are not announced here.
		if (hasExtra) {
			return;
		}
		String speech = buildSpeechText();
		if (speech == null) {
			return;
		}
		int tipLevel = SpeakManager.getInstance().getInt("ReportOperateTipLevel", 0);
		if (tipLevel == 0 || !reportEnabled || item == null || !item.isClickable()) {
			speechId = -1;
			SpeakManager.getInstance().speak(speech);
			return;
		}
		StringBuilder sb = new StringBuilder();
		if (isSpecialDevice) {
			if (selectedPosition < 10) {
				int key = (selectedPosition == 9) ? 0 : selectedPosition + 1;
				sb.append("按数字").append(key).append("键或确认键");
			} else {
				sb.append("按确认键");
			}
		} else {
			boolean singleTap = SpeakManager.getInstance().getBool("pref_single_tap", false);
			sb.append(singleTap ? "点击" : "双击");
		}
		if (item.isSwitchOnOff()) {
			sb.append(item.isSelected() ? "关闭" : "打开");
		} else if (item.isSwitchable()) {
			sb.append("切换");
		} else if (item.isSelectable()) {
			sb.append(item.isSelected() ? "取消选中" : "选中");
		} else {
			sb.append("激活");
		}
		if (item.isLongClickable()) {
			sb.append(isSpecialDevice ? "，按住确认键" : "，长按").append(item.isMultiSelectable() ?
					(item.isInMultiMode() ? "退出多选模式" : "进入多选模式") : "弹出更多操作");
		}
		if (tipLevel == 2) {
			String detail = item.getDetailedIntro();
			detail = filterOption(detail);
			if (!TextUtils.isEmpty(detail)) {
				sb.append(",").append(detail);
				handler.postDelayed(detailRunnable, 1000L);
			}
		}
		speechText = sb.toString();
		speechId = SpeakManager.getInstance().speakWithCallback(0, speech + "[p500]", speechRepeatListener);
	}

	/**
	 * While a tip is playing, clears the flag and speaks a [p50] token; the toast is cancelled in
	 * every case.
	 */
	public final void stopSpeech() {
		if (repeatingSpeech) {
			repeatingSpeech = false;
			SpeakManager.getInstance().speak("[p50]");
		}
		cancelToast();
	}

	/**
	 * Returns an empty string, not null, when nothing is selected; it returns null only when the
	 * item gives no description. Row 2 of 5 formats the position as 3 and 5. The serial phrase is
	 * left out when the item opts out or the prompt setting is off.
	 */
	public final String buildSpeechText() {
		if (selectedPosition == -1) {
			return "";
		}
		boolean serialPrefix = SpeakManager.getInstance().isSerialNumberPromptEnabled();
		boolean serialFirst = SpeakManager.getInstance().isSerialNumberPromptAtFirst();
		int index = selectedPosition;
		ItemAdapter adapter = (ItemAdapter) getAdapter();
		int count = adapter.getCount();
		ItemData data = adapter.getItemData(selectedPosition);
		Context ctx = getContext();
		Resources res = ctx.getResources();
		String countPhrase = String.format(res.getString(StringIds.position_format), Integer.valueOf(index + 1), Integer.valueOf(count));
		String serialPhrase = res.getString(StringIds.serial_prefix) + countPhrase;
		boolean isData = data.notToReportSerialNum() ? false : serialPrefix;
		String description = data.getCommonSpeakString(ctx);
		if (description == null) {
			return null;
		}
		String separator = res.getString(StringIds.separator);
		return isData ? (serialFirst ? (serialPhrase + separator + description) : (separator + description + serialPhrase)) : description;
	}

	@Override
	public View getSelectedView() {
		return childAtPosition(selectedPosition);
	}

	/**
	 * The item data is cast to ListItem; an index out of range gives null.
	 */
	public final ListItem getCurrentItem() {
		ItemAdapter adapter = (ItemAdapter) getAdapter();
		return selectedPosition >= 0 && selectedPosition < adapter.getCount() ? (ListItem) adapter.getItemData(selectedPosition) : null;
	}

	/**
	 * Gesture entry points such as this are ignored during key activity or a pending scroll.
	 */
	public final boolean nextItem() {
		if (isKeyRecent() || pendingScroll) {
			return false;
		}
		return moveNext();
	}

	public final boolean prevItem() {
		if (isKeyRecent() || pendingScroll) {
			return false;
		}
		return movePrev();
	}

	public final void cancelCursor() {
		if (isKeyRecent() || pendingScroll || selectedPosition == -1) {
			return;
		}
		clearCursor();
	}

	/**
	 * Paints the cursor, then clicks 100 ms later.
	 */
	public final void flashCursor() {
		if (isKeyRecent() || pendingScroll || !hasItems()) {
			return;
		}
		highlightCursor();
		handler.postDelayed(new Runnable() {
			public final void run() {
				dispatchClick();
			}
		}, 100L);
	}

	/**
	 * The listener's result is kept in longPressHandled, and only handleKeyUp reads and resets it.
	 */
	public final void longClickCurrent() {
		if (isKeyRecent() || pendingScroll || !hasItems()) {
			return;
		}
		clearCursor();
		handler.post(new Runnable() {
			public final void run() {
				if (itemLongClickListener != null) {
					longPressHandled = itemLongClickListener
							.onItemLongClick(CommonListView.this, getSelectedChild(),
									selectedPosition, getAdapter().getItemId(selectedPosition));
				}
			}
		});
	}

	public final View getSelectedChild() {
		return childAtPosition(selectedPosition);
	}

	public final void unblockInput() {
		inputBlocked = false;
	}

	public final ItemSelectListener getItemSelectListener() {
		return itemSelectListener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// After setAdapter sets pageSize to -1, the first draw with children uses the visible row
		// count; 8 rows over 25 items give pageCount 3 and pagedCount 24.
		if (pageSize < 0 && getChildCount() > 0) {
			pageSize = getChildCount();
			pageCount = getAdapter().getCount() / pageSize;
			pagedCount = pageCount * pageSize;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (!inputBlocked) {
			return handleKeyDown(keyCode, event);
		}
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (!inputBlocked) {
			return handleKeyUp(keyCode, event);
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && "SPRD_NOAIN F2016_sp9830aef_5m_volte_cmcc".equals(DeviceInfo.getDeviceSignature())) {
			if (listContext instanceof ListTouchFormActivity) {
				((ListTouchFormActivity) listContext).onKeyUp(keyCode, event);
				return false;
			}
			return handleKeyUp(keyCode, event);
		} else {
			return false;
		}
	}

	@Override
	public final void setAdapter(final ListAdapter adapter) {
		if (adapter != null && !(adapter instanceof ItemAdapter)) {
			throw new IllegalArgumentException();
		}
		newToken();
		super.setAdapter(adapter);
		pageSize = -1;
		selectedPosition = -1;
		if (adapter != null) {
			select(-1, true, true);
			((BaseAdapter) adapter).registerDataSetObserver(new DataSetObserver() {
				@Override
				public final void onChanged() {
					int count = adapter.getCount();
					pageCount = count / pageSize;
					pagedCount = pageCount * pageSize;
					if (count == 0) {
						selectedPosition = -1;
						resetSelection();
					} else if (selectedPosition > --count) {
						selectedPosition = -1;
						select(0, false, false);
					}
				}
			});
		} else {
			select(-1, true, true);
		}
	}

	@Override
	public void setOnItemLongClickListener(OnItemLongClickListener s1) {
		itemLongClickListener = s1;
	}

	@Override
	public void setOnKeyListener(android.view.View.OnKeyListener listener) {
		keyEventRouter.setOnKeyListener(listener);
	}
}
