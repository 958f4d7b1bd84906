/*
 * A checkbox preference that, on every tap, makes EmailObserverService pick up the change right
 * away. After the base class toggles and stores the value, it clears the notification bar through
 * EmailUtils, starts the service if the static RUNNING flag is false, resets the static
 * LAST_LOCAL_UNREADCOUNT to -1 and then calls refresh.
 */
package com.zentedex.emailnotifier.preferences;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

import com.zentedex.emailnotifier.EmailObserverService;
import com.zentedex.emailnotifier.EmailUtils;
import com.zentedex.emailnotifier.Log;

public class LEDBlinkingPreference extends CheckBoxPreference {

    @SuppressWarnings("unused")
    private final String TAG = "LEDBlinkingPreference";

    private Context context = null;

    public LEDBlinkingPreference(Context c) {
        super(c);
        context = c;
    }

    public LEDBlinkingPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public LEDBlinkingPreference(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void onClick() {
        super.onClick();
        
        EmailUtils.clearNotificationBar(context);
        if (!EmailObserverService.RUNNING) {
            EmailObserverService.startingService(context);
        }

        // Force the service to send the notification at the first opportunity..
        Log.i(TAG, "onClick() EmailObserverService force refresh..");
        // The reset must come before refresh() so the refresh already sees -1 rather than the last
        // count.
        EmailObserverService.LAST_LOCAL_UNREADCOUNT = -1;
        EmailObserverService.refresh(context);
    }
}
