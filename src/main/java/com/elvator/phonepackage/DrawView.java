/*
 * Draws a full-screen overlay for a gesture dialer: a ring of eight sectors around a touch point
 * with keypad labels, a wrapped row of candidate words, a tip line, a bottom grid keypad, a
 * centred key bubble and a corner label. Callers move the ring with showAt or showCenterText, pick
 * the layout with setMode and supply data through setPoints and the fields; showAt, hide,
 * showCenterText and setPoints also request a redraw. onDraw rebuilds the whole picture from that
 * state each time. The drawing width and height come from SpeakManager's last X and Y, not from
 * the view's own size. In grid mode onDraw lays out the grid first only to find limitY, the top
 * edge that text and bubbles must stay above, and draws the grid after them.
 */
package com.elvator.phonepackage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elvator.common.DeviceInfo;
import com.elvator.common.PositionRecord;
import com.elvator.common.SpeakManager;

import java.util.ArrayList;
import java.util.List;

public class DrawView extends View {
	/**
	 * Gates the ring, the points path and the centre bubbles; the word row, tip, grid and corner
	 * label are drawn whether or not it is set.
	 */
	private boolean showing = false;
	/**
	 * When it equals '5' or one of the ring digits in a 3x4 mode, a letter bubble is drawn above
	 * that key; 0 matches no key.
	 */
	private char pressedKey = 0;
	/**
	 * Default 1 is the second letter, which drawKeyBubble places exactly over the key's centre.
	 */
	private int highlightIndex = 1; // 高亮按键所在的字母位置
	private String highlightText = null;
	private String centerText = null;
	/**
	 * First candidate word drawn; -1 is treated as 0.
	 */
	private int startIndex = -1;
	/**
	 * Letter strings for keys '1' to '9', read by drawKeyBubble at key - '1'; setMode clears it.
	 */
	private String[] keyLabels = null;
	/**
	 * Integer division of getBaseSize, e.g. base 480 gives 80 here; setMode then changes it to 120
	 * for 3x3 or 160 otherwise.
	 */
	private float ringWidth = getBaseSize() / 6;
	private float centerX = 0;
	private float centerY = 0;
	/**
	 * Values for mode: SOFT_SWITCH_MODE draws a path, MODE_POINTS only a text bubble, SOFT_KEYPAD
	 * the bottom grid, and the rest variants of the ring.
	 */
	private static final int MODE_V = 0;
	private static final int MODE_3X3 = 1;
	private static final int MODE_3X4Mode2 = 2;
	private static final int MODE_3X4 = 3;
	private static final int MODE_POINTS = 4;
	private static final int MODE_MAGICPHONE = 5;
	private static final int SOFT_SWITCH_MODE = 12;
	private static final int SOFT_KEYBOARD_MODE = 21;
	public static final int SOFT_KEYPAD = 24;
	private int mode = MODE_V;
	private String screenLabel = "虚拟屏"; // 当前虚拟屏
	/**
	 * 18 shows highlightText in a white bubble at the centre, 19 shows centerText in bold; any
	 * other value shows neither.
	 */
	private int state = -1;
	/**
	 * Path for SOFT_SWITCH_MODE; each record's startIndex and endIndex are used as the x and y of
	 * a vertex.
	 */
	List<PositionRecord> points = null;
	/**
	 * Candidate words laid out as one wrapped row; null or empty skips the row.
	 */
	private ArrayList<String> textLines = null;
	private String tipText = "";
	/**
	 * Shared by several bubbles and arcs in onDraw; each use sets all four edges first.
	 */
	private RectF rect = new RectF();

	/**
	 * Read by initPaints when the paints are built and by the draw steps that restore fillPaint or
	 * keyPaint, so a change after construction only reaches colours that some step resets.
	 */
	public static boolean nightMode = false;

	private Bitmap backBitmap;
	private Bitmap tabBitmap;

	private Paint linePaint;
	private Paint textPaint;
	private Paint strokePaint;
	private Paint keyPaint;
	private Paint fillPaint;
	private Paint hintPaint;
	private Paint boldPaint;

	/**
	 * Smaller of the two screen dimensions, capped at 480; a 1080 by 1920 screen gives 480, a 320
	 * by 480 screen gives 320.
	 */
	private static int getBaseSize() {
		int size = Math.min(SpeakManager.getInstance().getLastX(), SpeakManager
				.getInstance().getLastY());

		return size <= 480 ? size : 480;
	}

	/**
	 * Angles are in degrees from the positive x axis; since screen y grows downward they run
	 * clockwise, so 0 is right and 90 straight down.
	 */
	private static float polarX(float center, float deg, float r) {
		return (float) (center + Math.cos(deg * Math.PI / 180.0) * r);
	}

	private static float polarY(float center, float deg, float r) {
		return (float) (center + Math.sin(deg * Math.PI / 180.0) * r);
	}

	/**
	 * Builds each paint once; several draw steps later change sizes and colours of these shared
	 * paints in place and set them back afterwards.
	 */
	private void initPaints() {
		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setTextSize(48);
		strokePaint.setColor(0xffffffff);
		strokePaint.setStyle(Paint.Style.STROKE);
		super.setPadding(3, 3, 3, 3);

		keyPaint = new Paint();
		keyPaint.setAntiAlias(true);
		keyPaint.setTextSize(48);
		keyPaint.setColor(getHighlightColor());
		keyPaint.setStyle(Paint.Style.STROKE);

		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setTextSize(48);
		fillPaint.setColor(nightMode ? 0xa0ffffff : 0xff000000);
		fillPaint.setStyle(Paint.Style.FILL);

		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setTextSize(48);
		linePaint.setColor(0xffff0000);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(3);

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
        // Word text scales with width: under 480 gives 48, 1080 and up gives 100, anything between
        // 56.
        int barrier= SpeakManager.getInstance().getLastX();
        if(barrier<480) {
            textPaint.setTextSize(48);
        }else if(barrier>=1080){
            textPaint.setTextSize(100);
        }else{
            textPaint.setTextSize(56);
        }
		textPaint.setColor(getTextColor());
		textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		textPaint.setStrokeWidth(3);

		boldPaint = new Paint();
		boldPaint.setAntiAlias(true);
		boldPaint.setTextSize(96);
		boldPaint.setColor(getHighlightColor());
		boldPaint.setStyle(Paint.Style.STROKE);
		boldPaint.setTypeface(Typeface.DEFAULT_BOLD);

		hintPaint = new Paint();
		hintPaint.setAntiAlias(true);
		hintPaint.setColor(0xffff0000);
		hintPaint.setTextSize(24);
		hintPaint.setStrokeWidth(1);
	}

	public DrawView(Context context) {
		super(context);
		initPaints();
	}

	public DrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	/**
	 * The ring stays centred here until showAt or showCenterText moves it again.
	 */
	public final void showAt(float x, float y) {
		centerX = x;
		centerY = y;
		showing = true;
		invalidate();
	}

	public final void hide() {
		showing = false;
		invalidate();
	}

	/**
	 * Does not request a redraw; ring size is a quarter of the base size in 3x3 and a third
	 * otherwise, e.g. 120 or 160 for base 480.
	 */
	final void setMode(int mode) {
		this.mode = mode;
		keyLabels = null;
		if (this.mode == MODE_3X3) {
			ringWidth = getBaseSize() / 4;
		} else {
			ringWidth = getBaseSize() / 3;
		}
	}

	// 在屏幕中央显示按键文字
	public final void showCenterText(String text) {
		// The text is drawn only while state is 19, so setShowingState must be called too or
		// nothing appears.
		centerX = SpeakManager.getInstance().getLastX() / 2;
		centerY = SpeakManager.getInstance().getLastY() / 2;
		centerText = text;
		showing = true;
		invalidate();
	}

	/**
	 * Keeps the caller's list itself, so changes made to it later show on the next redraw.
	 */
	final void setPoints(List<PositionRecord> points) {
		this.points = points;
		showing = true;
		invalidate();
	}

	// 切换到显示中心按键的状态
	final void setShowingState() {
		// Does not request a redraw; the bubble appears on the next invalidate, such as the one
		// from showCenterText.
		state = 19;
	}

	private static int getTextColor() {
		return nightMode ? Color.WHITE : Color.BLACK;
	}

	private static int getHighlightColor() {
		return nightMode ? Color.RED : Color.WHITE;
	}

	/**
	 * Top edge that text and bubbles must stay above; onDraw resets it to -1, meaning no limit,
	 * then drawKeyGrid sets it to the grid top or the corner label step to the label top.
	 */
	private float limitY = -1;

	/**
	 * Draws only when hints are not hidden and the mode is SOFT_KEYPAD; lines stack upward from
	 * limitY, so the last string sits lowest, just above the grid.
	 */
	private void drawSoftKeys(Canvas canvas) {
		if (!DeviceInfo.isHintsHidden()) {
			if (mode != SOFT_KEYPAD) {
				return;
			}
			int size = SpeakManager.getInstance().getLastX();
			// Size is 23, 28 or 50 by width, then two thirds of that, e.g. 50 becomes 33 on a
			// 1080-wide screen.
			int fontSize = size < 480 ? 23 : size >= 1080 ? 50 : 28;
            fontSize=fontSize*2/3;
			int baseTextSize = fontSize;
			keyPaint.setTextSize(baseTextSize);
			keyPaint.setColor(Color.WHITE);

			String[] softkeys;
			if (mode == SOFT_KEYPAD) {
				// One platform level combined with one manufacturer prefix gets a different first
				// instruction.
				if (Build.VERSION.SDK_INT == 23 && DeviceInfo.getManufacturer().startsWith("HUAWEI")) {
					softkeys = new String[]{
							"右滑后双击切换扬声器",
							"左滑挂断",
							"双击音量减键回到通话界面"
					};
				} else
					softkeys = new String[]{
							"上滑或下滑切换扬声器",
							"左滑挂断",
							"双击音量减键回到通话界面"
					};
			} else {
				softkeys = new String[]{ "右滑接听", "左滑挂断", "单击报号" };
			}

			// initY starts half a line above limitY and each earlier string moves up one line
			// height.
			float keyHeight = keyPaint.descent() - keyPaint.ascent();
			float initY = limitY - keyHeight / 2f;
			for (int i = softkeys.length - 1; i >= 0; i--) {
				canvas.drawText(softkeys[i], 15, initY, keyPaint);
				initY -= keyHeight;
			}
			keyPaint.setColor(getHighlightColor());
		}
	}

	/**
	 * Only digits '1' to '9' draw anything; the box grows by step for each letter past three, and
	 * letter k sits (k-1) steps from the key, e.g. four letters with step 60 land at -60, 0, 60
	 * and 120, each shifted left by half a "K".
	 */
	private void drawKeyBubble(Canvas canvas, char key, float originX,
			float originY, float step, Paint paint) {
		if (key >= '1' && key <= '9') {
			String keys = keyLabels[key - '1'];
			float r = paint.measureText("K") / 2 + step + 5;
			float h = paint.descent() - paint.ascent();
			canvas.drawRoundRect(new RectF(originX - r, originY - h / 2 - 2,
					originX + r + (keys.length() - 3) * step, originY + h / 2
							- 2), 5, 5, this.fillPaint);
			for (int k = 0; k < keys.length(); k++) {
				canvas.drawText("" + keys.charAt(k),
						originX - paint.measureText("K") / 2 + (k - 1) * step,
						originY + paint.descent(), k == highlightIndex ? keyPaint
								: paint);
			}
		}
	}
	
	/**
	 * With later set it only computes the layout and limitY; onDraw calls it that way first so the
	 * word row can avoid the grid, then again to draw it on top.
	 */
	private void drawKeyGrid(Canvas canvas, char[][] keys, String[][] labels, boolean later) {
		int width = SpeakManager.getInstance().getLastX();
		int colNum = keys[0].length;
		for(int i = 1; i < keys.length; i++) colNum = Math.max(colNum, keys[i].length);
		// Row height starts at a tenth of the height, shrinks so all rows plus 10 pixels fit, and
		// is reset to an eighth if four rows would pass half the height; height 1920 with 4 rows
		// gives step 192 and top 1920 - 768 - 5 = 1147.
		int step = SpeakManager.getInstance().getLastY() / 10;
		if(keys.length * step + 10 > SpeakManager.getInstance().getLastY())
			step = (SpeakManager.getInstance().getLastY() - 10) / keys.length;
		if(step * 4 > SpeakManager.getInstance().getLastY() / 2)
			step = SpeakManager.getInstance().getLastY() / 8;
		int initY = SpeakManager.getInstance().getLastY() - keys.length * step - 5;
		limitY = initY;
		if(later)
			return;
		textPaint.setColor(getHighlightColor());
		for(int row = 0; row < keys.length; row++) {
			// Each row splits the width minus 4 pixels evenly, so a row with fewer keys gets wider
			// cells; width 1080 with 3 keys gives 358-pixel cells.
			int col = (width - 2 - 2) / keys[row].length;
			for(int column = 0; column < keys[row].length; column++) {
				int left = 2 + column * col, top = initY + row * step, right = left + col, bottom = top + step;
				canvas.drawRoundRect(new RectF(left + 1, top + 1, right - 1, bottom - 1), 5, 5, fillPaint);
				// Backspace and tab characters are drawn as bitmaps; other keys use the matching
				// label when labels is given, else the character itself.
				if(keys[row][column] == '\b')
					canvas.drawBitmap(backBitmap, left + 2, top + 2, null);
				else if(keys[row][column] == '\t')
					canvas.drawBitmap(tabBitmap, left + 2, top + 2, null);
				else {
					String l = "" + keys[row][column];
					if(labels != null) l = labels[row][column];
					canvas.drawText(l, (left + right) / 2 - textPaint.measureText(l) / 2, (top + bottom) / 2 + textPaint.descent() + 2, textPaint);
				}
			}
		}
		textPaint.setColor(getTextColor());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Cleared each frame so a limit found for an earlier mode does not carry over.
		limitY = -1;
		// Set when the grid owns the bottom of the screen; it limits the word row to one line and
		// skips the ring and corner label.
		boolean later = false;
		// 软键盘模式下先计算宫格布局的位置
		switch (mode) {
		case SOFT_KEYPAD:
			later = true;
			drawKeyGrid(canvas, KeypadLayout.currentLayout,
					KeypadLayout.currentLabels, true);
			break;
		}
		int pos = -1;
		// The word row baseline starts 40 pixels below the middle of the screen.
		int startY = SpeakManager.getInstance().getLastY() / 2 + 40;
		if(textLines != null && textLines.size() > 0) {
			// Words use a 36-pixel size here; textPaint is set to 48 when the row is done.
			int defaultSize = 48;
			int smallSize = defaultSize * 3/4;
			textPaint.setTextSize(smallSize);
			int y = startY, step = (int) (textPaint.descent() - textPaint.ascent()), line = 0, move = 3;
			// When a grid is present and the row would reach it, the row moves just above the grid
			// on a grey band one line high; otherwise the grey band fills the lower half. pos
			// keeps the band top for the tip.
			if(limitY > 0 && y + step + 5 > limitY) {
				y = (int)(limitY - 5 - textPaint.descent());
				fillPaint.setColor(0xff555555);
				float top = y + textPaint.ascent() - 2;
				canvas.drawRect(0, top, SpeakManager.getInstance().getLastX(), top + step + 3, fillPaint);
				fillPaint.setColor(nightMode ? 0xa0ffffff : 0xff000000);
				pos = (int) top;
			} else {
				fillPaint.setColor(0xff555555);
				float top = SpeakManager.getInstance().getLastY() / 2 + hintPaint.descent();
				canvas.drawRect(0, top, SpeakManager.getInstance().getLastX(), SpeakManager.getInstance().getLastY(), fillPaint);
				fillPaint.setColor(nightMode ? 0xa0ffffff : 0xff000000);
				pos = (int) top;
			}
			// Words run left to right from x=3 with a leading space; one that would cross the
			// right edge starts a new line back at x=3. The loop stops at the bottom edge or, with
			// a grid, after the first wrap.
			for(int i = Math.max(0, startIndex); i < textLines.size(); i++) {
				String l = textLines.get(i);
				if(move + textPaint.measureText(move == 0 ? l : " " + l) > SpeakManager.getInstance().getLastX()) {
					y += textPaint.descent() - textPaint.ascent();
					line++; move = 3;
				}
				if(y >= SpeakManager.getInstance().getLastY() || line > 0 && later) break;
				// The word equal to highlightText gets a separate colour; with no highlightText
				// the word at index 0 does, which can only happen when startIndex is 0 or less.
				if(highlightText != null && highlightText.length() > 0) {
					if(l.compareTo(highlightText) == 0) {
						textPaint.setColor(0xff996600);
						canvas.drawText(move == 0 ? l : " " + l, move, y, textPaint);
						textPaint.setColor(0xffffffff);
						move += textPaint.measureText(move == 0 ? l : " " + l);
						continue;
					}
				} else if(i == 0) {
					textPaint.setColor(0xff996600);
					canvas.drawText(move == 0 ? l : " " + l, move, y, textPaint);
					textPaint.setColor(0xffffffff);
					move += textPaint.measureText(move == 0 ? l : " " + l);
					continue;
				}
				canvas.drawText(move == 0 ? l : " " + l, move, y, textPaint);
				move += textPaint.measureText(move == 0 ? l : " " + l);
			}
			textPaint.setTextSize(defaultSize);
		}
		// The tip sits at mid-height on the fill colour and moves up to end just above the word
		// band when they would overlap.
		if(tipText != null && tipText.length() > 0) {
			int y = SpeakManager.getInstance().getLastY() / 2;
			int step = (int) (hintPaint.descent() - hintPaint.ascent());
			if(pos > 0 && pos + step > y)
				y = pos - step;
			canvas.drawRect(0, y, SpeakManager.getInstance().getLastX(), y + step, fillPaint);
			canvas.drawText(tipText, 0, (int)(y - hintPaint.ascent() + 1), hintPaint);
		}
		// 软键盘模式下绘制宫格布局和操作提示
		switch (mode) {
		case SOFT_KEYPAD:
			drawKeyGrid(canvas, KeypadLayout.currentLayout,
					KeypadLayout.currentLabels, false);
			drawSoftKeys(canvas);
			later = true;
			break;
		}
		// 根据状态绘制高亮文字或中心按键
		if (showing) {
			// White box with black text, after which fillPaint goes back to the mode colour and
			// textPaint to white.
			if (state == 18) {
				if (highlightText != null && highlightText.length() > 0) {
					float r = textPaint.measureText(highlightText) / 2 + 6;
					float h = textPaint.descent() - textPaint.ascent();
					rect.set(centerX - r, centerY - h / 2 - 5, centerX + r,
							centerY + h / 2 + 5);
					fillPaint.setColor(0xffffffff);
					textPaint.setColor(0xff000000);
					canvas.drawRoundRect(rect, 5, 5, this.fillPaint);
					canvas.drawText(highlightText, centerX
							- textPaint.measureText(highlightText) / 2,
							centerY + textPaint.descent() + 4, textPaint);
					fillPaint.setColor(nightMode ? 0xa0ffffff : 0xff000000);
					textPaint.setColor(Color.WHITE);
				}
			} else if (state == 19) {
				if (centerText != null && centerText.length() > 0) {
					float r = boldPaint.measureText(centerText) / 2 + 6;
					float h = boldPaint.descent() - boldPaint.ascent();
					// Pulls the bubble up so its bottom edge lands on limitY; this also changes
					// centerY for the later steps and frames.
					if(limitY > 0 && centerY + h / 2 + 5 > limitY)
						centerY = limitY - h / 2 - 5;
					rect.set(centerX - r, centerY - h / 2 - 5, centerX + r,
							centerY + h / 2 + 5);
					canvas.drawRoundRect(rect, 5, 5, this.fillPaint);
					// Only the first character decides between a bitmap and the bold text.
					char key = centerText.charAt(0);
					if (key == '\b') {
						int bitmapWidth = backBitmap.getWidth();
						int bitmapHeight = backBitmap.getHeight();
						canvas.drawBitmap(backBitmap, centerX - bitmapWidth / 2, centerY - bitmapHeight / 2 - 5, null);
					} else if (key == '\t') {
						int bitmapWidth = tabBitmap.getWidth();
						int bitmapHeight = tabBitmap.getHeight();
						canvas.drawBitmap(tabBitmap, centerX - bitmapWidth / 2, centerY - bitmapHeight / 2 - 5, null);
					} else {
						canvas.drawText(centerText, centerX
								- boldPaint.measureText(centerText) / 2,
								centerY + boldPaint.descent() + 4, boldPaint);
					}
				}
			}
		}

		// 最后绘制宫格，分别绘制圆圈、分割线和按键标签
		if (!later) {
			// Label size is 32 for the letter layouts and 48 otherwise.
			if(mode == MODE_3X4 || mode == MODE_3X4Mode2 || mode == SOFT_KEYBOARD_MODE)
				linePaint.setTextSize(32);
			else
				linePaint.setTextSize(48);

			// Inner circle radius is 2/3 of ringWidth, outer circle 5/3, and the outermost cells
			// reach 8/3; with ringWidth 120 that is 80, 200 and 320.
			float ringInnerR = ringWidth * 2 / 3;
			float ringOuterR = ringWidth;
			float ringBoundaryR = ringWidth;
			
			// Joins consecutive points with straight segments; fewer than two points draws
			// nothing.
			if (mode == SOFT_SWITCH_MODE) {
				if (showing) {
					if (points != null) {
						for (int i = 1; i < points.size(); i++) {
							canvas.drawLine(points.get(i - 1).startIndex, points.get(i - 1).endIndex, points.get(i).startIndex, points.get(i).endIndex, linePaint);
						}
					}
				}
			} else {
				if (showing) {
					// Draws only the highlight bubble and returns, skipping the ring and the
					// corner label.
					if (mode == MODE_POINTS) {
						if (highlightText != null && highlightText.length() > 0) {
							float r = textPaint.measureText(highlightText) / 2 + 6;
							float h = textPaint.descent() - textPaint.ascent();
							rect.set(centerX - r, centerY - h / 2 - 5, centerX + r,
									centerY + h / 2 + 5);
							canvas.drawRoundRect(rect, 5, 5, this.fillPaint);
							canvas.drawText(highlightText, centerX
									- textPaint.measureText(highlightText) / 2, centerY
									+ textPaint.descent() + 4, textPaint);
						}
						return;
					}

					canvas.drawCircle(centerX, centerY, ringInnerR, linePaint);
					canvas.drawCircle(centerX, centerY, ringInnerR + ringOuterR, linePaint);
					// Dividers at 22.5 + 45n degrees bound the eight sectors centred on 0, 45,
					// ..., 315; steps of 45 from 22.5 are exact in float, so the equality tests
					// below match.
					for (float i = 45.0f / 2; i < 360; i += 45) {
						float x0 = polarX(centerX, i, ringInnerR), y0 = polarY(centerY, i, ringInnerR);
						float x1 = polarX(centerX, i, ringInnerR + ringOuterR), y1 = polarY(centerY, i, ringInnerR + ringOuterR);
						float x2 = polarX(centerX, i, ringInnerR + ringOuterR + ringBoundaryR), y2 = polarY(centerY, i, ringInnerR + ringOuterR + ringBoundaryR);
						// 绘制直线，让每个扇形都闭合
						if (mode == MODE_3X3 && (i == 22.5f || i == 22.5f + 90f + 45f || i == 22.5f + 90f || i == 22.5f + 90f * 2
								|| i == 22.5f + 90f * 3 || i == 22.5f + 45f
								|| i == 22.5f + 90f * 3 + 45f || i == 22.5f + 180f + 45f)) {
							// The listed angles are all eight dividers; in 3x3 each runs out to
							// the outermost radius, except the two bounding the top sector, which
							// do so only when DtmfSender has a preset name.
							if (i == 22.5f + 90f * 3 || i == 22.5f + 180f + 45f) {
								if (DtmfSender.getInstance().hasAnyPresetName()) {
									canvas.drawLine(x0, y0, x2, y2, linePaint);
								} else {
									canvas.drawLine(x0, y0, x1, y1, linePaint);
								}
							} else {
								canvas.drawLine(x0, y0, x2, y2, linePaint);
							}
						} else if ((mode == MODE_3X4 || mode == MODE_3X4Mode2) && (i == 22.5f + 180f + 45f || i == 22.5f + 90f * 3)) {
							// In the 3x4 modes only the two top dividers reach the outer radius,
							// forming one extra top cell.
							canvas.drawLine(x0, y0, x2, y2, linePaint);
						} else {
							canvas.drawLine(x0, y0, x1, y1, linePaint);
						}
						// This angle set again matches every divider, so the strokes above are
						// drawn once more: long ones in 3x3 under the same preset rule, short ones
						// in the other modes.
						if (i == 22.5f || i == 22.5f + 90f + 45f || i == 22.5f + 90f || i == 22.5f + 90f * 2
								|| i == 22.5f + 90f * 3 || i == 22.5f + 45f
								|| i == 22.5f + 90f * 3 + 45f || i == 22.5f + 180f + 45f) {
							if (mode == MODE_3X3) {
								if (i == 22.5f + 90f * 3 || i == 22.5f + 180f + 45f) {
									if (DtmfSender.getInstance().hasAnyPresetName()) {
										canvas.drawLine(x0, y0, x2, y2, linePaint);
									}
								} else {
									canvas.drawLine(x0, y0, x2, y2, linePaint);
								}
							} else {
								canvas.drawLine(x0, y0, x1, y1, linePaint);
							}
						} else {
							canvas.drawLine(x0, y0, x1, y1, linePaint);
						}
					}
					// 绘制外圈弧线
					if (mode == MODE_3X3) {
						// Arcs starting at 337.5, 157.5, 67.5 and, with a preset name, 247.5
						// degrees, each sweeping 45, close the right, left, bottom and top outer
						// cells.
						float r = (ringInnerR + ringOuterR + ringBoundaryR);
						rect.set(centerX - r, centerY - r, centerX + r, centerY + r);
						if (mode == MODE_3X3) {
							canvas.drawArc(rect, 22.5f + 90f * 3 + 45f,
									45, false, linePaint);
							canvas.drawArc(rect, 22.5f + 90f + 45f,
									45f, false, linePaint);
							if (DtmfSender.getInstance().hasAnyPresetName()) {
								canvas.drawArc(rect, 22.5f + 180f + 45f,
										45f, false, linePaint);
							}
						}
						canvas.drawArc(rect, 22.5f + 45f, 45f, false, linePaint);
					}
					// 绘制中心按键
					if (mode == MODE_MAGICPHONE) {
						canvas.drawText("+",
								centerX - linePaint.measureText("5") / 2,
								centerY + linePaint.descent(), linePaint);
					} else if (mode == MODE_3X3) {
						canvas.drawText("5",
								centerX - linePaint.measureText("5") / 2,
								centerY + linePaint.descent() + 3, linePaint);
					} else if (mode == MODE_3X4) {
						canvas.drawText("JKL",
								centerX - linePaint.measureText("JKL") / 2,
								centerY + linePaint.descent(), linePaint);
					} else if (mode == MODE_3X4Mode2) {
						canvas.drawText("jkl",
								centerX - linePaint.measureText("jkl") / 2,
								centerY + linePaint.descent(), linePaint);
					} else if (mode == SOFT_KEYBOARD_MODE) {
						// Digit above and letters below the centre line, the same two-line style
						// used for each sector in this mode.
						canvas.drawText("5",
								centerX - linePaint.measureText("5")/2,
								centerY + (linePaint.ascent() + linePaint.descent()) / 2 + 3,
								linePaint);
						canvas.drawText("jkl",
								centerX - linePaint.measureText("jkl")/2,
								centerY + linePaint.descent() * 3 / 2 - linePaint.ascent() / 2,
								linePaint);
					}
					// 绘制扩展区域
					if (mode == MODE_3X4 || mode == MODE_3X4Mode2) {
						float r = (ringInnerR + ringOuterR + ringBoundaryR);
						rect.set(centerX - r, centerY - r, centerX + r, centerY + r);
						canvas.drawArc(rect, 22.5f + 180f + 45f,
								45, false, linePaint);
					}
					// 绘制中心按键长按气泡
					if (pressedKey == '5') {
						if (mode == MODE_3X4Mode2 || mode == MODE_3X4) {
							drawKeyBubble(canvas, '5', centerX, centerY - 80, 40, strokePaint);
						}
					}
					// 绘制按键标签
					String[] extraKeys;
					if (mode == MODE_MAGICPHONE) {
						// Labels follow angle order 0, 45, ..., 315: right, lower right, down,
						// lower left, left, upper left, up, upper right, which places 6, 9, 8, 7,
						// 4, 1, 2, 3 around 5 as on a phone keypad.
						extraKeys = new String[] { ">", "M", "V", "H", "<", "B", "^", "D"};
					} else if (mode == MODE_3X4) {
						extraKeys = new String[] { "MNO", "WXYZ", "TUV", "PQRS", "GHI", ",_.?", "ABC", "DEF"};
					} else if (mode == MODE_3X4Mode2 || mode == SOFT_KEYBOARD_MODE) {
						extraKeys = new String[] { "mno", "wxyz", "tuv", "pqrs", "ghi", ",_.?", "abc", "def"};
					} else {
						extraKeys = new String[] { "6", "9", "8", "7", "4", "1", "2", "3"};
					}
					// Outer labels are picked by k/2: right "#", bottom "0", left "*", top the
					// fourth entry; isDtmfInShortcut chooses which array supplies it.
					String[] arrowsDialer = new String[] {"#", "0", "*", "正常"};
					String[] arrowsSpeedDial = new String[] {"#", "0", "*", "快拨"};
					String[] keys = new String[] {"6", "9", "8", "7", "4", "1", "2", "3"};
					// k counts sectors 0 to 7 alongside i; inner labels sit midway across the
					// middle band at radius ringInnerR + ringOuterR / 2.
					for (float i = 0, k = 0; i < 360 ; i += 45,k++) {
						float x = polarX(centerX, i, ringInnerR
								+ ringOuterR / 2);
						float y = polarY(centerY, i, ringInnerR
								+ ringOuterR / 2);
						if (mode == SOFT_KEYBOARD_MODE) {
							canvas.drawText(keys[(int) k],
									x - linePaint.measureText(keys[(int) k])/2,
									y + (linePaint.ascent() + linePaint.descent()) / 2+6,
									linePaint);
							canvas.drawText(extraKeys[(int) k],
									x - linePaint.measureText(extraKeys[(int) k])/2,
									y + linePaint.descent() * 3 / 2
											- linePaint.ascent() / 2 +3,
									linePaint);
						} else {
							canvas.drawText(extraKeys[(int) k],
									x - linePaint.measureText(extraKeys[(int) k]) / 2,
									y + linePaint.descent() + 3, linePaint);
						}
						// 绘制中间区域长按气泡
						if (pressedKey == keys[(int) k].charAt(0)) {
							if (mode == MODE_3X4Mode2 || mode == MODE_3X4) {
								drawKeyBubble(canvas, keys[(int) k].charAt(0), x, y - 80, 60, strokePaint);
							}
						}
						// 绘制外圈功能键标签
						if (mode == MODE_3X3) {
							if (DtmfSender.getInstance().hasAnyPresetName()) {
								// With a preset name all four straight-direction outer cells get
								// labels; without one the top cell, k=6, is skipped. The left
								// label, k=4, sits 5 pixels lower.
								if (k == 0 || k == 2 || k == 4 || k == 6) {
									x = polarX(centerX, i, ringInnerR
											+ ringOuterR + ringBoundaryR / 2);
									y = polarY(centerY, i, ringInnerR
											+ ringOuterR + ringBoundaryR / 2);
								} else {
									continue;
								}
								if (DtmfSender.getInstance().isDtmfInShortcut()) {
									canvas.drawText(arrowsDialer[(int) k/2],
											x - linePaint.measureText(arrowsDialer[(int) k/2]) / 2,
											y + linePaint.descent() + (k == 4?8:3),
											linePaint);
								} else {
									canvas.drawText(arrowsSpeedDial[(int) k/2],
											x - linePaint.measureText(arrowsSpeedDial[(int) k/2]) / 2,
											y + linePaint.descent() + (k == 4?8:3),
											linePaint);
								}
							} else {
								if (k == 0 || k == 2 || k == 4) {
									x = polarX(centerX, i, ringInnerR
											+ ringOuterR + ringBoundaryR / 2);
									y = polarY(centerY, i, ringInnerR
											+ ringOuterR + ringBoundaryR / 2);
								} else {
									continue;
								}
								canvas.drawText(arrowsDialer[(int) k/2],
										x - linePaint.measureText(arrowsDialer[(int) k/2]) / 2,
										y + linePaint.descent() + (k == 4?8:3),
										linePaint);
							}
						}
						// 绘制扩展功能键标签
						if (mode == MODE_3X4Mode2 || mode == MODE_3X4) {
							// The 3x4 modes label only the top outer cell, with "S".
							if (k == 6) {
								x = polarX(centerX, i, ringInnerR
										+ ringOuterR + ringBoundaryR / 2);
								y = polarY(centerY, i, ringInnerR
										+ ringOuterR + ringBoundaryR / 2);
								canvas.drawText("S",
										x - linePaint.measureText("S") / 2,
										y + linePaint.descent() + 3, linePaint);
							}
						}
					}
				}
			}
			// Corner label: screenLabel in 24-pixel keyPaint inside a rounded box at the lower
			// right; limitY then becomes the box top for drawSoftKeys.
			keyPaint.setTextSize(24);
			int width = SpeakManager.getInstance().getLastX();
			int height = SpeakManager.getInstance().getLastY();
			float rightX = width - keyPaint.measureText(screenLabel);
			float rightY = height - (keyPaint.descent() - keyPaint.ascent());
			canvas.drawRoundRect(new RectF(rightX - 20, rightY - 0 - 10, width - 10, height + 0 - 10), 
					5, 5, this.fillPaint);
			int offset = 0;
			canvas.drawText(screenLabel,
					rightX - 15,
					height - (keyPaint.descent() - keyPaint.ascent()) / 2 + keyPaint.descent() - 8 + offset,
					keyPaint);
			keyPaint.setTextSize(48);
			limitY = rightY;
			drawSoftKeys(canvas);
		}
	}

	/**
	 * Under accessibility, hover events are converted by MotionEventHelper and handled as touches,
	 * and the converted copy is recycled after use; hover is otherwise reported as handled.
	 */
	@Override
	public boolean onHoverEvent(MotionEvent event) {
		if(SpeakManager.getInstance().getAccessibility()) {
			MotionEvent adjusted = MotionEventHelper.adjustMotionEvent(event);
			boolean result = onTouchEvent(adjusted);
			adjusted.recycle();
			return result;
		}
		return true;
	}

	/**
	 * Only EXACTLY specs give a size; wrap_content or unspecified specs measure as 0, so the
	 * layout must give the view exact dimensions.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthResult = 0;
		int widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec);
		int widthSpecSize = View.MeasureSpec.getSize(widthMeasureSpec);
		if (widthSpecMode == View.MeasureSpec.EXACTLY) {
			widthResult = widthSpecSize;
		}
		
		int heightResult = 0;
		int heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
		int heightSpecSize = View.MeasureSpec.getSize(heightMeasureSpec);
		if (heightSpecMode == View.MeasureSpec.EXACTLY) {
			heightResult = heightSpecSize;
		}
		setMeasuredDimension(widthResult, heightResult);
	}

	/**
	 * When set, it receives every touch event and its return value is what onTouchEvent reports.
	 */
	View.OnTouchListener touchListener = null;
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(touchListener != null)
			return touchListener.onTouch(this, event);
		return super.onTouchEvent(event);
	}
}
