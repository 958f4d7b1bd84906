package com.zentedex.emailnotifier;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;
import android.widget.Toast;

import com.fsck.k9.K9StandInProvider;
import com.google.android.gm.GmailStandInProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Does the host's part for the tests: the mail apps' stand-ins, Google accounts, new-mail
 * broadcasts, and running the services that the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class NotifierTestCase {
	protected Application app;
	protected SharedPreferences prefs;
	protected NotificationManager nm;
	private int startId = 0;
	private ContentProvider gmail, k9;

	@Before
	public void setUpHost() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		EmailRemindReceiver.cancelMSGReminder(app);
		EmailUtils.REMINDER_COUNT = 0;
		EmailObserverService.RUNNING = false;
		EmailObserverService.LAST_LOCAL_UNREADCOUNT = 0;
		EmailPopup.RUNNING = false;
		gmail = Robolectric.setupContentProvider(GmailStandInProvider.class, "gmail-ls");
		k9 = Robolectric.setupContentProvider(K9StandInProvider.class, "com.fsck.k9.messageprovider");
		prefs.edit().putBoolean("notifier_enabled", true).commit();
	}

	@After
	public void shutDownStandIns() {
		gmail.shutdown();
		k9.shutdown();
	}

	protected void addGoogleAccount(String name) {
		shadowOf(AccountManager.get(app)).addAccount(new Account(name, "com.google"));
	}

	protected void insertGmail(String account, long conversation, long messageId, String from, String subject, String body) {
		ContentValues v = new ContentValues();
		v.put("messageId", messageId);
		v.put("fromAddress", from);
		v.put("toAddresses", account);
		v.put("subject", subject);
		v.put("snippet", body.substring(0, Math.min(20, body.length())));
		v.put("body", body);
		v.put("dateReceivedMs", 1000L * messageId);
		app.getContentResolver().insert(Uri.parse("content://gmail-ls/conversations/" + account + "/" + conversation + "/messages"), v);
	}

	protected void markGmailRead(String account) {
		ContentValues v = new ContentValues();
		v.put("read", 1);
		app.getContentResolver().update(Uri.parse("content://gmail-ls/conversations/" + account), v, null, null);
	}

	/** Gmail's new-mail broadcast, and the services it starts run to their end. */
	protected void gmailBroadcast(String account, int count) {
		Intent intent = new Intent("android.intent.action.PROVIDER_CHANGED", Uri.parse("content://gmail-ls/unread/^i"));
		intent.putExtra("count", count);
		intent.putExtra("account", account);
		intent.putExtra("tagLabel", "^i");
		intent.putExtra("getAttention", true);
		broadcast(intent);
	}

	protected String insertK9(String account, long uid, String preview) {
		String uri = "email://messages/0/INBOX/" + uid;
		ContentValues v = new ContentValues();
		v.put("uri", uri);
		v.put("preview", preview);
		v.put("delUri", uri + "/delete");
		v.put("account", account);
		app.getContentResolver().insert(K9Provider.inboxUri, v);
		return uri;
	}

	protected void k9Broadcast(String account, String uri, String from, String subject) {
		Intent intent = new Intent("com.fsck.k9.intent.action.EMAIL_RECEIVED", Uri.parse(uri));
		String extra = "com.fsck.k9.intent.extra.";
		intent.putExtra(extra + "ACCOUNT", account);
		intent.putExtra(extra + "FOLDER", "INBOX");
		intent.putExtra(extra + "SENT_DATE", new Date());
		intent.putExtra(extra + "FROM", from);
		intent.putExtra(extra + "TO", account);
		intent.putExtra(extra + "SUBJECT", subject);
		intent.putExtra(extra + "FROM_SELF", false);
		broadcast(intent);
	}

	/**
	 * Delivers a broadcast to the receivers whose manifest filters match it, then runs the
	 * services they start (Robolectric's own delivery leaves out the filters' data).
	 */
	protected void broadcast(Intent intent) {
		for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
			try {
				((BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance()).onReceive(app, intent);
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		}
		runStartedServices();
	}

	/** Runs each started receiver or reminder service as Android would, its worker idled. */
	protected void runStartedServices() {
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			String cls = intent.getComponent().getClassName();
			if (cls.equals(EmailReceiverService.class.getName())) {
				runService(Robolectric.buildService(EmailReceiverService.class, intent).create().startCommand(0, ++startId).get());
			} else if (cls.equals(EmailRemindReceiverService.class.getName())) {
				runService(Robolectric.buildService(EmailRemindReceiverService.class, intent).create().startCommand(0, ++startId).get());
			}
		}
	}

	private void runService(Service service) {
		try {
			Field f = service.getClass().getDeclaredField("mServiceLooper");
			f.setAccessible(true);
			shadowOf((Looper) f.get(service)).idle();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected Notification notification(int id) {
		return shadowOf(nm).getNotification(id);
	}

	protected List<String> toastTexts() {
		List<String> texts = new ArrayList<String>();
		for (Toast toast : shadowOf(app).getShownToasts()) {
			texts.add(((TextView) toast.getView().findViewById(R.id.text)).getText().toString());
		}
		return texts;
	}
}
