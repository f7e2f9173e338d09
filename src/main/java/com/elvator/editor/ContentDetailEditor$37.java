/*
 * Builds and handles the editor's main action menu as a list page. loadItems picks entries from
 * the current editor state: selection-only actions when text is selected, otherwise whole-text,
 * save, navigation and tool entries shaped by view mode, unsaved changes, editState, noteId, the
 * last spoken word and the clipboard. onItemSelected maps the chosen item's position to an editor
 * operation. Title, line count, content, line and column are captured once at construction and
 * feed the status entry and the whole-content copy, share and notepad checks. Branches that return
 * handle the dialog themselves, and the others end in the final dismiss.
 */
package com.elvator.editor;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.ClipboardManager;
import android.text.TextUtils;

import com.elvator.common.AppUtils;
import com.elvator.common.ListItem;
import com.elvator.common.MenuItem;
import com.elvator.support.AppConfig;
import com.elvator.support.account.DmAccountManager;
import com.elvator.support.dialog.TextInputDialog;

import java.util.List;

/**
 * 编辑器的操作菜单。
 */
final class ContentDetailEditor$37 extends ListPage {
	/**
	 * Every argument is stored as given; the three ints stay fixed for this page's lifetime, so
	 * the status line shows the position from the moment the menu was built.
	 */
	ContentDetailEditor$37(ContentDetailEditor editor, String logTitle,
			int logLineCount, CharSequence logContent, int logLine, int logColumn) {
		this.editor = editor;
		this.logTitle = logTitle;
		this.logLineCount = logLineCount;
		this.logContent = logContent;
		this.logLine = logLine;
		this.logColumn = logColumn;
	}

	final ContentDetailEditor editor;
	final String logTitle;
	final int logLineCount;
	/**
	 * Read by copy-all, append-all, share-all, the notepad size check and the status character
	 * count, rather than the editor's live text.
	 */
	final CharSequence logContent;
	final int logLine;
	final int logColumn;

	@Override
	public final String getTitle() {
		return logTitle;
	}

	@Override
	public final void onItemSelected(final NavigationDialog activity, MenuItem item) {
		// Starting and cancelling a selection both call the same toggle.
		if (item.position == ActionIds.startSelect || item.position == ActionIds.cancelSelect) {
            editor.toggleSelectionStart();
        } else if (item.position == ActionIds.copySelected || item.position == ActionIds.appendSelected) {
            // The selected text is taken before the toggle so the copy still has it; the boolean
            // given to copyText is true only for the append variant.
            CharSequence text = editor.getSelectedText();
            editor.toggleSelectionStart();
            EditorUtils.copyText(editor, text, item.position == ActionIds.appendSelected);
        } else if (item.position == ActionIds.copyLastSpoken || item.position == ActionIds.appendLastSpoken) {
            EditorUtils.copyText(editor, editor.lastSpokenWord, item.position == ActionIds.appendLastSpoken);
        } else if (item.position == ActionIds.copyAll || item.position == ActionIds.appendAll) {
        	// In chunk mode copying the whole content is refused with a message; the return skips
        	// the final dismiss, so the menu stays open.
        	if (editor.chunkMode) {
                AppConfig.log("内容太长");
                return;
            }
        	EditorUtils.copyText(editor, logContent, item.position == ActionIds.appendAll);
        } else if (item.position == ActionIds.cut) {
            // The text is turned into a String before the selection is replaced with an empty
            // string, so the clipboard gets what was cut.
            String content = editor.getSelectedText().toString();
            ContentDetailEditor.replaceSelection(editor, "");
            AppUtils.copyToClipboard(content, editor);
            AppConfig.logWarning("已剪切");
        } else if (item.position == ActionIds.delete) {
            ContentDetailEditor.replaceSelection(editor, "");
            AppConfig.logWarning("已删除");
        } else if (item.position == ActionIds.editSelected || item.position == ActionIds.editContent) {
        	// Clearing the dismiss listener first means the dismiss at the end closes the menu
        	// without running it.
        	activity.setOnDismissListener(null);
            ContentDetailEditor.finishEditing(editor, true);
        } else if (item.position == ActionIds.shareSelected) {
            String text = editor.getSelectedText().toString();
            editor.toggleSelectionStart();
            AppConfig.log("");
            ContentDetailEditor.shareText(editor, text);
        } else if (item.position == ActionIds.shareAll) {
        	if (editor.chunkMode) {
                AppConfig.log("内容太长无法分享，请保存到文件发送文件分享！");
                return;
            }
        	ContentDetailEditor.shareText(editor, logContent.toString());
        } else if (item.position == ActionIds.translateSelected || item.position == ActionIds.translateAll) {
            // Stops here whenever requireCommercialVersion returns true.
            if (EditorUtils.requireCommercialVersion())
                return;
            // The whole editor text is the default and a selection replaces it. The limit is on
            // length above 1000: 1000 characters are translated, 1001 are refused and the menu
            // stays open.
            CharSequence text = editor.editText.getText();
            if (editor.hasSelection()) {
                text = editor.getSelectedText();
                editor.toggleSelectionStart();
            }
            if (text.length() > 1000) {
                AppConfig.log("内容超过1000字,无法翻译");
                return;
            }
            ContentDetailEditor.translateText(editor, text.toString());
        } else if (item.position == ActionIds.moreOptions) {
            // Opens a sub-page on the same dialog only when the commercial check passes; the
            // return keeps the menu from being dismissed either way.
            if (!EditorUtils.requireCommercialVersion())
                ContentDetailEditor.showMoreOptions(editor, activity);
            return;
        } else if (item.position == ActionIds.findReplace) {
            if (!EditorUtils.requireCommercialVersion())
                ContentDetailEditor.showFindReplace(editor, activity);
            return;
        } else if (item.position == ActionIds.encrypt) {
            // Encryption is queued with runAfterDismiss, then the branch falls through to the
            // dismiss below.
            ContentDetailEditor.runAfterDismiss(editor, new ContentDetailEditor$37$3(this));
        } else if (item.position == ActionIds.saveToFile) {
            activity.setOnDismissListener(null);
            ContentDetailEditor.saveToFile(editor, editor.currentFile, false, false);
        } else if (item.position == ActionIds.decrypt) {
            // Unlike encrypt, decrypt returns at once and does not reach the final dismiss; the
            // queued callback receives the dialog.
            ContentDetailEditor.runAfterDismiss(editor, new ContentDetailEditor$37$4(this, activity));
            return;
        } else if (item.position == ActionIds.applyModified) {
            // These branches clear the listener, dismiss the menu themselves and only then call
            // the editor, returning so no second dismiss runs.
            activity.setOnDismissListener(null);
            activity.dismiss();
            ContentDetailEditor.setModified(editor, false);
            return;
        } else if (item.position == ActionIds.applyReadOnly) {
            activity.setOnDismissListener(null);
            activity.dismiss();
            ContentDetailEditor.setReadOnly(editor, false);
            return;
        } else if (item.position == ActionIds.saveViewed || item.position == ActionIds.save) {
        	activity.setOnDismissListener(null);
            activity.dismiss();
            ContentDetailEditor.saveContent(editor, false, false);
            return;
        } else if (item.position == ActionIds.saveToNotepad) {
        	// The notepad app's version code must be above 4119, so 4119 itself is rejected, and
        	// content over 50000 characters is refused; both failures keep the menu open.
        	if (AppUtils.getVersionCode(editor, "com.elvator.notepad") <= 4119) {
        		AppConfig.log("请安装新版青禾记事后再试!");
        		return;
        	}
        	if (logContent.length() > 50000) {
        		AppConfig.log("内容过长无法保存!");
        		return;
        	}
        	activity.setOnDismissListener(null);
            activity.dismiss();
            ContentDetailEditor.saveContent(editor, true, false);
            return;
        } else if (item.position == ActionIds.saveAs) {
        	activity.setOnDismissListener(null);
            activity.dismiss();
            ContentDetailEditor.saveAs(editor, null, false);
            return;
        } else if (item.position == ActionIds.accountLogin) {
            // When not logged in, the first account of the given type, if there is one, is used to
            // log in with the callback; with no such account a warning is shown and the login page
            // opened. Only an already logged-in user reaches startAccountLogin.
            if (!DmAccountManager.isLoggedIn()) {
				DmAccountManager accountManager = DmAccountManager.getInstance();
				String packageName = editor.getPackageName();
				ContentDetailEditor$37$5 callback = new ContentDetailEditor$37$5(this);
				Account[] accounts = AccountManager.get(editor).getAccountsByType("com.elvator.dmaccount");
				if (accounts != null && accounts.length > 0) {
					accountManager.login(editor, accounts[0], packageName, callback);
					return;
				}
				// 没有账号时提示并打开登录
				AppConfig.logWarning("您需要先登录到青禾账号");
				DmAccountManager.showLoginPage(editor);
				return;
			}
			ContentDetailEditor.startAccountLogin(editor);
			return;
        } else if (item.position == ActionIds.export) {
            activity.setOnDismissListener(null);
            activity.dismiss();
            ContentDetailEditor.exportContent(editor, null);
            return;
        } else if (item.position == ActionIds.tools) {
            if (!EditorUtils.requireCommercialVersion())
                ContentDetailEditor.showToolsPage(editor, activity);
            return;
        } else if (item.position == ActionIds.gotoLine) {
        	// The jump input dialogs turn off exit confirmation first; both callbacks get this
        	// page, the second also gets the menu dialog, and the menu stays open while input is
        	// pending.
        	TextInputDialog.setConfirmExit(false);
        	TextInputDialog.show(editor, "请输入跳转到的行数", null, 3,
        			new ContentDetailEditor$37$6(this), new ContentDetailEditor$37$7(this, activity));
        	return;
        } else if (item.position == ActionIds.gotoChar) {
        	TextInputDialog.setConfirmExit(false);
        	// In chunk mode the length comes from fullText, so the whole document counts rather
        	// than the loaded chunk; it is handed to the first callback.
        	int length = (editor.chunkMode ? editor.fullText : editor.editText.getText()).length();
        	TextInputDialog.show(editor, "请输入跳转到的字数", null, 3,
        			new ContentDetailEditor$37$8(this, length), new ContentDetailEditor$37$9(this, activity));
        	return;
        } else if (item.position == ActionIds.statusInfo || item.position == ActionIds.clipboard) {
        	// Status and clipboard entries are display-only; choosing them does nothing and keeps
        	// the menu open.
        	return;
        }
        activity.dismiss();
	}

	@Override
	public final void loadItems(List<ListItem> items) {
        // A selection replaces the whole menu with the eight selection actions; everything below
        // is built only when there is none.
        if (editor.hasSelection()) {
        	items.add(new MenuItem(ActionIds.copySelected, editor.getString(ActionIds.copySelected)));
        	items.add(new MenuItem(ActionIds.appendSelected, editor.getString(ActionIds.appendSelected)));
        	items.add(new MenuItem(ActionIds.cut, editor.getString(ActionIds.cut)));
        	items.add(new MenuItem(ActionIds.delete, editor.getString(ActionIds.delete)));
        	items.add(new MenuItem(ActionIds.editSelected, editor.getString(ActionIds.editSelected)));
        	items.add(new MenuItem(ActionIds.shareSelected, editor.getString(ActionIds.shareSelected)));
        	items.add(new MenuItem(ActionIds.translateSelected, editor.getString(ActionIds.translateSelected)));
        	items.add(new MenuItem(ActionIds.cancelSelect, editor.getString(ActionIds.cancelSelect)));
        } else {
        	items.add(new MenuItem(ActionIds.startSelect, editor.getString(ActionIds.startSelect)));
        	items.add(new MenuItem(ActionIds.copyAll, editor.getString(ActionIds.copyAll)));
        	items.add(new MenuItem(ActionIds.appendAll, editor.getString(ActionIds.appendAll)));
        	// Last-spoken entries appear only when lastSpokenWord is non-null and non-empty.
        	if (!TextUtils.isEmpty(editor.lastSpokenWord)) {
        		items.add(new MenuItem(ActionIds.copyLastSpoken, editor.getString(ActionIds.copyLastSpoken)));
        		items.add(new MenuItem(ActionIds.appendLastSpoken, editor.getString(ActionIds.appendLastSpoken)));
        	}
        	// View mode offers encrypt, decrypt and file saving. Otherwise an apply entry appears
        	// only when the text differs from originalContent and editState is 1 or 2, followed by
        	// save.
        	if (ContentDetailEditor.isViewMode(editor)) {
        		items.add(new MenuItem(ActionIds.encrypt, editor.getString(ActionIds.encrypt)));
        		items.add(new MenuItem(ActionIds.decrypt, editor.getString(ActionIds.decrypt)));
        		items.add(new MenuItem(ActionIds.saveToFile, editor.getString(ActionIds.saveToFile)));
        		items.add(new MenuItem(ActionIds.saveViewed, editor.getString(ActionIds.saveViewed)));
            } else {
            	if (!TextUtils.equals(editor.originalContent, editor.editText.getText())) {
            		if (editor.editState == 1) {
            			items.add(new MenuItem(ActionIds.applyModified, editor.getString(ActionIds.applyModified)));
                    } else if (editor.editState == 2) {
                    	items.add(new MenuItem(ActionIds.applyReadOnly, editor.getString(ActionIds.applyReadOnly)));
                    }
            	}
            	items.add(new MenuItem(ActionIds.save, editor.getString(ActionIds.save)));
        	} if (editor.noteId == -1) {
        		items.add(new MenuItem(ActionIds.saveToNotepad, editor.getString(ActionIds.saveToNotepad)));
        	} else {
        		items.add(new MenuItem(ActionIds.saveAs, editor.getString(ActionIds.saveAs)));
        		items.add(new MenuItem(ActionIds.accountLogin, editor.getString(ActionIds.accountLogin)));
        	}
        	
        	items.add(new MenuItem(ActionIds.editContent, editor.getString(ActionIds.editContent)));
        	items.add(new MenuItem(ActionIds.moreOptions, editor.getString(ActionIds.moreOptions)));
        	items.add(new MenuItem(ActionIds.findReplace, editor.getString(ActionIds.findReplace)));
        	items.add(new MenuItem(ActionIds.export, editor.getString(ActionIds.export)));
        	items.add(new MenuItem(ActionIds.tools, editor.getString(ActionIds.tools)));
        	items.add(new MenuItem(ActionIds.translateAll, editor.getString(ActionIds.translateAll)));
        	items.add(new MenuItem(ActionIds.shareAll, editor.getString(ActionIds.shareAll)));
        	
			items.add(new ContentDetailEditor$37$1(this, ActionIds.gotoLine, editor.getString(ActionIds.gotoLine)));
        	items.add(new MenuItem(ActionIds.gotoChar, editor.getString(ActionIds.gotoChar)));
        	items.add(new ContentDetailEditor$37$2(this, ActionIds.statusInfo, "共" + logLineCount + "行，"
        			+ logContent.length() + "字，当前第" + logLine + "行，第" + logColumn + "字"));

			// A missing clipboard service or null clip text yields an empty string, and the
			// clipboard entry, which carries the text as its third argument, is added only when
			// that string is non-empty.
			ClipboardManager clipper = (ClipboardManager) editor.getSystemService(Context.CLIPBOARD_SERVICE);
			String text = (clipper != null && clipper.getText() != null) ? clipper.getText().toString() : "";
			if (!TextUtils.isEmpty(text)) {
				items.add(new MenuItem(ActionIds.clipboard, editor.getString(ActionIds.clipboard), text));
			}
        }
	}
}
