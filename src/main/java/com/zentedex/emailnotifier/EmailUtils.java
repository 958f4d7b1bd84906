/*
 * Static helpers for an email notifier that decide whether and how to alert the user, look up the
 * sender in the device contacts, and turn the notifier on or off. Per-account settings come from
 * getPreferences, which isQuietHours, getNotificationIcon and runTestNotification all read.
 * Preference strings such as icon colors, LED colors and vibration names are mapped to drawable
 * ids, RGB values and vibration timings. Contact lookups branch on PRE_ECLAIR: one query path for
 * SDK levels below 5 and another for 5 and above. getContactPhoto first resolves a contact id
 * through getContactID, then loads the picture.
 */
package com.zentedex.emailnotifier;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmailUtils
{
	private static final String TAG = "EmailUtils"; // for debugging purposes  
	/**
	 * Preference values for the vibration setting; getVibrationPattern maps each one to its timing
	 * array.
	 */
	private static final String LONG_VIBRATION = "long";
	private static final String MULTIPLE_SHORT_VIBRATIONS = "multiple_short";
	private static final String NORMAL_VIBRATION = "normal";
	private static final String SHORT_VIBRATION = "short";
	private static final String THREE_LONG_VIBRATIONS = "three_long";
	private static final String TWO_LONG_VIBRATIONS = "two_long";
  private static final String TWO_SHORT_VIBRATION = "two_short";
	public static final String EMAIL_MIME_TYPE = "vnd.android-dir/email";
	/**
	 * Icon and LED color names as stored in preferences. getNotificationIcon matches the icon
	 * names, and the "2" prefix selects the second icon set. getLEDColor matches the plain color
	 * names.
	 */
	public static final String DEFAULT = "default";
	public static final String BROWN = "brown";
	public static final String DARK_BLUE = "dark_blue";
	public static final String LIGHT_BLUE = "light_blue";
	public static final String GREEN = "green";
	public static final String MAGENTA = "magenta";
	public static final String RED = "red";
	public static final String YELLOW = "yellow";
	public static final String BROWN_2 = "2brown";
	public static final String DARK_BLUE_2 = "2dark_blue";
	public static final String LIGHT_BLUE_2 = "2light_blue";
	public static final String GREEN_2 = "2green";
	public static final String MAGENTA_2 = "2magenta";
	public static final String RED_2 = "2red";
	public static final String YELLOW_2 = "2yellow";
	public static final String GRAY_2 = "2gray";
	public static final String WHITE = "white";
	public static final String BLUE = "blue";
	public static final String CYAN = "cyan";
	public static final String BLACK = "black";
	public static final String GRAY = "gray";
	public static final String ORANGE = "orange";
	public static final String PINK = "pink";
	public static int REMINDER_COUNT = 0;
	
	/**
	 * Fixed id for the test notification, so each new test replaces the one before and the cancel
	 * in runTestNotification hits the same entry.
	 */
	public static final int TEST_NOTIFICATION_ID = 4832543;
	
	// array of email notification icons
	public static final int[] NOTIFICATION_ICONS =  new int[] {
		R.drawable.notification_icon_default,
		R.drawable.notification_icon_brown,
		R.drawable.notification_icon_dark_blue,
		R.drawable.notification_icon_light_blue,
		R.drawable.notification_icon_green,
		R.drawable.notification_icon_magenta,
		R.drawable.notification_icon_red,
		R.drawable.notification_icon_yellow,
		R.drawable.notification_icon2_gray,
		R.drawable.notification_icon2_brown,
		R.drawable.notification_icon2_dark_blue,
		R.drawable.notification_icon2_light_blue,
		R.drawable.notification_icon2_green,
		R.drawable.notification_icon2_magenta,
		R.drawable.notification_icon2_red,
		R.drawable.notification_icon2_yellow,		
	};

	/**
	 * Vibrator pattern arrays: the first value is the delay before the motor starts, then on and
	 * off times alternate, in milliseconds. For example, the two-short pattern waits 0, vibrates
	 * 400, pauses 200 and vibrates 400, about one second in all.
	 */
	private static final long[] NORMAL_VIBRATION_ARRAY = { 0, 1200 };
	private static final long[] SHORT_VIBRATION_ARRAY = { 0, 400 };
  private static final long[] TWO_SHORT_VIBRATION_ARRAY = { 0, 400, 200, 400};
	private static final long[] LONG_VIBRATION_ARRAY = { 0, 2500 };
	private static final long[] MULTIPLE_SHORT_VIBRATIONS_ARRAY = { 0, 300, 100, 300, 100, 300, 100, 300, 100, 300 };
	private static final long[] TWO_LONG_VIBRATIONS_ARRAY = { 0, 1200, 200, 1200 };
	private static final long[] THREE_LONG_VIBRATIONS_ARRAY = { 0, 1200, 200, 1200, 200, 1200 };

	/**
	 * Computed once when the class loads. ECLAIR_VERSION is a compile-time constant, so the
	 * comparison uses 5 even though that field is declared further down.
	 */
	public static boolean PRE_ECLAIR = (EmailUtils.getSDKVersion()<EmailUtils.ECLAIR_VERSION);
	
	/**
	 * Set on every Eclair-or-later call to getContactPhoto, so the contacts API is reached by
	 * reflection and the class still loads on older platforms.
	 */
	private static Method openContactPhotoInputStreamMethod;
	private static Class<?> ContactsContractClass;
	public static final int ECLAIR_VERSION = 5;
    
    /**
     * Matches a display-name form: a quoted or unquoted name followed by an address in angle
     * brackets. Group 2 is the bare address, so `Name <user@host>` yields `user@host`.
     */
    public static final Pattern EMAIL_NAME_PATTERN = 
        Pattern.compile("\\s*(\"[^\"]*\"|[^<>\"]+)\\s*<([^<>]+)>\\s*");
    
    /**
     * Matches a string that is entirely one double-quoted value; group 1 is the text between the
     * quotes.
     */
    public static final Pattern QUOTED_PATTERN = Pattern.compile("\\s*\"([^\"]*)\"\\s*");
    
	//check if in quiet hours
  public static boolean isQuietHours (Context context, String account)	                                    
  {
  	Log.i(TAG, "isQuietHours()");
  	
  	// Stays false when the quiet-hours switch is off; otherwise the current time is checked
  	// against a from/till window that may wrap past midnight.
  	boolean result = false;
  	SharedPreferences sharedPref = getPreferences(context, account);
  	boolean quiet_hours = sharedPref.getBoolean("quiet_hours", false);
    if (quiet_hours)
    {
    	// Hours and minutes are kept as strings; a value that is not an integer throws
    	// NumberFormatException here. With no saved values the window is 02:00 to 05:00.
    	int mHourFrom = new Integer(sharedPref.getString("quiet_hour_from_hour", "2")).intValue();
    	int mMinuteFrom = new Integer(sharedPref.getString("quiet_hour_from_minute", "0")).intValue();
    	int mHourTill = new Integer(sharedPref.getString("quiet_hour_till_hour", "5")).intValue();
    	int mMinuteTill = new Integer(sharedPref.getString("quiet_hour_till_minute", "0")).intValue();
    
    	Calendar cal = Calendar.getInstance();
        
    	// get actual hour(0-23)
    	int mHour = cal.get(Calendar.HOUR_OF_DAY);
        
    	// get actual minute(0-59)
    	int mMinute = cal.get(Calendar.MINUTE);
    	
    	// All three times become minutes since midnight, so 22:30 turns into 1350 and the window
    	// can be tested with integer comparisons.
    	int fromMinute = (mHourFrom*60) + mMinuteFrom;
    	int tillMinute = (mHourTill*60) + mMinuteTill;
    	int actualMinute = (mHour*60) + mMinute;
    	
    	Log.i(TAG, "mHourFrom=" + mHourFrom + " mMinuteFrom=" + mMinuteFrom + " fromMinute=" + fromMinute);
    	Log.i(TAG, "mHourTill=" + mHourTill + " mMinuteTill=" + mMinuteTill + " tillMinute=" + tillMinute);
    	Log.i(TAG, "mHour=" + mHour + " mMinute=" + mMinute + " actualMinute=" + actualMinute);
    	
    	// The start minute is inside the window, unless the start equals the end.
    	if (fromMinute == actualMinute && fromMinute != tillMinute)
    	{
    		Log.i(TAG, "in Quiet Hours.. returning true");
    		result = true;
    	}
    	
    	else if (fromMinute < tillMinute)
    	{
    		// Same-day window: start inclusive, end exclusive. With the defaults 120..300, 04:59
    		// (299) is quiet and 05:00 (300) is not.
    		if ((actualMinute >= fromMinute) && (actualMinute < tillMinute)) 
    		{
    			Log.i(TAG, "in Quiet Hours.. returning true");
    			result = true;
    		}
    		else  
    		{
    			Log.i(TAG, "NOT in Quiet Hours");
    			result = false;
    		}
    	}
    	
    	else if (fromMinute > tillMinute)
    	{
    		// Window that wraps midnight, e.g. 22:00 (1320) to 06:00 (360). The non-quiet span is
    		// [360, 1320), so 12:00 (720) is not quiet and 23:30 (1410) is quiet.
    		if ((actualMinute >= tillMinute) && (actualMinute < fromMinute)) 
    		{
    			Log.i(TAG, "NOT in Quiet Hours");
    			result = false;
    		}
    		else  
    		{
    			Log.i(TAG, "in Quiet Hours.. returning true");
    			result = true;
    		}	
    	}
    	
    	else
    	{
  			// When start equals end the window is empty, so quiet hours never apply.
  			Log.i(TAG, "NOT in Quiet Hours");
  			result = false;
    	}
    	
    }
    else
    {
    	Log.i(TAG, "Quiet hours turned off.. returning false");
    }
  	return result;
  }
  
  // get notification icon resource by color name
  public static int getNotificationIcon(Context context, String icon, String account)
  {
  	// A null icon means "use the account's saved icon", so callers can pass either an explicit
  	// color name or nothing.
  	if (icon == null)
  	{
   		SharedPreferences sharedPref = getPreferences(context, account);
   		icon = sharedPref.getString("notification_icon", DEFAULT);
  	}

  	// Exact string match against each name in turn. For example "2red" gives
  	// notification_icon2_red, and any unknown name gives the default icon.
  	return (
   		icon.equals(BROWN) ? R.drawable.notification_icon_brown :
   	   icon.equals(DARK_BLUE) ? R.drawable.notification_icon_dark_blue :
   	   icon.equals(LIGHT_BLUE) ? R.drawable.notification_icon_light_blue :
   	   icon.equals(GREEN) ? R.drawable.notification_icon_green :
   	   icon.equals(MAGENTA) ? R.drawable.notification_icon_magenta :
   	   icon.equals(RED) ? R.drawable.notification_icon_red :
   	   icon.equals(YELLOW) ? R.drawable.notification_icon_yellow :
   	   icon.equals(BROWN_2) ? R.drawable.notification_icon2_brown :
   	   icon.equals(DARK_BLUE_2) ? R.drawable.notification_icon2_dark_blue :
   	   icon.equals(LIGHT_BLUE_2) ? R.drawable.notification_icon2_light_blue :
   	   icon.equals(GREEN_2) ? R.drawable.notification_icon2_green :
   	   icon.equals(MAGENTA_2) ? R.drawable.notification_icon2_magenta :
   	   icon.equals(RED_2) ? R.drawable.notification_icon2_red :
   	   icon.equals(YELLOW_2) ? R.drawable.notification_icon2_yellow :
   	   icon.equals(GRAY_2) ? R.drawable.notification_icon2_gray :
   	   R.drawable.notification_icon_default
   		);   
  }
  
 // RGB values without alpha
 public static int getLEDColor(String color)
 {
	 // White is the fallback, so "white" and every unrecognized name both give 0xFFFFFF. A null
	 // color throws NullPointerException.
	 int result = 0xFFFFFF;
	 
  	if (color.equals(RED)) result = 0xFF0000;
  	else if (color.equals(GREEN)) result = 0x00FF00;
  	else if (color.equals(BLUE)) result = 0x0000FF;
  	else if (color.equals(YELLOW)) result = 0xFFFF00;
  	else if (color.equals(CYAN)) result = 0x00FFFF;
  	else if (color.equals(MAGENTA)) result = 0xFF00FF;
  	
  	return result;
 }
  	
  public static long[] getVibrationPattern(String pattern)
  {
  	// Any name not listed, including "three_long", gives the three-long pattern. The shared static
  	// arrays are returned, so callers should not modify them.
  	return (
  		pattern.equals(NORMAL_VIBRATION) ? NORMAL_VIBRATION_ARRAY:
  		pattern.equals(SHORT_VIBRATION) ? SHORT_VIBRATION_ARRAY:
      pattern.equals(TWO_SHORT_VIBRATION) ? TWO_SHORT_VIBRATION_ARRAY:
  		pattern.equals(LONG_VIBRATION) ? LONG_VIBRATION_ARRAY:
  		pattern.equals(MULTIPLE_SHORT_VIBRATIONS) ? MULTIPLE_SHORT_VIBRATIONS_ARRAY:
  		pattern.equals(TWO_LONG_VIBRATIONS) ? TWO_LONG_VIBRATIONS_ARRAY:
  		THREE_LONG_VIBRATIONS_ARRAY);
  }
  
  //get SDK version
  public static int getSDKVersion()
  {
  	// Used when the SDK string cannot be parsed as an integer.
  	int result=3;
  	try
  	  {
  	  	// Reads the string form of the platform API level, which also exists on the oldest
  	  	// platforms.
  	  	result = Integer.valueOf(android.os.Build.VERSION.SDK).intValue();
  	  	Log.i(TAG, "getSDKVersion() result=" + result);
  	  }
  	catch (java.lang.NumberFormatException nfe) {}
  	return result;
  }
    
  private static String extractEmailAddress(String address)
    {
    	Log.i(TAG, "extractEmailAddress() address=" + address);
    	

        // Only a full match of the name-plus-angle-brackets form is reduced; a plain address
        // passes through unchanged.
        Matcher match = EMAIL_NAME_PATTERN.matcher(address);
        if (match.matches())
        {
        	Log.i(TAG, "returning=" + match.group(2));
        	address = match.group(2);
        }
        else
        {
        	Log.i(TAG, "returning=" + address);
        }
    	return address;
    }
  
  private static String extractQuotedEmailName(String name)
  {
  	Log.i(TAG, "extractQuotedEmailName() address=" + name);

      // For example `"Sales Team"` becomes `Sales Team`, while `Name <user@host>` does not fully
      // match and is returned as is.
      Matcher match = QUOTED_PATTERN.matcher(name);
      if (match.matches())
      {
      	Log.i(TAG, "returning=" + match.group(1));
      	name = match.group(1);
      }
      else
      {
      Log.i(TAG, "returning=" + name);
      }
  	return name;
  }
    
  
  //get contact ID (null if not found)
  public static String getContactID(Context context,String address)
  {
  	Log.i(TAG, "getContactID()");
  	Log.i(TAG, "address="+address);
    // Null and empty addresses return null without querying the contacts provider.
    if (address==null)
  	{
    	Log.i(TAG, "address=null returning..");
    	return null;	
  	}   
    
    if (address.equals(""))
  	{
    	Log.i(TAG, "address empty.. returning..");
    	return null;	
  	}
    
  	String contactID = null;
    Cursor cursor;

  	
  	//Contacts for <2.0
  	if (PRE_ECLAIR)
    {
  		// Legacy contacts filter, keyed on the bare address; column 0 is the person id.
  		cursor = context.getContentResolver().query(
                  Uri.withAppendedPath(Uri.parse("content://contacts/people/with_email_or_im_filter"),
                      Uri.encode(extractEmailAddress(address))),
                      new String[] { "_id", "display_name" },
                  null, null, null);
    }
    //Contacts >= 2.0
    else
    {
    	
        // Contacts-contract email lookup; column 0 is the contact id and column 2 the lookup key,
        // which is only logged.
        cursor = context.getContentResolver().query(
                  Uri.withAppendedPath(Uri.parse("content://com.android.contacts/data/emails/lookup"),
                      Uri.encode(extractEmailAddress(address))),
                      new String[] { "contact_id", "display_name", "lookup" },
                  null, null, null);
    }
  	
  	if (cursor != null) 
    {
  		try 
        {
            // Only the first matching row is used when several contacts share the address.
            if (cursor.getCount() > 0) 
            {
            	String name;
                String lookupKey = null;
                cursor.moveToFirst();
                contactID = String.valueOf(cursor.getLong(0));
                name = cursor.getString(1);
                //lookup key only exists on >=2.0
                if(!PRE_ECLAIR)
                {
                    lookupKey = cursor.getString(2);
                }
                Log.i(TAG, "found: contact id=" + contactID + " name=" + name + " lookup=" + lookupKey);
                // Returning inside the try still runs the finally block, so the cursor is closed
                // on every path.
                return contactID;
            }
            
        } 
        finally
        {
            cursor.close();
        }
  	}
  	else
  	{
  		Log.i(TAG, "getContactID() cursor=null");
  	}
  	return contactID;
  }
  
  //get contact Name (falls back to the address if not found)
  public static String getContactName(Context context,String address)
  {
  	Log.i(TAG, "getContactName()");
  	Log.i(TAG, "address="+address);
  	
    // A null address gives an empty string and an empty address is returned as is, so callers can
    // print the result without a null check.
    if (address==null)
  	{
    	Log.i(TAG, "address=null returning..");
    	return "";	
  	}   
    if (address.equals(""))
  	{
    	Log.i(TAG, "address empty.. returning..");
    	return address;	
  	}
    
    Cursor cursor = null;
    String name = null;
    
    	
    // Unlike getContactID, a failing query is caught here, leaving the cursor null so the method
    // falls back to the address text.
    try
    {
    
  	//Contacts for <2.0
  	if (PRE_ECLAIR)
     {
  		cursor = context.getContentResolver().query(
                  Uri.withAppendedPath(Uri.parse("content://contacts/people/with_email_or_im_filter"),
                      Uri.encode(extractEmailAddress(address))),
                  new String[] { "_id", "display_name" },
                  null, null, null);
     }
     //Contacts >= 2.0
     else
     {
    	
        cursor = context.getContentResolver().query(
                  Uri.withAppendedPath(Uri.parse("content://com.android.contacts/data/emails/lookup"),
                      Uri.encode(extractEmailAddress(address))),
                      new String[] { "contact_id", "display_name", "lookup" },
                  null, null, null);
     }
    }
       
    catch (Exception e)
    {
    	Log.i(TAG, "error for address=" + address + ": " + e.toString());
    	name=null;
    }
    
  	if (cursor != null) 
    {
  		try 
        {
            if (cursor.getCount() > 0)
            {
            	String contactID;
                String lookupKey = null;
                cursor.moveToFirst();
                contactID = String.valueOf(cursor.getLong(0));
                name = cursor.getString(1);
                //lookup key only exists on >=2.0
                if(!PRE_ECLAIR)
                {
                    lookupKey = cursor.getString(2);
                }
                Log.i(TAG, "found: contact id=" + contactID + " name=" + name + " lookup=" + lookupKey);
                return name;
            }
        } 
        finally
        {
            cursor.close();
        }
  	}
  	else
  	{
  		Log.i(TAG, "getContactName() cursor=null");
  	}
  	
  	if (address!=null)
  	{
  		// Fallback when no contact matched: the address with surrounding quotes removed, or the
  		// raw string when it is not a single quoted value.
  		return extractQuotedEmailName(address);
  	}
  	return null;
  }
  
  // get contacts photo
  static public Bitmap getContactPhoto(Context context, String senderAddress )
  {
	  Log.i(TAG, "getContactPhoto()");
	  Bitmap result = null;
	  
	  // Null or empty addresses skip both the id lookup and the photo lookup.
	  if (senderAddress==null || senderAddress.equals(""))
	  {
		  return null;
	  }
	  
	  // The photo is fetched by contact id, so an address with no matching contact gives no photo.
	  String contactID = EmailUtils.getContactID(context, senderAddress);
	  if(contactID == null)
	  {
		  Log.i(TAG, "getContactPhoto() contactID null.. returning");
		  return null;
	  }
	  
	  byte[] picByte = null;
	  
	  //Contacts for <2.0
	  if (EmailUtils.PRE_ECLAIR)
	  {		
		  //look up the contacts full image
		  Uri uri = Uri.withAppendedPath(android.provider.Contacts.People.CONTENT_URI, contactID);
		  // First tries the photo directory under the person row; the thumbnail table is only
		  // queried when that gives no bytes.
		  uri = Uri.withAppendedPath(uri, android.provider.Contacts.Photos.CONTENT_DIRECTORY);
		  
		  Cursor cursor = context.getContentResolver().query(uri,new String[]{android.provider.Contacts.Photos.DATA}, null, null, null);
		  
		  if (cursor != null)
		  {
		        try
		        {
		            if (cursor.moveToFirst())
		            {
		            	picByte = cursor.getBlob(0);
		            }
		        }
		        finally
		        {
		            cursor.close();
		        }
		  }
		  

		  //if the full image was empty
		  if(picByte == null)
		  {
			  //get the thumbnail
			  uri = Uri.withAppendedPath(android.provider.Contacts.Photos.CONTENT_URI, contactID);
			  // Second source: the photos table row addressed directly by the same id.
			  cursor = context.getContentResolver().query(uri, new String[]{android.provider.Contacts.Photos.DATA}, null, null, null);
			  
			  if (cursor != null)
			  {
			        try
			        {
			            if (cursor.moveToFirst())
			            {
			            	picByte = cursor.getBlob(0);
			            }
			        }
			        finally
			        {
			            cursor.close();
			        }
			  }
		  }
		  if(picByte != null)
		  {
			  ByteArrayInputStream bais = new ByteArrayInputStream(picByte);
			  // decodeStream returns null for bytes it cannot decode, and that null is what gets
			  // returned.
			  result = BitmapFactory.decodeStream(bais,null,null);
			  Log.i("EmailUtils", "getContactPhoto() photo has been found for adress=" + senderAddress + " contactID=" + contactID);  
			  return result;
		  }
	  }
	  //Contacts >= 2.0
	    else
	    {
	    	//use reflection to access the function that opens the photo InputStream in 2.0
	    	 try
	    	 {
	    	 // ContactsContract$Contacts is resolved by name because that class is only present
	    	 // from SDK 5.
	    	 ContactsContractClass = Class.forName("android.provider.ContactsContract$Contacts");
	    	 openContactPhotoInputStreamMethod =  ContactsContractClass.getMethod("openContactPhotoInputStream", new Class[]{ContentResolver.class, Uri.class});
	    	 // The method is static, so the receiver passed to invoke is ignored; it opens the
	    	 // contact's photo stream or returns null when there is none.
	    	 InputStream input = (InputStream) openContactPhotoInputStreamMethod.invoke(ContactsContractClass, 
	    			 context.getContentResolver(),
	    			 Uri.withAppendedPath(Uri.parse("content://com.android.contacts/contacts"), contactID));
	    	 if(input != null)
	    	 {
	    		 result = BitmapFactory.decodeStream(input,null,null);
	    		 input.close();
	        	 Log.i("EmailUtils", "getContactPhoto() photo has been found for adress=" + senderAddress + " contactID=" + contactID);
	        	 return result;
	    	 }
	    	 }
	    	 catch(Exception e)
	    	 {
	    		 // Any reflection, I/O or provider failure ends here and the method returns null.
	    		 Log.i(TAG, "reflection failed: "+e.toString());
	    	 }
	    }
	  
	  Log.i("EmailUtils", "getContactPhoto() NO photo has been found for adress=" + senderAddress + " contactID=" + contactID);  
	  return result;
  }
  
  public static Intent getAccountSelectorIntent(Context context)
  {
  	Log.i(TAG, "getAccountSelectorIntent()");
  	Intent intent = new Intent(context, AccountSelector.class);
    // NEW_TASK lets the activity start from a non-activity context; NO_HISTORY and
    // EXCLUDE_FROM_RECENTS keep the selector out of the back stack and the recent-apps list.
    intent.setFlags( Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET );
    return intent;
  }
  public static void runTestNotification(Context context, String selectedAccount)
  {
  	Log.i(TAG, "runTestNotification() account=" + selectedAccount);
    // get notification preferences
  	
   	SharedPreferences sharedPref = getPreferences(context, selectedAccount);
  
   	// Builds a notification from the chosen account's settings exactly as a real alert would be:
   	// toast preview, LED, sound and vibration.
   	long when = System.currentTimeMillis();
     //create the notification intent bar icon
     int iconID = getNotificationIcon(context, null, selectedAccount);
     Notification notification = new Notification(iconID,
      		context.getString(R.string.test_notification),when);
       
     //show preview toast
     boolean notification_toast = sharedPref.getBoolean("notification_toast", true);
     String notification_toast_font = sharedPref.getString("notification_toast_font", "medium");
     String notification_toast_duration = sharedPref.getString("notification_toast_duration", "medium");
         
     if (notification_toast)
     {
    	 String temp_message="acmesoft:\n";
    	 temp_message+="\n";
    	 temp_message+=context.getString(R.string.test_notification_message_text);
    	 SpannableString message = new SpannableString(temp_message);
         // Bolds the first eight characters, the sender label before the colon.
         message.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

         // longer durations repeat the toast: short 1x, medium 2x, long 3x, extralong 4x
         EmailReceiverService.showPreview(context, message, notification_toast_font, null, selectedAccount);
         // Each longer duration adds one more preview call: "short" shows it once, "medium" twice,
         // "long" three times, "extralong" four times. Any other value shows it once.
         if (		  notification_toast_duration.equals("medium") 
        		 || notification_toast_duration.equals("long")
        		 || notification_toast_duration.equals("extralong")
         )
         EmailReceiverService.showPreview(context, message, notification_toast_font, null, selectedAccount);
         
         if (		  notification_toast_duration.equals("long")
        		 || notification_toast_duration.equals("extralong")
         )
         EmailReceiverService.showPreview(context, message, notification_toast_font, null, selectedAccount);
         
         if (        notification_toast_duration.equals("extralong")
        		 ){
        	 EmailReceiverService.showPreview(context, message, notification_toast_font, null, selectedAccount);   
         }	 
         
         
     }
     
     //configure notification LED
     boolean notification_led = sharedPref.getBoolean("notification_led", false);
     String led_color = sharedPref.getString("led_color", "white");
     Boolean led_blinking = sharedPref.getBoolean("led_blinking", true);
     // One value serves as both on and off time, so "1100" blinks 1100 ms on, then 1100 ms off. A
     // non-numeric value throws NumberFormatException.
     int led_pattern = new Integer(sharedPref.getString("led_pattern", "1100")).intValue();
     
     // use sensible values for the LED on and off times
     if (notification_led)
      {
      if (led_blinking)
       {
       notification.ledOnMS = led_pattern;
       notification.ledOffMS = led_pattern;    
      } else {
      // An on time of 1 with an off time of 0 asks for a steady light instead of blinking.
      notification.ledOnMS = 1;
      notification.ledOffMS = 0;
      }
       
      // The color only takes effect together with FLAG_SHOW_LIGHTS.
      notification.ledARGB = EmailUtils.getLEDColor(led_color);
      notification.flags = notification.flags | Notification.FLAG_SHOW_LIGHTS;
      }  else {
      // 0 means that the LED will not blink
      notification.ledOnMS = 0;
      notification.ledOffMS = 0;
      // LED off
      notification.ledARGB = 0x00000000;
    }
    Log.i(TAG, "LED parameters: ON=" + notification.ledOnMS +" / OFF=" + notification.ledOffMS +" / color=" + notification.ledARGB);

      //configure notification vibration
    long[] viibrate = { -1, -1 };
    notification.vibrate = viibrate;    
 
     //configure notification sound
     boolean sounds = sharedPref.getBoolean("sounds", true);
     // Without a saved sound the system default notification sound is used.
     Uri notification_sound = Uri.parse(sharedPref.getString("notification_sound", android.provider.Settings.System.DEFAULT_NOTIFICATION_URI.toString()));
       
     if (sounds)
      {
      Log.i(TAG, "playing notification sound: " + notification_sound.toString());
      notification.sound = notification_sound;
      }
      else notification.sound = Uri.parse("");

    CharSequence contentTitle = "acmesoft";
    CharSequence contentText = context.getString(R.string.test_notification_message_text); 
    // FLAG_AUTO_CANCEL removes the notification when the user taps it; the empty intent opens
    // nothing.
    notification.flags |= Notification.FLAG_AUTO_CANCEL;

     // we use an empty intent
      PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
      notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
      //launch notification
    NotificationManager notificationManager  = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    // Cancelling first makes a repeated test alert again instead of silently updating an entry
    // that is already showing.
    notificationManager.cancel(TEST_NOTIFICATION_ID);
    notificationManager.notify(TEST_NOTIFICATION_ID, notification);
    
    //configure notification vibration
     boolean vibration = sharedPref.getBoolean("vibration", true);
     String vibration_pattern = sharedPref.getString("vibration_pattern", "normal");
     boolean vibration_only_mode = sharedPref.getBoolean("vibration_only_mode", false);
       
     if (vibration)
     {
       // send vibration only in normal or vibrate ringer modes
       AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
       int RingerMode = am.getRingerMode();  
       // The vibration felt comes from this explicit Vibrator call, made after notify; silent
       // ringer mode suppresses it.
       if ((AudioManager.RINGER_MODE_NORMAL == RingerMode) || (AudioManager.RINGER_MODE_VIBRATE == RingerMode))
       {
			  // With vibration-only mode on, normal ringer mode also suppresses it, so vibration
			  // happens only in vibrate mode.
			  if (vibration_only_mode && RingerMode!=AudioManager.RINGER_MODE_VIBRATE)
			  {;} 		    
			  else
			  {	  	 
				   // A repeat index of -1 plays the pattern once.
				   long[] vibrate = getVibrationPattern(vibration_pattern);
				   Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
				   //get vibrator
				   v.vibrate(vibrate,-1);
				   
				   Log.i(TAG, "vibration pattern: " );
				
				   for (int i=0;i<vibrate.length;i++) Log.i(TAG, Long.toString(vibrate[i]) );
			  }
       }
     } 
       
  }
  public static void applicationSwitcher(Context context, boolean enabled)
  {
  	Log.i(TAG, "application Switcher()");
  	PackageManager pm = context.getPackageManager();
  	ComponentName component = new ComponentName(context, EmailReceiver.class);

  	
  	// The enabled flag lives in the default preferences, not in any per-account file. commit
  	// writes synchronously, so the flag is saved before the components change.
  	SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
  	SharedPreferences.Editor editor = sharedPref.edit();

  	editor.putBoolean("notifier_enabled", enabled);
  	editor.commit();
  	
  	if (enabled)
	{
  		//Alert dialog here
  		new AlertDialog.Builder(context)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(context.getString(R.string.warning))
			.setMessage(context.getString(R.string.notifier_enabled_warning))
			.setPositiveButton(android.R.string.ok, null)
			.show();
  		
  		//enable the e-mail receiver
  		pm.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
    	
  		//clear notification bar
      	clearNotificationBar(context);
      	
  		//start the background check for the started service
  		if (!EmailObserverService.RUNNING)
  		{
  			// Starts the observer only when it is not already running, so enabling twice does not
  			// start it twice.
  			EmailObserverService.startingService(context);
  		}
  		
  		//refresh the data in observer service
  		Log.i(TAG, "applicationSwitcher() EmailObserverService force refresh..");
  		// The stored unread count is set to -1 right before the refresh call that follows.
  		EmailObserverService.LAST_LOCAL_UNREADCOUNT = -1;
  		EmailObserverService.refresh(context);

  		Log.i(TAG, "applicationSwitcher() E-mail Notifier is ENABLED now..");
	}
  	else
  	{
  		//disable the e-mail receiver
  		pm.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
  		
  		//clear notification bar
  		clearNotificationBar(context);
  		
  		// stop the background check
  		if (EmailObserverService.RUNNING)
  		{
  			// Stopping happens only when the observer reports itself running.
  			EmailObserverService.stoppingService(context);
  		}
  		
  		Log.i(TAG, "applicationSwitcher() E-mail Notifier is DISABLED now..");
  	}
  	
  }
  // check if phone state is idle
  public static boolean isPhoneIdle(Context context)
  {
  	Log.i(TAG, "isPhoneIdle()");
  	
  	SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
  	// This setting is read from the default preferences, so it applies to all accounts alike.
  	boolean notificate_during_call = sharedPref.getBoolean("notificate_during_call", false);
  	if (notificate_during_call)
	{
  		Log.i(TAG, "Notificate during call turned on.. phone state irrelevant -> returning true");
  		return true;
	}
  	
  	TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    // Only CALL_STATE_IDLE counts as idle; ringing and off-hook states both return false.
    boolean call_state_idle = (TelephonyManager.CALL_STATE_IDLE==tManager.getCallState());
    Log.i(TAG, "isPhoneIdle() call_state_idle=" + call_state_idle);
  	return call_state_idle;
  }
  
  public static SharedPreferences getPreferences(Context context, String account)
  {
    	Log.i(TAG, "getPreferences() account=" + account);
  
    	// A null account means the global default preferences; any other value selects a private
    	// file whose name ends with that account string.
    	if (account == null)
    		return PreferenceManager.getDefaultSharedPreferences(context);
    	else
    		return context.getSharedPreferences("com.zentedex.emailnotifier_preferences_" + account, Context.MODE_PRIVATE);
  }
   
  public static void clearNotificationBar(Context context)
  {
	  GmailProvider gmailProvider = EmailProviderFactory.getGmailProvider(context);
	  int id;
	  
		NotificationManager notificationManager  = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		 
		// Each account's notification is cancelled, and then the service's general notification
		// id; the test notification id is not cancelled here.
		String[] accountsAll = gmailProvider.getAllAccounts();
		
		for(int i = 0; i<accountsAll.length;i++)
  		{
	  		// The id is the hash code of the lower-cased account name, so an account differing
	  		// only in letter case maps to the same id; only notifications posted under this
	  		// derived id are removed.
	  		id = accountsAll[i].toLowerCase().hashCode();
			notificationManager.cancel(id);
	  	}   
		
		// eliminate other notification 
		notificationManager.cancel(EmailReceiverService.NOTIFICATION_ID);
  }
}
