/*
 * Quick-edit page offering case changes and bulk deletion of spaces, letters or punctuation. Case
 * items are passed to toggleCase with the dialog. Each delete item picks a regex and removes every
 * match, either from fullText in chunk mode or from the visible Editable otherwise. After a
 * deletion the text is refreshed, the cursor moved to 0, a message logged and the dialog
 * dismissed.
 */
package com.elvator.editor;

import android.text.Editable;

import com.elvator.common.ListItem;
import com.elvator.common.MenuItem;
import com.elvator.support.AppConfig;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 快捷编辑界面：删除空格、字母、标点等快捷操作。
 */
final class ContentDetailEditor$6 extends ListPage {
	ContentDetailEditor$6(ContentDetailEditor editor) {
		this.editor = editor;
	}

	final ContentDetailEditor editor;

	@Override
	public final String getTitle() {
		return "快捷编辑界面";
	}

	@Override
	public final void onItemSelected(final NavigationDialog activity, MenuItem item) {
		int position = item.position;
		if (position == ActionIds.upperCase || position == ActionIds.lowerCase) {
			ContentDetailEditor.toggleCase(editor, activity, position == ActionIds.upperCase);
			return;
		}
		
		String travestyPattern;
		if (position == ActionIds.deleteSpaces) {
			// Only the ASCII space is matched; tabs and line breaks stay.
			travestyPattern = "[ ]";
		} else if (position == ActionIds.deleteLetters) {
			travestyPattern = "[a-zA-Z]";
		} else if (position == ActionIds.deletePunctuation) {
			// Unicode punctuation plus several ASCII and currency symbols that \p{P} does not
			// cover.
			travestyPattern = "[\\p{P}<>`~\\$￥\\^=]";
		} else {
			// Any other position returns without changing text or dismissing.
			return;
		}
		Editable content;
		if (editor.chunkMode) {
			Pattern pattern = Pattern.compile(travestyPattern);
			Matcher matcher = pattern.matcher(editor.fullText);
			String cleanText = matcher.replaceAll("");
			editor.fullText.replace(0, editor.fullText.length(), cleanText);
			// The first chunk is reloaded after the whole text changes: 120000 remaining
			// characters load 0 to 50000, and 30000 load 0 to 30000.
			editor.loadChunk(0, Math.min(editor.fullText.length(), 50_000));
		} else {
			content = editor.editText.getText();
			Pattern pattern = Pattern.compile(travestyPattern);
			Matcher matcher = pattern.matcher(content);
			String cleanText = matcher.replaceAll("");
			// The existing Editable is rewritten in place rather than replaced.
			content.replace(0, content.length(), cleanText);
		}
		
		ContentDetailEditor.refreshText(editor);
		ContentDetailEditor.moveCursorTo(editor, 0);
		AppConfig.log("已删除");
		activity.dismiss();
	}

	@Override
	public final void loadItems(List<ListItem> items) {
		items.add(new MenuItem(ActionIds.lowerCase, editor.getString(ActionIds.lowerCase)));
		items.add(new MenuItem(ActionIds.upperCase, editor.getString(ActionIds.upperCase)));
		items.add(new MenuItem(ActionIds.deleteSpaces, editor.getString(ActionIds.deleteSpaces)));
		items.add(new MenuItem(ActionIds.deleteLetters, editor.getString(ActionIds.deleteLetters)));
		items.add(new MenuItem(ActionIds.deletePunctuation, editor.getString(ActionIds.deletePunctuation)));
	}
}
