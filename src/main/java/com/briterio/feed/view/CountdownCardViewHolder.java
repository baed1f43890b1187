/*
 * Shows a live countdown to the edition's start date as days, hours, minutes and seconds, each
 * with a plural-aware label. The edition is fixed at construction, and onBind ignores the card.
 * start builds a fresh one-second timer up to the start time, and each of its ticks calls tick,
 * which rewrites only the fields that changed. stop cancels the timer and detaches it from the
 * holder.
 */
package com.briterio.feed.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.selrania.android.orm.type.ISO8601Date;

import com.briterio.cards.model.database.entity.Card;
import com.briterio.edition.model.database.entity.Edition;
import com.briterio.feed.R;

import java.text.ParseException;

public class CountdownCardViewHolder extends CardViewHolder {
    TextView labelDays;
    TextView labelHours;
    TextView labelMinutes;
    TextView labelSeconds;

    TextView valueDays;
    TextView valueHours;
    TextView valueMinutes;
    TextView valueSeconds;

    Edition mEdition;
    long mStartTime;

    /**
     * Held so that start can replace it and stop can release it. Only one timer is active per
     * holder.
     */
    private CountdownCardViewHolder.BriterioCountDownTimer mCountDownTimer;

    /**
     * Last values written to the screen, used by tick to skip unchanged fields. -1 means nothing
     * has been written yet.
     */
    private int mSeconds;
    private int mMinutes;
    private int mHours;
    private int mDays;

    public CountdownCardViewHolder(@NonNull View itemView, @NonNull Edition edition) {
        super(itemView);

        mEdition = edition;

        labelDays = ButterKnife.findById(itemView, R.id.label_days);
        labelHours = ButterKnife.findById(itemView, R.id.label_hours);
        labelMinutes = ButterKnife.findById(itemView, R.id.label_minutes);
        labelSeconds = ButterKnife.findById(itemView, R.id.label_seconds);

        valueDays = ButterKnife.findById(itemView, R.id.value_days);
        valueHours = ButterKnife.findById(itemView, R.id.value_hours);
        valueMinutes = ButterKnife.findById(itemView, R.id.value_minutes);
        valueSeconds = ButterKnife.findById(itemView, R.id.value_seconds);
    }

    @NonNull
    public static CountdownCardViewHolder from(@NonNull ViewGroup parent, @NonNull Edition edition) {
        return new CountdownCardViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.feed_card_countdown, parent, false), edition);
    }

    @Override
    public void
    stop() {
        if(mCountDownTimer != null) {
            mCountDownTimer.clear();
            mCountDownTimer = null;
        }
    }

    @Override
    public void onBind(@NonNull Card card) {

    }

    @Override
    public void start() {
        try {
            // On a parse error mStartTime keeps its earlier value, which is 0 on the first start.
            // That makes the duration negative, and the countdown shows zeros.
            mStartTime = ISO8601Date.ISO8601.toCalendar(mEdition.start_date).getTimeInMillis();
        } catch (ParseException e) {
        }

        if(mCountDownTimer != null)
            mCountDownTimer.cancel();

        // Resetting to -1 differs from every real value, so the next tick rewrites every field.
        mSeconds = -1;
        mMinutes = -1;
        mHours = -1;
        mDays = -1;
        // A start date already in the past gives a negative duration. CountDownTimer then finishes
        // right away, and onFinish clears it, leaving the zeros from tick(0).
        mCountDownTimer = new CountdownCardViewHolder.BriterioCountDownTimer(this, mStartTime - System.currentTimeMillis(), 1000);
        // Fills every field with zero right away, before the timer's first tick arrives.
        tick(0);
        mCountDownTimer.start();
    }

    /**
     * Static, so it holds the holder only through mHolder. clear drops that reference, which
     * ensures a cancelled or finished timer neither updates nor keeps the view.
     */
    static class BriterioCountDownTimer extends CountDownTimer {
        private CountdownCardViewHolder mHolder;

        public BriterioCountDownTimer(CountdownCardViewHolder holder, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

            mHolder = holder;
        }

        public void clear() {
            cancel();
            mHolder = null;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if(mHolder == null)
                return;

            mHolder.tick(millisUntilFinished);
        }

        @Override
        public void onFinish() {
            clear();
        }
    }

    /**
     * Splits the remaining time into units; negative input clamps to 0. For example, 90061000 ms
     * is 90061 s, which gives 1 second, then 1501 min % 60 = 1 minute, then 25 h % 24 = 1 hour,
     * and integer division by 86400 gives 1 day.
     */
    public void tick(long millisUntilFinished) {
        int totalSeconds = Math.max(0, (int)(millisUntilFinished / 1000));
        Context context = itemView.getContext();

        int seconds = totalSeconds % 60;
        totalSeconds -= seconds;

        int minutes = (totalSeconds / 60) % 60;
        totalSeconds -= minutes * 60;

        int hours = (totalSeconds / 60 / 60) % 24;
        totalSeconds -= hours * 24;

        int days = (totalSeconds / 60 / 60 / 24);

        // Each field is rewritten only when its value changed, and its label takes the plural for
        // that count, for example one second versus two seconds.
        if (seconds != mSeconds) {
            valueSeconds.setText(String.valueOf(seconds));
            labelSeconds.setText(context.getResources().getQuantityText(R.plurals.card_countdown_seconds, seconds));

            mSeconds = seconds;
        }

        if (minutes != mMinutes) {
            valueMinutes.setText(String.valueOf(minutes));
            labelMinutes.setText(context.getResources().getQuantityText(R.plurals.card_countdown_minutes, minutes));

            mMinutes = minutes;
        }

        if (hours != mHours) {
            valueHours.setText(String.valueOf(hours));
            labelHours.setText(context.getResources().getQuantityText(R.plurals.card_countdown_hours, hours));

            mHours = hours;
        }

        if (days != mDays) {
            valueDays.setText(String.valueOf(days));
            labelDays.setText(context.getResources().getQuantityText(R.plurals.card_countdown_days, days));

            mDays = days;
        }
    }

}
