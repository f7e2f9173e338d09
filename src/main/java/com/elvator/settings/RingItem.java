/*
 * A list entry for the ring and volume settings list that shows its text with no description.
 * Speaking an entry previews the owner's ringtone at its index, while the last entry in the
 * owner's items stops any preview.
 */
package com.elvator.settings;

import com.elvator.common.ListItem;

final class RingItem extends ListItem {
	RingItem(RingAndVolumeSettings ringAndVolumeSettings, int index, String text) {
		super();

		owner = ringAndVolumeSettings;

		this.text = text;
		this.index = index;
	}

	final RingAndVolumeSettings owner;
	int index;
	String text;

	@Override
	protected final String getDescription() {
		return "";
	}

	@Override
	protected final String getItem() {
		return text;
	}

	@Override
	protected final String getSpeakString() {
		// The stop or preview runs as a side effect of building the spoken text, so focusing an
		// entry is enough to start or end a preview.
		String speak = text;

		if (index == owner.items.size() - 1) {// 停止
			if (owner.currentRingtone != null) {
				owner.currentRingtone.stop();
				owner.currentRingtone = null;
			}
		} else {
			owner.previewRingtone(index);
		}

		return speak;
	}
}
