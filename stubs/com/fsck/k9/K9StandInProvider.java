// Stand-in for K-9 Mail's message provider (authority com.fsck.k9.messageprovider), which is
// absent here: it keeps the rows inserted into inbox_messages/ and accounts/ and answers queries
// on them. Registered by the tests and the start example.
package com.fsck.k9;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class K9StandInProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE inbox_messages (_id INTEGER PRIMARY KEY, uri TEXT, preview TEXT, delUri TEXT, account TEXT)");
		db.execSQL("CREATE TABLE accounts (accountNumber INTEGER PRIMARY KEY, accountName TEXT)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query(uri.getPathSegments().get(0), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insert(uri.getPathSegments().get(0), null, values);
		return Uri.withAppendedPath(uri, Long.toString(id));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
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
