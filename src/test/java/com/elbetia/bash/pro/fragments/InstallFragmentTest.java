/*
 * Drives InstallFragment's five entries inside a running MainActivity. Each test clicks an entry
 * and reads back what Robolectric recorded: dialogs shown, toasts, started intents and the bash
 * file staged in a temporary data folder. Setup forces a 64-bit ARM architecture and points the
 * fragment's data path at that folder, and teardown puts the architecture back. Tests that need a
 * target app switch on activity checking and first register a resolving app with installApp.
 */
package com.elbetia.bash.pro.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.elbetia.bash.pro.MainActivity;
import com.elbetia.bash.pro.R;
import com.elbetia.bash.pro.WebHelpActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import cn.pedant.SweetAlert.SweetAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class InstallFragmentTest {

    /**
     * Read once when the class loads, so teardown can restore the JVM-wide property that setup
     * overwrites for every test.
     */
    private static final String ARCH = System.getProperty("os.arch");

    @Rule
    public TemporaryFolder dataFolder = new TemporaryFolder();

    private MainActivity activity;

    /**
     * Starts the app as on an ordinary 64-bit ARM device, with the app's data folder, which the
     * fragment names as a device path, in a temporary folder.
     */
    @Before
    public void startApp() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With aarch64, the tests expect the bashARM asset to be staged.
        System.setProperty("os.arch", "aarch64");
        // Datapath is set through reflection on the fragment instance in the container. The
        // trailing slash lets a file name be appended directly, giving for example <root>/bash,
        // the file assertStagedBinaryIs reads.
        Field dataPath = InstallFragment.class.getDeclaredField("Datapath");
        dataPath.setAccessible(true);
        dataPath.set(activity.getSupportFragmentManager().findFragmentById(R.id.container),
                dataFolder.getRoot().getPath() + "/");
    }

    @After
    public void restoreArch() {
        System.setProperty("os.arch", ARCH);
    }

    @Test
    public void noClosesTheInstallConfirmation() {
        SweetAlertDialog confirm = clickInstall();
        confirm.findViewById(R.id.cancel_button).performClick();
        // Runs a second of main-looper time so delayed dialog work has finished. getShownDialogs
        // keeps every dialog ever shown, so a count of 1 means nothing followed the confirmation.
        idle(Duration.ofSeconds(1));
        assertFalse(confirm.isShowing());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void yesWithoutRootShowsTheError() {
        // Build tags without test-keys, the first thing RootChecker.isRooted looks for.
        ShadowBuild.setTags("release-keys");
        clickInstall().findViewById(R.id.confirm_button).performClick();
        SweetAlertDialog error = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(SweetAlertDialog.ERROR_TYPE, error.getAlerType());
        assertEquals(activity.getString(R.string.operation_unsuccessful), error.getTitleText());
        // Two dialogs in all: the confirmation and the error.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void yesWithRootAndRefusingSuCopiesTheBinaryThenShowsOnlyTheFailure() throws Exception {
        ShadowBuild.setTags("test-keys");
        clickInstall().findViewById(R.id.confirm_button).performClick();
        assertStagedBinaryIs("bashARM");
        SweetAlertDialog failure = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(SweetAlertDialog.ERROR_TYPE, failure.getAlerType());
        // Four more seconds on the looper must bring no third dialog after the failure.
        idle(Duration.ofSeconds(4));
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void runWithoutInstallingHandsTheTerminalAppTheCommand() throws Exception {
        // Activity checking makes a start with no resolving app throw, so the terminal app's run
        // intent is registered first.
        shadowOf(activity.getApplication()).checkActivities(true);
        installApp(new Intent("jackpal.androidterm.RUN_SCRIPT").addCategory(Intent.CATEGORY_DEFAULT));
        activity.findViewById(R.id.btnBusyBoxShell).performClick();
        assertStagedBinaryIs("bashARM");
        Intent started = nextStarted();
        assertEquals("jackpal.androidterm.RUN_SCRIPT", started.getAction());
        // The command extra must run the staged binary with --version.
        assertTrue(started.getStringExtra("jackpal.androidterm.iInitialCommand").contains("./bash --version"));
    }

    @Test
    public void runWithoutInstallingWithNoTerminalAppOpensItsStorePageIfAStoreAppIsThere() {
        shadowOf(activity.getApplication()).checkActivities(true);
        // No app takes the terminal intent, so the fragment shows a toast naming the terminal app.
        activity.findViewById(R.id.btnBusyBoxShell).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Android Terminal Emulator"));

        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.androidterminal"));
        installApp(store);
        activity.findViewById(R.id.btnBusyBoxShell).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Android Terminal Emulator"));
        // Once a store app resolves the store link, the same click also opens that page, as the
        // matching data URI shows.
        assertEquals(store.getData(), nextStarted().getData());
    }

    @Test
    public void glossaryShowsTheLocalPage() throws Exception {
        activity.findViewById(R.id.commandsGlossary).performClick();
        Intent started = nextStarted();
        assertEquals(WebHelpActivity.class.getName(), started.getComponent().getClassName());
        WebHelpActivity help = Robolectric.buildActivity(WebHelpActivity.class, started).setup().get();
        // The WebView is the activity's whole content view, so its shadow gives the last loaded
        // URL.
        WebView page = (WebView) shadowOf(help).getContentView();
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals("file:///android_asset/glossary.html", url);
        try (InputStream in = help.getAssets().open("glossary.html")) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("grep"));
        }
    }

    @Test
    public void supportMailCarriesTheDeviceModelAndAndroidVersion() {
        ShadowBuild.setManufacturer("Maker");
        ShadowBuild.setModel("Model 7");
        ShadowBuild.setVersionRelease("15.1");
        activity.findViewById(R.id.btnSupport).performClick();
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:developer@mail.example", mail.getDataString());
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // DeviceUtils joins maker and model with a space, giving "Maker Model 7". The version text
        // is the release followed by the API level, "15.1 (API n)", so only its start is matched.
        assertTrue(text, text.contains("Device Model: Maker Model 7"));
        assertTrue(text, text.contains("Android Version: 15.1"));
    }

    @Test
    public void rateOpensTheWebPageWithoutAStoreAppAndTheStoreAppWithOne() {
        shadowOf(activity.getApplication()).checkActivities(true);
        // The query carries the same package name as AppConfig.packageName.
        String id = "details?id=com.elbetia.bash.pro";
        installApp(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/" + id)));
        activity.findViewById(R.id.rateButton).performClick();
        assertEquals("https://play.google.com/store/apps/" + id, nextStarted().getDataString());

        // With both web and store handlers registered, the click prefers the market link.
        installApp(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + id)));
        activity.findViewById(R.id.rateButton).performClick();
        assertEquals("market://" + id, nextStarted().getDataString());
    }

    /**
     * Taps the install entry and returns the warning dialog it shows, which must be the latest
     * dialog.
     */
    private SweetAlertDialog clickInstall() {
        activity.findViewById(R.id.btnInstall).performClick();
        SweetAlertDialog confirm = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(SweetAlertDialog.WARNING_TYPE, confirm.getAlerType());
        return confirm;
    }

    private void assertStagedBinaryIs(String asset) throws Exception {
        try (InputStream in = activity.getAssets().open(asset)) {
            // Byte-for-byte equality with the asset shows the copy into the data folder's bash
            // file is complete.
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(new File(dataFolder.getRoot(), "bash").toPath()));
        }
    }

    private void installApp(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        // Registers a made-up app, named from the intent's hash code, that the shadow package
        // manager returns when this intent is resolved.
        info.activityInfo.packageName = "com.example.app" + intent.hashCode();
        info.activityInfo.name = info.activityInfo.packageName + ".Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    private Intent nextStarted() {
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
