/*
 * Base for the app's screens: it fixes portrait orientation, lets the subclass build its layout
 * through afterOnCreate, then finds the progress view and registers a play-state listener on the
 * shared player. That listener shows the progress view while an online ringtone is being prepared
 * and hides it on play, stop or error. Leaving the screen pauses the player. When a result for
 * request code 22 comes back on API 23 or later without write-settings permission, a dialog offers
 * the system permission screen, and either answer finishes the activity.
 */
package com.lorbevel.ringtone.iphone_free;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.lorbevel.ringtone.iphone_free.model.Ringtone;

public abstract class BaseActivity extends AppCompatActivity {
    protected View waitProgressBar;
    private ThePlayer.OnPlayRingStateListener playStateListener;


    /**
     * Runs inside onCreate before progress_loading is looked up, so the subclass must call
     * setContentView here; a layout without that view leaves waitProgressBar null and show/hide
     * then do nothing.
     */
    protected abstract void afterOnCreate(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is fixed before the subclass inflates its layout.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        afterOnCreate(savedInstanceState);
        waitProgressBar = findViewById(R.id.progress_loading);
        // The player keeps a listener for each live activity; onDestroy removes this one.
        ThePlayer.getInstances().setOnPlayRingStateListener(playStateListener = new ThePlayer.OnPlayRingStateListener() {
            @Override
            public void onBeforePlay(final Ringtone ringtone) {
                // Only online ringtones show the wait indicator; local ones start without it.
                if (ringtone.isOnline())
                    showWaitProgressBar();
            }

            @Override
            public void onPlay(Ringtone ringtone) {
                hideWaitProgressBar();
            }

            @Override
            public void onPause(Ringtone ringtone) {

            }

            @Override
            public void onStop(Ringtone ringtone) {
                hideWaitProgressBar();
            }

            @Override
            public void onError() {
                hideWaitProgressBar();
            }
        });
    }


    public void showWaitProgressBar() {
        // Null check covers layouts that lack the progress view.
        if (waitProgressBar != null)
            waitProgressBar.setVisibility(View.VISIBLE);
    }

    public void hideWaitProgressBar() {
        if (waitProgressBar != null)
            waitProgressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 22) {
            // Settings.System.canWrite exists only from API 23, so the check is skipped on older
            // versions.
            if (Build.VERSION.SDK_INT > 22) {
                boolean canWrite = Settings.System.canWrite(BaseActivity.this);
                if (canWrite == false) {
                    open();
                }
            }
        }
    }

    /**
     * Builds the dialog shown when write-settings permission is still denied: "yes" opens the
     * system settings screen and then finishes, "no" only finishes.
     */
    private void open() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.permission_dismiss_title));
        alertDialogBuilder.setMessage(R.string.permission_dismiss_msg);
        alertDialogBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestWriteSetting();
                finish();
            }
        });


        alertDialogBuilder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    @TargetApi(23)
    protected void requestWriteSetting() {
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
        // The package: URI points the settings screen at this app's own entry.
        intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(intent, 222);
    }

    @Override
    protected void onDestroy() {
        ThePlayer.getInstances().removeOnPlayRingStateListener(playStateListener);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any screen leaving the foreground pauses the shared player.
        ThePlayer.getInstances().pause();
    }
}
