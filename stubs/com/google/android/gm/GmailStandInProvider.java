// Stand-in for Gmail's content provider (authority gmail-ls), which is absent here: it keeps the
// messages inserted into it and answers Gmail's label, conversation and message URIs from them.
// Registered by the tests and the start example.
package com.google.android.gm;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

/**
 * content://gmail-ls/conversations/ACCOUNT/CONVERSATION/messages takes a message on insert
 * (messageId, fromAddress, toAddresses, subject, snippet, body, dateReceivedMs); every message is
 * in the inbox (^i) and unread until an update sets read=1 on an account or conversation URI.
 */
public class GmailStandInProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE messages (account TEXT, conversation INTEGER, messageId INTEGER,"
				+ " fromAddress TEXT, toAddresses TEXT, subject TEXT, snippet TEXT, body TEXT,"
				+ " dateReceivedMs INTEGER, read INTEGER DEFAULT 0)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> path = uri.getPathSegments();
		String account = path.get(1);
		if (path.get(0).equals("labels")) {
			return db.rawQuery("SELECT '^i' AS canonicalName, COUNT(DISTINCT conversation) AS numUnreadConversations"
					+ " FROM messages WHERE account = ? AND read = 0", new String[] {account});
		}
		if (path.size() == 2) {
			// the inbox, newest conversation first, each with its newest message
			return db.rawQuery("SELECT conversation AS _id, messageId AS maxMessageId, dateReceivedMs AS date,"
					+ " fromAddress, subject, snippet FROM messages m WHERE account = ? AND messageId ="
					+ " (SELECT MAX(messageId) FROM messages WHERE account = m.account AND conversation = m.conversation)"
					+ " ORDER BY messageId DESC", new String[] {account});
		}
		return db.rawQuery("SELECT messageId, fromAddress, toAddresses, subject, snippet, body, dateReceivedMs"
				+ " FROM messages WHERE account = ? AND conversation = ? ORDER BY messageId", new String[] {account, path.get(2)});
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		List<String> path = uri.getPathSegments();
		ContentValues row = new ContentValues(values);
		row.put("account", path.get(1));
		row.put("conversation", Long.parseLong(path.get(2)));
		db.insert("messages", null, row);
		getContext().getContentResolver().notifyChange(uri, null);
		return uri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		List<String> path = uri.getPathSegments();
		int count = path.size() > 2
				? db.update("messages", values, "account = ? AND conversation = ?", new String[] {path.get(1), path.get(2)})
				: db.update("messages", values, "account = ?", new String[] {path.get(1)});
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public void shutdown() {
		db.close();
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
