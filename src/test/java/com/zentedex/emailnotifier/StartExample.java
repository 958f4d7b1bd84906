/*
 * Account, sender, subject and body come from system properties, with defaults. The example prints
 * the title and first six rows of the settings screen, then the ticker, title and text of the
 * Gmail notification. Last it turns on K-9 previews and prints each toast from a K-9 broadcast.
 */
package com.zentedex.emailnotifier;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app under Robolectric with the mail apps' stand-ins and prints what it shows for one
 * Gmail and one K-9 mail given on the command line (README). Not part of the default test run.
 */
public class StartExample extends NotifierTestCase {

	@Test
	public void start() {
		String account = System.getProperty("account", "anna@gmail.com");
		String sender = System.getProperty("sender", "bob@example.com");
		String subject = System.getProperty("subject", "Hello");
		String body = System.getProperty("body", "Are we still meeting tomorrow?");
		addGoogleAccount(account);

		PreferenceActivity screen = Robolectric.setupActivity(Preferences.class);
		System.out.println("Screen: " + screen.getTitle());
		ListAdapter entries = screen.getPreferenceScreen().getRootAdapter();
		// Assumes the root adapter has at least six rows. With fewer, getItem fails.
		for (int i = 0; i < 6; i++) {
			Preference entry = (Preference) entries.getItem(i);
			System.out.println("  " + entry.getTitle() + (entry.getSummary() != null ? ": " + entry.getSummary() : ""));
		}

		insertGmail(account, 1, 1, sender, subject, body);
		gmailBroadcast(account, 1);
		Notification n = notification(EmailReceiverService.NOTIFICATION_ID);
		System.out.println("Notification: ticker \"" + n.tickerText + "\", title \"" + shadowOf(n).getContentTitle()
				+ "\", text \"" + shadowOf(n).getContentText() + "\"");

		// Set before the K-9 broadcast, so the toasts are built with previews on.
		prefs.edit().putBoolean("k9_show_msg_preview", true).commit();
		k9Broadcast("K-9 account", insertK9("K-9 account", 1, body), sender, subject);
		for (String toast : toastTexts()) {
			System.out.println("Toast:\n" + toast);
		}
	}
}
