/*
 * Holds the static dial-pad rows and labels and places keys on screen. loadKeypadLayout reads
 * twelve preset values and names from DtmfSender and switches to the quick layout, which adds a
 * two-key mode row, when any preset value is non-empty. layoutKeys reads currentLayout, so the
 * keys it places follow the most recent load.
 */
package com.elvator.phonepackage;

import android.graphics.Rect;

import com.elvator.common.SpeakManager;

import java.util.ArrayList;

/**
 * 拨号键盘布局与标签配置
 * 
 * 管理键盘布局数据、预设短语加载、按键位置计算等布局相关逻辑。
 */
final class KeypadLayout
{
	public static final char[] row1Chars = { '1', '2', '3' };
	public static final char[] row2Chars = { '4', '5', '6' };
	public static final char[] row3Chars = { '7', '8', '9' };
	public static final char[] row4Chars = { '*', '0', '#' };
	public static final char[] letterChars = { 'b', 'a' };
	
	public static final String[] row1Labels = { "1", "2", "3" };
	public static final String[] row2Labels = { "4", "5", "6" };
	public static final String[] row3Labels = { "7", "8", "9" };
	public static final String[] row4Labels = { "*", "0", "#" };
	public static final String[] modeNames = { "正常模式", "快拨模式" };
	
	public static final char[][] normalLayout = { row1Chars, row2Chars, row3Chars, row4Chars };
	public static final char[][] quickLayout = { row1Chars, row2Chars, row3Chars, row4Chars, letterChars };
	
	public static final String[][] normalLabels = { row1Labels, row2Labels, row3Labels, row4Labels };
	public static final String[][] quickLabels = { row1Labels, row2Labels, row3Labels, row4Labels, modeNames };
	
	static String[] subLabels = new String[12];
	static String[] mainLabels = new String[12];
	
	public static char[][] currentLayout = normalLayout;
	public static String[][] currentLabels = normalLabels;
	
	public static void loadKeypadLayout()
	{
		int cnt = 0;
		for(int i=0;i<mainLabels.length;i++)
		{
			mainLabels[i] = DtmfSender.getInstance().getPresetValue(i);
			subLabels[i]  = DtmfSender.getInstance().getPresetName(i);
			
			// cnt only goes from 0 to 1, serving as a flag for at least one non-empty preset,
			// while the loop still fills all twelve slots.
			if(cnt == 0 && mainLabels[i] != null && mainLabels[i].length() > 0)
			{
				cnt++;
			}
		}
		if(cnt != 0)
		{
			currentLayout = quickLayout;
			currentLabels = quickLabels;
		}
		else
		{
			currentLayout = normalLayout;
			currentLabels = normalLabels;
		}
	}
	
	public static void layoutKeys(ArrayList<KeyEntry> keyEntries, Rect vr)
    {
		char[][] mLayout = currentLayout;
		int w = SpeakManager.getInstance().getLastX();

		int maxCols = mLayout[0].length;
		for(int row = 1; row < mLayout.length; ++row)
		{
			maxCols = Math.max(maxCols, mLayout[row].length);
		}
		
		// Row height starts at a tenth of getLastY, shrinks so all rows plus 10 fit, and drops to
		// an eighth if four rows would pass half. Example: getLastY 800 with 5 rows gives h 80 and
		// offset 800-400-5 = 395, so the keys sit at the bottom.
		int h = SpeakManager.getInstance().getLastY() / 10;
		if(mLayout.length * h + 10 > SpeakManager.getInstance().getLastY()) {
			h = (SpeakManager.getInstance().getLastY() - 10) / mLayout.length;
		}
		if(h * 4 > SpeakManager.getInstance().getLastY() / 2) {
			h = SpeakManager.getInstance().getLastY() / 8;
		}
				
		int offset = SpeakManager.getInstance().getLastY() - mLayout.length * h - 5;
		for(int row = 0; row < mLayout.length; ++row)
		{
			// Example: w 480 with 3 keys gives kw 158 and left edges 2, 160 and 318.
			int kw = (w - 2 - 2) / (mLayout[row].length);
			for(int col = 0; col < mLayout[row].length; ++col)
			{
				int l = col * kw + 2;
				int t = row * h + offset;
				int r = l + kw;
				int b = t + h;
				if(l < vr.left) vr.left = l;
				if(r > vr.right) vr.right = r;
				if(t < vr.top) vr.top = t;
				if(b > vr.bottom) vr.bottom = b;
				
				// This is a reference comparison, so only the letterChars row gets modeNames
				// labels.
				if(mLayout[row] == letterChars)
				{
					keyEntries.add(new KeyEntry(new Rect(l, t, r, b), mLayout[row][col], modeNames[col], modeNames[col]));
				}
				else
				{
					keyEntries.add(new KeyEntry(new Rect(l, t, r, b), mLayout[row][col]));
				}
			}
		}
	}
}
