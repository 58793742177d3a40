/*
 * Starts MainActivity under Robolectric and walks its whole menu flow in one test: the install
 * screen and its five labelled entries, the About screen and the return on Back, then the About
 * dialog.
 */
package com.elbetia.bash.pro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elbetia.bash.pro.fragments.AboutDialogFragment;
import com.elbetia.bash.pro.fragments.AboutFragment;
import com.elbetia.bash.pro.fragments.InstallFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsInstallScreenAndMenuOpensAboutScreenAndDialog() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shownFragment(activity) instanceof InstallFragment);
        int[] entries = {R.id.btnInstall, R.id.btnBusyBoxShell, R.id.commandsGlossary, R.id.btnSupport, R.id.rateButton};
        for (int id : entries) {
            ViewGroup entry = activity.findViewById(id);
            assertTrue(entry.isShown());
            // Each entry must be a visible ViewGroup whose first child is a TextView with a
            // non-empty label; any other layout fails the cast.
            assertTrue(((TextView) entry.getChildAt(0)).getText().length() > 0);
        }

        shadowOf(activity).clickMenuItem(R.id.action_about);
        // Fragment commits run later on the main looper, so the test idles it before reading the
        // container.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownFragment(activity) instanceof AboutFragment);
        activity.onBackPressed();
        assertTrue(shownFragment(activity) instanceof InstallFragment);

        shadowOf(activity).clickMenuItem(R.id.action_about_dialog);
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is looked up by its class name as tag, the tag it is shown under.
        AboutDialogFragment dialog = (AboutDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(AboutDialogFragment.class.getName());
        assertTrue(dialog.getDialog().isShowing());
    }

    private static Fragment shownFragment(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
