/*
 * A menu row whose speak string may also include a free-form detail value.
 */
package com.elvator.support.ui;

import com.elvator.common.MenuItem;
import com.elvator.support.AppConfig;
import com.elvator.support.Logger;

public final class DetailItem extends MenuItem {
	public String detail;

	public static boolean isSpeakEnabled() {
		return false;
	}
	
	@Override
	protected final String getSpeakString() {
		String msg = getItem();
		StringBuilder sb = new StringBuilder();
		sb.append(msg);
		if (getDescription() != null) {
			sb.append(",");
			sb.append(getDescription());
		}
		
		// Detail is spoken only when AppConfig.offline is set and detail is non-empty: item
		// "Floor", description "3" and detail "B" give "Floor,3,B".
		if (AppConfig.offline && !AppConfig.isEmpty(detail)) {
			sb.append(",");
			sb.append(detail);
		}
		Logger.log(sb.toString());
		
		return sb.toString();
	}
	
}
