/*
 * Checks both About surfaces opened from MainActivity's menu. For the dialog, these are its
 * version text and its link button; for the About screen, its two video players, their release on
 * Back and its FAQ mail card, including the toast shown when no app can take the mail.
 */
package com.elbetia.bash.pro.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.elbetia.bash.pro.MainActivity;
import com.elbetia.bash.pro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    private MainActivity activity;

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void aboutDialogShowsTheVersionAndAButtonOpensItsLinkAndCloses() {
        openMenu(R.id.action_about_dialog);
        Dialog dialog = ((AboutDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(AboutDialogFragment.class.getName())).getDialog();
        String message = ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString();
        // The expected text is about_version_message filled with the app name, the version name
        // and the version code, here "Bash Installer", "X+ 106" and 106.
        assertEquals(activity.getString(R.string.about_version_message, "Bash Installer", "X+ 106", 106), message);

        dialog.findViewById(R.id.bt_www).performClick();
        Intent link = nextStarted();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.facebook.com/sampledeveloper", link.getDataString());
        // Idling the main looper lets any posted dismissal run before the dialog is checked as
        // closed.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aboutScreenCuesBothVideosReleasesThemOnLeavingAndTheFaqCardMailsTheTwoAddresses() {
        openMenu(R.id.action_about);
        // Each player view is a TextView whose text names the cued video, so the test reads the
        // cue from it.
        TextView player1 = activity.findViewById(R.id.youtube_player_view);
        TextView player2 = activity.findViewById(R.id.youtube_player_view2);
        assertTrue(player1.getText().toString().contains("x73WTEltyHU"));
        assertTrue(player2.getText().toString().contains("oxuRxtrO2Ag"));

        activity.findViewById(R.id.faqLayout).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the mail intent itself in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Bash Installer FAQ", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertArrayEquals(new String[]{"developer@mail.example", "support@developer.example"},
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // Back pops the About screen, whose players are released and then show empty text.
        activity.onBackPressed();
        assertEquals("", player1.getText().toString());
        assertEquals("", player2.getText().toString());
    }

    @Test
    public void faqCardWithNoAppForItShowsAToast() {
        // With activity checking on, starting an intent that no app resolves throws, and the
        // fragment answers that case with the toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        openMenu(R.id.action_about);
        activity.findViewById(R.id.faqLayout).performClick();
        assertEquals("No activity", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Idles the main looper after the click so the menu's fragment transaction or dialog is in
     * place before the caller looks.
     */
    private void openMenu(int item) {
        shadowOf(activity).clickMenuItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }
}
