package com.zentedex.emailnotifier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class ScreensTest extends NotifierTestCase {
	private static final String ANNA = "anna@gmail.com";
	private static final String BEN = "ben@gmail.com";

	@Test
	public void popupShowsTheMailOpensItAndShutsDown() {
		addGoogleAccount(ANNA);
		// With interactive toasts on, the broadcast leads to a started activity, which the test
		// builds as EmailPopup.
		prefs.edit().putBoolean("notification_toast_interactive", true).commit();
		insertGmail(ANNA, 1, 10, "carol@example.com", "Report", "The report is ready.");
		gmailBroadcast(ANNA, 1);

		Intent started = shadowOf(app).getNextStartedActivity();
		EmailPopup popup = Robolectric.buildActivity(EmailPopup.class, started).setup().get();
		assertTrue(EmailPopup.RUNNING);
		assertEquals(ANNA, ((TextView) popup.findViewById(R.id.tv_account)).getText().toString());
		// The popup body is laid out as the From line, then the Subject line, a blank line and the
		// body.
		assertEquals("From: carol@example.com\nSubject: Report\n\nThe report is ready.",
				((TextView) popup.findViewById(R.id.main_text_area)).getText().toString());
		// Open must start Gmail's conversation list for the account named in the "account" extra,
		// and finish the popup.
		popup.findViewById(R.id.open_button).performClick();
		Intent open = shadowOf(popup).getNextStartedActivity();
		assertEquals("com.google.android.gm.ConversationListActivity", open.getComponent().getClassName());
		assertEquals(ANNA, open.getStringExtra("account"));
		assertTrue(popup.isFinishing());

		// A second popup built from the same intent stands in for one still on screen when the
		// next broadcast arrives.
		ActivityController<EmailPopup> second = Robolectric.buildActivity(EmailPopup.class, started).setup();
		// A broadcast with 0 makes the app start the popup with doaction "shutdown". Delivering it
		// through newIntent must finish the open popup.
		gmailBroadcast(ANNA, 0);
		Intent shutdown = shadowOf(app).getNextStartedActivity();
		assertEquals("shutdown", shutdown.getStringExtra("doaction"));
		second.newIntent(shutdown);
		assertTrue(second.get().isFinishing());
	}

	@Test
	public void accountSelectorListsUnreadAccountsAndOpensOne() {
		addGoogleAccount(ANNA);
		addGoogleAccount(BEN);
		insertGmail(ANNA, 1, 10, "carol@example.com", "Report", "The report is ready.");
		insertGmail(BEN, 2, 11, "dan@example.com", "Later", "See you later.");
		insertGmail(BEN, 3, 12, "eve@example.com", "Hello", "Hi there.");
		gmailBroadcast(BEN, 2);

		// The summary notification's contentIntent is a PendingIntent, and getSavedIntent gives
		// the intent it wraps.
		Intent selector = shadowOf(notification(EmailReceiverService.NOTIFICATION_ID).contentIntent).getSavedIntent();
		assertEquals(AccountSelector.class.getName(), selector.getComponent().getClassName());
		AccountSelector activity = Robolectric.buildActivity(AccountSelector.class, selector).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.list1);
		assertEquals(2, list.getCount());
		// Each row is "address (unread count)": Anna has one unread mail and Ben has two.
		assertEquals(ANNA + " (1)", list.getItemAtPosition(0));
		assertEquals(BEN + " (2)", list.getItemAtPosition(1));
		shadowOf(list).performItemClick(1);
		assertEquals(BEN, shadowOf(activity).getNextStartedActivity().getStringExtra("account"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void perAccountSettingsAreChosenEditedAndUsed() {
		addGoogleAccount(ANNA);
		ContentValues k9 = new ContentValues();
		k9.put("accountName", "Work");
		// Adds a K-9 account, so the chooser lists it after the Google accounts.
		app.getContentResolver().insert(K9Provider.accountsUri, k9);
		prefs.edit().putBoolean("per_account_preferences", true).commit();
		PreferenceActivity screen = Robolectric.setupActivity(Preferences.class);
		assertTrue(screen.findPreference("per_account_preferences_selection").isEnabled());

		screen.findPreference("per_account_preferences_selection").performClick(screen.getPreferenceScreen());
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(ANNA, chooser.getListView().getItemAtPosition(0));
		assertEquals("Work", chooser.getListView().getItemAtPosition(1));
		// Picking Anna opens AccountPreferences, marked with accounttype "gmail".
		shadowOf(chooser).clickOnItem(0);
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(AccountPreferences.class.getName(), open.getComponent().getClassName());
		assertEquals("gmail", open.getStringExtra("accounttype"));

		PreferenceActivity account = Robolectric.buildActivity(AccountPreferences.class, open).setup().get();
		account.findPreference("notification_led").performClick(account.getPreferenceScreen());
		account.findPreference("led_color").performClick(account.getPreferenceScreen());
		AlertDialog colors = ShadowAlertDialog.getLatestAlertDialog();
		// Item 2 in the colour list maps to the stored value "green".
		shadowOf(colors).clickOnItem(2);
		colors.dismiss(); // the dismiss that ListPreference posts to the dialog's window
		shadowOf(Looper.getMainLooper()).idle();
		// The colour goes into Anna's own preferences from EmailUtils.getPreferences, not into the
		// main prefs.
		assertEquals("green", EmailUtils.getPreferences(app, ANNA).getString("led_color", null));

		insertGmail(ANNA, 1, 10, "carol@example.com", "Report", "The report is ready.");
		gmailBroadcast(ANNA, 1);
		// The test expects per-account notifications to use the hash of the lowercased address as
		// their id.
		int id = ANNA.toLowerCase().hashCode();
		assertEquals(0x00FF00, notification(id).ledARGB);

		// Clears earlier notifications, so the null below can only come from the second mail.
		nm.cancelAll();
		// Toggling account_selection must stop the next mail for this account from posting a
		// notification under its id.
		account.findPreference("account_selection").performClick(account.getPreferenceScreen());
		insertGmail(ANNA, 2, 11, "dan@example.com", "Later", "See you later.");
		gmailBroadcast(ANNA, 2);
		assertNull(notification(id));
	}
}
