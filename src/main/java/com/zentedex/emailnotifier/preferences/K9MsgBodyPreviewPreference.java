/*
 * A checkbox preference that shows a warning dialog whenever the user turns it on. Turning it off
 * shows nothing, and storing the checked value is left to the CheckBoxPreference base class.
 */
package com.zentedex.emailnotifier.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

import com.zentedex.emailnotifier.R;

public class K9MsgBodyPreviewPreference extends CheckBoxPreference {

    @SuppressWarnings("unused")
    private final String TAG = "K9MsgBodyPreviewPreference";

    private Context context = null;

    public K9MsgBodyPreviewPreference(Context c) {
        super(c);
        context = c;
    }

    public K9MsgBodyPreviewPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public K9MsgBodyPreviewPreference(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void onClick() {
        super.onClick();
        // This check runs after super.onClick() has toggled the state, so the warning appears only
        // on the change from off to on.
        if (this.isChecked()) {
            // The OK button has a null listener, so it only closes the dialog; the new value is
            // kept either way.
            new AlertDialog.Builder(context).setIcon(
                                    android.R.drawable.ic_dialog_alert)
                                    .setTitle(context.getString(R.string.warning))
                                    .setMessage(context.getString(R.string.k9_msg_body_preview_warning))
                                    .setPositiveButton(android.R.string.ok, null)
                                    .show();
        }
    }
}
