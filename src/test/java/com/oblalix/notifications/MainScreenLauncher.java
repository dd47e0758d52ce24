package com.oblalix.notifications;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.oblalix.notifications.ui.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android's launcher does (the real App, then ActivityMain) and prints what the
 * main screen shows. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenLauncher {

    @Test
    public void start() {
        ActivityMain activity = TestSupport.startMain();

        View screen = activity.getWindow().getDecorView();
        RecyclerView list = screen.findViewById(R.id.main_list);
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        System.out.println("Rows listed: " + list.getAdapter().getItemCount());
        System.out.println("Empty message shown: " + shown(screen, R.id.main_empty));
        System.out.println("Paste button shown: " + shown(screen, R.id.main_paste));
        System.out.println("Create button shown: " + shown(screen, R.id.main_create));
    }

    private static boolean shown(View screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
