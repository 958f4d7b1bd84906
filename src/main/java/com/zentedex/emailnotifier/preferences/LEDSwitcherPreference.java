/*
 * A checkbox preference that combines a warning with a forced service update. Each tap first lets
 * the base class toggle and store the value. It then shows a warning dialog if the box is now
 * checked. In every case it clears the notification bar, starts EmailObserverService when RUNNING
 * is false, resets LAST_LOCAL_UNREADCOUNT to -1 and calls refresh.
 */
package com.zentedex.emailnotifier.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

import com.zentedex.emailnotifier.EmailObserverService;
import com.zentedex.emailnotifier.EmailUtils;
import com.zentedex.emailnotifier.Log;
import com.zentedex.emailnotifier.R;

public class LEDSwitcherPreference extends CheckBoxPreference {

    @SuppressWarnings("unused")
    private final String TAG = "LEDSwitcherPreference";

    private Context context = null;

    public LEDSwitcherPreference(Context c) {
        super(c);
        context = c;
    }

    public LEDSwitcherPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public LEDSwitcherPreference(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void onClick() {
        super.onClick();
        if (this.isChecked()) {
            // show() does not block, so the service update below runs while the warning is still
            // on screen; its OK button only dismisses it.
            new AlertDialog.Builder(context).setIcon(
                                    android.R.drawable.ic_dialog_alert)
                                    .setTitle(context.getString(R.string.warning))
                                    .setMessage(context.getString(R.string.led_enabled_warning))
                                    .setPositiveButton(android.R.string.ok, null)
                                    .show();
        }
        
        EmailUtils.clearNotificationBar(context);
        if (!EmailObserverService.RUNNING) {
            EmailObserverService.startingService(context);
        }

        // Force the service to send the notification at the first opportunity..
        Log.i(TAG, "onClick() EmailObserverService force refresh..");
        // Set before refresh() so the refresh runs with -1 already in place.
        EmailObserverService.LAST_LOCAL_UNREADCOUNT = -1;
        EmailObserverService.refresh(context);
    }
}
