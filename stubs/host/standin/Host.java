package standin;

import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that Robolectric lacks, set up by the start and the tests: a media decoder
 * stand-in (every source prepares in 100 ms and plays for 3 s) and the media store stand-in; and
 * running the main looper while the app's AsyncTasks work, as a phone would.
 */
public class Host {
    public static final int PLAY_MS = 3000;

    public static void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(PLAY_MS, 100);
            }
        });
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
    }

    /**
     * Runs the main looper until no AsyncTask works and nothing is due on it, for a while.
     */
    public static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int quiet = 0;
        for (int i = 0; i < 600 && quiet < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || !shadowOf(Looper.getMainLooper()).isIdle();
            quiet = busy ? 0 : quiet + 1;
        }
    }
}
