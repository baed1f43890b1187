package com.briterio.musicplayer.player.impl;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.logging.LoggingService;

import com.briterio.base.model.model.MusicTrack;
import com.briterio.musicplayer.player.core.MusicPlayer;
import com.briterio.musicplayer.player.service.MusicPlayerImplEvents;

import java.io.IOException;

/**
 * Plays track previews with MediaPlayer and reports every track as 30 seconds long.
 */
public class PreviewMusicPlayerImpl implements MusicPlayer, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    private MediaPlayer mPlayer;
    @Nullable
    private MusicPlayerImplEvents mListener;

    private Context mContext;
    @Nullable
    private MusicTrack mTrack;


    @Override
    public void create(@NonNull Context context) {
        // The application context does not tie the player to an activity, and create(mContext)
        // reuses it to rebuild the player after a state error.
        mContext = context.getApplicationContext();

        mPlayer = new MediaPlayer();
        // A partial wake lock keeps the CPU running during playback with the screen off.
        mPlayer.setWakeMode(mContext, PowerManager.PARTIAL_WAKE_LOCK);
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
    }

    @Override
    public void destroy() {
        // Any exception from stop is swallowed; the player is released either way.
        try {
            mPlayer.stop();

        } catch (Exception e) {
            // player has been stopped before
        }
        mPlayer.release();
    }

    @Override
    public void handleSpecialEvent(@NonNull String dataIdentifier) {

    }

    @Override
    public int getDuration(@NonNull MusicTrack track) {
        // 30 * 1000 = 30000 ms, the preview length, whatever the track.
        return 30*1000;
    }

    @Override
    public void play(@NonNull MusicTrack track) {
        mTrack = track;
        try {
            // reset returns the player to idle so a new data source can be set. If it throws, the
            // player is rebuilt instead.
            mPlayer.reset();

        } catch(IllegalStateException ignored) {
            // If we get this error, it means the service is in a wrong state
            destroy();
            create(mContext);
        }

        try {
            mPlayer.setDataSource(track.preview);
            // Returns at once; playback and the start event happen in onPrepared.
            mPlayer.prepareAsync();

        } catch (IOException e) {
            // Logged, and listeners learn that nothing plays.
            ServiceProvider.get(LoggingService.class).log(this, e);
            publishStopPlaying();

        } catch (IllegalStateException ignored) {
            // If we get this error, it means the service is in a wrong state
            destroy();
            play(track);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mPlayer.start();

        publishStartPlaying();
    }

    @Override
    public void pause() {
        // Published before the pause attempt, so listeners get it even when nothing was playing or
        // the player had to be rebuilt.
        publishStopPlaying();

        try {
            if(mPlayer.isPlaying()) {
                mPlayer.pause();
            }

        } catch (IllegalStateException ignored) {
            // If we get this error, it means the service is in a wrong state
            destroy();
            create(mContext);
        }
    }

    @Override
    public void seekTo(int progress) {
        mPlayer.seekTo(progress);
    }

    @Override
    public void resume() {
        try {
            mPlayer.start();
        } catch (IllegalStateException ignored) {
            // player is in a wrong state; recreate it and play the track again, which publishes
            // the start once it is prepared
            destroy();
            create(mContext);
            play(mTrack);
            return;
        }

        publishStartPlaying();
    }

    @Override
    public void getProgress(OnProgressUpdate progressUpdate) {
        progressUpdate.onProgressUpdate(mPlayer.getCurrentPosition());
    }

    @Override
    public void setEventListener(@Nullable MusicPlayerImplEvents listener) {
        this.mListener = listener;
    }


    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        publishCompletedPlaying();
    }


    private void publishStartPlaying() {
        if(mListener != null) {
            mListener.onStartPlaying();
        }
    }

    private void publishStopPlaying() {
        if(mListener != null) {
            mListener.onStopPlaying();
        }
    }

    private void publishCompletedPlaying() {
        if(mListener != null) {
            mListener.onCompletedPlaying();
        }
    }
}
