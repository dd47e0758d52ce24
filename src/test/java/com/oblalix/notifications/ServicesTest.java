/*
 * Starts the quick settings tile and the notification handler service under Robolectric and checks
 * what they launch or post.
 */
package com.oblalix.notifications;

import static com.oblalix.notifications.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.service.quicksettings.Tile;

import com.oblalix.notifications.app.ServiceTile;
import com.oblalix.notifications.ui.ActivityEdit;
import com.oblalix.notifications.utils.NotificationHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    @Test
    public void tileOpensTheEditorUnlessLockedAndShowsInactive() {
        ServiceTile tile = Robolectric.buildService(ServiceTile.class).create().get();
        // Right after listening starts, the tile must show as inactive.
        tile.onStartListening();
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());

        // While locked, a click starts nothing; once unlocked, the same click opens ActivityEdit
        // with the CREATE action.
        shadowOf(tile).setLocked(true);
        tile.onClick();
        assertNull(shadowOf(app()).getNextStartedActivity());

        shadowOf(tile).setLocked(false);
        tile.onClick();
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(ActivityEdit.class.getName(), started.getComponent().getClassName());
        assertEquals("com.oblalix.notification.CREATE", started.getAction());
    }

    @Test
    public void handlerAcceptsIntentsAndIgnoresThem() {
        // The count is taken first so the test asserts only that starting the handler adds no
        // notification and launches no activity, whatever was posted before.
        int posted = notifications().size();
        ServiceController<NotificationHandler> handler = Robolectric.buildService(NotificationHandler.class, new Intent("any"));
        handler.create().startCommand(0, 1);
        assertEquals(posted, notifications().size());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
