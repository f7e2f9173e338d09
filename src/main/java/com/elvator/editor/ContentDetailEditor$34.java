/*
 * Loads the editor's file on a background thread and fills the text view on the main thread.
 * doInBackground reads the whole file into a StringBuilder using a detected charset. onPostExecute
 * shows at most 50000 characters, records the file in history and restores a saved read position.
 * If reading throws, it logs a warning and closes the editor.
 */
package com.elvator.editor;

import android.os.AsyncTask;

import com.elvator.common.DeviceInfo;
import com.elvator.support.AppConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

final class ContentDetailEditor$34 extends AsyncTask {
	final ContentDetailEditor editor;
	private StringBuilder content;

	ContentDetailEditor$34(final ContentDetailEditor editor) {
		super();
		this.content = new StringBuilder();
		this.editor = editor;
	}

	private Boolean readFileContent() {
		try {
			// A URI-backed file that cannot be read is copied locally first. If the copy returns
			// null the old File stays, the read below throws, and false is returned.
			if (editor.fileUri != null && !editor.currentFile.canRead()) {
				final File copiedFile = EditorUtils.copyUriToFile(editor,
						editor.fileUri, editor.currentFile.getName());
				if (copiedFile != null) {
					editor.currentFile = copiedFile;
				}
			}
			editor.pendingInput = DeviceInfo.detectCharset(editor.currentFile);
			final BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(new FileInputStream(
							editor.currentFile), editor.pendingInput));
			final char[] array = new char[1024];
			while (true) {
				final int read = bufferedReader.read(array);
				// End of stream returns -1, and a zero count is also treated as the end.
				if (read <= 0) {
					break;
				}
				this.content.append(array, 0, read);
			}
			bufferedReader.close();
			// The temporary file is deleted and currentFile cleared, so history and the read
			// position are skipped for it.
			if (editor.currentFile.getAbsolutePath().endsWith(
					"contentdetail.temp")) {
				editor.currentFile.delete();
				editor.currentFile = null;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected final Object doInBackground(final Object[] array) {
		return this.readFileContent();
	}

	@Override
	protected final void onPostExecute(final Object o) {
		if ((boolean) o) {
			// Example: with 120000 characters the first 50000 are shown and all 120000 are kept in
			// fullText.
			if (this.content.length() > 50000) {
				ContentDetailEditor.prepareLargeContent(editor);
				editor.fullText = this.content;
				editor.editText.append(this.content, 0, 50000);
			} else {
				editor.editText.append(this.content);
			}
			if (editor.currentFile != null) {
				final RecentFiles history = editor.getHistory();
				history.addHistory(editor.currentFile.getAbsolutePath());
				final int[] readPosition = history
						.getReadPosition(editor.currentFile);
				if (readPosition != null) {
					final int n = readPosition[0];
					final int n2 = readPosition[1];
					final int n3 = readPosition[2];
					// Chunk n..n2 is loaded only when it starts past 0, is non-empty and fits in
					// fullText. The offset n3 is applied only when it lies inside the shown text.
					if (n > 0 && n2 > n && editor.fullText != null
							&& editor.fullText.length() >= n2) {
						editor.loadChunk(n, n2);
					}
					if (editor.editText.length() > n3) {
						editor.editText.setSelection(n3, n3 + 1);
					}
				}
			}
			editor.announceContent();
		} else {
			AppConfig.logWarning("读取文件失败");
			editor.finish();
		}
	}
}
