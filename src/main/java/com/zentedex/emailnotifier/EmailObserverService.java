package com.zentedex.emailnotifier;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;

/**
 * Started service that observes Gmail's provider and keeps the status-bar notification in step
 * with the unread count. LAST_LOCAL_UNREADCOUNT = -1 before refresh forces the notification to be
 * sent again, e.g. after a setting changed.
 */
public class EmailObserverService extends Service {
	private static final String TAG = "EmailObserverService";

	public static boolean RUNNING = false;
	public static long LAST_LOCAL_UNREADCOUNT = 0;
	public static long LAST_MSG_ID = 0;

	private ContentObserver observer;

	@Override
	public void onCreate() {
		Log.i(TAG, "onCreate()");
		RUNNING = true;
		observer = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				Log.i(TAG, "onChange() gmail provider changed");
				refresh(getApplicationContext());
			}
		};
		getContentResolver().registerContentObserver(GmailProvider.BASE_URI, true, observer);
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy()");
		getContentResolver().unregisterContentObserver(observer);
		RUNNING = false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static void startingService(Context context) {
		Log.i(TAG, "startingService()");
		context.startService(new Intent(context, EmailObserverService.class));
	}

	public static void stoppingService(Context context) {
		Log.i(TAG, "stoppingService()");
		context.stopService(new Intent(context, EmailObserverService.class));
	}

	/**
	 * Posts the unread notification again, silently, when the unread count differs from the last
	 * one; clears the notification bar and the reminder at 0. In "unseen" mode only a forced
	 * refresh brings the notification back.
	 */
	public static void refresh(Context context) {
		SharedPreferences prefsDefault = PreferenceManager.getDefaultSharedPreferences(context);
		if (!prefsDefault.getBoolean("notifier_enabled", false)) {
			Log.i(TAG, "refresh() notifier disabled");
			return;
		}
		boolean forced = (LAST_LOCAL_UNREADCOUNT == -1);
		GmailProvider gp = EmailProviderFactory.getGmailProvider(context);
		long unreadCount = gp.getLabelUnreadConversationsCount();
		Log.i(TAG, "refresh() unread=" + unreadCount + " last=" + LAST_LOCAL_UNREADCOUNT);
		if (unreadCount == LAST_LOCAL_UNREADCOUNT) return;
		LAST_LOCAL_UNREADCOUNT = unreadCount;

		if (unreadCount == 0) {
			EmailUtils.clearNotificationBar(context);
			EmailRemindReceiver.cancelMSGReminder(context);
			return;
		}
		String mode = prefsDefault.getString("notification_mode", "unseen");
		if (!forced && mode.equals("unseen")) return;

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (prefsDefault.getBoolean("per_account_preferences", false)) {
			for (String account : gp.getAccounts()) {
				long accountUnread = gp.getAccountLabelUnreadConversationsCount(account);
				int id = account.toLowerCase().hashCode();
				if (accountUnread > 0) {
					nm.notify(id, buildNotification(context, gp, account, account, accountUnread, mode,
							account + " (" + accountUnread + ")", GmailMessage.getEmailInboxIntent(account)));
				} else {
					nm.cancel(id);
				}
			}
		} else {
			String msg = "";
			String unreadAccount = null;
			boolean moreAccountsUnread = false;
			for (String account : gp.getAccounts()) {
				long accountUnread = gp.getAccountLabelUnreadConversationsCount(account);
				if (accountUnread > 0) {
					unreadAccount = account;
					if (!msg.equals("")) {
						msg = msg + ", ";
						moreAccountsUnread = true;
					}
					msg = msg + account + " (" + accountUnread + ")";
				}
			}
			Intent intent = moreAccountsUnread ? EmailUtils.getAccountSelectorIntent(context)
					: GmailMessage.getEmailInboxIntent(unreadAccount);
			nm.notify(EmailReceiverService.NOTIFICATION_ID,
					buildNotification(context, gp, unreadAccount, null, unreadCount, mode, msg, intent));
		}
	}

	/**
	 * The unread notification as EmailReceiverService builds it, with no sound or vibration. One
	 * unread conversation shows its newest message and opens it. prefsAccount is the account in
	 * per-account mode and null otherwise.
	 */
	private static Notification buildNotification(Context context, GmailProvider gp, String account, String prefsAccount, long unreadCount, String mode, CharSequence text, Intent intent) {
		SharedPreferences prefs = EmailUtils.getPreferences(context, prefsAccount);
		Notification n = new Notification(EmailUtils.getNotificationIcon(context, null, prefsAccount), null, System.currentTimeMillis());
		CharSequence title = context.getString(R.string.new_emails);
		GmailMessage mailMsg = (unreadCount == 1) ? gp.getAccountNewestMsg(account) : null;
		if (mailMsg != null) {
			title = mailMsg.getSubject();
			text = EmailUtils.getContactName(context, mailMsg.getFromAddress());
			intent = GmailMessage.getEmailToIntent(mailMsg);
		}
		n.setLatestEventInfo(context, title, text, PendingIntent.getActivity(context, 0, intent, 0));
		if (prefs.getBoolean("notification_led", false) && !EmailUtils.isQuietHours(context, prefsAccount)) {
			int pattern = new Integer(prefs.getString("led_pattern", "1100"));
			boolean blinking = prefs.getBoolean("led_blinking", true);
			n.ledOnMS = blinking ? pattern : 1;
			n.ledOffMS = blinking ? pattern : 0;
			n.ledARGB = EmailUtils.getLEDColor(prefs.getString("led_color", "white"));
			n.flags |= Notification.FLAG_SHOW_LIGHTS;
		}
		if (unreadCount > 1 && mode.equals("unread")) {
			n.number = (int) unreadCount;
		}
		return n;
	}
}
