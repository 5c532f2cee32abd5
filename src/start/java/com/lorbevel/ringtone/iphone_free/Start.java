package com.lorbevel.ringtone.iphone_free;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

import standin.Host;
import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in its host, Robolectric, as a phone would. The stand-in servers come
 * up first; Robolectric creates MainApplication from the manifest; StartAcitivity is launched
 * (with a VIEW intent for -Dlink), and each activity that the app starts is created in turn.
 * Prints the text on the last screen and saves target/screen.png. A runner, not a test:
 * mvn -q test -Dtest=Start [-Dlink=URL]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @BeforeClass
    public static void servers() throws Exception {
        // Port 0 lets the system pick a free port.
        StandInServer.start(0);
    }

    @Test
    public void run() throws Exception {
        Host.setUp();
        // With no -Dlink the launcher intent is used; it names no component, so the loop opens
        // StartAcitivity.
        String link = System.getProperty("link", "");
        Intent launch = link.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        Activity screen = null;
        // Each pass builds the screen that the previous one started; the loop ends when no
        // activity of the app was started.
        for (Intent intent = launch; intent != null; intent = nextScreen(screen)) {
            Class<?> type = intent.getComponent() == null ? StartAcitivity.class : Class.forName(intent.getComponent().getClassName());
            // the work that the screen starts in the background ends after its first frame
            PausedExecutorService background = new PausedExecutorService();
            ShadowPausedAsyncTask.overrideExecutor(background);
            screen = Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
            System.out.println(type.getSimpleName() + " opens with:");
            print(screen.getWindow().getDecorView());
            // Cleared before the queue runs, so tasks started from that work go to the default
            // executor and are not left in this paused one.
            ShadowPausedAsyncTask.overrideExecutor(null);
            background.runAll();
            // Lets what the background work posted finish before the next screen is picked.
            Host.settle();
        }
        System.out.println(screen.getClass().getSimpleName() + " then shows:");
        View window = screen.getWindow().getDecorView();
        print(window);
        // createBitmap rejects a zero size, so this relies on setup() having laid out the window.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless; the quality argument is ignored for it.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    /**
     * The next of the app's own activities that was started; others (system settings) are passed.
     */
    private static Intent nextScreen(Activity screen) {
        Intent next;
        // Each call takes the intent off the queue, so skipped ones are dropped for good.
        while ((next = shadowOf(screen.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null) return next;
        }
        return null;
    }

    private static void print(View view) {
        // isShown is false when any ancestor is hidden, so a hidden branch is skipped as a whole.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
