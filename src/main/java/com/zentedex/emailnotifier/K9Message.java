package com.zentedex.emailnotifier;

/**
 * One K-9 message: the fields it shares with a Gmail message, and the URI that opens it in K-9.
 * K-9's message id is a string, so the numeric ids stay 0.
 */
public class K9Message extends GmailMessage {
	private String openURI = "";

	public K9Message(String _account, String _messageID, long _receiveDate, String _fromAddress, String _toAddress, String _subject, String _body, String _openURI) {
		super(_account, 0, 0, _receiveDate, _fromAddress, _toAddress, _subject, _body, "");
		this.openURI = _openURI;
	}

	public String getOpenURI() {
		return this.openURI;
	}
}
