/*
 * Runs track playback in a started Android service driven by action intents: onStartCommand reads
 * each command through MusicPlayerCommands and routes it to play, pause, seek, next, prev, stop,
 * update, broadcast, kill or logout handling. Playback goes to one MusicPlayer at a time, which is
 * a premium one from the module factory when available and otherwise a preview player. The service
 * listens to that player's events to poll progress and to advance tracks. Every handler updates
 * the shared playlist, its id, the current index and the playing/paused flags, then reports them
 * through MusicPlayerEvents.
 */
package com.briterio.musicplayer.player.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.logging.LoggingService;

import com.briterio.base.CoreApp;
import com.briterio.base.analytics.Analytics;
import com.briterio.base.analytics.BriterioAnalytics;
import com.briterio.base.model.model.MusicTrack;
import com.briterio.musicplayer.MusicPlayerFactory;
import com.briterio.musicplayer.MusicPlayerFactoryInterface;
import com.briterio.musicplayer.player.core.MusicPlayer;
import com.briterio.musicplayer.player.impl.PreviewMusicPlayerImpl;
import com.briterio.musicplayer.view.MusicPlayerNotification;

/**
 * Implements both the player event listener and the progress callback, so the active player
 * reports straight into this service's state.
 */
public class MusicPlayerService extends Service implements MusicPlayerImplEvents, MusicPlayer.OnProgressUpdate
{
    /**
     * Current playlist; null until a play, next or prev intent brings data, and cleared again by
     * kill.
     */
    private MusicTrack[]        mData;
    /**
     * Compared with TextUtils.equals, so any differing id, including null against non-null, counts
     * as a new playlist, and the previous id receives a stop event.
     */
    private String              mDataId;

    private MusicPlayer         mMusicPlayer;

    /**
     * Whenever data exists, selectTrackWithIndex keeps this within 0..mData.length-1; with no data
     * or empty data it resets it to 0.
     */
    private int                 mCurrentTrackIndex = 0;
    private int                 mCurrentTrackProgress = 0;
    private int                 mCurrentTrackDuration = 0;
    /**
     * Set by next/prev when a track was playing, so a burst of skips still ends in playback after
     * the last deferred start; cleared by play and pause.
     */
    private boolean             mWasPlaying = false;

    /**
     * mPlaying and mPaused are set as a pair; both false means stopped, which broadcast reports as
     * a stop event.
     */
    private boolean             mPlaying = false;
    private boolean             mPaused = false;

    /**
     * Once false after a denied playback, no premium player is created again for the life of this
     * service instance.
     */
    private boolean             mPremiumPlayerCreationAllowed = true;

    private Handler             mHandler;

    private int                 mTrackingPlayerProgress = 0;
    private int                 mTrackingOverallProgress = 0;

    private MusicPlayerNotification mNotification;


    @Override
    public void onProgressUpdate(int progress)
    {
        // Clamps the reported position to the selected track's duration; e.g. with duration 180000
        // a report of 180250 is stored as 180000.
        if (progress > mCurrentTrackDuration)
            progress = mCurrentTrackDuration;

        mCurrentTrackProgress = progress;

        onProgress();
    }


    /**
     * Asks the player for its position every 250 ms, and each answer comes back through
     * onProgressUpdate, which republishes it. Polling starts on onStartPlaying and ends on
     * onStopPlaying, on completion, or when the player throws IllegalStateException.
     */
    private Runnable mProgressRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                mMusicPlayer.getProgress(MusicPlayerService.this);
                mHandler.postDelayed(this, 250L);
            }
            catch(IllegalStateException ise)
            {
                // player no longer in a valid state, stop polling progress
            }
        }
    };

    /**
     * Deferred start posted 750 ms after next/prev, so rapid skipping starts only the final track.
     */
    private Runnable mPlayTrackRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            onPlay();
        }
    };

    @Override
    public void onCreate()
    {
        super.onCreate();

        // The player must exist first, because later handlers and selectTrackWithIndex call into
        // mMusicPlayer directly.
        checkMusicPlayerImpl();

        mHandler = new Handler();
        // Publishes the initial state; with no data and both flags false this sends progress for
        // index 0 with zeros and a stop event.
        onBroadcastIntent();

        mNotification = new MusicPlayerNotification(this);
    }

    /**
     * Returns early when the current player is already premium, or when something is playing on a
     * non-premium player, so a running preview is not swapped mid-track. Unless premium creation
     * was disabled, it then tries a premium player. It falls back to a new preview player only
     * when no player exists at all, and switchMusicPlayer ignores a null or same-class result.
     */
    private void checkMusicPlayerImpl()
    {
        /*
            only switch player from non premium to premium if not currently playing
         */
        if (mMusicPlayer != null && isPremiumPlayer(mMusicPlayer) || mPlaying && !isPremiumPlayer(mMusicPlayer))
            return;

        if (!mPremiumPlayerCreationAllowed)
            return;

        MusicPlayer player = newPremiumPlayer();

        if (player == null && mMusicPlayer == null)
        {
            player = new PreviewMusicPlayerImpl();
        }

        switchMusicPlayer(player);
    }

    /**
     * The old player's listener is detached before it is destroyed, so its late events do not
     * reach this service. The new player is then created and the current index reselected, which
     * resets progress to 0 and refetches the duration; e.g. on index 3 the same track stays
     * selected but restarts at position 0.
     */
    private void switchMusicPlayer( @Nullable MusicPlayer player)
    {
        if (player == null)
            return;

        if (mMusicPlayer != null && player.getClass().equals(mMusicPlayer.getClass()))
            return;


        if (mMusicPlayer != null)
        {
            mMusicPlayer.setEventListener(null);
            mMusicPlayer.destroy();
        }

        mMusicPlayer = player;
        mMusicPlayer.setEventListener(this);
        mMusicPlayer.create(this);

        selectTrackWithIndex(mCurrentTrackIndex);

        onProgress();
        onPlayerChanged();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // The system passes a null intent when restarting this START_STICKY service, so no state
        // is changed then.
        if (intent == null)
            return super.onStartCommand(intent, flags, startId);

        String action = intent.getAction();

        // Actions are matched as literal strings, and unknown ones fall through to the default
        // Service result. Kill and logout return START_NOT_STICKY; every other command here
        // returns START_STICKY.
        if ("com.briterio.command.play".equals(action))
        {
            ServiceProvider.get(LoggingService.class).log(this, "onStartCommand - MusicPlayerCommands.ACTION_PLAY");

            logData(intent);
            logDataId(intent);
            logTrackIndex(intent);

            onPlayIntent(MusicPlayerCommands.getData(intent), MusicPlayerCommands.getDataId(intent), MusicPlayerCommands.getTrackIndex(intent));
            return START_STICKY;
        }
        else if ("com.briterio.command.seek".equals(action))
        {
            ServiceProvider.get(LoggingService.class).log(this, "onStartCommand - MusicPlayerCommands.ACTION_SEEK");

            onSeekIntent(MusicPlayerCommands.getSeekData(intent));
            return START_STICKY;
        }
        else if ("com.briterio.command.pause".equals(action))
        {
            ServiceProvider.get(LoggingService.class).log(this, "onStartCommand - MusicPlayerCommands.ACTION_PAUSE");

            onPauseIntent();
            return START_STICKY;
        }
        else if ("com.briterio.command.next".equals(action))
        {
            ServiceProvider.get(LoggingService.class).log(this, "onStartCommand - MusicPlayerCommands.ACTION_NEXT");

            logData(intent);
            logDataId(intent);

            onNextIntent(MusicPlayerCommands.getData(intent), MusicPlayerCommands.getDataId(intent));
            return START_STICKY;
        }
        else if ("com.briterio.command.prev".equals(action))
        {
            ServiceProvider.get(LoggingService.class).log(this, "onStartCommand - MusicPlayerCommands.ACTION_PREV");

            logData(intent);
            logDataId(intent);

            onPrevIntent(MusicPlayerCommands.getData(intent), MusicPlayerCommands.getDataId(intent));
            return START_STICKY;
        }
        else if ("com.briterio.command.stop".equals(action))
        {
            ServiceProvider.get(LoggingService.class).log(this, "onStartCommand - MusicPlayerCommands.ACTION_STOP");

            onStopIntent();
            return START_STICKY;
        }
        else if ("com.briterio.command.broadcast".equals(action))
        {
            // Re-checking the player first lets a premium player that became available replace a
            // non-playing preview before the state is rebroadcast.
            checkMusicPlayerImpl();

            ServiceProvider.get(LoggingService.class).log(this, "onStartCommand - MusicPlayerCommands.ACTION_BROADCAST");

            onBroadcastIntent();
            return START_STICKY;
        }
        else if ("com.briterio.command.update".equals(action))
        {
            ServiceProvider.get(LoggingService.class).log(this, "onStartCommand - MusicPlayerCommands.ACTION_UPDATEDATA");

            logData(intent);
            logDataId(intent);

            onUpdateDataIntent(MusicPlayerCommands.getData(intent), MusicPlayerCommands.getDataId(intent));
            return START_STICKY;
        }
        else if ("com.briterio.command.kill".equals(action))
        {
            ServiceProvider.get(LoggingService.class).log(this, "onStartCommand - MusicPlayerCommands.ACTION_KILL");

            onKillIntent();
            return START_NOT_STICKY;
        }

        else if ("com.briterio.command.logout_spotify".equals(action))
        {
            ServiceProvider.get(LoggingService.class).log(this, "onStartCommand - MusicPlayerCommands.ACTION_LOGOUT_SPOTIFY");

            onLogoutIntent();
            return START_NOT_STICKY;
        }


        return super.onStartCommand(intent, flags, startId);
    }

    private void onLogoutIntent()
    {
        // Passes the logout action string itself, so the player decides how to handle it.
        mMusicPlayer.handleSpecialEvent("com.briterio.command.logout_spotify");
    }

    private void onSeekIntent(int position)
    {
        // The position is passed as given; the next progress poll reports where the player
        // actually is.
        mMusicPlayer.seekTo(position);
    }

    private void logData(Intent intent)
    {
        ServiceProvider.get(LoggingService.class).log(this, MusicPlayerCommands.getData(intent));
    }

    private void logDataId(Intent intent)
    {
        ServiceProvider.get(LoggingService.class).log(this, MusicPlayerCommands.getDataId(intent));
    }

    private void logTrackIndex(Intent intent)
    {
        ServiceProvider.get(LoggingService.class).log(this, "index:" + MusicPlayerCommands.getTrackIndex(intent));
    }

    /**
     * When non-null data arrives under a new id, the old playlist gets a stop event, the flags
     * reset and the given index is selected, clamped so -1 picks 0. An index of -1 keeps the
     * current track and re-announces it. The same index while paused lets onPlay resume; e.g.
     * paused on 2, play with 2 resumes, while play with 4 starts track 4 from the beginning.
     */
    private void onPlayIntent( @Nullable MusicTrack[] data,  @Nullable String dataId, int trackIndex)
    {
        if (data != null && !TextUtils.equals(mDataId, dataId))
        {
            MusicPlayerEvents.stop(this, mDataId);

            mData = data;
            onDataIdChanged();

            mDataId = dataId;
            mPlaying = false;
            mPaused = false;

            selectTrackWithIndex(trackIndex);
        }

        if (trackIndex != -1)
        {
            // Another track plays from its start, not where the paused one was.
            if (mCurrentTrackIndex != trackIndex) {
                selectTrackWithIndex(trackIndex);
                mPaused = false;
            }
        }
        else
        {
            announceTrack();
        }

        onPlay();
    }

    private void onPauseIntent()
    {
        onPause();
    }

    private void onNextIntent(@Nullable MusicTrack[] data,  @Nullable String dataId)
    {
        // Switches playlists like a play intent but selects no index, so onNext steps from the
        // retained index, clamped to the new list's length.
        if (data != null && !TextUtils.equals(mDataId, dataId))
        {
            MusicPlayerEvents.stop(this, mDataId);

            mData = data;
            onDataIdChanged();

            mDataId = dataId;
            mPlaying = false;
            mPaused = false;
        }

        onNext();
    }

    private void onPrevIntent(@Nullable MusicTrack[] data, @Nullable String dataId)
    {
        // Mirrors the next handler; onPrev steps back from the retained index.
        if (data != null && !TextUtils.equals(mDataId, dataId))
        {
            MusicPlayerEvents.stop(this, mDataId);

            mData = data;
            onDataIdChanged();

            mDataId = dataId;
            mPlaying = false;
            mPaused = false;
        }

        onPrev();
    }

    private void onStopIntent()
    {
        // A pending play is dropped, and the player is built again for the next play.
        mHandler.removeCallbacks(mPlayTrackRunnable);
        mMusicPlayer.destroy();
        mMusicPlayer.create(this);
        mPlaying = false;
        mPaused = false;
        // Data and index are kept, so a later play starts the selected track again from the
        // beginning.
        MusicPlayerEvents.stop(this, mDataId);
    }


    /**
     * Unlike stop, kill also forgets the playlist and index and ends the service with stopSelf,
     * and its START_NOT_STICKY result keeps it from being restarted.
     */
    private void onKillIntent()
    {
        mMusicPlayer.destroy();
        MusicPlayerEvents.stop(this, mDataId);

        mData = null;
        mDataId = null;

        mCurrentTrackIndex = 0;

        stopSelf();
    }


    /**
     * Re-sends the full current state: progress, the current track, then one of playing, paused or
     * stop chosen by the flags.
     */
    private void onBroadcastIntent()
    {
        onProgress();
        announceTrack();

        if (mPlaying)
            MusicPlayerEvents.playing(this, mDataId, mCurrentTrackIndex);
        else if (mPaused)
            MusicPlayerEvents.paused(this, mDataId);
        else
            MusicPlayerEvents.stop(this, mDataId);
    }

    private void announceTrack()
    {
        // Skips the announcement when the index lies beyond the array, e.g. after an update
        // shortened the data.
        if (mData != null && mData.length > mCurrentTrackIndex)
            MusicPlayerEvents.announceTrack(this, mData[mCurrentTrackIndex]);
    }



    /**
     * Accepts new data only for the playlist already loaded and ignores any other id. When not
     * playing, the current index is reselected, clamped to the new length, and progress is reset.
     * While playing the index is left alone, and getCurrentTrack bounds-checks later reads.
     */
    private void onUpdateDataIntent(MusicTrack[] data, String dataId)
    {
        if (!TextUtils.equals(mDataId, dataId))
            return;

        mData = data;

        if (!mPlaying)
        {
            selectTrackWithIndex(mCurrentTrackIndex);

            onProgress();
        }
    }

    @Override
    public void onDestroy()
    {
        // Passing null removes every pending runnable, so neither the progress poll nor a deferred
        // start runs after the player is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        mMusicPlayer.destroy();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null means clients cannot bind; all control goes through start intents.
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        return false;
    }

    /**
     * Pauses, steps back and, if a track was playing or a deferred start was pending, schedules
     * playback 750 ms later. Each press cancels the earlier pending start while mWasPlaying stays
     * true; e.g. two presses 300 ms apart move back two tracks, and that track plays 750 ms after
     * the second press. Until then mPlaying is false and a stop event is sent.
     */
    public void onPrev()
    {
        checkMusicPlayerImpl();

        trackTrackStop();

        mHandler.removeCallbacks(mPlayTrackRunnable);

        mMusicPlayer.pause();

        selectPrevTrack();

        mWasPlaying = mWasPlaying || mPlaying;

        if (mWasPlaying)
            mHandler.postDelayed(mPlayTrackRunnable, 750L);

        mPlaying = false;
        mPaused = false;

        onProgress();
        MusicPlayerEvents.stop(this, mDataId);
    }

    /**
     * Same as onPrev but forward; on the last track the clamp keeps the index, so that track
     * restarts from the beginning if it was playing.
     */
    public void onNext()
    {
        checkMusicPlayerImpl();

        trackTrackStop();

        mHandler.removeCallbacks(mPlayTrackRunnable);

        mMusicPlayer.pause();

        selectNextTrack();

        mWasPlaying = mWasPlaying || mPlaying;

        if (mWasPlaying)
            mHandler.postDelayed(mPlayTrackRunnable, 750L);

        mPlaying = false;
        mPaused = false;

        onProgress();
        MusicPlayerEvents.stop(this, mDataId);
    }

    public void onPlay()
    {
        checkMusicPlayerImpl();

        // Closes any running timer first, so moving from one playing track to another reports the
        // old one before the new timer starts.
        trackTrackStop();

        mHandler.removeCallbacks(mPlayTrackRunnable);

        mWasPlaying = false;

        // With no data nothing plays, but the deferred start and mWasPlaying have already been
        // cleared.
        if (mData == null || mData.length == 0)
            return;

        // A paused track resumes in place; otherwise the current track starts from the beginning,
        // or the player is paused if the index has no track.
        if (mPaused)
        {
            mMusicPlayer.resume();
        }
        else
        {
            MusicTrack currentTrack = getCurrentTrack();

            if (currentTrack == null)
            {
                mMusicPlayer.pause();
            }
            else
            {
                mMusicPlayer.play(currentTrack);

                // mPlaying still holds its previous value here, so the start is tracked only when
                // this call replaces a track that was already playing.
                if (mPlaying)
                    Analytics.getAnalytics().trackMusicplayerTrackStart(BriterioAnalytics.MusicplayerTrackStartScreenName.NEWSFEED, currentTrack.artist_name, currentTrack.title);
            }
        }

        mPlaying = true;
        mPaused = false;

        onProgress();
        MusicPlayerEvents.playing(this, mDataId, mCurrentTrackIndex);

        // trackTrackStop above has just reset the shared timestamp, so timing starts here for this
        // track.
        if (sPlaybackStartedTimestamp <= 0)
            sPlaybackStartedTimestamp = System.currentTimeMillis();
    }


    /**
     * Static, so it is shared across instances and readable from outside this class; 0 means no
     * timer is running.
     */
    public static long sPlaybackStartedTimestamp = 0;

    public void onPause()
    {
        trackTrackStop();

        mHandler.removeCallbacks(mPlayTrackRunnable);

        mPaused = true;
        mPlaying = false;
        mWasPlaying = false;

        mMusicPlayer.pause();

        onProgress();
        MusicPlayerEvents.paused(this, mDataId);
    }

    private void trackTrackStop()
    {
        MusicTrack track = getCurrentTrack();

        if (track != null && sPlaybackStartedTimestamp > 0)
        {
            // Integer division truncates; e.g. 95400 ms after the start reports 95 seconds. The
            // timestamp is reset whether or not anything was reported.
            int durationInSeconds = (int)((System.currentTimeMillis() - sPlaybackStartedTimestamp) / 1000);
            Analytics.getAnalytics().trackMusicplayerTrackStop(BriterioAnalytics.MusicplayerTrackStopScreenName.NEWSFEED, track.artist_name, track.title, durationInSeconds);
        }

        sPlaybackStartedTimestamp = 0;
    }

    /**
     * Clamps the index, e.g. with 5 tracks 7 becomes 4 and -1 becomes 0. The outgoing progress is
     * added to both tracking totals, progress restarts at 0, and the duration comes from
     * mMusicPlayer, which must already exist.
     */
    private void selectTrackWithIndex(int index)
    {
        if (mData == null || mData.length == 0)
        {
            mCurrentTrackIndex = 0;
            mCurrentTrackProgress = 0;
            mCurrentTrackDuration = 0;
            return;
        }


        mCurrentTrackIndex = Math.max(0, Math.min(mData.length - 1, index));

        mTrackingPlayerProgress += mCurrentTrackProgress;
        mTrackingOverallProgress += mCurrentTrackProgress;

        mCurrentTrackProgress = 0;
        mCurrentTrackDuration = mMusicPlayer.getDuration(mData[mCurrentTrackIndex]);

        announceTrack();
    }

    private boolean selectPrevTrack()
    {
        int oldIndex = mCurrentTrackIndex;

        selectTrackWithIndex(mCurrentTrackIndex - 1);

        // True only if the index actually moved; at index 0 the clamp keeps 0 and this returns
        // false.
        return oldIndex > mCurrentTrackIndex;
    }

    private boolean selectNextTrack()
    {
        int oldIndex = mCurrentTrackIndex;

        selectTrackWithIndex(mCurrentTrackIndex + 1);

        // E.g. with 3 tracks on index 2, selecting 3 clamps back to 2 and returns false, which
        // ends playback in onCompletedPlaying.
        return oldIndex < mCurrentTrackIndex;
    }

    private void onProgress()
    {
        // Listeners always receive index, position and duration together, tagged with the current
        // data id.
        MusicPlayerEvents.progress(this, mDataId, mCurrentTrackIndex, mCurrentTrackProgress, mCurrentTrackDuration);
    }

    @Nullable
    private MusicTrack getCurrentTrack()
    {
        // Null for missing data or an out-of-range index, which onPlay handles by pausing the
        // player.
        if (mData == null || mCurrentTrackIndex < 0 || mCurrentTrackIndex >= mData.length)
            return null;

        return mData[mCurrentTrackIndex];
    }

    @Override
    public void onStartPlaying()
    {
        // Progress polling runs only between the player's start and stop callbacks.
        mHandler.post(mProgressRunnable);
    }

    @Override
    public void onStopPlaying()
    {
        mHandler.removeCallbacks(mProgressRunnable);
    }

    @Override
    public void onCompletedPlaying()
    {
        mHandler.removeCallbacks(mProgressRunnable);
        // The finished track is reported, and the timer reset, before the next one is selected.
        trackTrackStop();

        // A following track plays at once, without the 750 ms delay used by skips; at the end of
        // the list the state becomes stopped.
        if (selectNextTrack())
            onPlay();
        else
        {
            mPaused = false;
            mPlaying = false;
            MusicPlayerEvents.stop(this, mDataId);
        }
    }

    @Override
    public void onPlaybackDenied()
    {
        // Disabling creation before switching keeps checkMusicPlayerImpl from bringing a premium
        // player back.
        mPremiumPlayerCreationAllowed = false;

        if (isPremiumPlayer(mMusicPlayer))
            switchMusicPlayer(new PreviewMusicPlayerImpl());
    }

    @Nullable
    private MusicPlayer newPremiumPlayer()
    {
        // Needs both widgets present and the module factory available; if any of them is missing
        // this returns null and the caller decides the fallback.
        if (CoreApp.from(this).getWidget(this, "com.briterio.musicplayer", "musicloginstatus", null, null) != null
                && CoreApp.from(this).getWidget(this, "com.briterio.musicplayer", "musicpremiumstatus", null, null) != null)
        {
            MusicPlayerFactoryInterface factory = CoreApp.from(this).getModuleFeature("com.briterio.musicplayer", MusicPlayerFactory.class);

            if (factory != null)
                return factory.getMusicPlayer(this);
        }

        return null;
    }

    private boolean isPremiumPlayer(@Nullable MusicPlayer player)
    {
        if (player == null)
            return false;

        // Any implementation other than the preview player counts as premium; the check reads
        // mMusicPlayer, which every call here also passes in as the argument.
        return !(mMusicPlayer instanceof PreviewMusicPlayerImpl);
    }

    private void onDataIdChanged()
    {

    }

    private void onPlayerChanged()
    {

    }
}
