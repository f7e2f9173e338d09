/*
 * Runs a timed scroll on a CommonListView in the background: every 10 ms it publishes a step that
 * onProgressUpdate applies on the UI thread. It stops when the time runs out, when the list
 * reports an edge, or when the list's touchToken no longer matches the one captured at
 * construction.
 */
package com.elvator.common.view;

import android.os.AsyncTask;

final class ScrollTask extends AsyncTask<Integer, Integer, Boolean> {
	final CommonListView listView;
	Object mItemsData = null;

	public ScrollTask(CommonListView listView) {
		this.listView = listView;
		mItemsData = listView.touchToken;
	}

	@Override
	protected final Boolean doInBackground(Integer... paramArrayOfParams) {
		final int offset = paramArrayOfParams[0];
		int dir = offset > 0 ? 1 : -1;
		// E.g. offset 6000: length 4000, total 1500 ms (150 steps), maxPerStep 8, so each step
		// moves 64; a negative offset moves -64.
		int length = Math.abs(offset) - 2000;
		int total = Math.min(2000, length / 4 + 500);
		int maxPerStep = Math.min(8, length / 1100 + 5);
		int perStep = (int)Math.pow(maxPerStep, 2) * dir;
		for (int i = 0; i < total; i += 10) {
			synchronized (this.listView.lock) {
				// the list data changed while scrolling
				if (this.mItemsData != this.listView.touchToken) {
					return this.listView.scrollTask == this;
				}
			}
			int result = this.listView.edgeState(offset);
			if (result != 0) {
				this.listView.playEdgeEffect(result == 1);
				return true;
			} else {
				publishProgress(perStep);
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	@Override
	protected final void onPostExecute(Boolean success) {
		if (success) this.listView.scheduleReveal(this.listView.selectedPosition);
		this.listView.finishScroll();
	}

	@Override
	protected final void onProgressUpdate(Integer[] steps) {
		synchronized (this.listView.lock) {
			if (this.mItemsData != this.listView.touchToken) {
				return;
			}
			this.listView.scrollOffset(steps[0]);
			this.listView.scheduleRefresh();
		}
	}
}
