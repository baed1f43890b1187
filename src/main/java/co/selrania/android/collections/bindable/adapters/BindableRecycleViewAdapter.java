/*
 * Adapts an IObservableCollection to a RecyclerView. onCreateViewHolder inflates the layout and
 * hooks one click listener to each holder. onBindViewHolder hands the item at each position to the
 * inflated view's bind, and getItemCount reads the collection's current size. The layout's root
 * view must implement IBindableView.
 */
package co.selrania.android.collections.bindable.adapters;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.selrania.android.collections.bindable.view.IBindableView;
import co.selrania.android.collections.collections.observable.IObservableCollection;

/**
 * Shows a collection in a RecyclerView: each item view is the layout, an IBindableView bound to its
 * item, and a tap is passed to the ItemClickListener with the item's position.
 */
public class BindableRecycleViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ItemClickListener {
        void onItemClicked(@NonNull Object view, int position);
    }

    private final Context mContext;
    @LayoutRes
    private final int mLayout;
    private final IObservableCollection<T> mItems;
    @Nullable
    private ItemClickListener mItemClickListener;

    public BindableRecycleViewAdapter(@NonNull Context context, @LayoutRes int layout, @NonNull IObservableCollection<T> items) {
        mContext = context;
        mLayout = layout;
        mItems = items;
    }

    public void setItemClickListener(@Nullable ItemClickListener listener) {
        mItemClickListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(mLayout, parent, false);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is enough to hold
        // the view.
        final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {
        };
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not captured at creation, because the
                // holder is rebound to other items as it is recycled. NO_POSITION means the holder
                // has no current item, for example because its item was just removed, and then the
                // tap is dropped.
                int position = holder.getAdapterPosition();
                if (mItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    mItemClickListener.onItemClicked(v, position);
                }
            }
        });
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((IBindableView<T>) holder.itemView).bind(mItems.get(position));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
