package com.zentedex.emailnotifier;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists the selected Gmail accounts that have unread mail, with their counts; a tap opens that
 * account's inbox.
 */
public class AccountSelector extends Activity {
	private static final String TAG = "AccountSelector";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate()");
		setContentView(R.layout.account_selector);

		GmailProvider gp = EmailProviderFactory.getGmailProvider(this);
		final ArrayList<String> accounts = new ArrayList<String>();
		ArrayList<String> items = new ArrayList<String>();
		for (String account : gp.getAccounts()) {
			long unread = gp.getAccountLabelUnreadConversationsCount(account);
			if (unread > 0) {
				accounts.add(account);
				items.add(account + " (" + unread + ")");
			}
		}

		ListView list = (ListView)findViewById(R.id.list1);
		list.setAdapter(new ArrayAdapter<String>(this, R.layout.account_selector_element, R.id.text1, items));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(GmailMessage.getEmailInboxIntent(accounts.get(position)));
				finish();
			}
		});
	}
}
