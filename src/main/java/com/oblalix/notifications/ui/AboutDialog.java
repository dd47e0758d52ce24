/*
 * Dialog fragment that shows the about text with the version, the app name and a fixed number
 * filled into a format string, plus an OK button. Links in the text are made clickable. When
 * DebugUtils.DEBUG_MODE is set, a long press on the text turns debug on and shows a toast.
 */
package com.oblalix.notifications.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.oblalix.notifications.R;
import com.oblalix.notifications.utils.UiUtils;

import common.library.debug.DebugUtils;

public class AboutDialog extends DialogFragment
{
	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState)
	{
		// Without an attached activity there is no inflater or theme, so the plain default dialog
		// is returned.
		if (getActivity() == null)
		{
			return super.onCreateDialog(savedInstanceState);
		}

		final AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		final LayoutInflater inflater = getActivity().getLayoutInflater();
		final View v = inflater.inflate(R.layout.dialog_about_body, null);

		final TextView tv = v.findViewById(R.id.text_about);
		if (DebugUtils.DEBUG_MODE)
		{
			tv.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(final View v)
				{
					DebugUtils.setDebug("1.0.2", true);
					Toast.makeText(getContext(), "Entered debug mode", Toast.LENGTH_LONG).show();
					// Returning false leaves the long press unconsumed, so the view's normal
					// long-click handling still runs.
					return false;
				}
			});
		}

		tv.setText(UiUtils.formatText(String.format(getString(R.string.about_details_1), "1.0.2", getString(R.string.app_name), 1600104)));
		// LinkMovementMethod is what makes link spans respond to taps; it is set only when not
		// already present.
		if (!(tv.getMovementMethod() instanceof LinkMovementMethod))
		{
			tv.setMovementMethod(LinkMovementMethod.getInstance());
		}

		b.setTitle(getString(R.string.menu_about_1));
		b.setView(v);
		b.setPositiveButton(R.string.general_ok_1, null);

		return b.create();
	}
}
