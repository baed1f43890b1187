package com.briterio.musicplayer.player.service;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.briterio.base.model.model.MusicTrack;

import java.util.Arrays;

/**
 * {@code MusicPlayerCommands} is a central class that creates, builds and allows you to send commands to a {@link
 * com.briterio.musicplayer.player.service.MusicPlayerService}.
 *
 * @see com.briterio.musicplayer.player.service.MusicPlayerEvents
 */
public class MusicPlayerCommands {

    /* Commands */

    /**
     * The player should try to start playing something, using the given data and track index.
     *
     * @param context
     * @param data       The trackData to play in this {@code MusicPlayerService} instance.
     * @param dataId     Some id you can link to the data.
     * @param trackIndex The index of the track in {@code data} to play.
     */
    public static void play(@NonNull Context context, @Nullable MusicTrack[] data, @Nullable String dataId, int trackIndex) {
        // Every command is an intent to the service. startService also creates the service if it
        // is not running yet, so any command can be the first one it receives.
        context.startService(playIntent(context, data, dataId, trackIndex));
    }

    /**
     * Builds the play command without sending it, so the caller can deliver it later. A null data
     * array or dataId goes in as a null extra.
     */
    @NonNull
    public static Intent playIntent(@NonNull Context context, @Nullable MusicTrack[] data, @Nullable String dataId, int trackIndex) {
        Intent intent = new Intent(context, MusicPlayerService.class);
        intent.setAction(ACTION_PLAY);
        intent.putExtra(KEY_DATA, data);
        intent.putExtra(KEY_DATAID, dataId);
        // getTrackIndex reads this back and yields -1 when the extra is absent.
        intent.putExtra(KEY_TRACKINDEX, trackIndex);
        return intent;
    }

    /**
     * Asks the {@link MusicPlayerService} to log out of the possibly active Spotify session.
     */
    public static void logoutSpotify(@NonNull Context context) {
        context.startService(logoutIntent(context));
    }

    private static Intent logoutIntent(@NonNull Context context) {
        Intent intent = new Intent(context, MusicPlayerService.class);
        intent.setAction(ACTION_LOGOUT_SPOTIFY);
        return intent;
    }

    /**
     * Move the player to a different time index in the playing track.
     */
    public static void seekTo(@NonNull Context context, int progress) {
        context.startService(seekIntent(context, progress));
    }

    private static Intent seekIntent(Context context, int progress) {
        Intent intent = new Intent(context, MusicPlayerService.class);
        intent.setAction(ACTION_SEEK);
        // Seek progress shares KEY_DATA with the track array used by other commands. The action
        // decides which type a reader expects, so read it only with getSeekData.
        intent.putExtra(KEY_DATA, progress);
        return intent;
    }

    /**
     * Pause the player.
     */
    public static void pause(@NonNull Context context) {
        context.startService(pauseIntent(context));
    }

    @NonNull
    public static Intent pauseIntent(@NonNull Context context) {
        Intent intent = new Intent(context, MusicPlayerService.class);
        intent.setAction(ACTION_PAUSE);
        return intent;
    }

    /**
     * Play the previous {@link MusicTrack} in the {@link MusicTrack}[] in this service.
     */
    public static void prev(@NonNull Context context, @Nullable MusicTrack[] data, @Nullable String dataId) {
        context.startService(prevIntent(context, data, dataId));
    }

    @NonNull
    public static Intent prevIntent(@NonNull Context context, @Nullable MusicTrack[] data, @Nullable String dataId) {
        Intent intent = new Intent(context, MusicPlayerService.class);
        intent.setAction(ACTION_PREV);
        intent.putExtra(KEY_DATA, data);
        intent.putExtra(KEY_DATAID, dataId);
        return intent;
    }

    /**
     * Play the next {@link MusicTrack} in the {@link MusicTrack}[] in this service.
     */
    public static void next(@NonNull Context context, @Nullable MusicTrack[] data, @Nullable String dataId) {
        context.startService(nextIntent(context, data, dataId));
    }

    @NonNull
    public static Intent nextIntent(@NonNull Context context, @Nullable MusicTrack[] data, @Nullable String dataId) {
        Intent intent = new Intent(context, MusicPlayerService.class);
        intent.setAction(ACTION_NEXT);
        intent.putExtra(KEY_DATA, data);
        intent.putExtra(KEY_DATAID, dataId);
        return intent;
    }

    /**
     * Stops the playback, but not the {@link MusicPlayerService} as such.
     */
    public static void stop(@NonNull Context context) {
        context.startService(stopIntent(context));
    }

    @NonNull
    public static Intent stopIntent(@NonNull Context context) {
        Intent intent = new Intent(context, MusicPlayerService.class);
        intent.setAction(ACTION_STOP);
        return intent;
    }

    /**
     * Builds an Intent that asks the {@link MusicPlayerService} to kill itself.
     */
    @NonNull
    public static Intent killIntent(@NonNull Context context) {
        // This only builds the intent; no method in this class sends it.
        Intent intent = new Intent(context, MusicPlayerService.class);
        intent.setAction(ACTION_KILL);
        return intent;
    }

    public static void broadcastState(@NonNull Context context) {
        Intent intent = new Intent(context, MusicPlayerService.class);
        intent.setAction(ACTION_BROADCAST);
        context.startService(intent);
    }

    /**
     * Carries the same extras as a play command, but without a track index.
     */
    public static void updateData(@NonNull Context context, @NonNull MusicTrack[] data, @NonNull String dataId) {
        Intent intent = new Intent(context, MusicPlayerService.class);
        intent.setAction(ACTION_UPDATEDATA);
        intent.putExtra(KEY_DATA, data);
        intent.putExtra(KEY_DATAID, dataId);
        context.startService(intent);
    }

    /* Data keys */

    public static final String KEY_DATAID = "dataid";
    /**
     * Holds a MusicTrack[] for play, prev, next and update, and an int for seek.
     */
    public static final String KEY_DATA = "data";
    public static final String KEY_TRACKINDEX = "trackindex";

    /**
     * Data to use for playback of the {@link MusicPlayerService}. Returns null if the intent carries no usable track
     * data.
     */
    @Nullable
    public static MusicTrack[] getData(@NonNull Intent intent) {
        try {
            // A missing extra makes the cast path throw, and so does an extra of another type such
            // as the seek int. Both cases end in null.
            Object[] data = (Object[]) intent.getSerializableExtra(KEY_DATA);
            // The copy turns any object array into a MusicTrack[] whatever its runtime component
            // type. An element that is not a MusicTrack throws and also yields null. For example,
            // an Object[] holding two MusicTrack values becomes a MusicTrack[] of length 2.
            return Arrays.copyOf(data, data.length, MusicTrack[].class);
        } catch (Exception e) {
            return null;
        }
    }

    @Nullable
    public static String getDataId(@NonNull Intent intent) {
        return intent.getStringExtra(KEY_DATAID);
    }

    @Nullable
    public static int getTrackIndex(@NonNull Intent intent) {
        // -1 marks a command sent without a track index, as with prev, next or update.
        return intent.getIntExtra(KEY_TRACKINDEX, -1);
    }

    public static int getSeekData(@NonNull Intent intent) {
        // Yields 0 when the extra is missing or is not an int, as happens when it holds a track
        // array.
        return intent.getIntExtra(KEY_DATA, 0);
    }

    /* Actions */

    /**
     * Broadcast current state of playback; calls back any {@link MusicPlayerEvents} you've registered for.
     */
    public static final String ACTION_BROADCAST = "com.briterio.command.broadcast";

    /**
     * Start the playback in the service.
     */
    public static final String ACTION_PLAY = "com.briterio.command.play";

    /**
     * The {@link MusicPlayerService} will try to de-activate the possibly active Spotify session.
     */
    public static final String ACTION_LOGOUT_SPOTIFY = "com.briterio.command.logout_spotify";

    /**
     * Seek to a particular time.
     */
    public static final String ACTION_SEEK = "com.briterio.command.seek";

    /**
     * Stop the playback, but not the service as such.
     */
    public static final String ACTION_STOP = "com.briterio.command.stop";

    /**
     * Try to kill the service.
     */
    public static final String ACTION_KILL = "com.briterio.command.kill";

    /**
     * Skip to the previous track in the data list.
     */
    public static final String ACTION_PREV = "com.briterio.command.prev";

    /**
     * Skip to the next track in the data list.
     */
    public static final String ACTION_NEXT = "com.briterio.command.next";

    /**
     * Pause the playback.
     */
    public static final String ACTION_PAUSE = "com.briterio.command.pause";

    /**
     * Update the data in the {@link MusicPlayerService}.
     */
    public static final String ACTION_UPDATEDATA = "com.briterio.command.update";
}
