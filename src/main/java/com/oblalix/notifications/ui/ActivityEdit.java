/*
 * Activity with no content of its own that shows one dialog for creating a text notification or
 * editing an existing one. With the EDIT action it reads the text and id from the "_edit_data"
 * bundle, shows the original text and preloads the editor. Any other action, such as the create
 * action from the tile and the notification, hides the original field and uses id -1. Confirming
 * passes the id and the edited text to ClipboardUtils.showTextNotification; confirm, cancel and
 * back all finish the activity.
 */
package com.oblalix.notifications.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.oblalix.notifications.R;
import com.oblalix.notifications.utils.ClipboardUtils;

public class ActivityEdit extends AppCompatActivity
{
	private void showEditDialog()
	{
		final AlertDialog.Builder b = new AlertDialog.Builder(this);

		final View v = getLayoutInflater().inflate(R.layout.dialog_edit, null);

		// Used only when the action is EDIT.
		final Bundle data = getIntent().getBundleExtra("_edit_data");
		final int textRes;

		if ("com.oblalix.notifications.EDIT".equals(getIntent().getAction()))
		{
			b.setTitle(R.string.edit_title_update);
			((TextView) v.findViewById(R.id.edit_original)).setText(data.getString(Intent.EXTRA_TEXT));
			((TextView) v.findViewById(R.id.edit_edit)).setText(data.getString(Intent.EXTRA_TEXT));

			textRes = R.string.general_update_1;
		}
		else
		{
			b.setTitle(R.string.edit_title_create);
			v.findViewById(R.id.edit_original).setVisibility(View.GONE);
			textRes = R.string.general_create_1;
		}

		b.setView(v);
		b.setCancelable(true);
		// Back cancels the dialog, and this listener then finishes the activity so no empty screen
		// stays behind.
		b.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(final DialogInterface dialog)
			{
				finish();
			}
		});
		b.setPositiveButton(textRes, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				final AlertDialog dlg = (AlertDialog) dialog;

				final int id;
				if ("com.oblalix.notifications.EDIT".equals(getIntent().getAction()))
				{
					// Falls back to -1, the same id the create path passes.
					id = data.getInt("_edit_data_id", -1);
				}
				else
				{
					id = -1;
				}

				ClipboardUtils.showTextNotification(id, ((EditText) dlg.findViewById(R.id.edit_edit)).getText().toString(), false);

				// cancel() also runs the cancel listener above, which calls finish() as well.
				dialog.cancel();
				ActivityEdit.this.finish();
			}
		});
		b.setNegativeButton(R.string.general_cancel_1, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(final DialogInterface dialog, final int which)
			{
				dialog.cancel();
				ActivityEdit.this.finish();
			}
		});

		final Dialog dialog = b.create();

		// Touches outside are ignored, so a stray tap does not throw away typed text.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Closes the notification shade so the dialog is visible when launched from the
		// notification action or the tile.
		sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		showEditDialog();
	}
}
