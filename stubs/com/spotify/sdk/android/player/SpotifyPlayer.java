/*
 * Stand-in for the Spotify Android SDK's player (com.spotify.sdk.android.player), a playback device
 * that can't be had here: it plays nothing aloud, but keeps what it is told (the track, playing or
 * paused, the position as time passes) and answers with the SDK's callbacks. Only the members the
 * app calls.
 */
package com.spotify.sdk.android.player;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the track, a playing flag and a position that grows with elapsed real time since the last
 * play, resume or seek, and answers every operation at once on the caller's thread while holding
 * the player's lock, unlike the SDK's player, which answers asynchronously; after logout, or with
 * a null token, play, pause and resume report kSpErrorNotActiveDevice.
 */
public class SpotifyPlayer implements Player {

    public interface InitializationObserver {
        void onInitialized(SpotifyPlayer player);

        void onError(Throwable error);
    }

    private final List<ConnectionStateCallback> mConnectionCallbacks = new ArrayList<>();
    private final List<NotificationCallback> mNotificationCallbacks = new ArrayList<>();
    private final String mToken;
    private String mUri;
    private boolean mPlaying;
    private long mPositionMs;
    private long mSince;
    private boolean mLoggedIn = true;

    SpotifyPlayer(Config config) {
        mToken = config.oauthToken;
    }

    public synchronized boolean addConnectionStateCallback(ConnectionStateCallback callback) {
        callback.onLoggedIn();
        return mConnectionCallbacks.add(callback);
    }

    public synchronized boolean addNotificationCallback(NotificationCallback callback) {
        return mNotificationCallbacks.add(callback);
    }

    private void answer(OperationCallback callback, PlayerEvent event) {
        if (!mLoggedIn || mToken == null) {
            if (callback != null) callback.onError(Error.kSpErrorNotActiveDevice);
            return;
        }
        if (callback != null) callback.onSuccess();
        for (NotificationCallback notification : new ArrayList<>(mNotificationCallbacks)) {
            notification.onPlaybackEvent(event);
        }
    }

    @Override
    public synchronized void playUri(OperationCallback callback, String uri, int index, int positionMs) {
        mUri = uri;
        mPositionMs = positionMs;
        mSince = SystemClock.elapsedRealtime();
        mPlaying = true;
        answer(callback, PlayerEvent.kSpPlaybackNotifyPlay);
    }

    @Override
    public synchronized void pause(OperationCallback callback) {
        mPositionMs = getPlaybackState().positionMs;
        mPlaying = false;
        answer(callback, PlayerEvent.kSpPlaybackNotifyPause);
    }

    @Override
    public synchronized void resume(OperationCallback callback) {
        mSince = SystemClock.elapsedRealtime();
        mPlaying = mUri != null;
        answer(callback, PlayerEvent.kSpPlaybackNotifyPlay);
    }

    @Override
    public synchronized void seekToPosition(OperationCallback callback, int positionMs) {
        mPositionMs = positionMs;
        mSince = SystemClock.elapsedRealtime();
        if (callback != null) callback.onSuccess();
    }

    @Override
    public synchronized PlaybackState getPlaybackState() {
        long position = mPlaying ? mPositionMs + SystemClock.elapsedRealtime() - mSince : mPositionMs;
        return new PlaybackState(mPlaying, position);
    }

    @Override
    public synchronized boolean logout() {
        mLoggedIn = false;
        mPlaying = false;
        for (ConnectionStateCallback callback : new ArrayList<>(mConnectionCallbacks)) callback.onLoggedOut();
        return true;
    }

    @Override
    public synchronized void destroy() {
        mPlaying = false;
        mConnectionCallbacks.clear();
        mNotificationCallbacks.clear();
    }
}
