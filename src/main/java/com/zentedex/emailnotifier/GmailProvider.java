package com.zentedex.emailnotifier;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Reads the device's Google accounts and Gmail's content provider (authority gmail-ls): the
 * inbox label's unread conversations and the newest inbox message of an account.
 */
public class GmailProvider {
	private static final String TAG = "GmailProvider";
	public static final Uri BASE_URI = Uri.parse("content://gmail-ls");
	private static final String INBOX_LABEL = "^i";

	private Context context;

	public GmailProvider(Context context) {
		this.context = context;
	}

	public String[] getAllAccounts() {
		Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
		String[] names = new String[accounts.length];
		for (int i = 0; i < accounts.length; i++) {
			names[i] = accounts[i].name;
		}
		return names;
	}

	public boolean isAccountSelected(String account) {
		return EmailUtils.getPreferences(context, account).getBoolean("account_selection", true);
	}

	public String[] getAccounts() {
		ArrayList<String> selected = new ArrayList<String>();
		for (String account : getAllAccounts()) {
			if (isAccountSelected(account)) selected.add(account);
		}
		return selected.toArray(new String[selected.size()]);
	}

	public long getAccountLabelUnreadConversationsCount(String account) {
		long count = 0;
		Cursor c = query(Uri.withAppendedPath(BASE_URI, "labels/" + account), null);
		if (c == null) return 0;
		try {
			while (c.moveToNext()) {
				if (INBOX_LABEL.equals(c.getString(c.getColumnIndex("canonicalName")))) {
					count = c.getLong(c.getColumnIndex("numUnreadConversations"));
				}
			}
		} finally {
			c.close();
		}
		Log.i(TAG, "unread conversations of " + account + " = " + count);
		return count;
	}

	public long getLabelUnreadConversationsCount() {
		long count = 0;
		for (String account : getAccounts()) {
			count += getAccountLabelUnreadConversationsCount(account);
		}
		return count;
	}

	/**
	 * The newest message of the newest inbox conversation, or null when there is none.
	 */
	public GmailMessage getAccountNewestMsg(String account) {
		long conversationID;
		long maxMessageID;
		Cursor c = query(Uri.withAppendedPath(BASE_URI, "conversations/" + account), "label:" + INBOX_LABEL);
		if (c == null) return null;
		try {
			if (!c.moveToFirst()) return null;
			conversationID = c.getLong(c.getColumnIndex("_id"));
			maxMessageID = c.getLong(c.getColumnIndex("maxMessageId"));
		} finally {
			c.close();
		}
		c = query(Uri.withAppendedPath(BASE_URI, "conversations/" + account + "/" + conversationID + "/messages"), null);
		if (c == null) return null;
		try {
			while (c.moveToNext()) {
				if (c.getLong(c.getColumnIndex("messageId")) == maxMessageID) {
					return new GmailMessage(account, maxMessageID, conversationID,
							c.getLong(c.getColumnIndex("dateReceivedMs")),
							c.getString(c.getColumnIndex("fromAddress")),
							c.getString(c.getColumnIndex("toAddresses")),
							c.getString(c.getColumnIndex("subject")),
							c.getString(c.getColumnIndex("body")),
							c.getString(c.getColumnIndex("snippet")));
				}
			}
		} finally {
			c.close();
		}
		return null;
	}

	// Gmail's provider may be missing or refuse the query: both give null.
	private Cursor query(Uri uri, String selection) {
		try {
			return context.getContentResolver().query(uri, null, selection, null, null);
		} catch (Exception e) {
			Log.e(TAG, "query " + uri + " failed: " + e);
			return null;
		}
	}
}
