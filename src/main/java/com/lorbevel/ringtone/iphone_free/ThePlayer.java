/*
 * Plays ringtone previews from a local file or a download URL and shows the player's state on
 * whichever progress bar and status icon were last attached. play first calls beforePlay, which
 * resets or stops the previous preview and chooses the source, and then prepares asynchronously.
 * onPrepared starts playback, notifies the listeners, starts the progress loop and counts the play
 * toward the interstitial. pause, pauseResume, stop and reset change the same shared flags and
 * views, and completion calls reset, which detaches those views.
 */
package com.lorbevel.ringtone.iphone_free;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lorbevel.ringtone.iphone_free.model.Ringtone;
import com.lorbevel.ringtone.iphone_free.request.URLBuilder;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide single MediaPlayer wrapper for previews. Each screen adds a listener and removes it
 * when destroyed. After every MAX_LISTEN plays an interstitial ad may be shown.
 */
public class ThePlayer {
    /**
     * Counted plays needed before the next prepared play shows an interstitial: after five plays
     * the counter is 5, so the sixth resets it to 0 and may show the ad.
     */
    private final int MAX_LISTEN = 5;
    /**
     * Handler to update the current time
     **/
    private final Handler handler = new Handler();
    private static ThePlayer instances;
    private int playCounter = 0;
    /**
     * Id of the ringtone loaded in the player, or -1 after reset.
     */
    private long currentPos = -1;
    /**
     * Set true by onPrepared and pauseResume, and set false only by stop.
     */
    private boolean isPlay = false;
    private int mediaFileLengthInMilliseconds;
    private Runnable progressUpdater;
    /**
     * Views of the item bound to the player; reset nulls them, so later status updates are skipped
     * until new views are attached.
     */
    private ImageView imgIconStatus;
    private ProgressBar progressBarTiming;
    private Ringtone ringPlaying;
    private String path;
    /**
     * When false, reaching MAX_LISTEN only resets the counter and shows no ad.
     */
    private boolean supportInter = true;
    private List<OnPlayRingStateListener> onPlayRingStateListeners = new ArrayList<>();

    private MediaPlayer mPlayer;

    private ThePlayer() {
        mPlayer = new MediaPlayer();
        // On natural completion the listeners get onStop, then reset restores the idle views and
        // clears the position.
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                for (OnPlayRingStateListener onPlayRingStateListener : onPlayRingStateListeners) {
                    onPlayRingStateListener.onStop(ringPlaying);
                }
                reset();
            }
        });
    }

    /**
     * Created lazily on first use and then kept for the life of the process.
     */
    public static ThePlayer getInstances() {
        if (instances == null) {
            instances = new ThePlayer();
        }

        return instances;
    }

    public void setSupportInter(boolean supportInter) {
        this.supportInter = supportInter;
    }

    /**
     * Adds to the list so several screens can listen at once; a listener added twice gets each
     * callback twice until it is removed.
     */
    public void setOnPlayRingStateListener(OnPlayRingStateListener onPlayRingStateListener) {
        onPlayRingStateListeners.add(onPlayRingStateListener);
    }

    public void removeOnPlayRingStateListener(OnPlayRingStateListener onPlayRingStateListener) {
        onPlayRingStateListeners.remove(onPlayRingStateListener);
    }

    public boolean isPlaying() {
        return isPlay;
    }

    public void reset() {
        // Pauses and stops only a player that is playing; stop then restores the idle look on the
        // old views before they are detached.
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
            mPlayer.stop();
        }

        stop();
        progressBarTiming = null;
        imgIconStatus = null;
        currentPos = -1;
    }

    public long getPos() {
        return currentPos;
    }

    public void setCurrentPos(long currentPos) {
        this.currentPos = currentPos;
    }

    /**
     * Stops what is playing, waiting 100 ms before continuing, binds new views only when non-null
     * (otherwise the previous views are kept), records the ring, and chooses the source: an
     * existing local file, otherwise the online URL with the ring flagged online.
     */
    private void beforePlay(Ringtone ring, ProgressBar proBar, ImageView imgIconStatus, Context contex) {

        if (mPlayer.isPlaying()) {
            reset();

            // If media is playing, wait briefly after stopping before starting new media
            try {
                Thread.sleep(100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else
            stop();

        if (proBar != null)
            progressBarTiming = proBar;

        if (imgIconStatus != null)
            this.imgIconStatus = imgIconStatus;

        setCurrentPos(Long.valueOf(ring.id()));
        ringPlaying = ring;
        path = ring.getFile();

        if (!Utils.isEmpty(path) && new File(path).exists())
            ring.isOnline(false);
        else
            path = ring.isOnline(true).getUrl();

        for (OnPlayRingStateListener onPlayRingStateListener : onPlayRingStateListeners) {
            onPlayRingStateListener.onBeforePlay(ring);
        }
    }

    /**
     * Play "MediaPlayer" asynchronously
     *
     * @param ringtone
     */
    public synchronized void play(final Ringtone ringtone, final Activity acti, ProgressBar progressBar,
                                  ImageView imvIconStatus) {
        beforePlay(ringtone, progressBar, imvIconStatus, acti);

        try {

            // Returns the MediaPlayer to its idle state so a new data source can be set.
            mPlayer.reset();

            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            // An online ring needs a connection; without one the user is asked to enable the
            // network and the listeners get onError.
            if (ringtone.isOnline()) {
                if (Utils.isNetworkConnected(acti)) {
                    Utils.LOG("URL: " + URLBuilder.getInstance().download().with(path).url());
                    // The stored path is turned into a full download URL by URLBuilder.
                    mPlayer.setDataSource(URLBuilder.getInstance().download().with(path).url());

                } else {
                    Utils.showDialogTurnOnNetWork(acti);

                    for (OnPlayRingStateListener onPlayRingStateListener : onPlayRingStateListeners) {
                        onPlayRingStateListener.onError();
                    }
                }
            } else
                mPlayer.setDataSource(acti, Uri.parse(path));

            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {

                    mp.start();

                    for (OnPlayRingStateListener onPlayRingStateListener : onPlayRingStateListeners) {
                        onPlayRingStateListener.onPlay(ringPlaying);
                    }

                    isPlay = true;

                    mediaFileLengthInMilliseconds = mPlayer.getDuration();

                    setImageBackground(Status.PLAY);
                    showProgressbar(progressBarTiming);
                    primarySeekBarProgressUpdater();

                    // The ad check runs only on a prepared play; pause undoes one count and a
                    // resume adds one, so pausing and resuming does not move the counter in total.
                    if (playCounter >= MAX_LISTEN) {
                        playCounter = 0;

                        if (supportInter) {
                            try {
                                MainApplication.get().showMInterstitialAd();

                            } catch (Exception e) {
                                Utils.LOG(this.getClass().getName(), "face" + " Failed to show interstitialAd: ",
                                        e);
                            }
                        }
                    } else {
                        playCounter++;
                    }
                }
            });

            // On an error the listeners get onStop; returning true marks the error as handled, so
            // the completion listener is not called as well.
            mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {

                    for (OnPlayRingStateListener onPlayRingStateListener : onPlayRingStateListeners) {
                        onPlayRingStateListener.onStop(ringPlaying);
                    }

                    return true;
                }
            });


            // :: prepare and start the mPlayer asynchronously
            mPlayer.prepareAsync();

        } catch (Exception ex) {
            // Setup failures, such as a source that cannot be set, report onStop to the listeners
            // and are logged rather than thrown.
            for (OnPlayRingStateListener onPlayRingStateListener : onPlayRingStateListeners) {
                onPlayRingStateListener.onStop(ringPlaying);
            }

            Utils.LOG(ex, "Ringtone", "Media play error");
        }
    }

    /**
     * Decrements the play counter but never below zero.
     */
    private void downCount() {
        if (playCounter <= 0)
            playCounter = 0;
        else
            playCounter--;
    }

    public void pause() {
        if (mPlayer.isPlaying()) {
            try {
                downCount();

                mPlayer.pause();

                for (OnPlayRingStateListener onPlayRingStateListener : onPlayRingStateListeners) {
                    onPlayRingStateListener.onPause(ringPlaying);
                }

                setImageBackground(Status.PAUSE);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Toggles playback: a playing preview is paused; otherwise playback resumes, counts as a play,
     * and restarts the progress loop with the playing icon.
     */
    public void pauseResume() {

        isPlay = true;

        if (mPlayer.isPlaying())
            pause();
        else {
            playCounter++;

            mPlayer.start();

            primarySeekBarProgressUpdater();
            setImageBackground(Status.PLAY);
        }
    }

    /**
     * Marks the player as not playing and shows the idle look on the attached views; the
     * MediaPlayer itself is not touched.
     */
    public void stop() {
        isPlay = false;
        hideProgressBar(progressBarTiming);
        setImageBackground(Status.NORMAL);
    }

    /**
     * Points the player at new views for the current item without changing playback.
     */
    public void setChangeView(ProgressBar pBar, ImageView mImageView) {
        imgIconStatus = mImageView;
        progressBarTiming = pBar;
    }

    private void primarySeekBarProgressUpdater() {
        if (progressBarTiming != null) {
            // Percentage of the preview played: 1500 ms into a 6000 ms file gives 25.
            float value = (((float) mPlayer.getCurrentPosition() / mediaFileLengthInMilliseconds) * 100);

            int valueProgress = (int) value;

            // percentage of "mediaCurrentPosition/mediaFileLengthInMilliseconds"
            progressBarTiming.setProgress(valueProgress);

        }

        // Reposts itself about every millisecond while playing; the loop ends on its own once the
        // player stops.
        if (mPlayer.isPlaying()) {
            if (progressUpdater == null)
                progressUpdater = new RunnableRingTone(this);

            handler.postDelayed(progressUpdater, 1);
        }
    }

    private void showProgressbar(ProgressBar proInfo) {
        if (proInfo != null) {
            proInfo.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgressBar(ProgressBar proInfo) {

        if (proInfo != null)
            proInfo.setVisibility(View.GONE);
    }

    public void setImageBackground(Status status) {

        if (imgIconStatus != null) {
            int id;

            // Play and pause both show the playing icon; the idle icon depends on whether
            // ringPlaying, which beforePlay sets, is online or downloaded.
            if (Status.PAUSE.equals(status) || Status.PLAY.equals(status))
                id = R.drawable.icon_playing;

            else {
                if (ringPlaying.isOnline())
                    id = R.drawable.notnhac; // not download

                else
                    id = R.drawable.icon_download; // is downloaded
            }

            imgIconStatus.setImageResource(id);
        }
    }

    /**
     * Progress tick posted to the handler; each run repeats the update, which posts the same
     * runnable again while playing.
     */
    private static class RunnableRingTone implements Runnable {

        private WeakReference<ThePlayer> mmWeak;

        private ThePlayer mmThePlayer;

        public RunnableRingTone(ThePlayer media) {
            mmWeak = new WeakReference<ThePlayer>(media);
            mmThePlayer = mmWeak.get();
        }

        @Override
        public void run() {
            mmThePlayer.primarySeekBarProgressUpdater();
        }

    }

    public enum Status {
        PLAY, PAUSE, NORMAL;

        /**
         * Case-insensitive name lookup that returns NORMAL for an unknown or null key.
         */
        public static Status getStatus(String key) {
            for (Status status : Status.values()) {
                if (status.toString().equalsIgnoreCase(key))
                    return status;
            }

            return NORMAL;
        }
    }

    /**
     * Preview state callbacks, fired from beforePlay, onPrepared, pause, completion, error
     * handling and the offline case.
     */
    public interface OnPlayRingStateListener {
        void onBeforePlay(Ringtone ringtone);

        void onPlay(Ringtone ringtone);

        void onStop(Ringtone ringtone);

        void onPause(Ringtone ringtone);

        void onError();
    }
}
