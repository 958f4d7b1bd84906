/*
 * Robolectric tests that drive the Preferences screen like a user. Each test opens the screen,
 * clicks preferences by key and works the dialogs they open, then checks shared preferences,
 * notifications, the vibration pattern, toasts or preference summaries. Clicks post work to the
 * main looper, so tests idle it before reading results. Quiet hours are tested apart from the
 * screen: windows placed around the current minute are written as hour and minute strings and read
 * back through EmailUtils.isQuietHours. The context, preferences and notification and toast
 * helpers come from NotifierTestCase.
 */
package com.zentedex.emailnotifier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceActivity;
import android.text.SpannableString;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.google.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;

public class PreferencesTest extends NotifierTestCase {

	/**
	 * setupActivity runs the activity through create, start and resume, so the preference tree
	 * already exists when findPreference is called.
	 */
	private PreferenceActivity open() {
		return Robolectric.setupActivity(Preferences.class);
	}

	/**
	 * A tap is imitated through performClick with the root screen. A checkbox toggles and a dialog
	 * preference opens its dialog. An unknown key gives null and a NullPointerException.
	 */
	private void click(PreferenceActivity screen, String key) {
		screen.findPreference(key).performClick(screen.getPreferenceScreen());
	}

	@Test
	public void launcherOpensSettingsWithFooterAndFirstRunWarning() {
		// Checks that the package's launcher entry points at Preferences.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(Preferences.class.getName(), launch.getComponent().getClassName());
		// The activity is built with the launcher intent, so it sees the same intent as a start
		// from the home screen.
		PreferenceActivity screen = Robolectric.buildActivity(Preferences.class, launch).setup().get();

		LinearLayout footer = (LinearLayout) screen.findViewById(R.id.footer_middle);
		assertTrue(footer.getChildAt(0) instanceof AdView);
		// Lets the layout pass and the posted first-run dialog run before the list and dialog are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("settings rows drawn", screen.getListView().getChildCount() > 0);
		assertTrue("list taller than footer", screen.getListView().getHeight() > footer.getHeight());
		AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.notifier_enabled_warning), shadowOf(warning).getMessage().toString());
		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming the warning must store first_time as false.
		assertFalse(prefs.getBoolean("first_time", true));
	}

	@Test
	public void quietHourPickersStoreTheWindow() {
		PreferenceActivity screen = open();
		click(screen, "quiet_hours_from_timepicker");
		TimePickerDialog from = (TimePickerDialog) ShadowDialog.getLatestDialog();
		from.updateTime(22, 30);
		from.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(screen, "quiet_hours_till_timepicker");
		TimePickerDialog till = (TimePickerDialog) ShadowDialog.getLatestDialog();
		till.updateTime(6, 5);
		till.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// Values are stored as unpadded strings, so 06:05 becomes "6" and "5", not "06" and "05".
		assertEquals(Arrays.asList("22", "30", "6", "5"), Arrays.asList(prefs.getString("quiet_hour_from_hour", null),
				prefs.getString("quiet_hour_from_minute", null), prefs.getString("quiet_hour_till_hour", null),
				prefs.getString("quiet_hour_till_minute", null)));
	}

	/** Quiet hours from now+from to now+till minutes; the minute is read again until stable. */
	private boolean quietRelativeToNow(int from, int till) {
		// If the clock's minute changed between storing the window and the check, the window would
		// sit one minute off from now, and the edge cases (start inclusive, end exclusive) could
		// flip. The loop retries until the minute is the same before and after.
		while (true) {
			int now = minuteOfDay();
			storeWindow(now + from, now + till);
			boolean quiet = EmailUtils.isQuietHours(app, null);
			if (now == minuteOfDay()) return quiet;
		}
	}

	/**
	 * Minutes since midnight, for example 22:30 gives 22*60+30 = 1350.
	 */
	private int minuteOfDay() {
		Calendar cal = Calendar.getInstance();
		return cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
	}

	private void storeWindow(int from, int till) {
		// Adding 1440 before the modulo wraps negative offsets. With now = 5 and from = -10 this
		// gives -5 + 1440 = 1435, stored as hour "23" and minute "55". It works for offsets down
		// to -1440.
		from = (from + 1440) % 1440;
		till = (till + 1440) % 1440;
		prefs.edit().putString("quiet_hour_from_hour", "" + from / 60).putString("quiet_hour_from_minute", "" + from % 60)
				.putString("quiet_hour_till_hour", "" + till / 60).putString("quiet_hour_till_minute", "" + till % 60).commit();
	}

	@Test
	public void quietHoursRules() {
		// quiet_hours is not set yet, so even a window around now gives false.
		assertFalse("switched off", quietRelativeToNow(-10, 10));
		prefs.edit().putBoolean("quiet_hours", true).commit();
		assertTrue("inside", quietRelativeToNow(-10, 10));
		assertFalse("after the end", quietRelativeToNow(-10, -5));
		assertFalse("end is exclusive", quietRelativeToNow(-10, 0));
		// Start at now-10 is later than end at now-20, so the window wraps past midnight and
		// covers every minute except those ten. Now is inside it.
		assertTrue("across midnight, inside", quietRelativeToNow(-10, -20));
		// The window runs from now+10 through midnight to now-10, which leaves out the 20 minutes
		// around now.
		assertFalse("across midnight, outside", quietRelativeToNow(10, -10));
		// If equal bounds meant a full day, now would be quiet. The false result shows an empty
		// window.
		assertFalse("start equal to end", quietRelativeToNow(10, 10));
		assertTrue("the start minute", quietRelativeToNow(0, 10));
	}

	@Test
	public void testNotificationUsesLedVibrationAndToastSettings() {
		prefs.edit().putBoolean("notification_led", true).putString("led_color", "green").putBoolean("led_blinking", false)
				.putString("vibration_pattern", "short").putString("notification_toast_duration", "long").commit();
		PreferenceActivity screen = open();

		click(screen, "test_notification");
		shadowOf(Looper.getMainLooper()).idle();

		Notification n = notification(EmailUtils.TEST_NOTIFICATION_ID);
		assertEquals(app.getString(R.string.test_notification), n.tickerText.toString());
		// The "green" led_color becomes 0x00FF00 in ledARGB.
		assertEquals(0x00FF00, n.ledARGB);
		// With led_blinking false the test expects an on-time of 1 ms.
		assertEquals(1, n.ledOnMS);
		// "short" gives no delay, then 400 ms of vibration.
		assertArrayEquals(new long[] {0, 400}, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
		String text = "acmesoft:\n\n" + app.getString(R.string.test_notification_message_text);
		// The "long" toast duration shows the same toast text three times.
		assertEquals(Arrays.asList(text, text, text), toastTexts());

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.test_notification_text), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming the test dialog must cancel the test notification.
		assertNull(notification(EmailUtils.TEST_NOTIFICATION_ID));
	}

	@Test
	public void backgroundPickerStoresColourUsedByThePreview() {
		PreferenceActivity screen = open();
		click(screen, "notification_toast_background");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		int[] bars = {R.id.transparency_seekbar, R.id.red_seekbar, R.id.green_seekbar, R.id.blue_eeekbar};
		// Alpha 128 = 0x80, red 255 = 0xff, green 10 = 0x0a, blue 0 = 0x00, stored as the
		// lowercase "#80ff0a00".
		int[] values = {128, 255, 10, 0};
		for (int i = 0; i < bars.length; i++) {
			((SeekBar) dialog.findViewById(bars[i])).setProgress(values[i]);
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("#80ff0a00", prefs.getString("notification_toast_background", null));
		GradientDrawable background = (GradientDrawable) EmailReceiverService
				.showPreview(app, new SpannableString("x"), "medium", null, null).getView().getBackground();
		assertEquals(0x80FF0A00, background.getColor().getDefaultColor());
	}

	@Test
	public void k9PreviewWarningAndInstalledMailAppVersions() {
		// Gmail version code 200 is expected to be reported as unsupported. The later 2.3.5 with
		// code 168 is not.
		install("com.google.android.gm", "2.3.6", 200);
		install("com.fsck.k9", "4.2", 17);
		PreferenceActivity screen = open();
		assertEquals("UNSUPPORTED Gmail version 2.3.6 detected!", screen.findPreference("gmail_app_key").getSummary());
		assertEquals("K-9 Mail version 4.2 detected", screen.findPreference("k9_app_key").getSummary());
		assertTrue(screen.findPreference("k9_show_msg_preview").isEnabled());

		// Turning on the K-9 preview both stores true and shows the preview warning dialog.
		click(screen, "k9_show_msg_preview");
		assertTrue(prefs.getBoolean("k9_show_msg_preview", false));
		assertEquals(app.getString(R.string.k9_msg_body_preview_warning),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		install("com.google.android.gm", "2.3.5", 168);
		// A new screen is opened so its summary reflects the replaced package info.
		assertEquals("Gmail version 2.3.5 detected", open().findPreference("gmail_app_key").getSummary());
	}

	/**
	 * Registers the package with the shadow package manager, so the app's package lookups find
	 * this name and version. A second call with the same name replaces the earlier entry.
	 */
	private void install(String packageName, String versionName, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionName = versionName;
		info.versionCode = versionCode;
		shadowOf(app.getPackageManager()).installPackage(info);
	}
}
