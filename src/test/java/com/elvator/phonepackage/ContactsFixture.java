package com.elvator.phonepackage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.EditText;

import com.elvator.common.DialogActivity;
import com.elvator.start.Finger;
import com.elvator.start.StandIns;
import com.elvator.start.Stores;
import com.elvator.support.ViewIds;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** The contacts tests' phone (ContactsProviderFixture, SimPhoneBookStandIn) and their finger. */
public final class ContactsFixture {
	private ContactsFixture() {}

	/** The SIM phone books of the last phone. */
	static SimPhoneBookStandIn sims;

	/**
	 * A dual-SIM phone with an empty contacts provider, empty SIM phone books and no top contacts
	 * yet; its telephony provider keeps the SIM table from apps.
	 */
	public static ContactsProviderFixture phone(Application app) {
		StandIns.dualSim(app);
		TopContactManager.getInstance().getContacts().clear();
		sims = Stores.simPhoneBooks();
		return Stores.contacts();
	}

	/** Types the text into the open input dialog and saves it. */
	static void type(String text) {
		((EditText) Finger.dialog().findViewById(ViewIds.editText)).setText(text);
		Finger.dialog().findViewById(ViewIds.rightLabel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Opens the screen's last request (a DialogActivity) as the system would, taps row `choice`
	 * (0 确定, 1 取消) and hands its answer back to the screen; the prompt it showed.
	 */
	static String confirm(Activity screen, int choice) {
		ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, request.intent).setup().get();
		Finger.tap(dialog.gestureListView, choice);
		shadowOf(screen).receiveResult(request.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		return request.intent.getStringExtra("PromptString");
	}
}
