/*
 * Copies a world archive bundled in the app's assets into the game's worlds folder on external
 * storage, then lets the user start the game, with StartApp ads shown at several points. onCreate
 * wires two buttons: install extracts the archive through unpackZip, which reports back through
 * LoadingListener, and launch calls openGame. unpackZip sets the shared _location field before
 * anything else, and _dirChecker builds every folder from it. Extraction runs synchronously inside
 * the click handler, so the success dialog or the failure path finishes before that handler
 * returns.
 */
package den.derange.planet_impossible;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MainActivity extends AppCompatActivity {

    /**
     * Built in a field initializer, so it exists before onCreate runs and is shared by every ad
     * point and by onBackPressed.
     */
    private StartAppAd startAppAd = new StartAppAd(this);
    Button launch, install;
    String _location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
        setContentView(R.layout.activity_main);
        install = findViewById(R.id.button_install);
        launch = findViewById(R.id.button_launch);


        launch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGame();
            }
        });

        install.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAppAd.showAd();
                startAppAd.loadAd();

                // The title is hidden and the launch button shown before extraction starts, so
                // both change whether or not unpacking later succeeds.
                findViewById(R.id.titleText).setVisibility(View.GONE);
                findViewById(R.id.button_launch).setVisibility(View.VISIBLE);
                unpackZip("Planet Impossible.zip", new LoadingListener() {
                    @Override
                    public void loadingFinished() {
                        startAppAd.showAd();
                        startAppAd.loadAd();

                        // Not cancelable, so the dialog only closes through the yes button, which
                        // opens the game, or the no button, which shows another ad.
                        new AlertDialog.Builder(MainActivity.this)
                                .setTitle(getString(R.string.dialog_title))
                                .setMessage(getString(R.string.dialog_message))
                                .setIcon(R.drawable.ic_thumb_up_black_48dp)
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        openGame();
                                    }
                                })
                                .setNegativeButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startAppAd.showAd();
                                        startAppAd.loadAd();
                                    }
                                })
                                .create().show();
                    }

                    @Override
                    public void onFailure() {
                        // Only a fixed log line is written here; the exception's stack trace is
                        // printed inside unpackZip after this callback returns.
                        Log.e("Failed", "!");
                        startAppAd.showAd();
                        startAppAd.loadAd();
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The ad SDK gets the back press before super, which then handles it as usual.
        startAppAd.onBackPressed();
        super.onBackPressed();
    }

    private boolean unpackZip(String mapName, LoadingListener loadingListener)
    {
        boolean complete = false;
        // Must be set before _dirChecker is called, because _dirChecker appends its argument to
        // this path.
        _location = Environment.getExternalStorageDirectory().getAbsolutePath()+"/games/com.mojang/minecraftWorlds/";
        InputStream is;
        ZipInputStream zis = null;
        // An empty argument creates the base worlds folder, so top-level files in the archive have
        // somewhere to go.
        _dirChecker("");
        try
        {
            is = getAssets().open(mapName);
            zis = new ZipInputStream(is);
            ZipEntry ze;
            while ((ze = zis.getNextEntry()) != null)
            {
                // Each read copies at most 1024 bytes, so a 2500-byte entry needs three or more
                // reads before read returns -1.
                byte[] buffer = new byte[1024];
                int count;

                if(!ze.isDirectory())
                {
                    // Entry names are appended to the base path as they are, so a file's parent
                    // folder must exist already or come from an earlier directory entry, or this
                    // open throws IOException and onFailure runs.
                    FileOutputStream fout = new FileOutputStream(_location + ze.getName());
                    try
                    {
                        while ((count = zis.read(buffer)) != -1)
                        {
                            fout.write(buffer, 0, count);
                        }
                    }
                    finally
                    {
                        fout.close();
                    }
                }
                else
                {
                    _dirChecker(ze.getName());
                }
                zis.closeEntry();
            }
            // The finally block closes the stream again, and a second close on ZipInputStream has
            // no effect.
            zis.close();
            // Set before the callback, so the return value reports extraction alone.
            complete = true;
            loadingListener.loadingFinished();
        }

        catch(IOException e)
        {
            loadingListener.onFailure();
            e.printStackTrace();
        }
        finally
        {
            // On the error path the zip stream, and with it the asset stream, is still open.
            try
            {
                if (zis != null) zis.close();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }
        return complete;
    }

    /**
     * Creates the folder and any missing parents under _location unless it already exists as a
     * directory.
     */
    private void _dirChecker(String dir) {
        File f = new File(_location + dir);
        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }

    public void openGame() {
        // Returns null when no package with this name is installed, in which case the method does
        // nothing and shows no message.
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.mojang.minecraftpe");
        if (launchIntent != null) {
            startActivity(launchIntent.addCategory(Intent.CATEGORY_LAUNCHER));//null pointer check in case package name was not found
        }
    }

    /**
     * unpackZip calls loadingFinished after the whole archive is written, or onFailure when an
     * IOException stops it, in both cases before unpackZip returns.
     */
    public interface LoadingListener {
        void loadingFinished();
        void onFailure();
    }
}
