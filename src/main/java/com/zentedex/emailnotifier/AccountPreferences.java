package com.zentedex.emailnotifier;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * One account's settings (extras account, accounttype gmail or k9), kept in the file that
 * EmailUtils.getPreferences opens for that account.
 */
public class AccountPreferences extends PreferenceActivity {
	private static final String TAG = "AccountPreferences";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String account = getIntent().getStringExtra("account");
		String accountType = getIntent().getStringExtra("accounttype");
		Log.i(TAG, "onCreate() account=" + account + " type=" + accountType);
		setTitle(account);
		getPreferenceManager().setSharedPreferencesName("com.zentedex.emailnotifier_preferences_" + account);
		getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);
		addPreferencesFromResource("gmail".equals(accountType) ? R.xml.account_preferences : R.xml.account_preferences_k9);
	}
}
