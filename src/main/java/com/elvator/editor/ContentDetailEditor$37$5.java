/*
 * Result-code listener that starts the cloud sync only for code 200. For any other code it logs a
 * message asking the user to log in before syncing.
 */
package com.elvator.editor;

import com.elvator.support.AppConfig;
import com.elvator.support.account.ResultCodeListener;

final class ContentDetailEditor$37$5 implements ResultCodeListener {
	final ContentDetailEditor$37 outer;

	ContentDetailEditor$37$5(final ContentDetailEditor$37 outer) {
		this.outer = outer;
	}

	@Override
	public final void onResultCode(final int n) {
		if (n == 200) {
			ContentDetailEditor.syncToCloud(outer.editor);
		} else {
			AppConfig.log("您需要登陆一个云帆账户,之后才能进行同步");
		}
	}
}
