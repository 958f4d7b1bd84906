package com.zentedex.emailnotifier;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Interactive popup for a new mail: account, sender, subject and body, with Open and Close. A new
 * mail while it shows replaces what it shows; doaction=shutdown closes it.
 */
public class EmailPopup extends Activity {
	private static final String TAG = "EmailPopup";
	public static boolean RUNNING = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate()");
		RUNNING = true;
		setContentView(R.layout.preview_interactive);
		((Button)findViewById(R.id.close_button)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		show(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		show(intent);
	}

	@Override
	protected void onDestroy() {
		RUNNING = false;
		super.onDestroy();
	}

	private void show(final Intent intent) {
		if ("shutdown".equals(intent.getStringExtra("doaction"))) {
			Log.i(TAG, "shutdown");
			finish();
			return;
		}
		((TextView)findViewById(R.id.tv_account)).setText(intent.getStringExtra("account"));
		((TextView)findViewById(R.id.main_text_area)).setText(getString(R.string.from) + ": " + intent.getStringExtra("contactname") + "\n"
				+ getString(R.string.subject) + ": " + intent.getStringExtra("subject") + "\n\n"
				+ intent.getStringExtra("body"));
		((Button)findViewById(R.id.open_button)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent open;
				if ("K9".equals(intent.getStringExtra("source"))) {
					open = new Intent(Intent.ACTION_VIEW, Uri.parse(intent.getStringExtra("openuri")));
					open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				} else {
					open = GmailMessage.getEmailInboxIntent(intent.getStringExtra("account"));
				}
				startActivity(open);
				finish();
			}
		});
	}
}
