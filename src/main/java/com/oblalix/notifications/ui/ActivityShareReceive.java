/*
 * Share target that turns shared content into a notification, both kinds with id -1. Plain text
 * becomes a text notification, and an image with a stream URI becomes an image notification. It
 * also handles the paste action, and it finishes straight away in every case without showing any
 * UI.
 */
package com.oblalix.notifications.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.oblalix.notifications.utils.ClipboardUtils;

import common.library.debug.DebugUtils;

public class ActivityShareReceive extends AppCompatActivity
{
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		final Intent intent = getIntent();

		if (Intent.ACTION_SEND.equals(intent.getAction()))
		{
			// A send with no MIME type cannot be routed, so it is dropped.
			if (intent.getType() == null)
			{
				finish();
				return;
			}

			DebugUtils.log(DebugUtils.LOG_TAG, "Shared type: " + intent.getType());

			if ("text/plain".equals(intent.getType()))
			{
				ClipboardUtils.showTextNotification(-1, intent.getStringExtra(Intent.EXTRA_TEXT), false);
			}
			else if (intent.getType().startsWith("image/"))
			{
				final Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
				if (uri != null)
				{
					ClipboardUtils.showImageNotification(-1, intent.getType(), uri, false);
				}
			}
		}
		else if ("com.oblalix.notifications.PASTE".equals(intent.getAction()))
		{
			ClipboardUtils.pasteFromClipboard();
		}

		finish();
	}
}
