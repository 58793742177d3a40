/*
 * Puts one screen at a time into R.id.container through the support fragment manager. The install
 * screen is added once, at first creation; the menu either replaces it with the About screen on
 * the back stack or shows the About dialog over it.
 */
package com.elbetia.bash.pro;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.elbetia.bash.pro.fragments.AboutDialogFragment;
import com.elbetia.bash.pro.fragments.AboutFragment;
import com.elbetia.bash.pro.fragments.InstallFragment;

/**
 * The launcher activity. Shows the install screen; its menu opens the About screen (Back returns)
 * and the About dialog.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // A saved state means the fragment manager restores the shown fragment itself, so adding
        // one here again would stack a second install screen.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new InstallFragment())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_about:
                // Back pops this entry and brings the install screen back, as MainActivityTest
                // checks.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, new AboutFragment())
                        .addToBackStack(null)
                        .commit();
                return true;
            case R.id.action_about_dialog:
                AboutDialogFragment.newInstance().show(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
