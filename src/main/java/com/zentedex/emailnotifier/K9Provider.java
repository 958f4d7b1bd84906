package com.zentedex.emailnotifier;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Reads K-9 Mail's message provider (authority com.fsck.k9.messageprovider).
 */
public class K9Provider {
	private static final String TAG = "K9Provider";
	public static final Uri inboxUri = Uri.parse("content://com.fsck.k9.messageprovider/inbox_messages/");
	public static final Uri accountsUri = Uri.parse("content://com.fsck.k9.messageprovider/accounts/");

	private Context context;

	public K9Provider(Context context) {
		this.context = context;
	}

	/**
	 * K-9's account names, or null when K-9's provider does not answer.
	 */
	public String[] getAllAccounts() {
		Cursor c;
		try {
			c = context.getContentResolver().query(accountsUri, null, null, null, null);
		} catch (Exception e) {
			Log.e(TAG, "K-9 accounts query failed: " + e);
			return null;
		}
		if (c == null) return null;
		ArrayList<String> accounts = new ArrayList<String>();
		try {
			while (c.moveToNext()) {
				accounts.add(c.getString(c.getColumnIndex("accountName")));
			}
		} finally {
			c.close();
		}
		return accounts.toArray(new String[accounts.size()]);
	}

	public boolean isAccountSelected(String account) {
		return EmailUtils.getPreferences(context, account).getBoolean("account_selection", true);
	}
}
