/*
 * Runs reminder work on a background HandlerThread and keeps the CPU awake from the broadcast
 * until that work ends. startingService acquires a shared partial wake lock and starts the
 * service. onStart queues the intent as a message to ServiceHandler, which dispatches on the
 * action to handleRemind or to EmailRemindReceiver.cancelMSGReminder. It then calls
 * stoppingService, which releases the lock once stopSelfResult accepts the start ID. handleRemind
 * posts the notification, may vibrate and wake the screen, and counts reminders in the shared
 * EmailUtils.REMINDER_COUNT, rescheduling until the account's configured count is reached.
 */
package com.zentedex.emailnotifier;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.widget.Toast;

public class EmailRemindReceiverService extends Service {
	private static final String TAG = "EmailRemindReceiverService";
	/**
	 * Set true in onCreate and false in onDestroy, so it shows whether an instance of the service
	 * is alive.
	 */
	public static boolean RUNNING = false;
	/**
	 * Created on the first startingService call and shared by all later starts. It is not
	 * reference counted, so one release drops it however many acquires came before.
	 */
	private static PowerManager.WakeLock mStartingService;
	/**
	 * Guards creation, acquire and release of mStartingService across startingService and
	 * stoppingService.
	 */
	private static final Object mStartingServiceSync = new Object();
	private ServiceHandler mServiceHandler;
	private Looper mServiceLooper;
	private Context context;
	public static final String ACTION_REMIND_START = "com.zentedex.emailnotifier.REMINDER_START";
	public static final String ACTION_REMIND_STOP = "com.zentedex.emailnotifier.REMINDER_STOP";
	private HandlerThread thread;
	public static final int REMINDER_NOTIFICATION_ID = 434423254;
	
	private Handler mToastHandler = new Handler() {
	        public void handleMessage(Message msg) {
	            if (msg != null) {
	                String toastText = (String) msg.obj;
	                Toast.makeText(context, toastText, Toast.LENGTH_LONG).show();
	            }
	        }
	};
		
	@Override
	public void onCreate() {
		Log.i(TAG,"onCreate()");
		// Messages run one at a time on this background looper, so a start and a stop never
		// overlap and the main thread is not blocked by preference reads or vibration.
		HandlerThread thread = new HandlerThread("EmailRemindReceiverService",android.os.Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
		// The application context is used by the handler and helpers, so it must be set before any
		// message is sent.
		context = this.getApplicationContext();
		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);
		RUNNING=true;
	}
	
	@Override
	public void onStart(Intent intent, int startID) {
		Log.i(TAG,"onStart() service ID="+startID);
		// The start ID travels in arg1 so that the handler can pass it to stoppingService after
		// the work.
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
		RUNNING=false;
		// Stops the background looper; messages still queued on it are dropped.
		mServiceLooper.quit();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private final class ServiceHandler extends Handler {
	    public ServiceHandler(Looper looper) {
	        super(looper);
	    }
	
	    @Override
	    public void handleMessage(Message msg) {
	    	Log.i(TAG,"handleMessage()");
	    	int serviceID = msg.arg1;
	        Intent intent = (Intent) msg.obj;
	        // Any action other than the two constants does no work and falls straight through to
	        // stoppingService.
	        String action = intent.getAction();
	        
	        if (action.equals(ACTION_REMIND_START)) {
	            Log.i(TAG,"Reminder START action received");
				handleRemind(intent);
	        }
	        else if (action.equals(ACTION_REMIND_STOP)) {
	            Log.i(TAG,"Reminder STOP action received");
	            EmailRemindReceiver.cancelMSGReminder(context);
	        }
	        
	        // Runs after every message, whichever branch was taken.
	        stoppingService(EmailRemindReceiverService.this, serviceID);
	    }
	}
	
	private void handleRemind(Intent intent) {
		Log.i(TAG,"handleRemind()");
		
		String account = intent.getStringExtra("account");
		SharedPreferences prefs = EmailUtils.getPreferences(context,account);
		Boolean pref_reminder = prefs.getBoolean("reminder", false);
		int pref_reminder_interval = new Integer(prefs.getString("reminder_interval","15"));
		int pref_reminder_count = new Integer(prefs.getString("reminder_count","3"));
		Boolean pref_reminder_sound = prefs.getBoolean("reminder_sound", true);
		Boolean pref_reminder_vibration = prefs.getBoolean("reminder_vibration", true);
		Boolean pref_reminder_screen = prefs.getBoolean("reminder_screen", true);
		// notification leds
		Boolean pref_notification_led = prefs.getBoolean("notification_led", false);
		String pref_led_color = prefs.getString("led_color", "white");
		Boolean pref_led_blinking = prefs.getBoolean("led_blinking", true);
		int pref_led_pattern = new Integer(prefs.getString("led_pattern","1100"));
		
		Log.i(TAG,"reminder="+pref_reminder);
		Log.i(TAG,"reminder_interval="+pref_reminder_interval);
		Log.i(TAG,"reminder_count="+pref_reminder_count);
		Log.i(TAG,"reminder_sound="+pref_reminder_sound);
		Log.i(TAG,"reminder_vibration="+pref_reminder_vibration);
		Log.i(TAG,"reminder_screen="+pref_reminder_screen);
		
		// REMINDER_COUNT counts reminders already shown. With a count of "3", a reminder shows
		// while it is 0, 1 and 2. The 9999 set by cancelMSGReminder blocks any further reminder.
		int repeat_count = pref_reminder_count;
  		Log.i(TAG,"REMINDER_COUNT="+EmailUtils.REMINDER_COUNT+" < repeat_count="+repeat_count);
  		
  		if (EmailUtils.REMINDER_COUNT<repeat_count && pref_reminder) {
  			Boolean isQuietHours = EmailUtils.isQuietHours(this.context, account);
  			
  			PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
  			PowerManager.WakeLock wakeLock = null;
  			// The screen is woken only when the preference is on and it is outside quiet hours.
  			// Otherwise a 10-second partial lock just keeps the CPU running.
  			if (pref_reminder_screen && !isQuietHours) {
	  			// The duration preference is in seconds; "10" gives a timed lock of 10000 ms that
	  			// releases itself.
	  			long screenTimeout = new Integer(prefs.getString("notification_screen_duration", "10")) * 1000;
	  			if (screenTimeout > 0) {
	  				boolean pref_screen_power_save = prefs.getBoolean("screen_power_save", false);
	  				// Power-save mode picks a dim screen wake lock instead of full brightness.
	  				if (pref_screen_power_save) {
	  					wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "EmailRemindReceiverService_1");
	  				} else {
	  					wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "EmailRemindReceiverService_1");
	  				}
	  				// With reference counting off, one timed acquire is the whole life of the
	  				// lock; nothing releases it explicitly.
	  				wakeLock.setReferenceCounted(false);
	  				wakeLock.acquire(screenTimeout);
	  				Log.i(TAG,"wake lock has been set up / screen timeout="+screenTimeout+" ms");  	
	  			} else {
	  				// A duration of 0 or less falls back to a CPU-only wake lock.
	  				wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK , "EmailRemindReceiverService");
	  				wakeLock.acquire(10*1000);
	  				Log.i(TAG,"cpu wake up");
	  			}
  			} else {
  				wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK , "EmailRemindReceiverService");
  				wakeLock.acquire(10*1000);
  				Log.i(TAG,"cpu wake up");
  			}
  			
  			long when = System.currentTimeMillis();
  		    Notification n = new Notification(0,context.getString(R.string.you_have_new_email), when);
  		    // Sound plays only when enabled, outside quiet hours, and when EmailUtils.isPhoneIdle
  		    // is true. In every other case an empty Uri is set.
  		    if (pref_reminder_sound && !isQuietHours && EmailUtils.isPhoneIdle(context)) {
  		    	Log.i(TAG,"playing notification sound: "+Uri.parse(prefs.getString("notification_sound", Settings.System.DEFAULT_NOTIFICATION_URI.toString())).toString());
	  		    n.sound = Uri.parse(prefs.getString("notification_sound", Settings.System.DEFAULT_NOTIFICATION_URI.toString()));
  		    } else {
	  		    n.sound = Uri.parse("");
  		    }
  		    //Configure notification LED
            if (pref_notification_led && !isQuietHours) {
                if (pref_led_blinking) {
                    // The same value is used for on and off time, so "1100" blinks 1100 ms on and
                    // 1100 ms off.
                    n.ledOnMS = pref_led_pattern;
                    n.ledOffMS = pref_led_pattern;
                } else {
                    n.ledOnMS = 1;        // 1=Always on
                    n.ledOffMS = 0;       // 0=Always on
                }
                // EmailUtils.getLEDColor turns the color name from preferences into the ARGB
                // value.
                n.ledARGB = EmailUtils.getLEDColor(pref_led_color);
                n.flags |= Notification.FLAG_SHOW_LIGHTS;
            } else {
                // Disable the LED
                n.ledOnMS = 0;        // not used
                n.ledOffMS = 0;       // not used
                n.ledARGB = 0;
            }
            Log.i(TAG,"LED parameters: ON="+n.ledOnMS+" / OFF="+n.ledOffMS+" / color="+n.ledARGB);
	  		NotificationManager nm = (NotificationManager)getSystemService(this.NOTIFICATION_SERVICE);
  		    // The notification's own vibrate field gets this fixed array; the configured pattern,
  		    // if any, is played below through the Vibrator.
  		    long[] viibrate = {-1,-1};
			n.vibrate = viibrate;
		    // The same ID is used each time, so a new reminder replaces the previous notification
		    // and cancelMSGReminder can remove it.
		    nm.notify(REMINDER_NOTIFICATION_ID,n);
            if (pref_reminder_vibration && !isQuietHours && EmailUtils.isPhoneIdle(context)) {
            	AudioManager am = (AudioManager)getSystemService(AUDIO_SERVICE);
            	int amMode = am.getRingerMode();
                // Silent ringer mode never vibrates.
                if (amMode == AudioManager.RINGER_MODE_VIBRATE || amMode == AudioManager.RINGER_MODE_NORMAL) {
                	Boolean pref_vibration_only_mode = prefs.getBoolean("vibration_only_mode", false);
                	// With vibration-only mode on, vibration happens only in vibrate ringer mode.
                	// With it off, both vibrate and normal modes vibrate.
                	if (!pref_vibration_only_mode || (pref_vibration_only_mode && amMode == AudioManager.RINGER_MODE_VIBRATE)) {
	                	long[] vibrate = EmailUtils.getVibrationPattern(prefs.getString("vibration_pattern", "normal"));
						Vibrator vibrator = (Vibrator)getSystemService(this.VIBRATOR_SERVICE);
						// A repeat index of -1 plays the pattern once.
						vibrator.vibrate(vibrate,-1);
						Log.i(TAG,"vibration pattern: ");
						for (int j=0;j<vibrate.length;j++)
							Log.i(TAG,Long.toString(vibrate[j]));
                	}
                }
            }

			// The counter is raised after showing, and another alarm is set only if one is still
			// allowed. After the third of three reminders the counter is 3, so no alarm is set.
			EmailUtils.REMINDER_COUNT++;
    		if (EmailUtils.REMINDER_COUNT<repeat_count)
    			EmailRemindReceiver.scheduleMSGReminder(context, account);
  		}
	}
	
	/**
	 * The lock is acquired before startService so the device stays awake until the queued message
	 * has been handled. Each call acquires the same non-counted lock again.
	 */
	public static void startingService(Context context, Intent intent) {
		synchronized (mStartingServiceSync) {
	        Log.i(TAG,"startingService()");
	        if (mStartingService == null) {
	            PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
	            mStartingService = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
	            mStartingService.setReferenceCounted(false);
	        }
	        mStartingService.acquire();
	        context.startService(intent);
    	}
	}
	
	public static void stoppingService(Service service, int startID) {
		synchronized (mStartingServiceSync) {
			Log.i(TAG,"stoppingService() service ID="+startID);
	        if (mStartingService != null) {
	            // stopSelfResult returns true only when startID is the latest start. The lock is
	            // therefore kept while newer starts are still queued.
	            if (service.stopSelfResult(startID)) {
	                mStartingService.release();
	            }
	        }
    	}
	}
}
