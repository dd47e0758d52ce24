/*
 * Short-lived activity started by the notification's paste action; it reads the clipboard once it
 * is in the foreground and then closes. Any other action finishes it at once.
 */
package com.oblalix.notifications.ui;

import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.oblalix.notifications.R;
import com.oblalix.notifications.utils.ClipboardUtils;

public class ActivityPaste extends AppCompatActivity
{
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if ("com.oblalix.notifications.PASTE".equals(getIntent().getAction()))
		{
			setContentView(R.layout.activity_paste);
		}
		else
		{
			finish();
		}
	}

	@Override
	protected void onPostResume()
	{
		super.onPostResume();

		// Posted to run after resume completes, so the activity is in the foreground with focus;
		// from Android 10 on, only a focused app can read the clipboard.
		new Handler().post(new Runnable()
		{
			@Override
			public void run()
			{
				ClipboardUtils.pasteFromClipboard();
				ActivityPaste.this.finish();
			}
		});
	}
}
