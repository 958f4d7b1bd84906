/*
 * Holds one mail message's fields, set only in the constructor and read through getters. Two
 * static builders make intents that open the mail app's unread conversation list. getEmailToIntent
 * falls back to getEmailInboxIntent with no account when the message is null or its conversation
 * ID is 0. getEmailInboxIntent adds the account as an extra and a category only when one is given.
 */
package com.zentedex.emailnotifier;

import android.content.Intent;
import android.net.Uri;

public class GmailMessage {
	private static final String TAG = "GmailMessage";
	/**
	 * These defaults are replaced by the constructor, which stores its arguments as given, nulls
	 * included.
	 */
	private String account = "";
	private long messageID = 0;
	private long conversationID = 0;
	private long receiveDate = 0;
	private String fromAddress = "";
	private String toAddress = "";
	private String subject = "";
	private String body = "";
	private String snippet = "";
	
	public GmailMessage(String _account, long _messageID, long _conversationID, long _receiveDate, String _fromAddress, String _toAddress, String _subject, String _body, String _snippet) {
		this.account = _account;
		this.messageID = _messageID;
		this.conversationID = _conversationID;
		this.receiveDate = _receiveDate;
		this.fromAddress = _fromAddress;
		this.toAddress = _toAddress;
		this.subject = _subject;
		this.body = _body;
		this.snippet = _snippet;
	}

	public String getAccount() {
		return this.account;
	}
	
	public long getMessageID() {
		return this.messageID;
	}
	
	public long getConversationID() {
		return this.conversationID;
	}

	public long getReceiveDate() {
		return this.receiveDate;
	}

	public String getFromAddress() {
		return this.fromAddress;
	}

	public String getSubject() {
		return this.subject;
	}

	public String getBody() {
		return this.body;
	}
	
	public String getSnippet() {
		return this.snippet;
	}

    public static Intent getEmailToIntent(GmailMessage mailMsg) {
        Intent intent;
        if (mailMsg==null) {
	        Log.i(TAG,"getEmailToIntent() mailMsg = null");
	        intent = getEmailInboxIntent(null);
        } else {
            Log.i(TAG,"getEmailToIntent() conversationID="+mailMsg.getConversationID());
            // The intent targets a fixed activity by package and class name and carries the
            // account both as a category and as an extra.
            intent = new Intent("android.intent.action.PROVIDER_CHANGED");
            intent.setClassName("com.google.android.gm","com.google.android.gm.ConversationListActivity");
            intent.addCategory(mailMsg.getAccount());
            intent.setDataAndType(Uri.parse("content://gmail-ls/unread/^i"),"gmail-ls");
            intent.putExtra("account", mailMsg.getAccount());
            // NEW_TASK lets the intent start from a context that is not an activity. CLEAR_TOP
            // reuses an existing instance of the activity in that task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // A conversation ID of 0 discards the intent built above and returns the inbox intent
            // without any account.
            if (mailMsg.getConversationID()==0)
            	intent = getEmailInboxIntent(null);
        }
		return intent;
	}

	public static Intent getEmailInboxIntent(String toAccount) {
		Log.i(TAG,"getEmailInboxIntent()");
		Intent intent = new Intent("android.intent.action.PROVIDER_CHANGED");
		intent.setClassName("com.google.android.gm","com.google.android.gm.ConversationListActivity");
		intent.setDataAndType(Uri.parse("content://gmail-ls/unread/^i"),"gmail-ls");
		// With a null account, the intent carries no account extra and no category.
		if (toAccount != null) {
			intent.putExtra("account", toAccount);
			intent.addCategory(toAccount);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}
}
