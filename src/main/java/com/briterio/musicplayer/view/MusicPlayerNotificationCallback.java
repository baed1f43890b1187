/*
 * Forwards transport controls from the notification's media session to player service commands,
 * using the notification's application context. Play passes null data and a -1 track index, the
 * same as the notification's play button, and next and previous pass nulls.
 */
package com.briterio.musicplayer.view;

import android.annotation.TargetApi;
import android.media.session.MediaSession;
import android.os.Build;

import com.briterio.musicplayer.player.service.MusicPlayerCommands;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class MusicPlayerNotificationCallback extends MediaSession.Callback {
    final MusicPlayerNotification notification;

    MusicPlayerNotificationCallback(MusicPlayerNotification notification) {
        this.notification = notification;
    }

    @Override
    public void onPlay() {
        MusicPlayerCommands.play(notification.mContext, null, null, -1);
    }

    @Override
    public void onPause() {
        MusicPlayerCommands.pause(notification.mContext);
    }

    @Override
    public void onSkipToNext() {
        MusicPlayerCommands.next(notification.mContext, null, null);
    }

    @Override
    public void onSkipToPrevious() {
        MusicPlayerCommands.prev(notification.mContext, null, null);
    }

    @Override
    public void onStop() {
        MusicPlayerCommands.stop(notification.mContext);
    }
};
