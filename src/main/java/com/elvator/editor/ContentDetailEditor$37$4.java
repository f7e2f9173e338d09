/*
 * Deferred action that, when run, shows the page actions for the captured navigation dialog.
 */
package com.elvator.editor;

final class ContentDetailEditor$37$4 implements Runnable {
	final NavigationDialog val$dlg;
	final ContentDetailEditor$37 outer;

	ContentDetailEditor$37$4(final ContentDetailEditor$37 outer,
			final NavigationDialog val$dlg) {
		this.outer = outer;
		this.val$dlg = val$dlg;
	}

	@Override
	public final void run() {
		ContentDetailEditor.showPageActions(outer.editor, this.val$dlg);
	}
}
