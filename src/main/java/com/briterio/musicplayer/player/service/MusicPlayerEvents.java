package com.briterio.musicplayer.player.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.briterio.base.model.model.MusicTrack;

/**
 * The {@link com.briterio.musicplayer.player.service.MusicPlayerService} uses this class to broadcast its state and
 * other important events that have happened. You can listen to these events through a {@link
 * android.support.v4.content.LocalBroadcastManager} using {@link #subscribe(Context, BroadcastReceiver)}. Remember to
 * call {@link #unsubscribe(Context, BroadcastReceiver)} if you're done with listening to the events.
 * <p>
 * The play, pause, stop and progress events carry the {@code dataId} they belong to, so you can use it to correspond
 * requests from different sources.
 *
 * @see MusicPlayerCommands
 */
public class MusicPlayerEvents {


    /**
     * Broadcast what the Service is currently playing.
     */
    public static final String ACTION_PLAY = "com.briterio.event.play";
    /**
     * The playback has been paused.
     */
    public static final String ACTION_PAUSE = "com.briterio.event.pause";
    /**
     * The playback has stopped.
     */
    public static final String ACTION_STOP = "com.briterio.event.stop";
    /**
     * Return information about the current trackIndex and its position within the playing media.
     */
    public static final String ACTION_PROGRESS = "com.briterio.event.progress";
    /**
     * Announces the track that is about to be played.
     */
    public static final String ACTION_ANNOUNCE = "com.briterio.event.announce";

    /**
     * Every subscriber shares this one filter, so it receives all five event actions and must tell
     * them apart by action.
     */
    private static final IntentFilter INTENT_FILTER = new IntentFilter();

    static {

        INTENT_FILTER.addAction(ACTION_PLAY);
        INTENT_FILTER.addAction(ACTION_PAUSE);
        INTENT_FILTER.addAction(ACTION_STOP);
        INTENT_FILTER.addAction(ACTION_PROGRESS);
        INTENT_FILTER.addAction(ACTION_ANNOUNCE);

    }

    /**
     * Subscribe the given {@link BroadcastReceiver} to all player events.
     */
    public static void subscribe(@NonNull Context context, @NonNull BroadcastReceiver receiver) {
        // Local broadcasts stay inside this app's process. A receiver registered here never sees
        // system-wide broadcasts, and events sent here never leave the app.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, INTENT_FILTER);
    }

    /**
     * Unsubscribe the given {@link BroadcastReceiver}
     */
    public static void unsubscribe(@NonNull Context context, @NonNull BroadcastReceiver receiver) {
        // Removes the receiver from every filter it was registered with, not only this one.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    public static void playing(@NonNull Context context, @NonNull String dataId, int trackIndex) {
        // No component is set, so delivery goes by action to receivers matched through the shared
        // filter.
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAY);
        intent.putExtra(KEY_DATAID, dataId);
        intent.putExtra(KEY_TRACKINDEX, trackIndex);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void paused(@NonNull Context context, @NonNull String dataId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PAUSE);
        intent.putExtra(KEY_DATAID, dataId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void stop(@NonNull Context context, @NonNull String dataId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_STOP);
        intent.putExtra(KEY_DATAID, dataId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Progress and duration are passed through unchanged; the caller decides their unit.
     */
    public static void progress(@NonNull Context context, @NonNull String dataId, int trackIndex, int progress, int duration) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PROGRESS);
        intent.putExtra(KEY_DATAID, dataId);
        intent.putExtra(KEY_TRACKINDEX, trackIndex);
        intent.putExtra(KEY_PROGRESS, progress);
        intent.putExtra(KEY_DURATION, duration);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void announceTrack(@NonNull Context context, @NonNull MusicTrack track) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ANNOUNCE);
        intent.putExtra(KEY_TRACK, track);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /* Keys */

    public static final String KEY_DATAID = "dataid";
    public static final String KEY_TRACKINDEX = "trackindex";
    public static final String KEY_PROGRESS = "progress";
    public static final String KEY_DURATION = "duration";
    public static final String KEY_TRACK = "track";

    @Nullable
    public static String getDataId(@NonNull Intent intent) {
        // Play, pause, stop and progress events carry a dataId. An announce event returns null
        // here.
        return intent.getStringExtra(KEY_DATAID);
    }

    public static int getTrackIndex(@NonNull Intent intent) {
        // Each int getter here yields -1 when its extra is absent. For example, getProgress on a
        // play event gives -1, since only progress events carry it.
        return intent.getIntExtra(KEY_TRACKINDEX, -1);
    }

    public static int getProgress(@NonNull Intent intent) {
        return intent.getIntExtra(KEY_PROGRESS, -1);
    }

    public static int getDuration(@NonNull Intent intent) {
        return intent.getIntExtra(KEY_DURATION, -1);
    }

    @Nullable
    public static MusicTrack getTrack(@NonNull Intent intent) {
        // Only announce events carry a track; for any other event this returns null.
        return (MusicTrack) intent.getSerializableExtra(KEY_TRACK);
    }
}
