/*
 * Base presenter linking a player-controls view to the music player service through broadcasts.
 * Subclasses supply a track list and a data id. User actions from the view become
 * MusicPlayerCommands tagged with that id, and service events are filtered by the same id before
 * they update play state, progress and the current track. onCreate must run before onTakeView,
 * because it sets the context and subscribes to events; onStop unsubscribes and drops the view.
 * Until a track is bound, the first non-empty list is shown paused at its first track.
 */
package com.briterio.musicplayer.player.presenters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.briterio.base.CoreApp;
import com.briterio.base.model.model.MusicTrack;
import com.briterio.musicplayer.model.Presenter;
import com.briterio.musicplayer.player.service.MusicPlayerCommands;
import com.briterio.musicplayer.player.service.MusicPlayerEvents;
import com.briterio.musicplayer.player.service.MusicPlayerService;
import com.briterio.musicplayer.view.MusicPlayerControls;

public abstract class BaseMusicPlayerServicePresenter extends Presenter<MusicPlayerControls> implements MusicPlayerControls.EventsListener {
    private Context mContext;
    private DataUpdatedListener mDataUpdatedListener;

    /**
     * Set once publishCurrentTrack binds a track; while true, takeData does nothing. It is reset
     * in onCreate, so the paused first-track state is shown at most once per create.
     */
    private boolean mTookData = false;


    @Override
    public void onCreate(@NonNull Context context) {
        super.onCreate(context);

        mContext = context.getApplicationContext();
        mTookData = false;

        // grab events from service
        MusicPlayerEvents.subscribe(mContext, mReceiver);
    }


    public Context getContext() {
        return mContext;
    }

    public void setDataUpdatedListener(DataUpdatedListener listener) {
        mDataUpdatedListener = listener;
    }


    @Override
    public void onTakeView(@Nullable MusicPlayerControls view) {
        super.onTakeView(view);

        // grab events from player
        if(getView() != null) {
            getView().setEventsListener(this);
        }

        // Runs with the view already set: with a null view, publishCurrentTrack binds nothing and
        // leaves mTookData false, so a later call can still publish.
        takeData(getData());

        // make sure the player service is running
        Intent intent = new Intent(mContext, MusicPlayerService.class);
        mContext.startService(intent);

        MusicPlayerCommands.broadcastState(mContext);
    }


    protected abstract String getDataId();
    protected abstract MusicTrack[] getData();


    /**
     * TextUtils.equals is true when both ids are null, and otherwise compares the strings.
     */
    protected boolean shouldHandleDataId(@Nullable String dataId) {
        return TextUtils.equals(getDataId(), dataId);
    }

    /**
     * Reloads through getData, sends the list and id to the service with updateData, requests a
     * state broadcast, then calls the listener. If takeData still publishes here, the listener
     * receives the same array twice.
     */
    public void notifyDataChanged() {
        final MusicTrack[] data = getData();
        takeData(data);
        MusicPlayerCommands.updateData(mContext, data, getDataId());
        MusicPlayerCommands.broadcastState(mContext);

        if(mDataUpdatedListener != null) {
            mDataUpdatedListener.onDataUpdated(data);
        }
    }

    private void takeData(@Nullable MusicTrack[] data) {

        // Skips when a track is already bound or the list is null or empty; the data[0] reads
        // below need at least one element.
        if(mTookData || data == null || data.length == 0) {
            return;
        }

        // full track duration only for logged-in premium users, otherwise the preview length
        int duration = 30*1000;
        // Both widget lookups must be non-null to use the track's own duration. Otherwise the
        // duration stays at 30000 ms, the same fixed length the preview player's getDuration
        // returns.
        if(CoreApp.from(mContext).getWidget(getContext(), "com.briterio.musicplayer", "musicloginstatus", null, null) != null
                && CoreApp.from(mContext).getWidget(getContext(), "com.briterio.musicplayer", "musicpremiumstatus", null, null) != null) {
            duration = data[0].duration;
        }

        // Shows the first track paused at position 0 of that duration.
        publishState(false);
        publishProgress(0, duration);
        publishCurrentTrack(data[0]);

        if(mDataUpdatedListener != null) {
            mDataUpdatedListener.onDataUpdated(data);
        }
    }

    @Override
    public void onStop() {
        // stop grabbing events from service
        MusicPlayerEvents.unsubscribe(mContext, mReceiver);

        super.onStop();
        // clear events from player
        onTakeView(null);
    }


    @Override
    public void onPrev() {
        MusicPlayerCommands.prev(mContext, getData(), getDataId());
    }

    @Override
    public void onNext() {
        MusicPlayerCommands.next(mContext, getData(), getDataId());
    }

    @Override
    public void onPlay() {
        // Passes -1 as the position, where setSelectedTrack in the subclasses passes a found
        // index.
        MusicPlayerCommands.play(mContext, getData(), getDataId(), -1);
    }


    @Override
    public void seekTo(int progress) {
        MusicPlayerCommands.seekTo(mContext, progress);

    }

    @Override
    public void onPause() {
        MusicPlayerCommands.pause(mContext);
    }


    protected void onPlayIntent(@Nullable String dataId, int position) {
        if (shouldHandleDataId(dataId)) {
            publishState(true);
            // The index from the event is used on getData() when it is in it, as in
            // onProgressIntent; -1 or an index past the end leaves the bound track unchanged.
            MusicTrack[] tracks = getData();
            // With a 3-track list, position 2 binds tracks[2], while 3 or -1 binds nothing and
            // only the playing state is shown.
            if (tracks != null && position >= 0 && tracks.length > position) {
                publishCurrentTrack(tracks[position]);
            }
        }
    }

    protected void onPauseIntent(@Nullable String dataId) {
        if (shouldHandleDataId(dataId)) {
            publishState(false);
        }
    }

    protected void onStopIntent(@Nullable String dataId) {
        if (shouldHandleDataId(dataId)) {
            publishState(false);
        }
    }


    protected void onProgressIntent(@Nullable String dataId, int index, int progress, int duration) {
        if (shouldHandleDataId(dataId)) {
            MusicTrack[] tracks = getData();
            // With a 5-track list, index 2 binds tracks[2]. Progress is published for any matching
            // id, even when no track is bound.
            if(tracks != null && tracks.length > index) {
                publishCurrentTrack(tracks[index]);
            }

            publishProgress(progress, duration);
        }
    }

    @SuppressWarnings("WeakerAccess")
    public void publishCurrentTrack(@Nullable MusicTrack musicTrack) {
        if(getView() == null || musicTrack == null) {
            return;
        }

        getView().bind(musicTrack);

        // Binding any track, including one from a service event, stops takeData from republishing
        // the first track.
        mTookData = true;
    }

    @SuppressWarnings("WeakerAccess")
    public void publishState(boolean isPlaying) {
        if(getView() == null) {
            return;
        }

        getView().showPlaying(isPlaying);
    }

    @SuppressWarnings("WeakerAccess")
    public void publishProgress(int progress, int duration) {
        if(getView() == null) {
            return;
        }

        getView().setDuration(duration);
        getView().setProgress(progress);
    }


    /**
     * Routes the four service actions to the handlers above and ignores any other action; each
     * handler checks the data id before touching the view.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if("com.briterio.event.play".equals(action)) {
                onPlayIntent(MusicPlayerEvents.getDataId(intent),
                        MusicPlayerEvents.getTrackIndex(intent));

            } else if ("com.briterio.event.pause".equals(action)) {
                onPauseIntent(MusicPlayerEvents.getDataId(intent));

            } else if ("com.briterio.event.stop".equals(action)) {
                onStopIntent(MusicPlayerEvents.getDataId(intent));

            } else if ("com.briterio.event.progress".equals(action)) {
                onProgressIntent(MusicPlayerEvents.getDataId(intent),
                        MusicPlayerEvents.getTrackIndex(intent),
                        MusicPlayerEvents.getProgress(intent),
                        MusicPlayerEvents.getDuration(intent));
            }
        }
    };


    /**
     * Receives every list passed through takeData or notifyDataChanged.
     */
    public interface DataUpdatedListener {
        void onDataUpdated(MusicTrack[] data);
    }
}
