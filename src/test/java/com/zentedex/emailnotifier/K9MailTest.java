package com.zentedex.emailnotifier;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class K9MailTest extends NotifierTestCase {
	private static final String ACCOUNT = "Work";

	@Before
	public void durationShort() {
		prefs.edit().putString("notification_toast_duration", "short").commit();
	}

	@Test
	public void k9MailShowsToastWithPreviewOfSelectedAccount() {
		prefs.edit().putBoolean("k9_show_msg_preview", true).commit();
		String uri = insertK9(ACCOUNT, 7, "Minutes of the meeting");

		k9Broadcast(ACCOUNT, uri, "dave@example.com", "Meeting");

		assertEquals(Arrays.asList("From: dave@example.com\nSubject: Meeting\n\nMinutes of the meeting"), toastTexts());

		EmailUtils.getPreferences(app, ACCOUNT).edit().putBoolean("account_selection", false).commit();
		k9Broadcast(ACCOUNT, uri, "dave@example.com", "Meeting");
		assertEquals(1, toastTexts().size());
	}

	@Test
	public void previewNeedsTheMessagesRowAndIsLeftOutWhenOff() {
		prefs.edit().putBoolean("k9_show_msg_preview", true).commit();
		insertK9(ACCOUNT, 7, "Minutes of the meeting");
		k9Broadcast(ACCOUNT, "email://messages/0/INBOX/8", "dave@example.com", "Other");
		assertEquals(Collections.emptyList(), toastTexts());

		prefs.edit().putBoolean("k9_show_msg_preview", false).commit();
		k9Broadcast(ACCOUNT, "email://messages/0/INBOX/8", "dave@example.com", "Other");
		assertEquals(Arrays.asList("From: dave@example.com\nSubject: Other\n\n"), toastTexts());
	}
}
