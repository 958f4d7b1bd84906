/*
 * A checkbox preference that, on each tap, passes its new checked state and the stored context to
 * EmailUtils.applicationSwitcher.
 */
package com.zentedex.emailnotifier.preferences;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

import com.zentedex.emailnotifier.EmailUtils;

public class ApplicationSwitcherPreference extends CheckBoxPreference {

	@SuppressWarnings("unused")
	private final String TAG = "ApplicationSwitcherPreference";

	private Context context = null;

	public ApplicationSwitcherPreference(Context c) {
		super(c);
		context = c;
	}

	public ApplicationSwitcherPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public ApplicationSwitcherPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	protected void onClick() {
		super.onClick();
		// super.onClick() has already toggled the box, so isChecked() here returns the state the
		// user just chose, not the previous one.
		EmailUtils.applicationSwitcher(context, this.isChecked());
	}
}
