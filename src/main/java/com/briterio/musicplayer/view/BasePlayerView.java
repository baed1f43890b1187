/*
 * Wires a player layout's buttons and seek bar to whatever EventsListener is set, and shows the
 * track, progress and play state it is given. A subclass chooses the presenter. A fresh presenter
 * is created each time the view is attached, given the data listener and this view, then stopped
 * and dropped on detach, so getPresenter returns null while detached. Controls are looked up by id
 * on each call, so the layout must contain every id used here.
 */
package com.briterio.musicplayer.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.briterio.base.model.model.MusicTrack;
import com.briterio.musicplayer.R;
import com.briterio.musicplayer.player.presenters.BaseMusicPlayerServicePresenter;

/**
 * A music player widget: the track, play or pause, previous, next and the progress, driving the
 * player service through its presenter while it is on screen.
 */
public abstract class BasePlayerView extends FrameLayout implements MusicPlayerControls, View.OnClickListener {

    /**
     * Told of each track passed to bind, after the title and artist are shown.
     */
    public interface TrackListener {
        void onTrackChanged(MusicTrack track);
    }

    @Nullable
    private EventsListener mEventsListener;
    @Nullable
    private TrackListener mTrackListener;
    @Nullable
    private BaseMusicPlayerServicePresenter mPresenter;
    /**
     * Only read in onAttachedToWindow, so a change made while attached applies from the next
     * attach.
     */
    @Nullable
    private BaseMusicPlayerServicePresenter.DataUpdatedListener mDataUpdatedListener;

    public BasePlayerView(@NonNull Context context) {
        super(context);
    }

    public BasePlayerView(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
    }

    /** The presenter that gives this widget its tracks. */
    @NonNull
    protected abstract BaseMusicPlayerServicePresenter createPresenter();

    @Nullable
    public BaseMusicPlayerServicePresenter getPresenter() {
        return mPresenter;
    }

    public void setTrackListener(@Nullable TrackListener listener) {
        mTrackListener = listener;
    }

    /** Told of the presenter's tracks once the widget is on screen. */
    public void setDataUpdatedListener(@Nullable BaseMusicPlayerServicePresenter.DataUpdatedListener listener) {
        mDataUpdatedListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each of the four buttons reports to onClick.
        for (int id : new int[]{R.id.btn_prev, R.id.btn_play, R.id.btn_pause, R.id.btn_next}) {
            ButterKnife.findById(this, id).setOnClickListener(this);
        }
        ((SeekBar) ButterKnife.findById(this, R.id.progress)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user are forwarded, so setProgress calls driven by playback do
                // not seek back.
                if (fromUser && mEventsListener != null) mEventsListener.seekTo(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Starts in the paused state, with play shown and pause hidden.
        showPlaying(false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new presenter is built on each attach by the subclass.
        mPresenter = createPresenter();
        mPresenter.onCreate(getContext());
        mPresenter.setDataUpdatedListener(mDataUpdatedListener);
        // The data listener is set before onTakeView, so it is already in place when the presenter
        // first takes the view.
        mPresenter.onTakeView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping here ends this widget's use of the presenter; the next attach builds another
        // one.
        if (mPresenter != null) {
            mPresenter.onStop();
            mPresenter = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        // Taps do nothing until a listener is set.
        if (mEventsListener == null) return;
        int id = v.getId();
        if (id == R.id.btn_prev) mEventsListener.onPrev();
        else if (id == R.id.btn_next) mEventsListener.onNext();
        else if (id == R.id.btn_play) mEventsListener.onPlay();
        else if (id == R.id.btn_pause) mEventsListener.onPause();
    }

    @Override
    public void setProgress(int progress) {
        ((SeekBar) ButterKnife.findById(this, R.id.progress)).setProgress(progress);
    }

    /**
     * The seek bar's maximum is the duration, so progress uses the same unit, ms. A 180000 ms
     * track at progress 90000 shows half.
     */
    @Override
    public void setDuration(int duration) {
        ((SeekBar) ButterKnife.findById(this, R.id.progress)).setMax(duration);
    }

    @Override
    public void setEventsListener(@Nullable EventsListener listener) {
        mEventsListener = listener;
    }

    @Override
    public void bind(@NonNull MusicTrack track) {
        ((TextView) ButterKnife.findById(this, R.id.txt_title)).setText(track.title);
        ((TextView) ButterKnife.findById(this, R.id.txt_artist)).setText(track.artist_name);
        // Called after the text has been updated.
        if (mTrackListener != null) mTrackListener.onTrackChanged(track);
    }

    @Override
    public void showPlaying(boolean playing) {
        // Exactly one of play and pause is visible at any time.
        ButterKnife.findById(this, R.id.btn_play).setVisibility(playing ? GONE : VISIBLE);
        ButterKnife.findById(this, R.id.btn_pause).setVisibility(playing ? VISIBLE : GONE);
    }
}
