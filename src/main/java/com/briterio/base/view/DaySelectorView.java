/*
 * Spinner listing the current edition's dates in start-time order and preselecting the first date
 * that has not ended. Setup runs in the constructors: it fetches the edition, sorts its dates and
 * installs the inner adapter. The adapter draws the closed spinner with one layout and the
 * drop-down rows with another. It marks the row whose position matches mSelectedItem, which the
 * wrapped item-selected listener keeps up to date.
 */
package com.briterio.base.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import co.selrania.android.collections.bindable.adapters.BindableViewAdapter;
import co.selrania.android.collections.collections.observable.ArrayListObservable;
import co.selrania.android.collections.collections.observable.IObservableCollection;

import com.briterio.base.R;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.edition.model.database.entity.Edition;
import com.briterio.edition.model.database.entity.EditionDate;
import com.briterio.edition.model.provider.EditionDataProvider;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DaySelectorView
        extends Spinner
{
    /**
     * Position last reported by the wrapped listener; it stays 0 until setOnItemSelectedListener
     * has been called.
     */
    private int mSelectedItem = 0;

    public DaySelectorView(@NonNull final Context context)
    {
        super(context);
        init(context, null);
    }

    public DaySelectorView(@NonNull final Context context, @NonNull final AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(@NonNull final Context context, @Nullable final AttributeSet attrs)
    {

        EditionDataProvider editionProvider = DataProviders.from(context).get(EditionDataProvider.class);
        final Edition edition = editionProvider.getEdition();

        // Without an edition no adapter is set and the spinner stays empty.
        if (edition == null) {
            return;
        }

        // sort dates
        List<EditionDate> list = edition.dates;
        // Sorts edition.dates in place, since list is the same object, so the loop below also
        // walks the dates in start order.
        Collections.sort(list, new Comparator<EditionDate>()
        {
            @Override
            public int compare(final EditionDate lhs, final EditionDate rhs)
            {
                return (int) (lhs.getStartMillis() - rhs.getStartMillis());
            }
        });
        this.setAdapter(new DaySelectorAdapter(context, new ArrayListObservable<EditionDate>(list)));

        // select the first day that has not ended yet

        int index = 0;
        int lastEndedIndex = 0;
        // Counts the leading dates that have ended. With dates ended, ended, open, the loop stops
        // at the third and lastEndedIndex is 2, the first open date.
        for (EditionDate editionDate : edition.dates) {
            if (!editionDate.hasEnded()) {
                break;
            }
            lastEndedIndex = ++index;
        }

        // If every date has ended, the count equals the size and is capped to the last index: with
        // three ended dates, 3 becomes 2.
        lastEndedIndex = Math.min(lastEndedIndex, edition.dates.size() - 1);
        if (getSelectedItemPosition() != lastEndedIndex) {
            this.setSelection(lastEndedIndex);
        }
    }

    public class DaySelectorAdapter
            extends BindableViewAdapter<EditionDate>
    {
        public DaySelectorAdapter(@NonNull Context context)
        {
            super(context, R.layout.base_view_dateselector_item, (IObservableCollection<EditionDate>) null);
        }

        public DaySelectorAdapter(
                @NonNull Context context, @Nullable IObservableCollection<EditionDate> objects)
        {
            super(context, R.layout.base_view_dateselector_item, objects);
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent)
        {
            // The closed spinner's view is inflated fresh from a separate layout each time,
            // ignoring convertView. It then gets the titlebar_day_selection style on top of the
            // style bind chose.
            DaySelectorItemLayout layout = (DaySelectorItemLayout) LayoutInflater.from(getContext()).inflate(
                    R.layout.base_view_dateselector_selected, parent, false);

            if (mSelectedItem == position) {
                layout.setSelected(true);
            } else {
                layout.setSelected(false);
            }
            layout.bind(getItem(position));
            layout.overrideStyle(R.style.titlebar_day_selection);

            return layout;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent)
        {
            // Drop-down rows come from the base adapter using the item layout passed to the
            // constructor; they keep the selected or plain style from bind.
            DaySelectorItemLayout layout = (DaySelectorItemLayout) super.getView(position, convertView, parent);

            if (mSelectedItem == position) {
                layout.setSelected(true);
            } else {
                layout.setSelected(false);
            }

            layout.bind(getItem(position));

            return layout;
        }
    }

    private OnItemSelectedListener mOnItemSelectedListener;

    /**
     * The caller's listener is kept and a wrapper is handed to the Spinner, so mSelectedItem is
     * updated before the caller hears of the selection. Passing null still installs the wrapper.
     */
    @Override
    public void setOnItemSelectedListener(@Nullable final OnItemSelectedListener listener)
    {
        this.mOnItemSelectedListener = listener;

        super.setOnItemSelectedListener(new OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id)
            {
                DaySelectorView.this.mSelectedItem = position;
                if (mOnItemSelectedListener != null) {
                    mOnItemSelectedListener.onItemSelected(parent, view, position, id);
                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent)
            {
                // When nothing is selected, the position falls back to 0.
                DaySelectorView.this.mSelectedItem = 0;
                if (mOnItemSelectedListener != null) {
                    mOnItemSelectedListener.onNothingSelected(parent);
                }
            }
        });
    }
}
