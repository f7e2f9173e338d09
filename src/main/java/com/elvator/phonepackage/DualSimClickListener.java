/*
 * Starts a SIM import for the entry chosen in the dual-SIM chooser built by DualSimMenuLoader,
 * then leaves that level.
 */
package com.elvator.phonepackage;

import android.view.View;
import android.widget.AdapterView;

import com.elvator.common.MenuItem;
import com.elvator.support.dialog.ProgressTaskDialog;

final class DualSimClickListener implements AdapterView.OnItemClickListener {
	final ContactActivity activity;

	DualSimClickListener(ContactActivity contactActivity)
	{
		activity = contactActivity;
	}

	public final void onItemClick(AdapterView<?> adapterview, View view, int i, long l)
	{
		switch (((MenuItem)activity.items.get(i)).position)
		{
		case R.string.sim0_contactimport:
			ProgressTaskDialog.showTask(activity, "导入", new SimImportTask(activity, new int[] { 0 }));
			break;
		case R.string.sim1_contactimport:
			ProgressTaskDialog.showTask(activity, "导入", new SimImportTask(activity, new int[] { 1 }));
			break;
		// Id 0 is the import-both entry, so it imports slots 0 and 1 in one task.
		case 0:
			ProgressTaskDialog.showTask(activity, "导入", new SimImportTask(activity, new int[] { 0, 1 }));
		}
		// goBack runs after the switch, so the chooser level is left whichever entry was clicked.
		activity.goBack(activity);
	}
}
