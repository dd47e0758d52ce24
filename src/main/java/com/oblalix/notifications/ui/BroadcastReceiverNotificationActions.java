/*
 * Receives the broadcasts from notification action buttons and dispatches on the action string.
 * Share opens a chooser for the wrapped intent, the two copy actions put text or an image URI on
 * the clipboard, and paste reads the clipboard. Cancel deactivates the saved note whose id is in
 * "_cancel_id" and posts NotesChanged. Unknown actions are ignored.
 */
package com.oblalix.notifications.ui;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.oblalix.notifications.R;
import com.oblalix.notifications.app.App;
import com.oblalix.notifications.utils.ClipboardUtils;

import common.library.extras.notes.NotesChanged;
import app.notes.SavedNote;

import org.greenrobot.eventbus.EventBus;

public class BroadcastReceiverNotificationActions extends BroadcastReceiver
{
	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		if ("com.oblalix.notifications.SHARE".equals(intent.getAction()))
		{
			// Closes the notification shade so the chooser appears on top of it.
			context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

			final Intent chooserIntent = intent.getParcelableExtra("_share_intent");
			final String title = App.getStringById(R.string.general_share_1);

			final Intent shareIntent = Intent.createChooser(chooserIntent, title);
			// NEW_TASK is required because the activity is started from a receiver's context.
			shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			context.startActivity(shareIntent);
		}
		else if ("com.oblalix.notifications.COPY".equals(intent.getAction()))
		{
			context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
			final ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			cm.setPrimaryClip(ClipData.newPlainText(context.getString(R.string.app_name), intent.getStringExtra(Intent.EXTRA_TEXT)));
		}
		else if ("com.oblalix.notifications.COPY_IMAGE".equals(intent.getAction()))
		{
			context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
			final ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			final Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
			// newUri uses the content resolver to look up the URI's MIME type for the clip
			// description.
			cm.setPrimaryClip(ClipData.newUri(context.getContentResolver(), "URI", uri));
		}
		else if ("com.oblalix.notifications.PASTE".equals(intent.getAction()))
		{
			ClipboardUtils.pasteFromClipboard();
		}
		else if ("com.oblalix.notifications.CANCEL".equals(intent.getAction()))
		{
			// Defaults to -1 when the extra is missing.
			SavedNote.deactivate(intent.getIntExtra("_cancel_id", -1));
			// Posted after deactivating, so subscribers see the updated state.
			EventBus.getDefault().post(new NotesChanged());
		}
	}
}
