/*
 * Shows one day's performances on a grid of stage columns against time. open() copies the stages,
 * maps each stage id to a color and a column index, and finds the day's time window (from the
 * provider, else from the date, with the start rounded down to the hour). It then installs a
 * ScheduleLayoutManager built from these; without both date and stages it falls back to a plain
 * vertical LinearLayoutManager. A new ScheduleAdapter over the day's performances then places each
 * item by stage index and times. When it has a favorites set, the adapter hides performances whose
 * artist is not in it. ScheduleLayout reads the stage width and time window back to align its
 * overlays.
 */
package com.briterio.schedule.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.selrania.android.collections.collections.observable.CursorCollection;

import com.briterio.base.model.provider.DataProviders;
import com.briterio.edition.model.database.entity.EditionDate;
import com.briterio.performers.model.database.entity.Performance;
import com.briterio.performers.model.database.entity.Stage;
import com.briterio.performers.model.provider.ArtistDataProvider;
import com.briterio.schedule.R;
import com.briterio.schedule.view.scheduleview.ScheduleLayoutManager;

import java.util.List;
import java.util.Set;
import java.util.Vector;

public class ScheduleView extends RecyclerView {

    private List<Stage> mStages;
    private ArtistDataProvider mArtistDataProvider;
    private int mDefaultStageWidth;
    private int mStageWidth;
    private double mHourScale;
    /**
     * Keyed by stage id, rebuilt on each open that has stages, and read by the adapter while
     * binding.
     */
    private SparseIntArray mStageColors;
    private SparseIntArray mStageIndices;
    /**
     * Set only when open gets both stages and a date; otherwise it keeps its previous value.
     */
    private Pair<Long,Long> mTimeWindow;

    public ScheduleView(@NonNull Context context) {
        super(context);

        init(context, null);
    }

    public ScheduleView(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs) {
        mArtistDataProvider = DataProviders.from(context).get(ArtistDataProvider.class);

        mDefaultStageWidth = (int) getResources().getDimension(R.dimen.schedule_stage_width);
        mHourScale = getResources().getDimensionPixelSize(R.dimen.schedule_height_scale) / (60 * 60 * 1000f);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Opening with nulls at inflation gives the grid an adapter and a layout manager before
        // any data arrives.
        open(null, null);
    }

    /**
     * Only absolute jumps are dropped; relative scrolling, such as the smoothScrollBy from
     * ScheduleLayout, still moves the grid.
     */
    @Override
    public void scrollTo(int x, int y) {
        // Absolute scrolling is ignored
    }

    /**
     * Only reaches a ScheduleAdapter, and a null set shows every performance. Each open installs a
     * fresh adapter with no favorites, so the set has to be passed again after open.
     */
    public void setFavoriteIds(@Nullable Set<String> favoriteIds) {
        Adapter adapter = getAdapter();

        if (adapter instanceof ScheduleAdapter)
            ((ScheduleAdapter) adapter).setFavoriteIds(favoriteIds);

        postInvalidate();
    }

    public boolean open(@Nullable EditionDate date, @Nullable List<Stage> stages) {
        // Reset on each open; getStageWidth may widen it from the measured width.
        mStageWidth = mDefaultStageWidth;

        if (stages != null) {
            int nrStages = stages.size();
            // These are fresh copies, so the caller may close its stage cursor afterwards.
            mStages = new Vector<>();
            mStageColors = new SparseIntArray();
            mStageIndices = new SparseIntArray();

            for (int i = 0; i < nrStages; i++) {
                Stage stage = stages.get(i);

                mStages.add(stage);
                // A stage's own color is used when it is set; otherwise the brand color is used.
                mStageColors.put(stage.id, !TextUtils.isEmpty(stage.color) ? Color.parseColor(stage.color) : getResources().getColor(R.color.main_brand_color));
                // Index i becomes the stage's column; if a stage id repeats, the later index and
                // color overwrite the earlier ones.
                mStageIndices.put(stage.id, i);
            }

            if (date != null) {
                Pair<Long,Long> timeWindow = mArtistDataProvider.getDayTimewindow(date.id);
                long startTimeMillis;
                long endTimeMillis;

                if (timeWindow != null) {
                    startTimeMillis = timeWindow.first;
                    endTimeMillis = timeWindow.second;
                } else {
                    startTimeMillis = date.getStartMillis();
                    endTimeMillis = date.getEndMillis();
                }

                // Round the start down to the full hour
                startTimeMillis -= startTimeMillis % (60 * 60 * 1000);
                // The modulo works on epoch millis, so the start is rounded to a full UTC hour;
                // 18:45 becomes 18:00 in zones with whole-hour offsets.
                mTimeWindow = new Pair<>(startTimeMillis, endTimeMillis);

                // getStageWidth reads mStages, which is filled above.
                setLayoutManager(new ScheduleLayoutManager(nrStages, getStageWidth(), startTimeMillis, endTimeMillis, mHourScale));
            } else {
                setLayoutManager(new LinearLayoutManager(getContext()));
            }
        } else {
            setLayoutManager(new LinearLayoutManager(getContext()));
        }

        // Performances load whenever there is a date, even if stages are null.
        CursorCollection<Performance> acts = null;

        if (date != null)
            acts = mArtistDataProvider.getByDay(date.id);

        // Views are kept across the swap, so notifyDataSetChanged forces a rebind against the new
        // adapter; open reports true on every path.
        swapAdapter(new ScheduleAdapter(date, acts, null), false);
        getAdapter().notifyDataSetChanged();

        return true;
    }

    /**
     * Returns the larger of the default width and the padded measured width per stage. For
     * example, 1080px across 3 stages gives 360px, which beats a 300px default, while 6 stages
     * give 180px, so the 300px default wins. Before measurement the measured width is 0, so the
     * default is used; with no stages it returns 1.
     */
    public int getStageWidth() {
        if (!mStages.isEmpty())
            return Math.max(mStageWidth, (getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) / mStages.size());

        return 1;
    }

    public Pair<Long, Long> getTimeWindow() {
        return mTimeWindow;
    }

    public static class MyViewHolder extends ViewHolder {
        public MyViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Binds the day's performances by cursor position, reading the enclosing view's stage maps.
     */
    public class ScheduleAdapter extends Adapter {

        private final EditionDate mDate;
        private CursorCollection<Performance> mPerformances;
        private Set<String> mFavoriteIds;

        public ScheduleAdapter(@Nullable EditionDate date, @Nullable CursorCollection<Performance> performances, Set<String> favoriteIds) {
            mDate = date;
            // Ids come from each performance's id; positions with no performance fall back to the
            // base adapter's id.
            setHasStableIds(true);

            mPerformances = performances;
            mFavoriteIds = favoriteIds;
        }

        @Override
        public long getItemId(int position) {
            if (mPerformances == null || mPerformances.size() <= position)
                return super.getItemId(position);

            Performance performance = mPerformances.getItem(position);
            if (performance == null)
                return super.getItemId(position);

            return performance.id;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater
                    .from(getContext())
                    .inflate(R.layout.schedule_view_performance, parent, false);

            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Without a date, nothing is bound, even if there are performances.
            if (mPerformances == null || mDate == null)
                return;

            Performance performance = mPerformances.getItem(position);
            if (performance == null)
                return;

            PerformanceView view = (PerformanceView) holder.itemView;

            // INVISIBLE keeps a non-favorite's slot in the grid but does not draw it.
            if (mFavoriteIds != null && !mFavoriteIds.contains(performance.artist_id)) {
                view.setVisibility(INVISIBLE);
            } else {
                view.setVisibility(VISIBLE);
            }

            // stage_id is held as a decimal string, while the maps are keyed by int.
            int stageId = 0;

            if (performance.stage_id != null)
                stageId = Integer.parseInt(performance.stage_id, 10);

            // -1 marks a stage that is not in the current stage list; such a performance gets
            // category -1 and is not bound.
            if (performance.stage_id != null && mStageIndices.get(stageId, -1) != -1) {
                view.setCategoryIndex(mStageIndices.get(stageId));
                view.bind(performance, mStageColors.get(stageId), mDate);
                view.setStartTime(performance.getStartMillis());
                view.setEndTime(performance.getEndMillis());
            } else {
                view.setCategoryIndex(-1);
            }
        }

        @Override
        public int getItemCount() {
            if (mPerformances != null)
                return mPerformances.size();

            return 0;
        }

        public CursorCollection<Performance> getPerformances() {
            return mPerformances;
        }

        public EditionDate getDate() {
            return mDate;
        }

        /**
         * Replacing the set rebinds every item, so visibility updates at once.
         */
        public void setFavoriteIds(Set<String> favoriteIds) {
            mFavoriteIds = favoriteIds;
            notifyDataSetChanged();
        }
    }
}
