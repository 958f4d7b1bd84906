package com.zentedex.emailnotifier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.zentedex.emailnotifier.preferences.ApplicationSwitcherPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class EmailObserverServiceTest extends NotifierTestCase {
	private static final String ACCOUNT = "anna@gmail.com";

	@Test
	public void notifierSwitchEnablesReceiverAndObserver() {
		prefs.edit().putBoolean("notifier_enabled", false).commit();
		PreferenceActivity screen = Robolectric.setupActivity(Preferences.class);
		Preference switcher = screen.findPreference("notifier_enabled");
		assertTrue(switcher instanceof ApplicationSwitcherPreference);
		ComponentName receiver = new ComponentName(app, EmailReceiver.class);
		PackageManager pm = app.getPackageManager();
		shadowOf(app).clearStartedServices();

		switcher.performClick(screen.getPreferenceScreen());

		assertTrue(prefs.getBoolean("notifier_enabled", false));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, pm.getComponentEnabledSetting(receiver));
		assertEquals(app.getString(R.string.notifier_enabled_warning),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(EmailObserverService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(EmailObserverService.class, started).create();

		switcher.performClick(screen.getPreferenceScreen());

		assertFalse(prefs.getBoolean("notifier_enabled", true));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(receiver));
		assertEquals(EmailObserverService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void observerFollowsTheUnreadCountAndSettings() {
		addGoogleAccount(ACCOUNT);
		insertGmail(ACCOUNT, 1, 10, "carol@example.com", "Report", "The report is ready.");
		prefs.edit().putBoolean("reminder", true).putString("notification_mode", "unread").commit();
		gmailBroadcast(ACCOUNT, 1);
		assertNotNull(notification(EmailReceiverService.NOTIFICATION_ID));
		Robolectric.buildService(EmailObserverService.class).create();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

		markGmailRead(ACCOUNT);
		shadowOf(Looper.getMainLooper()).idle();

		assertNull(notification(EmailReceiverService.NOTIFICATION_ID));
		assertNull(shadowOf(alarms).getNextScheduledAlarm());

		insertGmail(ACCOUNT, 2, 11, "dan@example.com", "Later", "See you later.");
		insertGmail(ACCOUNT, 3, 12, "eve@example.com", "Hello", "Hi there.");
		gmailBroadcast(ACCOUNT, 2);
		prefs.edit().putBoolean("notification_led", true).commit();
		PreferenceActivity screen = Robolectric.setupActivity(Preferences.class);
		screen.findPreference("led_color").performClick(screen.getPreferenceScreen());
		AlertDialog colors = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(colors).clickOnItem(3);
		colors.dismiss(); // the dismiss that ListPreference posts to the dialog's window
		shadowOf(Looper.getMainLooper()).idle();

		Notification n = notification(EmailReceiverService.NOTIFICATION_ID);
		assertEquals("blue", prefs.getString("led_color", null));
		assertEquals(0x0000FF, n.ledARGB);
		assertNull(n.sound);
		assertEquals(2, n.number);
	}

	@Test
	public void refreshIsForcedOnlyByMinusOneAndUnseenModeStaysCleared() {
		addGoogleAccount(ACCOUNT);
		insertGmail(ACCOUNT, 1, 10, "carol@example.com", "Report", "The report is ready.");
		insertGmail(ACCOUNT, 2, 11, "dan@example.com", "Later", "See you later.");

		EmailObserverService.LAST_LOCAL_UNREADCOUNT = 2;
		EmailObserverService.refresh(app);
		assertNull(notification(EmailReceiverService.NOTIFICATION_ID));
		EmailObserverService.LAST_LOCAL_UNREADCOUNT = -1;
		EmailObserverService.refresh(app);
		assertEquals(ACCOUNT + " (2)", shadowOf(notification(EmailReceiverService.NOTIFICATION_ID)).getContentText());

		nm.cancelAll();
		EmailObserverService.LAST_LOCAL_UNREADCOUNT = 3;
		EmailObserverService.refresh(app);
		assertNull(notification(EmailReceiverService.NOTIFICATION_ID));
		prefs.edit().putString("notification_mode", "unread").commit();
		EmailObserverService.LAST_LOCAL_UNREADCOUNT = 3;
		EmailObserverService.refresh(app);
		assertNotNull(notification(EmailReceiverService.NOTIFICATION_ID));
	}
}
