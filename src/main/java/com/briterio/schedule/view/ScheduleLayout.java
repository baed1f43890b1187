/*
 * Wraps the schedule grid with a stage header row, an hour column and a now line, and keeps these
 * overlays lined up with the grid as it scrolls. open() hands the date and stages to ScheduleView,
 * then builds stage headers at the grid's stage width and hour labels over the grid's time window,
 * and places the now line. A scroll listener copies the grid's scroll offsets into the overlays'
 * translations. Scroll-state changes post runnables on a shared Handler that reveal the hours
 * while dragging and hide them shortly after the grid settles. While the view is attached, the now
 * line is repositioned every minute.
 */
package com.briterio.schedule.view;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Space;

import butterknife.ButterKnife;

import co.selrania.android.collections.collections.observable.CursorCollection;

import com.briterio.base.util.StyleUtil;
import com.briterio.edition.model.database.entity.EditionDate;
import com.briterio.performers.model.database.entity.Stage;
import com.briterio.schedule.R;
import com.briterio.schedule.view.scheduleview.ScheduleLayoutManager;

import java.util.List;
import java.util.Set;

public class ScheduleLayout extends FrameLayout {

    /**
     * Told when a drag starts the reveal of the hour column (from mStartScroll) and when the
     * delayed restore posted by mStopScroll runs.
     */
    public interface ScheduleScrollListener {
        void onStartScroll();
        void onStopScroll();
    }

    ViewGroup stageList;
    ViewGroup hourList;
    ScheduleView scheduleView;
    View nowLine;

    /**
     * Pixels per millisecond, derived the same way as in ScheduleView so both convert times to
     * identical offsets; for example, a 120px hour height gives 120 / 3,600,000 px per ms.
     */
    private double mHourScale;
    private int mStageWidth;
    /**
     * Start and end in epoch millis, read from the grid after a successful open; null until then.
     */
    private Pair<Long, Long> mTimeWindow;
    /**
     * Milliseconds past the full hour at which the window starts; it is 0 when the start is
     * already on an hour, as ScheduleView makes it.
     */
    private long mHourOffset = 0;
    /**
     * Resting vertical offset of the stage list, which the stop-scroll animation returns to.
     */
    private int mStageListOffset = 0;
    /**
     * Allows a single automatic scroll to the now line; it is cleared by that scroll or by the
     * first touch on the grid, whichever comes first.
     */
    private boolean mShouldFocusOnNowLine = true;
    private ScheduleScrollListener mScheduleScrollListener;
    /**
     * Created on the constructing thread; the minute ticks and the show/hide runnables all go
     * through it, so its remove calls cancel them.
     */
    private Handler mHandler = new Handler();

    public ScheduleLayout(@NonNull Context context) {
        super(context);

        init(context, null);
    }

    public ScheduleLayout(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs) {
        mStageWidth = (int) getResources().getDimension(R.dimen.schedule_stage_width);
        mHourScale = getResources().getDimensionPixelSize(R.dimen.schedule_height_scale) / (60 * 60 * 1000f);
    }

    /**
     * Applies at once and also becomes the target for later stop animations; it needs stageList,
     * which is only found in onFinishInflate.
     */
    public void setStageListOffset(int offset) {
        mStageListOffset = offset;
        stageList.setTranslationY(mStageListOffset);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        stageList = ButterKnife.findById(this, R.id.stageList);
        scheduleView = ButterKnife.findById(this, R.id.schedule);
        hourList = ButterKnife.findById(this, R.id.hourList);
        nowLine = ButterKnife.findById(this, R.id.nowLine);

        // Hidden at rest; mStartScroll fades the hours in only during a drag.
        hourList.setAlpha(0f);

        scheduleView.addOnScrollListener(mScrollListener);
        scheduleView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Any touch cancels a pending auto-scroll to the now line; returning false leaves
                // the touch to the grid itself.
                mShouldFocusOnNowLine = false;
                return false;
            }
        });
    }

    /**
     * Returns true only when the grid opened a day with at least one stage; on the other paths it
     * returns false, and the headers and hours stay as before. A CursorCollection of stages is
     * closed after reading on each path checked here; ScheduleView copies the stages, so closing
     * does not affect the grid.
     */
    public boolean open(@Nullable EditionDate date, @Nullable List<Stage> stages) {
        if (scheduleView == null)
            return false;

        // Without stages the grid is reset to an empty plain list.
        if (stages == null) {
            scheduleView.open(null, null);
            return false;
        }

        if (date == null) {
            scheduleView.open(null, null);

            if (stages instanceof CursorCollection)
                ((CursorCollection) stages).close();
            return false;
        }

        if (!scheduleView.open(date, stages))
            return false;

        if (stages.size() == 0) {
            if (stages instanceof CursorCollection)
                ((CursorCollection) stages).close();
            return false;
        }

        // The grid may widen columns to fill its measured width, so the headers take its value to
        // stay over their columns.
        mStageWidth = scheduleView.getStageWidth();
        buildStageList(stages);

        // Closed only after buildStageList, because binding reads each stage.
        if (stages instanceof CursorCollection)
            ((CursorCollection) stages).close();

        // Must be read before buildHourList and updateNowLine, which both size and place from it.
        mTimeWindow = scheduleView.getTimeWindow();
        buildHourList(date);
        updateNowLine();

        return true;
    }

    public void setFavoriteIds(@Nullable Set<String> favoriteIds) {
        this.scheduleView.setFavoriteIds(favoriteIds);
    }

    /**
     * The header row is count × stage width wide, e.g. 4 stages at 300px give 1200px; each stage
     * gets one StageView, in list order, so header i sits over grid column i.
     */
    private void buildStageList(@NonNull List<Stage> stages) {
        ViewGroup.LayoutParams layoutParams = stageList.getLayoutParams();
        layoutParams.width = stages.size() * mStageWidth;
        stageList.setLayoutParams(layoutParams);
        stageList.removeAllViews();

        LinearLayout.LayoutParams childLayoutParams = new LinearLayout.LayoutParams(mStageWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());

        for (int i = 0; i < stages.size(); i++) {
            StageView view = (StageView) layoutInflater.inflate(R.layout.schedule_view_stage, stageList, false);
            view.bind(stages.get(i));
            stageList.addView(view, childLayoutParams);
        }
    }

    /**
     * The column height spans the whole window, with one label per whole hour. For example, a
     * window from 18:00 to 02:30 is 8.5 hours, which gives 8 labels in a column of 8.5 hours'
     * worth of pixels. Old labels are removed even when there is no window.
     */
    private void buildHourList(@NonNull EditionDate date) {
        hourList.removeAllViews();

        if (mTimeWindow == null)
            return;

        long timeWindow = mTimeWindow.second - mTimeWindow.first;

        ViewGroup.LayoutParams layoutParams = hourList.getLayoutParams();
        layoutParams.height = (int) (timeWindow * mHourScale);
        hourList.setLayoutParams(layoutParams);

        // The floor drops a trailing partial hour; the max keeps one label for windows shorter
        // than an hour.
        int hours = Math.max((int) Math.floor(timeWindow / 1000f / 60 / 60), 1);
        // A leading Space of this many scaled pixels shifts the labels down by the same amount.
        mHourOffset = mTimeWindow.first % (60 * 60 * 1000);

        LinearLayout.LayoutParams spaceLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int) (mHourOffset * mHourScale)
        );

        Space space = new Space(getContext());
        hourList.addView(space, spaceLayoutParams);

        LinearLayout.LayoutParams childLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int) (60 * 60 * mHourScale * 1000)
        );

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());

        for (int i = 0; i < hours; i++) {
            HourView view = (HourView) layoutInflater.inflate(R.layout.schedule_view_timeslot, hourList, false);
            // Label i gets start + offset + i hours (for a start of 18:00 and offset 0: 18:00,
            // 19:00, …), together with the edition's time zone.
            view.bind(mTimeWindow.first + mHourOffset + 60 * 60 * 1000 * i, date.time_zone);
            hourList.addView(view, childLayoutParams);
        }
    }

    /**
     * Subtracted from the grid's vertical scroll so that the hour column and now line follow the
     * grid.
     */
    public double getScaledHourOffset() {
        return mHourOffset * mHourScale;
    }

    /**
     * The line sits at the grid's top padding + elapsed time × scale; for example, 90 minutes in
     * at 120px per hour gives padding + 180px. Outside the window, including when there is none,
     * the line is hidden. Both ends of the window count as inside.
     */
    private void updateNowLine() {
        long nowMillis = System.currentTimeMillis();

        if (mTimeWindow == null || nowMillis < mTimeWindow.first ||  nowMillis > mTimeWindow.second) {
            nowLine.setVisibility(GONE);
            return;
        }

        long relTime = nowMillis - mTimeWindow.first;

        double pixels = scheduleView.getPaddingTop() + relTime * mHourScale;

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) nowLine.getLayoutParams();
        layoutParams.setMargins(0, (int) pixels, 0, 0);
        nowLine.setLayoutParams(layoutParams);

        nowLine.setVisibility(VISIBLE);

        if (mShouldFocusOnNowLine) {
            // Cleared before scrolling, so the minute ticks move the line but never scroll again.
            mShouldFocusOnNowLine = false;

            // Scroll 2 hours above for more context
            pixels = scheduleView.getPaddingTop() + (relTime - 2 * 60 * 60 * 1000) * mHourScale;

            scheduleView.smoothScrollBy(0, (int) pixels);
        }
    }

    /**
     * Passing null stops the callbacks.
     */
    public void setScheduleScrollListener(@Nullable ScheduleScrollListener scheduleScrollListener) {
        mScheduleScrollListener = scheduleScrollListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Starts the once-a-minute refresh of the now line. The grid's scroll listener, removed on
        // detach, is added again (once).
        mHandler.post(mUpdateNowLine);
        scheduleView.removeOnScrollListener(mScrollListener);
        scheduleView.addOnScrollListener(mScrollListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ends the minute chain and drops the grid listener before the base detach runs.
        mHandler.removeCallbacks(mUpdateNowLine);
        scheduleView.removeOnScrollListener(mScrollListener);

        super.onDetachedFromWindow();
    }

    /**
     * Runs the stop path, so about 250ms later the stage list is back at its offset and the hours
     * are hidden.
     */
    public void onResume() {
        mStopScroll.run();
    }

    /**
     * Slides the stage list down by the status-bar padding and fades the hours in, each over
     * 250ms, then notifies the listener.
     */
    public Runnable mStartScroll = new Runnable() {
        @Override
        public void run() {
            stageList.clearAnimation();
            stageList.animate().translationY(
                            StyleUtil.getStatusBarPadding(getContext())).setStartDelay(0).setDuration(250)
                    .start();

            hourList.clearAnimation();
            hourList.animate().alpha(1f).setStartDelay(0).setDuration(250).start();

            if (mScheduleScrollListener != null)
                mScheduleScrollListener.onStartScroll();
        }
    };

    /**
     * Counting the 250ms delay before the idle state posts this, the restore starts about 500ms
     * after the grid settles.
     */
    public Runnable mStopScroll = new Runnable() {
        @Override
        public void run() {

            // Wait a bit longer before restoring the stage list and hiding the hours. Posted with
            // mStopScroll as its token, so a new drag cancels it.
            mHandler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    stageList.clearAnimation();
                    stageList.animate().translationY(mStageListOffset).setStartDelay(0).setDuration(250).start();

                    hourList.clearAnimation();
                    hourList.animate().alpha(0f).setStartDelay(0).setDuration(250).start();

                    if (mScheduleScrollListener != null)
                        mScheduleScrollListener.onStopScroll();
                }
            }, mStopScroll, SystemClock.uptimeMillis() + 250);
        }
    };

    /**
     * The first run is posted on attach, and each run schedules the next 60s later;
     * removeCallbacks on detach ends the chain.
     */
    public Runnable mUpdateNowLine = new Runnable() {
        @Override
        public void run() {
            updateNowLine();

            // Re-posts itself through mHandler, so the line moves once a minute until detach.
            mHandler.postDelayed(this, 60 * 1000);
        }
    };

    private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            // Absolute offsets come from the custom layout manager, because this callback gives
            // only deltas.
            ScheduleLayoutManager layoutManager = (ScheduleLayoutManager) rv.getLayoutManager();

            int scrollLeft = layoutManager.getScrollX();
            // For example, a scrollY of 600 with an offset of 0 gives 600, and the hour column and
            // now line both take that translation.
            int scrollTop = (int) (layoutManager.getScrollY() - getScaledHourOffset());

            stageList.setTranslationX(scrollLeft);
            hourList.setTranslationY(scrollTop);
            nowLine.setTranslationY(scrollTop);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // Each time the grid settles, any pending show or hide is dropped and the stop timer
            // restarts, so quick repeated settles restore only once.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                mHandler.removeCallbacks(mStartScroll);
                mHandler.removeCallbacks(mStopScroll);

                mHandler.postDelayed(mStopScroll, 250);
            } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                mHandler.removeCallbacks(mStartScroll);
                mHandler.removeCallbacks(mStopScroll);
                mHandler.removeCallbacksAndMessages(mStopScroll);

                mHandler.post(mStartScroll);
            }
        }
    };
}
