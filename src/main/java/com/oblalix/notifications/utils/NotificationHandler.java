/*
 * Defines an IntentService whose worker accepts intents and ignores every one.
 */
package com.oblalix.notifications.utils;

import android.app.IntentService;
import android.content.Intent;

public class NotificationHandler extends IntentService {

    public NotificationHandler() {
        super("NotificationHandler");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // do nothing
    }
}
