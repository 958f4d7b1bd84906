/*
 * Shows the app's settings screen from the preferences resource and adds a footer ad banner unless
 * the "soundswitcher" preference is on. Preference click listeners open managed dialogs by integer
 * id, and onCreateDialog and onPrepareDialog build and refresh those dialogs from the shared
 * preferences. The two quiet-hour time pickers write hour and minute back to those preferences as
 * strings, which the dialog code parses again later. The per-account dialog merges account names
 * from GmailProvider and K9Provider and opens AccountPreferences for the chosen one.
 * refreshVisibility enables or relabels entries depending on the per-account switch and on which
 * mail packages are installed.
 */
package com.zentedex.emailnotifier;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;

public class Preferences extends PreferenceActivity {

	private static final String TAG = "Preferences";
	
    /**
     * Default shared preferences, assigned in onCreate before any listener or dialog can read or
     * write them.
     */
    SharedPreferences prefs;
    
    /**
     * Stays null when the "soundswitcher" preference hides the footer, which is why onDestroy
     * checks it before destroying.
     */
    private AdView mAdView;
    
    /**
     * Account names shown in the selection dialog; the click listener looks up the chosen name by
     * its item index.
     */
    private String [] mAccounts;
    
    /**
     * Quiet-hour start and end values, reloaded from preferences each time onCreateDialog runs and
     * used only as the pickers' starting times.
     */
    private int mHourFrom, mMinuteFrom, mHourTill, mMinuteTill;
    
    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog, so
     * each must be distinct.
     */
    final static int QUITE_HOURS_FROM_DIALOG_ID = 0;
    final static int QUITE_HOURS_TILL_DIALOG_ID = 1;
    /**
     * This is a dialog id; the notification the dialog cancels uses
     * EmailUtils.TEST_NOTIFICATION_ID instead.
     */
    final static int TEST_NOTIFICATION_ID = 2;
    final static int FIRST_TIME_ALERT_ID= 3;
    final static int PER_ACCOUNT_SELECTION_ID = 4;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Log.i("Preferences", "onCreate()");
        Log.i("Preferences", "sharedPreferencesName=" + getPreferenceManager().getSharedPreferencesName());
        
        addPreferencesFromResource(R.xml.preferences);
        
        setContentView(R.layout.pref_footer); 

        // Loaded after the preference views exist, because the ad and visibility code below
        // depends on the stored values.
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // Add the ad view
        LinearLayout bannerLL = (LinearLayout) findViewById(R.id.footer_middle);
        LinearLayout.LayoutParams paramsLL = new LinearLayout.LayoutParams
    		(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        bannerLL.setLayoutParams(paramsLL);
        
        // no ads when the sound switcher option is set
        if( prefs.getBoolean("soundswitcher", false) ) {
        	
        	bannerLL.setEnabled(false);
        	bannerLL.setVisibility(View.GONE);
        	
        } else {
        
	        // The ad view is created only in this branch, so with the switcher option on no ad is
	        // ever requested.
	        mAdView = new AdView(this, AdSize.SMART_BANNER, "ca-app-pub-0000000000000000/0000000000");

	        mAdView.setVisibility(View.VISIBLE);
	        
	        mAdView.setLayoutParams(new ViewGroup.LayoutParams
			(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	        
    	
	        bannerLL.setEnabled(true);
	        bannerLL.setVisibility(View.VISIBLE);
	        bannerLL.addView(mAdView);
	        bannerLL.invalidate();

	        mAdView.loadAd(new AdRequest());
        
        }
        
        // Sets the initial enabled states from the stored switch value before the user changes
        // anything.
        refreshVisibility(prefs.getBoolean("per_account_preferences", false));
        
        Preference pref_per_account_preferences = findPreference("per_account_preferences");
        pref_per_account_preferences.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Log.i("Preferences", "onPreferenceChange() newValue=" + newValue);
				// Uses newValue and not the stored preference, since the change listener runs
				// before the new value is saved; returning true lets it be saved.
				refreshVisibility( ((Boolean)newValue).booleanValue() );
				return true;
			}
		});
        
        // warn the user on the first run
    	if( prefs.getBoolean("first_time", true) ) {
    		// The flag defaults to true, so the warning appears until its OK button stores false.
    		showDialog(FIRST_TIME_ALERT_ID);
    	}
        
        // account selection dialog
        Preference pref_per_account_preferences_selection = findPreference("per_account_preferences_selection");
        pref_per_account_preferences_selection.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				showDialog(PER_ACCOUNT_SELECTION_ID);
				return true;
			}
		});

        // event listener for click on quiet hours from picker
        Preference pref_quiet_hours_from_timepicker = findPreference("quiet_hours_from_timepicker");
        pref_quiet_hours_from_timepicker.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				showDialog(QUITE_HOURS_FROM_DIALOG_ID);
				return true;
			}
		});

        // event listener for click on quiet hours till picker
        Preference pref_quiet_hours_till_timepicker = findPreference("quiet_hours_till_timepicker");
        pref_quiet_hours_till_timepicker.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				showDialog(QUITE_HOURS_TILL_DIALOG_ID);
				return true;
			}
		});

        // event listener for click on test notification
        Preference pref_test_notification = findPreference("test_notification");
        pref_test_notification.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
                // Posts the notification before showing the dialog, whose OK button cancels it.
                EmailUtils.runTestNotification(getBaseContext(), null);
				showDialog(TEST_NOTIFICATION_ID);
				return true;
			}
		});
    }

    @Override
	protected void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
		super.onDestroy();
	}

    /**
     * Enables the account-selection entry only while per-account preferences are on, then queries
     * the package manager for each mail app so entries reflect what is installed. Each lookup is
     * skipped when its preference is absent from the screen.
     */
    private void refreshVisibility(boolean account_preferences) {

        // per-account preferences selection dialog
    	Preference accountSelectionPref = findPreference("per_account_preferences_selection");
    	if( accountSelectionPref != null ) {
			if( account_preferences ) accountSelectionPref.setEnabled(true);
			else accountSelectionPref.setEnabled(false);
    	}
        
    	// the rest of the function checks which mail apps are installed
    	
        Preference k9ShowPreviewPref = findPreference("k9_show_msg_preview");
        if( k9ShowPreviewPref != null ) {
    		// getPackageInfo throws NameNotFoundException for a package that is not installed;
    		// that exception is the only signal used here.
    		boolean k9installed = true;
            final PackageManager packageManager = getPackageManager();
    		try {
    			packageManager.getPackageInfo("com.fsck.k9", 0);
            } catch(final PackageManager.NameNotFoundException e) {
            	Log.i("Preferences", "K-9 not found");
            	k9installed = false;
            }
    		
    		if( k9installed ) k9ShowPreviewPref.setEnabled(true);
    		else k9ShowPreviewPref.setEnabled(false);
        }
        
    	Preference gmailAppKeyPref = findPreference("gmail_app_key");
    	if( gmailAppKeyPref != null ) {
    		String gmailversion = "";
    		int gmailversioncode = 0;
    		boolean gmailinstalled = true;
            final PackageManager packageManager = getPackageManager();
    		try {
    			PackageInfo pi = packageManager.getPackageInfo("com.google.android.gm", 0);
    			gmailversion = pi.versionName;
    			gmailversioncode = pi.versionCode;
            } catch(final PackageManager.NameNotFoundException e) {
            	gmailinstalled = false;
            }
    		// Nothing is changed when the package is missing, so the summary keeps whatever the
    		// resource gave it.
    		if( gmailinstalled ) {
    			// Gmail version codes from 169 on are not supported
    			if( gmailversioncode < 169 ) {
    				// For example, a version code of 168 gives "Gmail version X detected", while
    				// 169 or higher logs a warning and shows the UNSUPPORTED text.
    				gmailAppKeyPref.setSummary("Gmail version " + gmailversion + " detected");
    			} else {
    				android.util.Log.w("Preferences", "Unsupported Gmail version " + gmailversion);
    				gmailAppKeyPref.setSummary("UNSUPPORTED Gmail version " + gmailversion + " detected!");
    			}
    		}
    	}
    	
    	Preference k9AppKeyPref = findPreference("k9_app_key");
    	if( k9AppKeyPref != null ) {
    		String k9version = "";
    		int k9versioncode = 0;
    		boolean k9installed = true;
            final PackageManager packageManager = getPackageManager();
    		try {
    			PackageInfo pi = packageManager.getPackageInfo("com.fsck.k9", 0);
    			k9version = pi.versionName;
    			k9versioncode = pi.versionCode;
            } catch(final PackageManager.NameNotFoundException e) {
            	k9installed = false;
            }
    		if( k9installed ) {
    			k9AppKeyPref.setSummary("K-9 Mail version " + k9version + " detected");
    		}
    	}
    }
    
    private TimePickerDialog.OnTimeSetListener mTimeSetListenerFrom = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			SharedPreferences.Editor editor = prefs.edit();
			// Stored as decimal strings because onCreateDialog and onPrepareDialog read these keys
			// with getString and parse them.
			editor.putString("quiet_hour_from_hour", new Integer(hourOfDay).toString());
			editor.putString("quiet_hour_from_minute", new Integer(minute).toString());
			// commit writes synchronously, so the next dialog preparation sees the new time.
			editor.commit();
			Log.i("Preferences", "storing setting for quiet hours from=" + hourOfDay + ":" + minute);
		}
    };
    private TimePickerDialog.OnTimeSetListener mTimeSetListenerTill = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("quiet_hour_till_hour", new Integer(hourOfDay).toString());
			editor.putString("quiet_hour_till_minute", new Integer(minute).toString());
			editor.commit();
			Log.i("Preferences", "storing setting for quiet hours till=" + hourOfDay + ":" + minute);
		}
    };
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	// Managed dialogs are created once per id but prepared before every showing, so this
    	// resets the picker to the last saved time instead of the time it was first built with.
    	super.onPrepareDialog(id, dialog);
    	Log.i("Preferences", "on PREPARE");
        switch(id) {
        case QUITE_HOURS_FROM_DIALOG_ID:
        	// Falls back to 2:00 for the start when nothing is stored, matching the default in
        	// onCreateDialog.
        	int hourOfDay = new Integer(prefs.getString("quiet_hour_from_hour", "2")).intValue();
        	int minutOfHour = new Integer(prefs.getString("quiet_hour_from_minute", "0")).intValue();
        	TimePickerDialog timePicker = (android.app.TimePickerDialog)dialog;
        	timePicker.updateTime(hourOfDay, minutOfHour);
            break;
        case QUITE_HOURS_TILL_DIALOG_ID:
        	// Falls back to 5:00 for the end when nothing is stored.
        	hourOfDay = new Integer(prefs.getString("quiet_hour_till_hour", "5")).intValue();
        	minutOfHour = new Integer(prefs.getString("quiet_hour_till_minute", "0")).intValue();
        	timePicker = (android.app.TimePickerDialog)dialog;
        	timePicker.updateTime(hourOfDay, minutOfHour);
            break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
    	// All four quiet-hour fields are read on every call, whichever dialog id is being created.
    	mHourFrom = new Integer(prefs.getString("quiet_hour_from_hour", "2")).intValue();
		mMinuteFrom = new Integer(prefs.getString("quiet_hour_from_minute", "0")).intValue();
		mHourTill = new Integer(prefs.getString("quiet_hour_till_hour", "5")).intValue();
		mMinuteTill = new Integer(prefs.getString("quiet_hour_till_minute", "0")).intValue();
		
        switch (id) {
        case QUITE_HOURS_FROM_DIALOG_ID:
            // The false flag makes the picker use 12-hour display.
            return new TimePickerDialog(this, mTimeSetListenerFrom, mHourFrom, mMinuteFrom, false);
        case QUITE_HOURS_TILL_DIALOG_ID:
        	return new TimePickerDialog(this, mTimeSetListenerTill, mHourTill, mMinuteTill, false);
        case TEST_NOTIFICATION_ID:
        	AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        	alertDialog.setTitle(getString(R.string.test_notification));
        	alertDialog.setMessage(getString(R.string.test_notification_text));
        	alertDialog.setButton(getString(android.R.string.ok),
        		new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int which) {
	        			NotificationManager notificationmanager = (NotificationManager)getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
		            	// Removes the test notification posted just before the dialog was shown.
		            	notificationmanager.cancel(EmailUtils.TEST_NOTIFICATION_ID);
        		} } );
        	return alertDialog;
        case FIRST_TIME_ALERT_ID:
            AlertDialog warningDialog = new AlertDialog.Builder(this).create();
            warningDialog.setIcon(android.R.drawable.ic_dialog_alert);
            warningDialog.setTitle(getBaseContext().getString(R.string.warning));
            warningDialog.setMessage(getBaseContext().getString(R.string.notifier_enabled_warning));
            warningDialog.setButton(getString(android.R.string.ok), 
        		new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int which) {
        				SharedPreferences.Editor editor = prefs.edit();
        				// Only the OK button clears the flag; dismissing the dialog any other way
        				// leaves it set, so the warning returns on the next onCreate.
        				editor.putBoolean("first_time", false);
        				editor.commit();
        		} } );
        	return warningDialog;
        case PER_ACCOUNT_SELECTION_ID:
    		// The account list is collected here, when the dialog is first created for this id,
    		// and mAccounts keeps it for the item listener.
    		GmailProvider gp = EmailProviderFactory.getGmailProvider(getBaseContext());
    	    String[] gpAllAccounts = gp.getAllAccounts();
    	    K9Provider kp = EmailProviderFactory.getK9Provider(getBaseContext());
    	    String[] kpAllAccounts = kp.getAllAccounts();
    	    
    	    // GmailProvider accounts come first and K9Provider accounts are appended, so with 2
    	    // and 3 accounts, items 0 to 1 are from the first and 2 to 4 from the second.
    	    ArrayList<String> allAccounts = new ArrayList<String>(Arrays.asList(gpAllAccounts));
            if( kpAllAccounts != null ) allAccounts.addAll(Arrays.asList(kpAllAccounts));
            mAccounts = allAccounts.toArray(new String[allAccounts.size()]);
            
        	AlertDialog.Builder per_account_builder = new AlertDialog.Builder(this);
        	per_account_builder.setTitle(getString(R.string.select_account));
        	per_account_builder.setNegativeButton(android.R.string.cancel, null);
        	per_account_builder.setItems(mAccounts,
    		    new DialogInterface.OnClickListener() {
    		    public void onClick(DialogInterface dialog, int item) {
    		    	// Passes the name at the tapped position; mAccounts must still match the items
    		    	// given to setItems.
    		    	goToPerAccountPrefs(mAccounts[item]);
    		} } );
        	return per_account_builder.create();
        }
        
        // Any id without a case returns null.
        return null;
    }
    
    /**
     * Opens AccountPreferences with the account name and an account type; a null account starts
     * nothing.
     */
    private void goToPerAccountPrefs(String account) {
    	Intent intent = new Intent(getBaseContext(), AccountPreferences.class);
    	if( account != null ) {
    		intent.putExtra("account", account);
    		// Defaults to "k9"; the loop below switches the type to "gmail" when the name also
    		// appears among GmailProvider accounts.
    		intent.putExtra("accounttype", "k9");
    		// accounts known to the Gmail provider are of type gmail
    		GmailProvider gp = EmailProviderFactory.getGmailProvider(getBaseContext());
	    	String[] gpAllAccounts = gp.getAllAccounts();
	    	// The loop does not stop at a match, but any match gives the same result, so duplicate
	    	// names change nothing.
	    	for(int i=0; i<gpAllAccounts.length; i++) {
	    		if( gpAllAccounts[i].equals(account) ) {
	    			intent.putExtra("accounttype", "gmail");
	    		}
	    	}
    		startActivity(intent);
    	}
    }
}
