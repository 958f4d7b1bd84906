/*
 * A list preference whose dialog closing triggers a forced update of EmailObserverService: the
 * notification bar is cleared, the service is started when its static RUNNING flag is false, and
 * LAST_LOCAL_UNREADCOUNT is set to -1 just before refresh is called.
 */
package com.zentedex.emailnotifier.preferences;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.zentedex.emailnotifier.EmailObserverService;
import com.zentedex.emailnotifier.EmailUtils;
import com.zentedex.emailnotifier.Log;

public class LEDPatternPreference extends ListPreference {

    private static final String TAG = "LEDPatternPreference";

    Context context = null;
    
    public LEDPatternPreference(Context _context) {
        super(_context);
        context = _context;
    }

    public LEDPatternPreference(Context _context, AttributeSet _attrs) {
        super(_context, _attrs);
        context = _context;
    }

    @Override
    protected void onDialogClosed(boolean result) {
        super.onDialogClosed(result);
        // Everything from here runs whether the dialog was confirmed or cancelled; only
        // super.onDialogClosed looks at result before saving the choice.
        EmailUtils.clearNotificationBar(context);
        if (!EmailObserverService.RUNNING) {
            EmailObserverService.startingService(context);
        }

        // Force the service to send the notification at the first opportunity..
        Log.i(TAG, "onDialogClosed() EmailObserverService force refresh..");
        EmailObserverService.LAST_LOCAL_UNREADCOUNT = -1;
        EmailObserverService.refresh(context);
    }
}
