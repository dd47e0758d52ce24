/*
 * Builds an AlertDialog from values set before show. The title, message and positive label can
 * each be given as a string or as a resource id, but the negative button only as a resource id. A
 * positive click posts a TaggedBundle on the default EventBus carrying the button code, the tag
 * and the extra strings, so a subscriber can react to the choice by tag without holding a
 * listener.
 */
package shared.core.popup.dialog;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.greenrobot.eventbus.EventBus;

import app.shared.TaggedBundle;

/**
 * A message dialog. Its positive button posts a TaggedBundle with the tag and the putString values.
 */
public class Popup {

    private final String tag;
    /**
     * Holds the putString extras. The same Bundle goes into the posted TaggedBundle, so values
     * added after show but before the click are included.
     */
    private final Bundle args = new Bundle();
    private String title;
    private String message;
    private String positiveButton;
    private int titleRes;
    private int messageRes;
    private int positiveButtonRes;
    private int negativeButtonRes;

    public Popup(String tag) {
        this.tag = tag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageRes(int messageRes) {
        this.messageRes = messageRes;
    }

    public void setPositiveButton(String positiveButton) {
        this.positiveButton = positiveButton;
    }

    public void setPositiveButtonRes(int positiveButtonRes) {
        this.positiveButtonRes = positiveButtonRes;
    }

    public void setNegativeButtonRes(int negativeButtonRes) {
        this.negativeButtonRes = negativeButtonRes;
    }

    public void putString(String key, String value) {
        args.putString(key, value);
    }

    private static String text(AppCompatActivity activity, String text, int res) {
        // A string set through a setter wins over a resource id. The id is looked up only when the
        // string is null and the id is nonzero. If both are unset, the result is null.
        return text != null || res == 0 ? text : activity.getString(res);
    }

    public void show(AppCompatActivity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(text(activity, title, titleRes));
        builder.setMessage(text(activity, message, messageRes));
        builder.setPositiveButton(text(activity, positiveButton, positiveButtonRes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventBus.getDefault().post(new TaggedBundle(which, tag, args));
            }
        });
        if (negativeButtonRes != 0) {
            builder.setNegativeButton(negativeButtonRes, null);
        }
        builder.show();
    }
}
