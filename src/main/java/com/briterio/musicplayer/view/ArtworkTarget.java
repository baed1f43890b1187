/*
 * Takes album art loaded by Picasso and, on Lollipop or later, adds it as the art bitmap to a
 * metadata builder that already holds the title and artist. It then pushes the rebuilt metadata to
 * the owning notification's media session. Failed loads and the placeholder stage do nothing, so
 * the session keeps its text-only metadata.
 */
package com.briterio.musicplayer.view;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadata;
import android.os.Build;

import com.squareup.picasso.Picasso;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class ArtworkTarget implements com.squareup.picasso.Target {
    final MusicPlayerNotification notification;
    final MediaMetadata.Builder metadataBuilder;

    ArtworkTarget(MusicPlayerNotification notification, MediaMetadata.Builder metadataBuilder) {
        this.notification = notification;
        this.metadataBuilder = metadataBuilder;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            metadataBuilder.putBitmap(MediaMetadata.METADATA_KEY_ART, bitmap);
            notification.mMediaSession.setMetadata(metadataBuilder.build());
        }
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {

    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {

    }
};
