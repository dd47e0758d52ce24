/*
 * Posts or cancels the permanent, silent notification with id 100, depending on the
 * perm-notification preference, which defaults to on. Before posting, show() makes sure the
 * minimum-importance channel exists on Android 8 and above. buildNotification() then attaches
 * three activity PendingIntents: tapping the notification opens the main screen, and two action
 * buttons start the paste and create screens. Strings, colour and system services all come from
 * the App singleton, so show() must run after App is constructed.
 */
package com.oblalix.notifications.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.oblalix.notifications.R;
import com.oblalix.notifications.ui.ActivityEdit;
import com.oblalix.notifications.ui.ActivityMain;
import com.oblalix.notifications.ui.ActivityPaste;

public class ForegroundNotification
{
	/**
	 * Creating a channel with an existing id is allowed, so this can run before every post. Below
	 * API 26 there are no channels and nothing is done.
	 */
	private static void createChannel()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			final String name = App.getInstance().getString(R.string.notification_channel_foreground_name_1);
			final NotificationChannel channel = new NotificationChannel("_channel_foreground", name, NotificationManager.IMPORTANCE_MIN);
			channel.setSound(null, null);
			channel.setShowBadge(false);
			channel.setVibrationPattern(null);

			final NotificationManager notificationManager = App.getInstance().getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(channel);
		}
	}

	private static Notification buildNotification()
	{
		// The channel id must match the one created in createChannel, or on Android 8 and above
		// the notification is not shown.
		final NotificationCompat.Builder b = new NotificationCompat.Builder(App.getInstance(), "_channel_foreground");
		b.setContentTitle(App.getStringById(R.string.app_name_short));
		b.setContentText(App.getStringById(R.string.permanent_notification_text));
		b.setSmallIcon(R.drawable.icon_notif_main);
		// Priority only matters below Android 8; newer versions use the channel importance
		// instead.
		b.setPriority(Notification.PRIORITY_MIN);
		b.setOngoing(true);
		b.setNotificationSilent();
		b.setOnlyAlertOnce(true);

		final Intent intent = new Intent(App.getInstance(), ActivityMain.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Each PendingIntent has its own request code (103, 101, 102). FLAG_CANCEL_CURRENT cancels
		// any existing one with the same code and intent, so every rebuild yields fresh intents.
		final PendingIntent pi = PendingIntent.getActivity(App.getInstance(), 103, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		b.setContentIntent(pi);

		final Intent pasteIntent = new Intent(App.getInstance(), ActivityPaste.class);
		// ActivityPaste shows its layout only when this exact action is present and otherwise
		// finishes at once.
		pasteIntent.setAction("com.oblalix.notifications.PASTE");
		final PendingIntent pastePi = PendingIntent.getActivity(App.getInstance(), 101, pasteIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		b.addAction(new NotificationCompat.Action.Builder(R.drawable.icon_action_paste, App.getStringById(R.string.general_paste_1), pastePi).build());

		final Intent createIntent = new Intent(App.getInstance(), ActivityEdit.class);
		// ServiceTile sends this same action string; ActivityEdit treats any action other than its
		// edit action as a create.
		createIntent.setAction("com.oblalix.notification.CREATE");
		final PendingIntent createPi = PendingIntent.getActivity(App.getInstance(), 102, createIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		b.addAction(new NotificationCompat.Action.Builder(R.drawable.icon_action_create, App.getStringById(R.string.general_create_1), createPi).build());

		b.setColor(ContextCompat.getColor(App.getInstance(), R.color.colorAccent));

		return b.build();
	}

	public static void show()
	{
		final NotificationManager nm = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		// Defaults to true, so the notification shows until the user turns the setting off.
		final boolean notifyState = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getBoolean(App.getInstance().getString(R.string.settings_key_perm_notification), true);

		if (notifyState)
		{
			createChannel();
			// The fixed id 100 replaces an existing notification rather than adding a second one,
			// and cancel(100) removes that same one.
			nm.notify(100, buildNotification());
		}
		else
		{
			nm.cancel(100);
		}
	}
}
