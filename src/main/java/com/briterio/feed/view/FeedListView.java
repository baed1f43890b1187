/*
 * A vertical RecyclerView that shows a feed of cards from CardDataProvider below two fixed rows: a
 * spacer at position 0 and a widget row at position 1. On each attach to a window it builds a
 * FeedListAdapter, wraps it in a SlideInBottomAdapter and installs an ItemTouchHelper whose
 * callback lets swipeable cards be dismissed and makes other cards spring back. The inner adapter
 * holds an open CursorCollection of cards: onCardsUpdated re-queries it, a dismissal re-queries it
 * after notifying the provider, and close releases it. Card holders are started and stopped as
 * their views attach and detach, and each attach also sends a visibility event to analytics.
 */
package com.briterio.feed.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;

import co.selrania.android.collections.collections.observable.CursorCollection;

import com.briterio.base.CoreApp;
import com.briterio.base.analytics.Analytics;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.cards.model.database.entity.Card;
import com.briterio.cards.model.provider.CardDataProvider;
import com.briterio.edition.model.database.entity.Edition;
import com.briterio.edition.model.provider.EditionDataProvider;
import com.briterio.feed.R;
import com.briterio.user.model.provider.RecommendationsProvider;

import java.lang.reflect.Field;

public class FeedListView extends RecyclerView
{
    /**
     * Inner adapter that owns the card collection. Reload, close and dismiss calls go to it, not
     * to the adapter set on the view.
     */
    private FeedListAdapter mAdapter;
    /**
     * Wrapper around mAdapter. This is the adapter actually installed on the RecyclerView.
     */
    private SlideInBottomAdapter mOuterAdapter;
    private ItemTouchHelper mHelper;
    private LinearLayoutManager mLayoutManager;

    public FeedListView(@NonNull Context context)
    {
        super(context);

        init(context, null);
    }

    public FeedListView(@NonNull Context context, @NonNull AttributeSet attrs)
    {
        super(context, attrs);

        init(context, attrs);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        // Vertical and not reversed, so position 0 (the spacer) is drawn at the top.
        mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        setLayoutManager(mLayoutManager);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        setVerticalScrollBarEnabled(true);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // The adapters and the touch helper are built on every attach, not in the constructor.
        // Calls made before the first attach find no adapter and do nothing. The cards of an
        // earlier attach are closed first.
        close();
        mAdapter = new FeedListAdapter(getContext());
        mAdapter.setHasStableIds(true);
        // Both adapters declare stable ids, so item ids come from FeedListAdapter.getItemId rather
        // than from positions.
        mOuterAdapter = new SlideInBottomAdapter(mAdapter);
        mOuterAdapter.setHasStableIds(true);
        swapAdapter(mOuterAdapter, false);

        // No drag directions and swipes to both the left and the right. Dragging is disabled, and
        // every other choice is made per holder below.
        ItemTouchHelper.Callback callback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT)
        {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
            {
                // Rows are never reordered.
                return false;
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
            {
                // The spacer and widget rows report no swipe directions, so ItemTouchHelper never
                // selects them. Only CardViewHolder instances reach the casts in the methods
                // below.
                if (!(viewHolder instanceof CardViewHolder))
                {
                    return 0;
                }
                return super.getSwipeDirs(recyclerView, viewHolder);
            }

            @Override
            public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder)
            {
                // Float.MAX_VALUE is a fraction of the width that no drag can reach, so a
                // non-swipeable card is never dismissed by distance.
                if (((CardViewHolder) viewHolder).getCard().isSwipeable())
                {
                    return super.getSwipeThreshold(viewHolder);
                }
                else
                {
                    return Float.MAX_VALUE;
                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive)
            {
                if (((CardViewHolder) viewHolder).getCard().isSwipeable())
                {
                    // The card fades as it moves: with a width of 1000 px and dX of 250 px, alpha
                    // is 0.75, and it reaches 0 at the full width.
                    float alpha = 1f - Math.abs(dX) / viewHolder.itemView.getWidth();
                    viewHolder.itemView.setAlpha(alpha);

                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                }
                else
                {
                    // Clear the helper's private velocity tracker through reflection
                    try
                    {
                        // ItemTouchHelper only checks fling velocity while this tracker is
                        // non-null. Nulling it on every draw leaves distance as the only way to
                        // swipe, and the threshold above blocks that. Any failure to reach the
                        // field is ignored, and drawing continues.
                        Field velocityTrackerField = mHelper.getClass().getDeclaredField("mVelocityTracker");
                        velocityTrackerField.setAccessible(true);
                        velocityTrackerField.set(mHelper, null);
                    }
                    catch (Exception ignore) {}

                    // The card follows a quarter of the finger's travel, giving a resistance
                    // effect: a 200 px drag draws the card at 50 px.
                    super.onChildDraw(c, recyclerView, viewHolder, dX / 4, dY, actionState, isCurrentlyActive);
                }
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
            {
                if (((CardViewHolder) viewHolder).getCard().isSwipeable())
                {
                    // The adapter position includes the two header rows; onItemDismiss converts
                    // it.
                    mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
                }
                else
                {
                    // A non-swipeable card that still ends up swiped is animated back to its place
                    // over 500 ms instead of being removed.
                    viewHolder.itemView.animate()
                            .translationX(0)
                            .setInterpolator(new AccelerateInterpolator())
                            .setDuration(500);
                }
            }
        };
        // The callback reads mHelper while drawing. Drawing only starts after this assignment and
        // attach. The helper of an earlier attach is detached first.
        if (mHelper != null) mHelper.attachToRecyclerView(null);
        mHelper = new ItemTouchHelper(callback);
        mHelper.attachToRecyclerView(this);
    }

    /**
     * Rebinds every row from a fresh query. Before the first attach there is no adapter, and
     * nothing happens.
     */
    public void onCardsUpdated()
    {
        if (mAdapter != null)
        {
            mAdapter.reloadData();
        }
    }

    /**
     * Releases the card collection held by the current inner adapter. After this its item count
     * falls back to the two header rows.
     */
    public void close()
    {
        if (mAdapter != null)
        {
            mAdapter.close();
        }
    }

    /**
     * Rows are laid out as position 0 = spacer, position 1 = widget, and position n ≥ 2 = card n −
     * 2 of mCards. Every position-based method below relies on this offset of 2.
     */
    class FeedListAdapter extends RecyclerView.Adapter
    {
        /**
         * The header rows use negative view-type codes. Card rows use the card's own card_type as
         * their view type.
         */
        private static final int VIEWTYPE_SPACE = -1;
        private static final int VIEWTYPE_WIDGET = -2;

        private Context mContext;
        private CardDataProvider mCardDataProvider;
        private CursorCollection<Card> mCards;
        private Edition mEdition;

        public FeedListAdapter(@NonNull Context context)
        {
            mContext = context;

            // In the layout editor no providers are queried. mCards then stays null, and the list
            // shows only the two header rows.
            if (!isInEditMode())
            {
                mCardDataProvider = DataProviders.from(context).get(CardDataProvider.class);
                mCards = mCardDataProvider.getAll();
                mEdition = DataProviders.from(context).get(EditionDataProvider.class).getEdition();
            }
        }

        /**
         * The old collection is closed before it is replaced, so only one query stays open.
         * notifyDataSetChanged then rebinds all rows, including the headers.
         */
        public void reloadData()
        {
            if (mCards != null)
            {
                mCards.close();
            }

            mCards = mCardDataProvider.getAll();
            mEdition = DataProviders.from(getContext()).get(EditionDataProvider.class).getEdition();
            notifyDataSetChanged();
        }

        public void onItemDismiss(int adapterPosition)
        {
            // Turns an adapter position into a collection index: a swipe at position 3 removes
            // card 1.
            int index = adapterPosition - 2;

            Card card = mCards.getItem(index);

            if (card != null)
            {
                // Card types not listed below are reported with this default label.
                String cardType = "Info";

                switch ((int)card.card_type)
                {
                    case Card.TYPE_INFO:                 cardType = "Info";                      break;
                    case Card.TYPE_ARTISTRECOMMENDATION: cardType = "ArtistRecommendation";      break;
                    case Card.TYPE_ARTISTUPDATE:         cardType = "ArtistUpdate";              break;
                    case Card.TYPE_WARNING:              cardType = "Warning";                   break;
                    case Card.TYPE_PRACTICAL:            cardType = "Practical";                 break;
                    case Card.TYPE_PARTNER:              cardType = "Partner";                   break;
                    case Card.TYPE_COUNTDOWN:            cardType = "Countdown";                 break;
                    case Card.TYPE_SOCIALLINK:           cardType = "Social";                    break;
                    case Card.TYPE_FAVREMINDER:          cardType = "FavReminder";               break;
                    case Card.TYPE_GOODBYE:              cardType = "Goodbye";                   break;
                    case Card.TYPE_SOCIALLOGIN:          cardType = "Connect";                   break;
                    case Card.TYPE_INSTAGRAM:            cardType = "InstagramPost";             break;
                }

                Analytics.getAnalytics().trackCardSwiped(card.getId(), card.title, cardType);

                // The card's artist_id, cast to int, is also removed from the recommendations
                // provider.
                DataProviders.from(getContext()).get(RecommendationsProvider.class).remove((int) card.artist_id);
            }

            // The provider is told about the dismissal first, and only then is the collection
            // re-queried. The new collection is in place before notifyItemRemoved, so the count
            // and cards read during the removal come from the new query.
            mCardDataProvider.notifyDismissed(card);
            mCards.close();
            mCards = mCardDataProvider.getAll();

            notifyItemRemoved(adapterPosition);
        }

        /**
         * Nulling mCards afterwards means a second close does nothing and getItemCount reports
         * only the header rows.
         */
        public void close()
        {
            if (mCards != null)
            {
                mCards.close();
                mCards = null;
            }
        }

        @Override
        public int getItemViewType(int position)
        {
            // Positions 0 and 1 are fixed header rows. A card position that yields no card also
            // falls back to the spacer layout.
            if (position == 0)
            {
                return VIEWTYPE_SPACE;
            }

            if (position == 1)
            {
                return VIEWTYPE_WIDGET;
            }

            Card card = getCard(position);

            if (card == null)
            {
                return VIEWTYPE_SPACE;
            }

            // onCreateViewHolder maps this value back to a holder class.
            return (int) card.card_type;
        }

        @Override
        public long getItemId(int position)
        {
            Card card = getCard(position);

            // Two id ranges, told apart by the last digit: serverId "37" gives 371, and a card
            // without one but with artist_id 5 gives 52. serverId must be numeric text for
            // Long.parseLong.
            if (card != null && !TextUtils.isEmpty(card.serverId))
            {
                return Long.parseLong(card.serverId) * 10L + 1;
            }
            if (card != null)
            {
                return card.artist_id * 10L + 2;
            }
            // Header rows get the base adapter's default id.
            return super.getItemId(position);
        }

        @Nullable
        private Card getCard(int position)
        {
            if (position == 0)
            {
                return null;
            }

            if (position == 1)
            {
                return null;
            }

            // mCards must be non-null here. Before close, and outside edit mode, it is.
            return mCards.getItem(position - 2);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            if (viewType == VIEWTYPE_SPACE)
            {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_item_space, parent, false);
                return new SpaceViewHolder(view);
            }

            if (viewType == VIEWTYPE_WIDGET)
            {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_item_widget, parent, false);
                return new WidgetViewHolder(view);
            }

            // Each card type has its own holder factory. A type with no match here gets no holder.
            if (viewType == Card.TYPE_PARTNER)
            {
                return PartnerCardViewHolder.from(parent);
            }
            else if (viewType == Card.TYPE_WARNING)
            {
                return WarningCardViewHolder.from(parent);
            }
            else if (viewType == Card.TYPE_FAVREMINDER)
            {
                return FavReminderCardViewHolder.from(parent);
            }
            else if (viewType == Card.TYPE_INFO)
            {
                return InfoCardViewHolder.from(parent);
            }
            else if (viewType == Card.TYPE_SOCIALLINK)
            {
                return SocialCardViewHolder.from(parent);
            }
            else if (viewType == Card.TYPE_COUNTDOWN)
            {
                // The countdown holder receives the Edition loaded at construction or at the last
                // reloadData.
                return CountdownCardViewHolder.from(parent, mEdition);
            }
            else if (viewType == Card.TYPE_GOODBYE)
            {
                return GoodbyeCardViewHolder.from(parent);
            }
            else if (viewType == Card.TYPE_PRACTICAL)
            {
                return PracticalCardViewHolder.from(parent);
            }
            else if (viewType == Card.TYPE_ARTISTUPDATE)
            {
                return ArtistUpdateCardViewHolder.from(parent);
            }
            else if (viewType == Card.TYPE_ARTISTRECOMMENDATION)
            {
                return ArtistRecommendationCardViewHolder.from(parent);
            }
            else if (viewType == Card.TYPE_SOCIALLOGIN)
            {
                return LoginCardViewHolder.from(parent);
            }
            else if (viewType == Card.TYPE_INSTAGRAM)
            {
                return InstagramCardViewHolder.from(parent);
            }
            else if (viewType == Card.TYPE_NEWS)
            {
                return NewsCardViewHolder.from(parent);
            }
            else
            {
                return null;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            if (holder instanceof SpaceViewHolder)
            {
                return;
            }

            if (holder instanceof WidgetViewHolder)
            {
                // Old children are removed before the widget is requested, so a rebound widget row
                // holds only one widget. In the layout editor the row stays empty.
                if (!isInEditMode())
                {
                    // Fall back to the music player widget when no performers widget is available
                    ((ViewGroup) holder.itemView).removeAllViews();
                    View video = CoreApp.from(mContext).getWidget(mContext, "com.briterio.performers", "feedwidget", ((ViewGroup) holder.itemView), null);

                    if (video == null)
                    {
                        CoreApp.from(mContext).getWidget(mContext, "com.briterio.musicplayer", "feedwidget", ((ViewGroup) holder.itemView), null);
                    }
                }
                return;
            }

            // Card rows bind through CardViewHolder.bind. A position without a card is left
            // unbound.
            Card card = getCard(position);

            if (card == null)
            {
                return;
            }

            if (holder instanceof CardViewHolder)
            {
                ((CardViewHolder) holder).bind(card);
            }
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder)
        {
            // Only countdown holders are stopped on recycle; other card holders are stopped on
            // detach.
            if (holder instanceof CountdownCardViewHolder)
            {
                ((CountdownCardViewHolder) holder).stop();
            }
            else
            {
                super.onViewRecycled(holder);
            }
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder)
        {
            // start here pairs with stop in onViewDetachedFromWindow, so a card runs only while
            // its view is attached. Each attach also logs one visibility event.
            if (holder instanceof CardViewHolder)
            {
                ((CardViewHolder) holder).start();
                // Types without a case keep the default label.
                String cardType = "Info";
                CardViewHolder cardHolder = (CardViewHolder) holder;
                switch ((int)cardHolder.getCard().card_type)
                {
                    case Card.TYPE_INFO:                 cardType = "Info";                      break;
                    case Card.TYPE_ARTISTRECOMMENDATION: cardType = "ArtistRecommendation";      break;
                    case Card.TYPE_ARTISTUPDATE:         cardType = "ArtistUpdate";              break;
                    case Card.TYPE_WARNING:              cardType = "Warning";                   break;
                    case Card.TYPE_PRACTICAL:            cardType = "Practical";                 break;
                    case Card.TYPE_PARTNER:              cardType = "Partner";                   break;
                    case Card.TYPE_COUNTDOWN:            cardType = "Countdown";                 break;
                    case Card.TYPE_SOCIALLINK:           cardType = "Social";                    break;
                    case Card.TYPE_FAVREMINDER:          cardType = "FavReminder";               break;
                    case Card.TYPE_GOODBYE:              cardType = "Goodbye";                   break;
                    case Card.TYPE_SOCIALLOGIN:          cardType = "Connect";                   break;
                    case Card.TYPE_INSTAGRAM:            cardType = "InstagramPost";             break;
                }
                Analytics.getAnalytics().trackCardVisible(((CardViewHolder) holder).getCard().getId(), ((CardViewHolder) holder).getCard().title, cardType);
            }
            else
            {
                super.onViewAttachedToWindow(holder);
            }
        }

        @Override
        public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder)
        {
            if (holder instanceof CardViewHolder)
            {
                ((CardViewHolder) holder).stop();
            }
            else
            {
                super.onViewDetachedFromWindow(holder);
            }
        }

        @Override
        public int getItemCount()
        {
            // Two header rows plus the cards: three cards give 5 items, and position 4 shows card
            // index 2.
            return 2 + (mCards != null ? mCards.size() : 0);
        }
    }

    /**
     * Holder for the spacer row at position 0. It is never bound.
     */
    class SpaceViewHolder extends RecyclerView.ViewHolder
    {
        public SpaceViewHolder(@NonNull View itemView)
        {
            super(itemView);
        }
    }

    /**
     * Holder for the row at position 1. Its ViewGroup is refilled with a widget on every bind.
     */
    class WidgetViewHolder extends RecyclerView.ViewHolder
    {
        public WidgetViewHolder(@NonNull View itemView)
        {
            super(itemView);
        }
    }
}
