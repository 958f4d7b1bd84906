package com.zentedex.emailnotifier;

import android.content.Context;

/**
 * Creates the providers that read the mail apps' content providers.
 */
public class EmailProviderFactory {
	public static GmailProvider getGmailProvider(Context context) {
		return new GmailProvider(context);
	}

	public static K9Provider getK9Provider(Context context) {
		return new K9Provider(context);
	}
}
