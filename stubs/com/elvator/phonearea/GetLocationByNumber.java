// Stand-in for the phone-number area engine (package com.elvator.phonearea), a number-to-region
// database outside this program: it hands the lookup on to libphonenumber's offline geocoder.
package com.elvator.phonearea;

import android.content.Context;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;

import java.util.Locale;

public final class GetLocationByNumber {
	private GetLocationByNumber() {
	}

	/** The geocoder loads its data on first use; nothing to open here. */
	public static void init(Context context) {
	}

	/** The area (province and city) of a Chinese number, or null when unknown. */
	public static String getLocation(String number) {
		try {
			String area = PhoneNumberOfflineGeocoder.getInstance().getDescriptionForNumber(
					PhoneNumberUtil.getInstance().parse(number, "CN"), Locale.CHINA);
			return area.isEmpty() ? null : area;
		} catch (NumberParseException e) {
			return null;
		}
	}
}
