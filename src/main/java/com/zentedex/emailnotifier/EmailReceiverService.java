/*
 * Turns new-mail broadcasts into user alerts on a background thread. Each start request is posted
 * by onStart to ServiceHandler, which sends the intent by action to handleReceivedGmail or
 * handleReceivedEmailK9. Both handlers first call getPreferences to fill the pref_* fields that
 * every later decision reads. They then take a timed wake lock and show an EmailPopup activity or
 * a toast preview, which is queued on mToastHandler and drawn by showPreview. The Gmail path also
 * posts a status-bar notification with LED, sound, vibration and reminders. startingService holds
 * a static partial wake lock that stoppingService releases only once the latest start ID has been
 * handled, after which EmailObserverService is refreshed.
 */
package com.zentedex.emailnotifier;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

/**
 * Started-only service; each start intent is handled once, in arrival order, on a single worker
 * thread.
 */
public class EmailReceiverService extends Service {
	private static final String TAG = "EmailReceiverService";
	
	public static final String ACTION_INCOMING_EMAIL = "com.android.email.intent.action.EMAIL_RECEIVED";
	/**
	 * ServiceHandler routes intents with this action to handleReceivedEmailK9.
	 */
	public static final String ACTION_INCOMING_EMAIL_K9 = "com.fsck.k9.intent.action.EMAIL_RECEIVED";
	/**
	 * ServiceHandler routes intents with this action to handleReceivedGmail.
	 */
	public static final String ACTION_INCOMING_GMAIL = "android.intent.action.PROVIDER_CHANGED";
	
	/**
	 * Font keys that showPreview compares with pref_notification_toast_font; any other value keeps
	 * the 16-unit default size.
	 */
	private static final String SMALL = "small";
	private static final String MEDIUM = "medium";
	private static final String LARGE = "large";
	
	/**
	 * Upper bound for the contact photo in the toast, passed to ImageView.setMaxWidth, which takes
	 * pixels.
	 */
	public static final int MAX_WIDTH = 100;
	public static final int MAX_HEIGHT = 100;

	
	/**
	 * Notification ID used whenever per_account_preferences is off; per-account mode uses the hash
	 * of the lower-cased account name instead.
	 */
	public static final int NOTIFICATION_ID = 8563621;
	/**
	 * Set true in onCreate and false in onDestroy.
	 */
	public static boolean RUNNING = false;
	
	/**
	 * Created lazily by startingService and made non-reference-counted, so one release clears it
	 * however many starts acquired it.
	 */
	private static PowerManager.WakeLock mStartingService;
	/**
	 * Lock object that serializes wake lock creation, acquire and release between startingService
	 * and stoppingService.
	 */
	private static final Object mStartingServiceSync = new Object();
	
	/**
	 * Application context captured in onCreate; the worker-thread handlers and mToastHandler pass
	 * it to system services and helper classes.
	 */
	private Context context;
	
	// Thread
	private Looper mServiceLooper;
	/**
	 * Bound to the worker thread's looper, so the handle methods never run on the main thread and
	 * never run in parallel with each other.
	 */
	private ServiceHandler mServiceHandler;
	
	// preferences variables
	private Boolean pref_notifier_enabled;
	/**
	 * These fields are reloaded by getPreferences for every message. The notifier-enabled,
	 * privacy, notification mode and K9 preview values always come from the default preferences.
	 * The rest come from the account's own store when per_account_preferences is on.
	 */
	private String pref_privacy_mode;
	private String pref_notification_mode; 
	private Boolean pref_sounds;
	private Uri pref_notification_sound;
	private Boolean pref_vibration;
	private String pref_vibration_pattern;
	private Boolean pref_vibration_only_mode;
	private Boolean pref_notification_led;
	private String pref_led_color;
	private Boolean pref_led_blinking;
	/**
	 * Milliseconds, used as both the on and the off time of a blinking LED.
	 */
	private int pref_led_pattern;
	private Boolean pref_notification_toast;
	private Boolean pref_notification_screen;
	/**
	 * Seconds the screen is kept awake; becomes 0 when the stored value is not a number, which
	 * turns off the timed screen wake.
	 */
	private int pref_notification_screen_duration;
	private Boolean pref_screen_power_save;
	private String pref_notification_toast_font;
	private String pref_notification_toast_duration;
	/**
	 * Number of body characters kept in a toast preview; becomes 0 on a parse failure, and then
	 * substring(0,0) leaves only "...".
	 */
	private int pref_notification_toast_length;
	private boolean pref_notification_toast_interactive;
	private boolean pref_k9_show_msg_preview;
	
	private HandlerThread thread;
	
	@Override
	public void onCreate() {
		Log.i(TAG,"onCreate()");
		
	    // Background priority keeps content-provider queries and preference reads off the main
	    // thread and below foreground work.
	    HandlerThread thread = new HandlerThread("EmailReceiverService", Process.THREAD_PRIORITY_BACKGROUND);
	    
	    thread.start();
	    context= getApplicationContext();
	    // getLooper waits until the started thread has prepared its looper, so it must come after
	    // start().
	    mServiceLooper = thread.getLooper();
	    mServiceHandler = new ServiceHandler(mServiceLooper);  
	    RUNNING = true;		
	}
	
	
	@Override
	public void onStart(Intent intent,int startID)
	{
		// Each start request becomes one message carrying the start ID in arg1 and the intent in
		// obj; the handler needs that ID for stoppingService.
		Log.i(TAG,"onStart() service ID=" + startID);
		Message msg = mServiceHandler.obtainMessage();
		msg.arg1 = startID;
		msg.obj = intent;
		
		Log.i(TAG,"sending msg to handler...");
		
		
		mServiceHandler.sendMessage(msg);
		
		Log.i(TAG,"msg sended");
	}
	
	@Override
	public void onDestroy() {
		Log.i(TAG,"onDestroy()");
	    RUNNING = false;
		// Ends the worker thread's loop; messages still queued are discarded.
		mServiceLooper.quit();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is used only through startService.
		return null;
	}
		
	/**
	 * Runs on the HandlerThread, handling each queued start intent and then stopping and
	 * refreshing.
	 */
	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			Log.i(TAG,"handleMessage()");
			
		    // The incoming ID is the ID of intent, which we need to stop later.
			int serviceID = msg.arg1;						
			
			// get intent
			Intent intent = (Intent)msg.obj;
			// A null intent is only logged, but the service is still stopped and the observer
			// still refreshed below.
			if (intent != null) {				
				String action = intent.getAction();
								
				// Actions other than the two checked here do no mail handling; they only reach the
				// stop and refresh steps.
				if ( action.equals(EmailReceiverService.ACTION_INCOMING_GMAIL) ) {
					Log.i(TAG,"New e-mail from gmail has been received");
					handleReceivedGmail(intent);
				}
				if ( action.equals(EmailReceiverService.ACTION_INCOMING_EMAIL_K9) ) {
					Log.i(TAG,"New e-mail from K-9 has been received");
					handleReceivedEmailK9(intent);
				}
							
			} else {
				Log.i(TAG,"intent = null");
			}
			
			// stop service
			stoppingService(EmailReceiverService.this,serviceID);
			
			// call EmailObserverService force refresh
			if (!EmailObserverService.RUNNING && EmailObserverService.LAST_LOCAL_UNREADCOUNT > 0) {
				EmailObserverService.startingService(context);
			}
			Log.i(TAG,"calling EmailObserverService force refresh..");
			EmailObserverService.refresh(context);
		}
	}

	
	/**
	 * Builds the message from the broadcast extras and, when the preview option is on, looks up
	 * its body in the inbox content provider. It then wakes the device and shows a popup or a
	 * toast. This path posts no status-bar notification.
	 */
	private void handleReceivedEmailK9(Intent intent) {
		Log.i(TAG,"handleReceivedEmailK9()");
		
		String msgFrom = "";
		String msgSubject = "";
		String msgBody = "";
		String msgTo = "";
		String account = "";
		long msgDate = 0;
		int msgCount = 1;
		String msgID = "";
		String msgOpenURI = "";
		String msgDelURI = "";		
		
		Bundle extras = intent.getExtras();
		
		
		Log.i(TAG,"FOLDER="+extras.getString("com.fsck.k9.intent.extra.FOLDER"));
		
		
		Log.i(TAG,"FROM="+extras.getString("com.fsck.k9.intent.extra.FROM"));
		
		Log.i(TAG,"FROM_SELF="+extras.getBoolean("com.fsck.k9.intent.extra.FROM_SELF"));
		
		Log.i(TAG,"SUBJECT="+extras.getString("com.fsck.k9.intent.extra.SUBJECT"));
		Log.i(TAG,"TO="+extras.getString("com.fsck.k9.intent.extra.TO"));
		Log.i(TAG,"CC="+extras.getString("com.fsck.k9.intent.extra.CC"));
		Log.i(TAG,"BCC="+extras.getString("com.fsck.k9.intent.extra.BCC"));
		Log.i(TAG,"ACCOUNT="+extras.getString("com.fsck.k9.intent.extra.ACCOUNT"));
		Log.i(TAG,"CC="+extras.getString("com.fsck.k9.intent.extra.CC"));
		
		// A missing SENT_DATE makes the cast yield null, and getTime then throws; the catch leaves
		// msgDate at 0.
		try {
			Date msgDateTmp = (Date)extras.get("com.fsck.k9.intent.extra.SENT_DATE");
			msgDate = msgDateTmp.getTime();
		} catch (Exception e) {
			Log.e(TAG,e.toString());
		}
		
		
		msgFrom = extras.getString("com.fsck.k9.intent.extra.FROM");
		msgSubject = extras.getString("com.fsck.k9.intent.extra.SUBJECT");
		msgTo = extras.getString("com.fsck.k9.intent.extra.TO");
		account = extras.getString("com.fsck.k9.intent.extra.ACCOUNT");
		
		K9Provider kp = EmailProviderFactory.getK9Provider(context);
		
		Uri msgUri = intent.getData();
		Log.i(TAG,"msgUri="+msgUri.toString());
		
		// Messages for accounts the user has not selected are dropped before any preferences are
		// loaded.
		if (!kp.isAccountSelected(account)) {
			Log.i(TAG,"account " + account + " not selected by user.. IGNORING message");
		} else {
							
			// trying getting msg details
			
			boolean notfound = true;
			
			msgID = "";
			msgBody = "";
			msgOpenURI = msgUri.toString();
			Uri inboxUri = K9Provider.inboxUri;
			
			// Must run before pref_k9_show_msg_preview and the other pref_* fields are read below;
			// it also picks the per-account store for this account.
			getPreferences(context,account);

			// getting details from Content Provider
			if (pref_k9_show_msg_preview) {
				
				Log.i(TAG, "trying to get msg body preview"); 
				Cursor c = null;
				
				// try to get Content Resolver.. otherwise can't get the preview
				try {
					// Queries the whole inbox with no selection, so matching is done by scanning
					// rows in the loop below.
					c = context.getContentResolver().query(inboxUri, null, null, null, null);
				} catch (Exception e) {
					Log.i(TAG,"failed to get Content Resolver on K-9 Mail inbox URI");
					// If the query fails or returns no cursor, the method returns and the user
					// gets no alert for this message.
					return;
				}
				
				// safety check
				if (c == null) {
					Log.e(TAG,"cursor NULL");
					return;
				}
		
				// find message in database
				
				try {
					
					// Scans until the first row whose uri column equals the intent's data URI. For
					// example, with a match on the third row, the loop ends after that row because
					// notfound becomes false.
					if (c.moveToFirst()) {			
						do {
							String msg_uri = c.getString(c.getColumnIndex("uri"));
							if (msg_uri.equals(msgUri.toString())) {
								
								msgID = c.getString(c.getColumnIndex("_id"));
								msgBody = c.getString(c.getColumnIndex("preview"));
								msgDelURI = c.getString(c.getColumnIndex("delUri"));
								
								Log.i(TAG,"msgID="+msgID);
								Log.i(TAG,"msgBody="+msgBody);
								Log.i(TAG,"msgOpenURI="+msgOpenURI);
								Log.i(TAG,"msgDelURI="+msgDelURI);
								
								notfound = false;
							}
						} while ( c.moveToNext() && notfound );
					}
			
					// With preview on, an unmatched message produces no alert; the finally block
					// still closes the cursor on this early return.
					if (notfound) {
						Log.i(TAG,"msg with uri=" + msgUri.toString() + " not found.. returning");
						return;
					}				
				} finally {
					c.close();
				}
				
			}
			
			if (msgCount == 0) {
				Log.i(TAG,"msgCount=0 -> clearing notification");
			}
				
			// With preview off, msgID and msgBody stay empty, so the popup or toast shows no body
			// text.
			K9Message mailMsg = new K9Message(account,msgID,msgDate,msgFrom,msgTo,msgSubject,msgBody,msgOpenURI);
		
			if (mailMsg == null) {
				Log.i(TAG,"msg null.. returning..");
			} else {
				String sender = mailMsg.getFromAddress();
				String contactName = EmailUtils.getContactName(context,sender);
				String subject = mailMsg.getSubject();
				String messageBody = mailMsg.getBody();
				long receiveDate = mailMsg.getReceiveDate();
				String openUri = mailMsg.getOpenURI();				
				
				Log.i(TAG,"sender: "+sender);
				Log.i(TAG,"contactName: "+contactName);
				Log.i(TAG,"subject: "+subject);
				Log.i(TAG,"messageBody: "+messageBody);
				Log.i(TAG,"receiveDate: "+receiveDate);
				
				PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
				PowerManager.WakeLock wl = null;
				// Timed acquires release themselves: 5 s of dim screen forced on when the popup is
				// enabled, otherwise 10 s of CPU only.
				if (pref_notification_toast && pref_notification_toast_interactive) {
					wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,"EmailReceiverService");
					wl.acquire(5000);
					Log.i(TAG,"full wake up");	
				} else {
					wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"EmailReceiverService");
					wl.acquire(10000);
					Log.i(TAG,"cpu wake up");
				}
				
			    TelephonyManager telmgr = (TelephonyManager)context.getSystemService(TELEPHONY_SERVICE);
			    // The popup is only launched when there is no ringing or active call.
			    boolean idle = (telmgr.getCallState() == TelephonyManager.CALL_STATE_IDLE);			
				
				// interactive notification (EmailPopup)
				if (pref_notification_toast && pref_notification_toast_interactive && idle) {
					Intent intentPopup = new Intent(getBaseContext(), EmailPopup.class);
	    			intentPopup.putExtra("account", account);
					intentPopup.putExtra("sender", sender);
					intentPopup.putExtra("contactname", contactName);
					intentPopup.putExtra("subject", subject);
					intentPopup.putExtra("body", messageBody);
					intentPopup.putExtra("receivedate", receiveDate);
					intentPopup.putExtra("openuri", openUri);
					intentPopup.putExtra("source","K9");
					intentPopup.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					startActivity(intentPopup);					
				}
				// when launching always on top activity, disabling normal toast notification
				
				// Toast notification				
				if (pref_notification_toast && !pref_notification_toast_interactive) {
									
					// The toast text is a "From" line and a "Subject" line, then a blank line and
					// the preview body.
					String text_open = getString(R.string.from) + ": " + contactName + "\n";
					
					String text_subj = getString(R.string.subject) + ": " + subject + "\n\n";
					
					
	    			int previewBodyLength = pref_notification_toast_length;
	    			
	    			Log.i(TAG,"previewBodyLength = " + previewBodyLength);
	    			Log.i(TAG,"messageBody.length() = " + (messageBody != null ? messageBody.length() : 0));
	    			
	    			String cuttedMessageBody = "";
	    			
	    			// substring throws when previewBodyLength is longer than the body or negative,
	    			// and then the whole body is used without "...". For example, with a length of
	    			// 200, a 150-character body is shown whole, while a 500-character body is cut
	    			// to 200 characters plus "...".
	    			if (messageBody != null) {
	    				try {			
	    					cuttedMessageBody = messageBody.substring(0,previewBodyLength);	 
	    					cuttedMessageBody = cuttedMessageBody + "...";
	    				} catch (IndexOutOfBoundsException e) {
	    					Log.i(TAG,"IndexOutOfBoundsException");
	    					cuttedMessageBody = messageBody;
	    				}
	    			}
	    			
	    			Log.i(TAG,"message body after cut: "+ cuttedMessageBody);
	    			
	    			// Html.fromHtml strips the body's markup. Joining its result with strings
	    			// keeps only the plain text, so the two bold spans below are the only styling.
	    			SpannableString toastText = new SpannableString(text_open + text_subj + Html.fromHtml(cuttedMessageBody,null,null));
	    			
	    			Log.i(TAG,"toastText = " + toastText);
	    			
					// Bolds the From label and its colon: for a four-character label the span is 0
					// to 5.
					toastText.setSpan(new StyleSpan(Typeface.BOLD), 0, getString(R.string.from).length()+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					// Starts where the subject line begins and covers the Subject label, its colon
					// and the following space.
					toastText.setSpan(new StyleSpan(Typeface.BOLD), text_open.length(), text_open.length()+1+getString(R.string.subject).length()+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					
	    			
	    			// Each message shows one LENGTH_LONG toast, and the system shows queued toasts
	    			// one after another. Posting the same toast again stretches the display: once
	    			// for "short" or any unknown value, twice for medium, three times for long and
	    			// four times for extralong.
	    			Message msg = mToastHandler.obtainMessage();
					msg.obj = new Object[] {sender, toastText, account, pref_notification_toast_font};
					mToastHandler.sendMessage(msg);
					
					if (pref_notification_toast_duration.equals("medium") || pref_notification_toast_duration.equals("long") || pref_notification_toast_duration.equals("extralong")) {
	    				msg = mToastHandler.obtainMessage();
	    				msg.obj = new Object[] {sender, toastText, account, pref_notification_toast_font};
	    				mToastHandler.sendMessage(msg);
					}
					if (pref_notification_toast_duration.equals("long") || pref_notification_toast_duration.equals("extralong")) {
	    				msg = mToastHandler.obtainMessage();
	    				msg.obj = new Object[] {sender, toastText, account, pref_notification_toast_font};
	    				mToastHandler.sendMessage(msg);
					}
					if (pref_notification_toast_duration.equals("extralong")) {
	    				msg = mToastHandler.obtainMessage();
	    				msg.obj = new Object[] {sender, toastText, account, pref_notification_toast_font};
	    				mToastHandler.sendMessage(msg);
					}
					
				}
			}				
		}
		
	}


	/**
	 * Handles the mail provider's change broadcast. A zero count clears alerts. Otherwise the
	 * account's newest message is fetched, and a notification is posted only if its ID is higher
	 * than any message already notified.
	 */
	private void handleReceivedGmail(Intent intent) {
		Log.i(TAG,"handleReceivedGmail()");
		
		Bundle extras = intent.getExtras();
		// The count defaults to 0 when absent, which leads into the clearing branch below.
		int msgCount = extras.getInt("count",0);
		boolean getAttention = extras.getBoolean("getAttention");
		String account = extras.getString("account");
		String tagLabel = extras.getString("tagLabel");
		
		Log.i(TAG,"extras msgCount = " + msgCount);
		Log.i(TAG,"extras getAttention = " + getAttention);
		Log.i(TAG,"extras account = " + account);
		Log.i(TAG,"extras tagLabel = " + tagLabel);

	    getPreferences(context,account);
	    
	    SharedPreferences prefsDefault = PreferenceManager.getDefaultSharedPreferences(context);    
	    
		// A zero count cancels the reminder and tells a running popup to shut down. Only in
		// "unseen" mode does it also cancel the notification and return; other modes go on to the
		// normal path.
		if( msgCount == 0 ) {
			Log.i(TAG,"msgCount=0 -> clearing notification");
			EmailRemindReceiver.cancelMSGReminder(context);
			if (EmailPopup.RUNNING) {
				Log.i(TAG,"popup still active");
				Intent intentPopup = new Intent(context, EmailPopup.class);
				intentPopup.putExtra("doaction", "shutdown");
				intentPopup.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				startActivity(intentPopup);
			}	
			if (pref_notification_mode.equals("unseen")) {
				int id = 0;
				if (prefsDefault.getBoolean("per_account_preferences", false)) {
					// Must match the ID used when posting below, so that this cancel removes the
					// same notification.
					id = account.toLowerCase().hashCode();
					Log.i(TAG,"using account notification id = " + id);				
				} else {
					id = NOTIFICATION_ID;
					Log.i(TAG,"using global notification id = " + NOTIFICATION_ID);						
				}
				NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
				nm.cancel(id);	
				return;
			}			
		}
		
		GmailProvider gp = EmailProviderFactory.getGmailProvider(context);
		
		if (!gp.isAccountSelected(account)) {
			Log.i(TAG,"account " + account + " not selected by user.. IGNORING message");
		} else {		

			// Starts as the broadcast count and is replaced by the provider's per-account count
			// once the newest message is found.
			long unreadCountAccount = msgCount;
			long unreadCount = 0;
			
			GmailMessage mailMsg = gp.getAccountNewestMsg(account); // will fetch only last added message per account
			// simply trying to get latest message 
			 
			if (mailMsg != null) {			
				
				Log.i(TAG,"most recent message for account " + mailMsg.getAccount() + " is " + mailMsg.getMessageID() + " / subject = " + mailMsg.getSubject());
				
				unreadCount = gp.getLabelUnreadConversationsCount();
				
				unreadCountAccount = gp.getAccountLabelUnreadConversationsCount(account);
				
				// LAST_MSG_ID is updated before the high-water check, so the observer sees the
				// newest ID even when no alert follows.
				EmailObserverService.LAST_MSG_ID = mailMsg.getMessageID();
				// MAX_MSG_ID is a high-water mark kept in the default preferences. For example,
				// with 120 stored, a newest ID of 118 is skipped, while 125 is stored and alerted.
				// Committing it before alerting makes a repeated broadcast for the same message do
				// nothing.
				long MAX_MSG_ID = prefsDefault.getLong("MAX_MSG_ID", 0);			
				
				Log.i(TAG,"checking MAX_MSG_ID ( " + MAX_MSG_ID + " )");			
				if (mailMsg.getMessageID() <= MAX_MSG_ID) {
					Log.i(TAG,"currently processed message is older -> no notification..");
				} else {		
					
					Log.i(TAG,"currently processed message is the newest");
					
					SharedPreferences.Editor editor = prefsDefault.edit();
					editor.putLong("MAX_MSG_ID", mailMsg.getMessageID());
					editor.commit();
					// The observer receives the total count across accounts, taken before the
					// per-account replacement below.
					EmailObserverService.LAST_LOCAL_UNREADCOUNT = unreadCount;
					
					Log.i(TAG,"unread conversations = " + unreadCount);
					
					Log.i(TAG,"account unread conversations (" + account + ") = " + unreadCountAccount);
					
					String sender = mailMsg.getFromAddress();
					String contactName = EmailUtils.getContactName(context,sender);
					String subject = mailMsg.getSubject();
					String snippet = mailMsg.getSnippet();
					String messageBody = mailMsg.getBody();
					long receiveDate = mailMsg.getReceiveDate();				
					
					Log.i(TAG,"sender: " + sender);
					Log.i(TAG,"contactName: " + contactName);
					Log.i(TAG,"subject: " + subject);
					Log.i(TAG,"snippet: " + snippet);
					Log.i(TAG,"messageBody: " + messageBody);
					Log.i(TAG,"receiveDate: " + receiveDate);
						
					int icon = 0;
					CharSequence tickerText = "";
					long when = System.currentTimeMillis();		
					CharSequence contentTitle = "";
					CharSequence contentText = "";
					PendingIntent contentIntent = null;
					Intent notificationIntent = null;	
					Boolean quietHours = false;
					
					// Notification icon
					if (prefsDefault.getBoolean("per_account_preferences", false)) {
						icon = EmailUtils.getNotificationIcon(context,null,account);
						quietHours = EmailUtils.isQuietHours(context,account);				
						unreadCount = unreadCountAccount;
					} else {
						icon = EmailUtils.getNotificationIcon(context, null, null);
						quietHours = EmailUtils.isQuietHours(context,null);	
					}
					
					// Ticket text
					if (pref_privacy_mode.equals("show_all")) {
						tickerText = new SpannableString(contactName + " (" + subject + "): "	+ snippet);
						((Spannable)tickerText).setSpan(new StyleSpan(Typeface.BOLD), 0, contactName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else {
						if (pref_privacy_mode.equals("show_only_name")) {
							tickerText = new SpannableString(getString(R.string.new_email_from,contactName));
						} else {
							tickerText = new SpannableString(getString(R.string.new_email));
						}
					}
					
					// Wake lock acquire
					PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
					PowerManager.WakeLock wl = null;
					// Outside quiet hours, an enabled screen wake keeps the screen on for the
					// configured seconds, or at least 5 s when the popup is on. For example, 3 s
					// with the popup becomes 5000 ms, and 10 s becomes 10000 ms. Otherwise, and
					// always in quiet hours, the same 5 s dim or 10 s CPU choice as the K9 path is
					// used.
					if (!quietHours) {
						
						if (pref_notification_screen && pref_notification_screen_duration > 0) {
							
							Log.i(TAG,"screen wake up for " + pref_notification_screen_duration + " s");		
							long screen_duration = pref_notification_screen_duration * 1000;
							if (screen_duration < 5000 && pref_notification_toast && pref_notification_toast_interactive) {
								screen_duration = 5000;
							}
							
							// Power save chooses a dimmed screen over full brightness.
							if (pref_screen_power_save) {
								wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,"EmailReceiverService");
							} else {
								wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,"EmailReceiverService");
							}
							
							wl.acquire(screen_duration);
							
						} else {
							
							if (pref_notification_toast && pref_notification_toast_interactive) {
								wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,"EmailReceiverService");
								wl.acquire(5000);
								Log.i(TAG,"full wake up");	
							} else {
								wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"EmailReceiverService");
								wl.acquire(10000);
								Log.i(TAG,"cpu wake up");	
							}
							
						}				
					} else {
						if (pref_notification_toast && pref_notification_toast_interactive) {
							wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,"EmailReceiverService");
							wl.acquire(5000);
							Log.i(TAG,"full wake up");	
						} else {
							wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"EmailReceiverService");
							wl.acquire(10000);
							Log.i(TAG,"cpu wake up");
						}
				    }
				    
				    TelephonyManager telmgr = (TelephonyManager)context.getSystemService(TELEPHONY_SERVICE);
					boolean idle = (telmgr.getCallState() == TelephonyManager.CALL_STATE_IDLE);
					
					// interactive notification (EmailPopup)					
					if (pref_notification_toast && pref_notification_toast_interactive && idle) {
			
						Intent intentPopup = new Intent(getBaseContext(), EmailPopup.class);
		    			intentPopup.putExtra("account", account);
						intentPopup.putExtra("sender", sender);
						intentPopup.putExtra("contactname", contactName);
						intentPopup.putExtra("subject", subject);
						intentPopup.putExtra("body", messageBody);
						intentPopup.putExtra("receivedate", receiveDate);
						intentPopup.putExtra("source","gmail");
						intentPopup.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						startActivity(intentPopup);					
					}
					// when launching always on top activity, disabling normal toast notification
					
					// Toast notification				
					if (pref_notification_toast && !pref_notification_toast_interactive) {
										
						String text_open = getString(R.string.from) + ": " + contactName + "\n";
						
						String text_subj = getString(R.string.subject) + ": " + subject + "\n\n";
						
						
		    			int previewBodyLength = pref_notification_toast_length;				
		    			Log.i(TAG,"previewBodyLength = " + previewBodyLength);
		    			Log.i(TAG,"messageBody.length() = " + (messageBody != null ? messageBody.length() : 0));
		    			
		    			String cuttedMessageBody = "";
		    			
		    			if (messageBody != null) {
		    				try {			
		    					cuttedMessageBody = messageBody.substring(0,previewBodyLength);	 
		    					cuttedMessageBody = cuttedMessageBody + "...";
		    				} catch (IndexOutOfBoundsException e) {
		    					Log.i(TAG,"IndexOutOfBoundsException");
		    					cuttedMessageBody = messageBody;
		    				}
		    			}
		    			
		    			Log.i(TAG,"message body after cut: "+ cuttedMessageBody); 	    			
		    			
		    			SpannableString toastText = new SpannableString(text_open + text_subj + Html.fromHtml(cuttedMessageBody,null,null));
		    			
		    			Log.i(TAG,"toastText = " + toastText);  
		    			
						toastText.setSpan(new StyleSpan(Typeface.BOLD), 0, getString(R.string.from).length()+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						
						toastText.setSpan(new StyleSpan(Typeface.BOLD), text_open.length(), text_open.length()+1+getString(R.string.subject).length()+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						
		    			Message msg = mToastHandler.obtainMessage();
						msg.obj = new Object[] {sender, toastText, account, pref_notification_toast_font};
						mToastHandler.sendMessage(msg);
						
						if (pref_notification_toast_duration.equals("medium") || pref_notification_toast_duration.equals("long") || pref_notification_toast_duration.equals("extralong")) {
		    				msg = mToastHandler.obtainMessage();
		    				msg.obj = new Object[] {sender, toastText, account, pref_notification_toast_font};
		    				mToastHandler.sendMessage(msg);
						}
						if (pref_notification_toast_duration.equals("long") || pref_notification_toast_duration.equals("extralong")) {
		    				msg = mToastHandler.obtainMessage();
		    				msg.obj = new Object[] {sender, toastText, account, pref_notification_toast_font};
		    				mToastHandler.sendMessage(msg);
						}
						if (pref_notification_toast_duration.equals("extralong")) {
		    				msg = mToastHandler.obtainMessage();
		    				msg.obj = new Object[] {sender, toastText, account, pref_notification_toast_font};
		    				mToastHandler.sendMessage(msg);
						}		
					}
					
					Notification n = new Notification(icon,tickerText,when);
					
					// With exactly one unread conversation, the notification names the subject and
					// sender and opens that message. Otherwise it shows a summary.
					if (unreadCount == 1) {
						contentTitle = subject;
						contentText = contactName;
						notificationIntent = GmailMessage.getEmailToIntent(mailMsg);	
						
						Log.i(TAG,"linked to sender: " + contactName +", conversationID: " + mailMsg.getConversationID());
						
					} else {
						
						contentTitle = getString(R.string.new_emails);
						
						// Lists every account with unread mail as "name (n)", joined by ", ". For
						// example, a(2), b(0), c(1) gives "a (2), c (1)". moreAccountsUnread is
						// set once a second entry is appended, and then the tap opens the account
						// selector instead of a single inbox.
						if (!prefsDefault.getBoolean("per_account_preferences", false)) {
							String msg = "";
							String[] accounts = gp.getAccounts();
							boolean moreAccountsUnread = false;
							String unreadedAccount = null;
							for (int i=0;i < accounts.length;i++) {
								long accountUnreadTmp = gp.getAccountLabelUnreadConversationsCount(accounts[i]);
								Log.i(TAG,"there are " + accountUnreadTmp + " unread messages for account " + accounts[i]);
								if (accountUnreadTmp > 0) {
									unreadedAccount = accounts[i];
									if (!msg.equals("")) {
										msg = msg + ", ";
										moreAccountsUnread = true;
									}
									msg = msg + accounts[i] + " (" + accountUnreadTmp + ")";
								}
							}
							contentText = msg;
							if (!moreAccountsUnread) {
								notificationIntent = GmailMessage.getEmailInboxIntent(unreadedAccount);
							} else {
								notificationIntent = EmailUtils.getAccountSelectorIntent(context);
							}
							Log.i(TAG, "linked to e-mail inbox");					
						} else {
							// Per-account mode shows only this account and its unread count and
							// opens its inbox.
							contentText = account + " (" + unreadCount + ")"; // display number of all unread messages for the account
							notificationIntent = GmailMessage.getEmailInboxIntent(account);
						}				
					}
					
					// The notification is only built and posted when a target intent exists.
					if (notificationIntent != null) {
						
						// Request code 0 and no flags: the pending intent launches the target
						// activity when the notification is tapped.
						contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);		
						n.setLatestEventInfo(context,contentTitle,contentText,contentIntent);
						
						// LED
						if (pref_notification_led  &&  !quietHours) {					
						
							// Blinking uses the pattern value for both the on and off time; solid
							// light is on 1 ms and off 0 ms. When the LED is disabled or it is
							// quiet hours, all LED values are zeroed.
							if (pref_led_blinking) {
								n.ledOnMS = pref_led_pattern;
								n.ledOffMS = pref_led_pattern;
							} else {
								n.ledOnMS = 1;
								n.ledOffMS = 0;				
							}
							n.ledARGB = EmailUtils.getLEDColor(pref_led_color); 
							n.flags |= Notification.FLAG_SHOW_LIGHTS;
						} else {
							n.ledOnMS = 0;
							n.ledOffMS = 0;
							n.ledARGB = 0;
						}
						
						Log.i(TAG,"LED parameters: ON=" + n.ledOnMS + " / OFF=" + n.ledOffMS + " / color=" + n.ledARGB);
						
						// vibration
						long[] vibratePattern = new long[2];
						vibratePattern[0] = -1;
						vibratePattern[1] = -1;

						
						n.vibrate = vibratePattern;
						
						// sound				
						if (pref_sounds && !quietHours && EmailUtils.isPhoneIdle(context)) {				
							Log.i(TAG,"playing notification sound: " + pref_notification_sound.toString());
							n.sound = pref_notification_sound;						
						} else {
							n.sound = Uri.parse(""); // setting to empty sound to prevent from fallback to default sound
						}
						
						int id = 0;
						if (prefsDefault.getBoolean("per_account_preferences", false)) {
							id = account.toLowerCase().hashCode();
							Log.i(TAG,"using account notification id = " + id);				
						} else {
							id = NOTIFICATION_ID;
							Log.i(TAG,"using global notification id = " + NOTIFICATION_ID);						
						}
						
						// The badge number is set only in "unread" mode and only for more than one
						// unread conversation.
						if (unreadCount > 1 && pref_notification_mode.equals("unread")) {
							n.number = (int) unreadCount;									
						}
						
						NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
						
						// cancel current notification if exists
						nm.cancel(id);			
						
						// show notification
						nm.notify(id, n);	
						
						// doing vibration, sound is already trigger by Notification object		
						if (pref_vibration && !quietHours && EmailUtils.isPhoneIdle(context)) {
							AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
							int amMode = am.getRingerMode();
							// Vibrates in normal or vibrate ringer mode, and only in vibrate mode
							// when vibration_only_mode is on. For example, silent mode never
							// vibrates, and normal mode with vibration_only_mode on does not
							// either.
							if ( (amMode == AudioManager.RINGER_MODE_NORMAL || amMode == AudioManager.RINGER_MODE_VIBRATE) && (!pref_vibration_only_mode || (pref_vibration_only_mode && amMode == AudioManager.RINGER_MODE_VIBRATE)) ) {
								vibratePattern = EmailUtils.getVibrationPattern(pref_vibration_pattern);
								Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
								// A repeat index of -1 plays the pattern once.
								vibrator.vibrate(vibratePattern, -1);
								Log.i(TAG,"vibration pattern: ");
								for (int k=0;k<vibratePattern.length;k++) {
									Log.i(TAG,Long.toString(vibratePattern[k]));
								}						
							}
						}
						
						// A per-account reminder is scheduled only if that account's reminder
						// option is set, while the global one is always scheduled. The reminder
						// counter restarts at 0 either way.
						if (prefsDefault.getBoolean("per_account_preferences", false)) {
							SharedPreferences accountPrefs = EmailUtils.getPreferences(context,account);
							Boolean pref_reminder = accountPrefs.getBoolean("reminder", false);
							if (pref_reminder) {
								EmailUtils.REMINDER_COUNT = 0;
								EmailRemindReceiver.scheduleMSGReminder(context,account);
							}
						} else {
							EmailUtils.REMINDER_COUNT = 0;
							EmailRemindReceiver.scheduleMSGReminder(context,null);
						}
						
						// Reached when a zero-count broadcast in a mode other than "unseen" also
						// finds no unread mail; the notification just posted and the reminder are
						// removed.
						if (unreadCount == 0) {
							nm.cancel(id);				
							EmailRemindReceiver.cancelMSGReminder(context);
						}
						
					}
				}
			} else {
				Log.i(TAG,"msg null.. returning..");
			}	
		}
		
	}
	
	
	/**
	 * Built with no looper argument, so it runs on the thread that creates the service instance,
	 * the main thread. Toasts must be shown from a looper thread, so previews are queued here.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mToastHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				// Unpacks sender, text, account and font size in that order; every sender of these
				// messages builds the array in the same order.
				Object[] values = (Object[])msg.obj;
				String senderAddress = (String)values[0];
				SpannableString toastText = (SpannableString)values[1];
				String account = (String)values[2];
				String fontSize = (String)values[3];
				Log.i(TAG,"senderAddress=" + senderAddress + " toastText="+toastText+" account="+account);
				EmailReceiverService.showPreview(context, toastText, fontSize, senderAddress, account);
			}			
		}
	};
	
	
	/**
	 * Builds a custom toast view from the sender's photo and the preview text, styles and places
	 * it from the default or per-account preferences, shows it and returns it.
	 */
	public static Toast showPreview(Context context, SpannableString msg_text, String font_size_str, String senderAddress, String account) {
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.preview, null, true);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (prefs.getBoolean("per_account_preferences", false)) {
			prefs = EmailUtils.getPreferences(context,account);
		}
		
		// read background color
		Long backgroundColor = Long.decode(prefs.getString("notification_toast_background", "0xDD444444"));
			
		// The preview layout's background must be a GradientDrawable, or this cast throws.
		GradientDrawable gd = (GradientDrawable)layout.getBackground();				
		gd.setColor(backgroundColor.intValue());
		
		// font size
		float font_size = 16f;
		if (font_size_str.equals(SMALL)) {
			font_size = 12f;
		} else if (font_size_str.equals(MEDIUM)) {
			font_size = 16f;
		} else if (font_size_str.equals(LARGE)) {
			font_size = 20f;
		}
		
		ImageView image = (ImageView)layout.findViewById(R.id.image);
		// With adjustViewBounds on, the photo is scaled within the 100-pixel limits and keeps its
		// aspect ratio.
		image.setAdjustViewBounds(true);
		image.setMaxHeight(MAX_HEIGHT);
		image.setMaxWidth(MAX_WIDTH);
		
		boolean pref_show_photo = prefs.getBoolean("notification_toast_photo", true);
		Log.i(TAG,"notification_toast_photo=" + pref_show_photo);
		
		Bitmap photo = null;
		
		if (pref_show_photo) {
			photo = EmailUtils.getContactPhoto(context, senderAddress);
		}
		
		// Falls back to the generic mail icon when the photo option is off or the contact has no
		// photo.
		if (photo != null) {
			image.setImageBitmap(photo);
		} else {
			image.setImageResource(R.drawable.email);
		}
		
		TextView text = (TextView)layout.findViewById(R.id.text);
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, font_size);
		text.setText(msg_text);
		
		Toast toast = new Toast(context);
			
		
		String gravity = prefs.getString("notification_toast_position", "bottom_right");			
		
		// Maps the stored position name to a gravity with no offset; any unknown name falls back
		// to bottom right.
		if (gravity.equals("center")) {
			toast.setGravity (Gravity.CENTER, 0, 0);
		} else if (gravity.equals("center_left")) {
			toast.setGravity (Gravity.CENTER_VERTICAL | Gravity.LEFT, 0, 0);
		} else if (gravity.equals("center_right")) {
			toast.setGravity (Gravity.CENTER_VERTICAL | Gravity.RIGHT, 0, 0);
		} else if (gravity.equals("bottom_center")) {
			toast.setGravity (Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
		} else if (gravity.equals("bottom_left")) {
			toast.setGravity (Gravity.LEFT | Gravity.BOTTOM, 0, 0);
		} else if (gravity.equals("top_left")) {
			toast.setGravity (Gravity.LEFT | Gravity.TOP, 0, 0);
		} else if (gravity.equals("top_right")) {
			toast.setGravity (Gravity.RIGHT | Gravity.TOP, 0, 0);
		} else if (gravity.equals("top_center")) {
			toast.setGravity (Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 0);
		} else { // default bottom right
			toast.setGravity (Gravity.RIGHT | Gravity.BOTTOM, 0, 0);
		}

		// The duration is always LENGTH_LONG; the shorter and longer duration choices come from
		// posting the toast a different number of times.
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		
		toast.show(); 
		
		return toast;
	}
	


	/**
	 * Acquires the shared partial wake lock before starting the service, so the device stays awake
	 * until the handler calls stoppingService. Because the lock is not reference-counted, repeated
	 * starts do not stack acquires.
	 */
	public static void startingService(Context context, Intent intent) {
		synchronized (mStartingServiceSync) {
		    Log.i(TAG,"startingService()");
		            
			if (mStartingService == null) {
			    PowerManager pm =
			            (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			    mStartingService = pm.newWakeLock(
			            PowerManager.PARTIAL_WAKE_LOCK, "EmailReceiverService");
			    mStartingService.setReferenceCounted(false);
			}
			mStartingService.acquire();
		    context.startService(intent);
		}
    }
		 
	/**
	 * stopSelfResult returns true only for the most recent start ID. For example, with starts 1
	 * and 2 queued, finishing 1 keeps the lock, and finishing 2 stops the service and releases it.
	 */
	public static void stoppingService(Service service, int startID) {
	    synchronized (mStartingServiceSync) {
	        Log.i(TAG,"stoppingService() service ID=" + startID);
	            
	        if (mStartingService != null) {
	            if (service.stopSelfResult(startID)) {
	                mStartingService.release();
	            }
	        }
	    }
	}
	
	
	/**
	 * Loads the pref_* fields for one message. The first four keys always come from the default
	 * preferences, and the account argument selects the per-account store for the rest when
	 * per_account_preferences is on.
	 */
	private void getPreferences(Context context, String account) {
		Log.i(TAG,"getPreferences()");
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		pref_notifier_enabled = prefs.getBoolean("notifier_enabled", false);
		pref_privacy_mode = prefs.getString("privacy_mode", "show_all");
		pref_notification_mode = prefs.getString("notification_mode", "unseen");
		pref_k9_show_msg_preview = prefs.getBoolean("k9_show_msg_preview", false);
		
		if (prefs.getBoolean("per_account_preferences", false)) {
			prefs = EmailUtils.getPreferences(context,account);
		}
		
		pref_sounds = prefs.getBoolean("sounds", true);
		pref_notification_sound = Uri.parse(prefs.getString("notification_sound", Settings.System.DEFAULT_NOTIFICATION_URI.toString()));		
		pref_vibration = prefs.getBoolean("vibration", true);
		pref_vibration_pattern = prefs.getString("vibration_pattern", "normal");
		pref_vibration_only_mode = prefs.getBoolean("vibration_only_mode", false);

		pref_notification_led = prefs.getBoolean("notification_led", false);
		pref_led_color = prefs.getString("led_color", "white");
		pref_led_blinking = prefs.getBoolean("led_blinking", true);
		// The LED pattern is parsed without a try block, so a non-numeric value throws a
		// NumberFormatException here.
		pref_led_pattern = new Integer(prefs.getString("led_pattern","1100"));
		
		pref_notification_toast = prefs.getBoolean("notification_toast", true);
		pref_notification_screen = prefs.getBoolean("notification_screen", true);
		
		try {
			// An unparsable duration becomes 0, which skips the timed screen wake in
			// handleReceivedGmail.
			pref_notification_screen_duration = new Integer(prefs.getString("notification_screen_duration", "10"));
		} catch (NumberFormatException e) {
			pref_notification_screen_duration = 0;
		}
		
		pref_screen_power_save = prefs.getBoolean("screen_power_save", false); 
		
		pref_notification_toast_font = prefs.getString("notification_toast_font", "medium");
		pref_notification_toast_duration = prefs.getString("notification_toast_duration", "medium");
		pref_notification_toast_interactive = prefs.getBoolean("notification_toast_interactive", false);
		
		try {
			// An unparsable length becomes 0, so the toast body shrinks to just "...".
			pref_notification_toast_length = new Integer(prefs.getString("notification_toast_length", "200"));
		} catch (NumberFormatException e) {
			pref_notification_toast_length = 0;
		}
		
		Log.i(TAG,"notifier_enabled=" + pref_notifier_enabled);
		Log.i(TAG,"privacy_mode=" + pref_privacy_mode);
		Log.i(TAG,"sounds="+pref_sounds);
		Log.i(TAG,"notification_sound="+pref_notification_sound.toString());
		Log.i(TAG,"vibration="+pref_vibration);
		Log.i(TAG,"vibration_pattern="+pref_vibration_pattern);
		Log.i(TAG,"vibration_only_mode="+pref_vibration_only_mode);
		Log.i(TAG,"notification_led="+pref_notification_led);
		Log.i(TAG,"led_color="+pref_led_color);
		Log.i(TAG,"led_blinking="+pref_led_blinking);
		Log.i(TAG,"led_pattern="+pref_led_pattern);
		Log.i(TAG,"notification_toast="+pref_notification_toast);	
		Log.i(TAG,"notification_screen="+pref_notification_screen);	
		Log.i(TAG,"notification_screen_duration="+pref_notification_screen_duration);	
		Log.i(TAG,"screen_power_save="+pref_screen_power_save);	
		Log.i(TAG,"notification_toast_font="+pref_notification_toast_font);
		Log.i(TAG,"notification_toast_duration="+pref_notification_toast_duration);
		Log.i(TAG,"notification_toast_length="+pref_notification_toast_length);
		Log.i(TAG,"notification_toast_interactive="+pref_notification_toast_interactive);
		Log.i(TAG,"notification_mode="+pref_notification_mode);	
		Log.i(TAG,"k9_show_msg_preview="+pref_k9_show_msg_preview);	
	}		
	
}
