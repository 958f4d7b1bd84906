package com.zentedex.emailnotifier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Vibrator;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

public class GmailNotificationTest extends NotifierTestCase {
	private static final String ACCOUNT = "anna@gmail.com";

	private void twoUnreadMails() {
		addGoogleAccount(ACCOUNT);
		insertGmail(ACCOUNT, 1, 10, "bob@example.com", "Lunch", "Shall we meet at noon?");
		insertGmail(ACCOUNT, 2, 11, "carol@example.com", "Report", "The report is ready.");
	}

	@Test
	public void newGmailMailPostsTheNotification() {
		twoUnreadMails();
		prefs.edit().putBoolean("notification_led", true).putString("led_color", "red")
				.putString("notification_icon", "2green").commit();

		gmailBroadcast(ACCOUNT, 2);

		Notification n = notification(EmailReceiverService.NOTIFICATION_ID);
		assertEquals("carol@example.com (Report): The report is ready.", n.tickerText.toString());
		assertEquals(app.getString(R.string.new_emails), shadowOf(n).getContentTitle());
		assertEquals(ACCOUNT + " (2)", shadowOf(n).getContentText());
		assertEquals(R.drawable.notification_icon2_green, n.icon);
		assertEquals(0xFF0000, n.ledARGB);
		assertEquals(1100, n.ledOnMS);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("com.google.android.gm.ConversationListActivity", open.getComponent().getClassName());
		assertEquals(ACCOUNT, open.getStringExtra("account"));

		// the same message again: the MAX_MSG_ID gate lets nothing new through
		nm.cancelAll();
		gmailBroadcast(ACCOUNT, 2);
		assertNull(notification(EmailReceiverService.NOTIFICATION_ID));

		insertGmail(ACCOUNT, 3, 12, "dan@example.com", "Later", "See you later.");
		gmailBroadcast(ACCOUNT, 3);
		assertNotNull(notification(EmailReceiverService.NOTIFICATION_ID));
		gmailBroadcast(ACCOUNT, 0);
		assertNull(notification(EmailReceiverService.NOTIFICATION_ID));
	}

	@Test
	public void toastShowsSenderSubjectAndCutBodyByDuration() {
		twoUnreadMails();
		prefs.edit().putString("notification_toast_length", "10").putString("notification_toast_duration", "long").commit();

		gmailBroadcast(ACCOUNT, 2);

		String text = "From: carol@example.com\nSubject: Report\n\nThe report...";
		assertEquals(java.util.Arrays.asList(text, text, text), toastTexts());
	}

	@Test
	public void reminderFiresUntilItsCountThenStops() {
		twoUnreadMails();
		prefs.edit().putBoolean("reminder", true).putString("reminder_count", "2").commit();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

		gmailBroadcast(ACCOUNT, 2);
		for (int i = 0; i < 2; i++) {
			ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
			assertNotNull("reminder " + i, alarm);
			assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
			alarms.getScheduledAlarms().clear();
			broadcast(shadowOf(alarm.operation).getSavedIntent());
			Notification reminder = notification(EmailRemindReceiverService.REMINDER_NOTIFICATION_ID);
			assertEquals(app.getString(R.string.you_have_new_email), reminder.tickerText.toString());
		}
		assertNull(alarms.getNextScheduledAlarm());

		EmailRemindReceiver.cancelMSGReminder(app);
		assertNull(notification(EmailRemindReceiverService.REMINDER_NOTIFICATION_ID));
	}

	@Test
	public void privacyModesChooseTheTicker() {
		addGoogleAccount(ACCOUNT);
		String[][] cases = {
				{"show_all", "carol@example.com (Report): The report is ready."},
				{"show_only_name", "New e-mail from carol@example.com"},
				{"only_icon", "New e-mail"}};
		for (int i = 0; i < cases.length; i++) {
			prefs.edit().putString("privacy_mode", cases[i][0]).commit();
			insertGmail(ACCOUNT, 1 + i, 10 + i, "carol@example.com", "Report", "The report is ready.");
			gmailBroadcast(ACCOUNT, 1 + i);
			assertEquals(cases[i][1], notification(EmailReceiverService.NOTIFICATION_ID).tickerText.toString());
		}
	}

	@Test
	public void perAccountModeUsesTheAccountsIdAndSettings() {
		twoUnreadMails();
		prefs.edit().putBoolean("per_account_preferences", true).commit();
		EmailUtils.getPreferences(app, ACCOUNT).edit().putString("notification_icon", "magenta").commit();
		int id = ACCOUNT.toLowerCase().hashCode();

		gmailBroadcast(ACCOUNT, 2);

		assertNull(notification(EmailReceiverService.NOTIFICATION_ID));
		assertEquals(R.drawable.notification_icon_magenta, notification(id).icon);
		assertEquals(ACCOUNT + " (2)", shadowOf(notification(id)).getContentText());
		gmailBroadcast(ACCOUNT, 0);
		assertNull(notification(id));
	}

	@Test
	public void vibrationOnlyModeVibratesOnlyInVibrateRingerMode() {
		addGoogleAccount(ACCOUNT);
		prefs.edit().putBoolean("vibration_only_mode", true).putString("vibration_pattern", "two_short").commit();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		insertGmail(ACCOUNT, 1, 10, "carol@example.com", "Report", "The report is ready.");
		gmailBroadcast(ACCOUNT, 1);
		assertNull(shadowOf(vibrator).getPattern());

		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		insertGmail(ACCOUNT, 2, 11, "carol@example.com", "Again", "Another one.");
		gmailBroadcast(ACCOUNT, 2);
		assertArrayEquals(new long[] {0, 400, 200, 400}, shadowOf(vibrator).getPattern());
	}

	@Test
	public void quietHoursSilenceSoundVibrationAndLed() {
		addGoogleAccount(ACCOUNT);
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		prefs.edit().putBoolean("quiet_hours", true).putBoolean("notification_led", true)
				.putString("quiet_hour_from_hour", "" + (hour + 23) % 24)
				.putString("quiet_hour_till_hour", "" + (hour + 1) % 24).commit();
		insertGmail(ACCOUNT, 1, 10, "carol@example.com", "Report", "The report is ready.");

		gmailBroadcast(ACCOUNT, 1);

		Notification n = notification(EmailReceiverService.NOTIFICATION_ID);
		assertEquals("", n.sound.toString());
		assertEquals(0, n.ledARGB);
		assertNull(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
	}
}
