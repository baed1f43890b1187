/*
 * Adapts a nullable IObservableCollection to a ListView or other AdapterView. getCount gives the
 * size, or 0 with no collection, and getView reuses or inflates the layout and binds the item at
 * that position into it.
 */
package co.selrania.android.collections.bindable.adapters;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import co.selrania.android.collections.bindable.view.IBindableView;
import co.selrania.android.collections.collections.observable.IObservableCollection;

/**
 * Shows a collection in an AdapterView: each row is the layout, an IBindableView bound to its item.
 */
public class BindableViewAdapter<T> extends BaseAdapter {

    private final Context mContext;
    @LayoutRes
    private final int mLayout;
    @Nullable
    private final IObservableCollection<T> mItems;

    public BindableViewAdapter(@NonNull Context context, @LayoutRes int layout, @Nullable IObservableCollection<T> items) {
        mContext = context;
        mLayout = layout;
        mItems = items;
    }

    @NonNull
    public Context getContext() {
        return mContext;
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids don't stay with their items when the
        // collection changes.
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is rebound to the new item. Its root must implement IBindableView, or the
        // cast below throws ClassCastException.
        View view = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(mLayout, parent, false);
        ((IBindableView<T>) view).bind(getItem(position));
        return view;
    }
}
