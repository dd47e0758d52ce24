/*
 * Robolectric checks of ActivityMain. They cover the empty state and the newest-first list under a
 * promo row, the paste button following the clipboard, and the create button. They also cover the
 * promo's help, purchase, close and do-not-show-again buttons, and the About dialog with its links
 * and long press into debug mode. The translation-help dialog's validation, the help menu item,
 * and the debug items that consume the purchase and force a crash are covered too. The helpers
 * read the toolbar menu, select an item and run queued work, fetch list rows, and take the next
 * activity started on the application.
 */
package com.oblalix.notifications;

import static com.oblalix.notifications.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.oblalix.notifications.app.App;
import com.oblalix.notifications.ui.ActivityEdit;
import com.oblalix.notifications.ui.ActivityMain;
import com.oblalix.notifications.utils.ClipboardUtils;

import common.library.debug.DebugUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The menu lives on the toolbar view, so items are found there.
     */
    private static Menu menu(ActivityMain a) {
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
    }

    private static void select(ActivityMain a, int id) {
        // Calls the handler directly instead of clicking, then runs any work it queued on the main
        // looper.
        a.onOptionsItemSelected(menu(a).findItem(id));
        ShadowLooper.idleMainLooper();
    }

    private static RecyclerView list(ActivityMain a) {
        return a.findViewById(R.id.main_list);
    }

    private static View row(ActivityMain a, int position) {
        // Expects the row at that position to be bound already. A null holder here throws.
        return list(a).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Each call takes the next recorded start, so every started activity is checked only once.
     */
    private static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void mainScreenListsNotesNewestFirstUnderPromo() {
        ActivityMain a = startMain();
        assertEquals("Notes", a.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, a.findViewById(R.id.main_empty).getVisibility());
        // The paste button stays hidden while the clipboard is empty.
        assertEquals(View.GONE, a.findViewById(R.id.main_paste).getVisibility());

        ClipboardUtils.showTextNotification(-1, "old", false);
        // Makes the two notes' times differ, so their order is fixed.
        SystemClock.sleep(10);
        ClipboardUtils.showTextNotification(-1, "new", false);
        a = startMain();
        // A fresh activity is started so the two new notes are listed. The three rows are the
        // promo plus both notes.
        assertEquals(3, list(a).getAdapter().getItemCount());
        assertEquals("Go Pro", text(row(a, 0), R.id.item_main_promo_name));
        assertEquals("new", text(row(a, 1), R.id.item_main_text));
        assertEquals("old", text(row(a, 2), R.id.item_main_text));
        // With notes present, the empty message is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.main_empty).getVisibility());

        ClipboardManager clip = app().getSystemService(ClipboardManager.class);
        clip.setPrimaryClip(ClipData.newPlainText("", "x"));
        // The paste button changes as soon as the clip changes, with no looper idling.
        assertEquals(View.VISIBLE, a.findViewById(R.id.main_paste).getVisibility());
        clip.clearPrimaryClip();
        assertEquals(View.GONE, a.findViewById(R.id.main_paste).getVisibility());

        // Create starts ActivityEdit with the CREATE action.
        a.findViewById(R.id.main_create).performClick();
        Intent started = nextStarted();
        assertEquals(ActivityEdit.class.getName(), started.getComponent().getClassName());
        assertEquals("com.oblalix.notification.CREATE", started.getAction());
    }

    @Test
    public void promoButtonsOpenHelpReachBillingAndClose() {
        ClipboardUtils.showTextNotification(-1, "note", false);
        ActivityMain a = startMain();
        // The promo is row 0, above the note, and its neutral button opens the help page with
        // ACTION_VIEW.
        row(a, 0).findViewById(R.id.item_main_button_neutral).performClick();
        Intent started = nextStarted();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://www.developer.example/apps/naco/help/pro", started.getDataString());

        row(a, 0).findViewById(R.id.item_main_button_positive).performClick();
        // The positive button only asks Billing for the purchase. The test checks this through the
        // log, because nothing is bought.
        assertTrue(ShadowLog.getLogsForTag("Billing").get(0).msg.startsWith("Purchase asked for remove_ads"));
        assertFalse(App.isAdsRemoved());
        // Still two rows: the promo and the note.
        assertEquals(2, list(a).getAdapter().getItemCount());

        row(a, 0).findViewById(R.id.item_main_promo_close).performClick();
        // Closing the promo updates the list through queued work, so the looper is idled before
        // the count is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(1, list(a).getAdapter().getItemCount());
        assertEquals("note", text(row(a, 0), R.id.item_main_text));
    }

    @Test
    public void promoDoNotShowAgainIsKept() {
        ClipboardUtils.showTextNotification(-1, "note", false);
        ActivityMain a = startMain();
        row(a, 0).findViewById(R.id.item_main_promo_do_not_show_again).performClick();
        // The choice is kept in the promo_pro_apps preference, so a new activity shows only the
        // note.
        assertTrue(prefs().getBoolean("promo_pro_apps", false));
        assertEquals(1, list(startMain()).getAdapter().getItemCount());
    }

    @Test
    public void aboutShowsVersionAndLinksAndLongPressEntersDebugMode() {
        ActivityMain a = startMain();
        // Debug menu item 8 is absent while debug mode is off.
        assertNull(menu(a).findItem(8));
        select(a, R.id.about);
        TextView about = ShadowDialog.getLatestDialog().findViewById(R.id.text_about);
        String shown = about.getText().toString();
        assertTrue(shown.contains("1.0.2") && shown.contains("Note Notifications"));
        // LinkMovementMethod is what makes the spans from formatText clickable.
        assertTrue(about.getMovementMethod() instanceof LinkMovementMethod);
        URLSpan[] links = ((Spanned) about.getText()).getSpans(0, shown.length(), URLSpan.class);
        assertEquals("https://www.developer.example/apps/naco", links[0].getURL());
        try {
            // Debug mode only shows on a newly created activity's menu, which then holds items 8
            // and 12.
            about.performLongClick();
            Menu debug = menu(startMain());
            assertNotNull(debug.findItem(8));
            assertNotNull(debug.findItem(12));
        } finally {
            // Logger.DEBUG is static, so debug mode is switched off again to keep it from leaking
            // into later tests.
            DebugUtils.setDebug("1.0.2", false);
        }
    }

    @Test
    public void translateHelpEnablesOkForValidInputAndKeepsIt() {
        ActivityMain a = startMain();
        assertTrue(menu(a).findItem(R.id.menu_translate).isVisible());
        select(a, R.id.menu_translate);
        // This dialog is the framework AlertDialog, not the AppCompat one.
        android.app.AlertDialog d = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        Button ok = d.getButton(DialogInterface.BUTTON_POSITIVE);
        EditText email = d.findViewById(R.id.translate_feedback_email);
        // OK starts disabled.
        assertFalse(ok.isEnabled());
        ((EditText) d.findViewById(R.id.translate_feedback_language)).setText("German");
        email.setText("not an address");
        assertFalse(ok.isEnabled());
        email.setText("me@example.org");
        // OK is enabled only once a language is set and the email looks like an address.
        assertTrue(ok.isEnabled());
        ok.performClick();
        ShadowLooper.idleMainLooper();
        // Submitting sets the promo_translation preference.
        assertTrue(prefs().getBoolean("promo_translation", false));
    }

    @Test
    public void helpOpensHelpPage() {
        // The help item opens the help page with ACTION_VIEW.
        select(startMain(), R.id.item_key);
        Intent started = nextStarted();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://www.developer.example/apps/naco/help", started.getDataString());
    }

    @Test
    public void debugMenuConsumesPurchaseAndForcesCrash() throws Exception {
        DebugUtils.setDebug("1.0.2", true);
        try {
            ActivityMain a = startMain();
            setPaid(true);
            select(a, 8);
            // Item 8 undoes the purchase, so paid state is cleared.
            assertFalse(App.isAdsRemoved());
            // Item 12 throws, and the exception reaches the test through select.
            assertThrows(RuntimeException.class, () -> select(a, 12));
        } finally {
            // Both static states are restored even when an assertion fails.
            DebugUtils.setDebug("1.0.2", false);
            setPaid(false);
        }
    }
}
