/*
 * Static helpers for the UI: turning HTML into styled text, opening a URL in whatever app can view
 * it, and showing toasts through the application context from App.
 */
package com.oblalix.notifications.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.widget.Toast;

import com.oblalix.notifications.app.App;

public class UiUtils {

    /**
     * HTML text, so that its links can be made clickable.
     */
    public static Spanned formatText(String html) {
        return Html.fromHtml(html);
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets the view intent start from a context that is not an activity, such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showToast(String text) {
        Toast.makeText(App.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(int textRes) {
        showToast(App.getStringById(textRes));
    }

    public static void showErrorToast(int textRes) {
        // Unlike showToast, error toasts stay on screen for the long duration.
        Toast.makeText(App.getContext(), textRes, Toast.LENGTH_LONG).show();
    }

    /**
     * Success toasts look the same as plain ones: short duration, with the text taken from the
     * resource.
     */
    public static void showSuccessToast(int textRes) {
        showToast(textRes);
    }
}
