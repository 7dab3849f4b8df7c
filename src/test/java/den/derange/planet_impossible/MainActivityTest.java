/*
 * Robolectric tests of MainActivity that click its install and launch buttons, then check the
 * views, the files written under external storage, the dialog shown and any activity started.
 * installGame registers a launcher entry for the game in the shadow package manager, and
 * assertGameStarted reads back the next started intent. Tests that expect the game to open must
 * call installGame before clicking. Without it, the game counts as missing.
 */
package den.derange.planet_impossible;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JUnit makes a new instance for each test, so every test gets its own activity, already
     * driven through create, start and resume by setup().
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final ComponentName game = new ComponentName("com.mojang.minecraftpe", "com.mojang.minecraftpe.MainActivity");
    private final File worlds = new File(Environment.getExternalStorageDirectory(), "games/com.mojang/minecraftWorlds");

    private void installGame() {
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        // The MAIN and LAUNCHER filter is what lets a launch-intent lookup for the game's package
        // resolve to this component.
        packageManager.addActivityIfNotPresent(game);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(game, filter);
    }

    private void assertGameStarted() {
        // Takes the intent off the shadow's queue, so a second call would not see the same start.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(game, started.getComponent());
        assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void startShowsTitleAndInstallButNotLaunch() {
        assertNotNull(activity.getSupportActionBar());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.titleText).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_install).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.button_launch).getVisibility());
    }

    @Test
    public void installWritesTheShippedMapAndAsksToOpenTheGame() throws Exception {
        activity.findViewById(R.id.button_install).performClick();

        assertTrue(new File(worlds, "Planet Impossible").isDirectory());
        try (ZipInputStream zip = new ZipInputStream(activity.getAssets().open("Planet Impossible.zip"))) {
            // Entry names are paths relative to the worlds folder, so an entry named Planet
            // Impossible/x is compared with worlds/Planet Impossible/x.
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                if (!entry.isDirectory()) {
                    // On a ZipInputStream, readAllBytes returns only the current entry's bytes.
                    // The entry name doubles as the failure message.
                    assertArrayEquals(entry.getName(), zip.readAllBytes(), Files.readAllBytes(new File(worlds, entry.getName()).toPath()));
                }
            }
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.dialog_title), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.dialog_message), shadowOf(dialog).getMessage().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_launch).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.titleText).getVisibility());
    }

    @Test
    public void dialogYesOpensTheGame() {
        installGame();
        activity.findViewById(R.id.button_install).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs work the click posted to the main looper, so the start request is recorded before
        // it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertGameStarted();
    }

    @Test
    public void installShowsNoDialogWhenTheWorldFolderCannotBeMade() throws Exception {
        // A plain file already sitting at the world path stops the folder from being made, and
        // install must then end without a dialog.
        worlds.mkdirs();
        assertTrue(new File(worlds, "Planet Impossible").createNewFile());
        activity.findViewById(R.id.button_install).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void launchStartsTheGameWhenItIsInstalled() {
        installGame();
        activity.findViewById(R.id.button_launch).performClick();
        assertGameStarted();
    }

    @Test
    public void launchDoesNothingWhenTheGameIsMissing() {
        activity.findViewById(R.id.button_launch).performClick();
        // With no launcher registered for the game, clicking launch must start nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backFinishesTheActivity() {
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
