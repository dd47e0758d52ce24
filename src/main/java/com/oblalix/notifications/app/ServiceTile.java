/*
 * Quick Settings tile that, when tapped on an unlocked device, opens ActivityEdit in create mode;
 * it always shows as inactive, since it has no on/off state.
 */
package com.oblalix.notifications.app;

import android.content.Intent;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.oblalix.notifications.ui.ActivityEdit;

public class ServiceTile extends TileService
{
	@Override
	public void onClick()
	{
		// On a locked device the tap does nothing.
		if (!isLocked())
		{
			final Intent intent = new Intent(this, ActivityEdit.class);
			intent.setAction("com.oblalix.notification.CREATE");
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			// NEW_TASK is needed because the activity is started from a service context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	@Override
	public void onStartListening()
	{
		final Tile tile = getQsTile();
		tile.setState(Tile.STATE_INACTIVE);
		tile.updateTile();
	}

	@Override
	public void onStopListening()
	{
		super.onStopListening();
	}
}
