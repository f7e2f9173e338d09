/*
 * Static editor helpers: copying a content URI into a named file in a fixed folder on external
 * storage, copying text to the clipboard with a spoken notice, and asking the speech service
 * whether this is an evaluation build.
 */
package com.elvator.editor;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.RemoteException;

import com.elvator.common.AppUtils;
import com.elvator.common.SpeakManager;
import com.elvator.phoneapp.ISpeakService;
import com.elvator.support.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class EditorUtils {
	
	/**
	 * Returns the local file, or null if any step throws; both streams are closed in the finally
	 * block however the method exits.
	 */
	public static File copyUriToFile(Context context, Uri filePath, String name) {

		InputStream is = null;
		FileOutputStream fos = null;

		try {

			File myApp = new File(Environment.getExternalStorageDirectory(), "青禾记事/超级编辑器");
			if (!myApp.exists()) {
				myApp.mkdirs();
			}

			File file = new File(myApp, name);

			is = context.getContentResolver().openInputStream(filePath);

			// An existing non-empty file whose length equals the stream's available() count is
			// returned without copying; otherwise the file is overwritten from the start.
			if (file.exists() && file.length() > 0 && is.available() == file.length()) {
				return file;
			}
			fos = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int length = -1;
			while ((length = is.read(buffer)) > 0) {
				fos.write(buffer, 0, length);
			}
			fos.flush();

			return file;

		} catch (Exception e1) {
			e1.printStackTrace();
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static void copyText(Context context, final CharSequence sequence, boolean append) {
		if (append) {
			AppUtils.copyWithAppend(sequence.toString(), context);
		} else {
			AppUtils.copyToClipboard(sequence.toString(), context);
		}
		String speak = append ? "已追加复制" : "已复制";
		// The log runs in the completion Runnable, so it follows the spoken notice; a 5-character
		// sequence logs a count of 5.
		SpeakManager.getInstance().speakThen(speak, new Runnable() {
			@Override
			public void run() {
				AppConfig.log(sequence + " 共" + sequence.length() + "个字符");
			}
		});
	}
	
	/**
	 * Returns true when the feature must be refused; with no bound service or a failed remote call
	 * the result stays true, so the feature is blocked by default.
	 */
	public static boolean requireCommercialVersion() {
		boolean isEval = true;

		ISpeakService service = SpeakManager.getInstance().getService();
		if (service != null) {
			try {
				isEval = service.IsEvalVersion();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		if (isEval) {
			AppConfig.log("此功能需商业版青禾软件支持，请联系[n1]400-000-00、0、0，购买青禾安卓商业版，即可享受更多精彩功能！");
		}

		return isEval;
	}

}
