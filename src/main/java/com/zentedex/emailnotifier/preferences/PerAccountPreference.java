/*
 * A checkbox preference that, every time it is toggled, refreshes EmailObserverService so the
 * change takes effect without waiting. It clears the notification bar, starts the service only if
 * its static RUNNING flag is false, then sets LAST_LOCAL_UNREADCOUNT to -1 and calls refresh.
 */
package com.zentedex.emailnotifier.preferences;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

import com.zentedex.emailnotifier.EmailObserverService;
import com.zentedex.emailnotifier.EmailUtils;
import com.zentedex.emailnotifier.Log;

public class PerAccountPreference extends CheckBoxPreference {

    @SuppressWarnings("unused")
    private final String TAG = "PerAccountPreference";

    private Context context = null;

    public PerAccountPreference(Context c) {
        super(c);
        context = c;
    }

    public PerAccountPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public PerAccountPreference(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void onClick() {
        // This must run first: it toggles and saves the checked state, so the new value is already
        // stored when the service work below starts.
        super.onClick();
        
        EmailUtils.clearNotificationBar(context);
        if (!EmailObserverService.RUNNING) {
            EmailObserverService.startingService(context);
        }

        // Force the service to send the notification at the first opportunity..
        Log.i(TAG, "onClick() EmailObserverService force refresh..");
        EmailObserverService.LAST_LOCAL_UNREADCOUNT = -1;
        EmailObserverService.refresh(context);
    }
}
