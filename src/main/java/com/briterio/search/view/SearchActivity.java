package com.briterio.search.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.selrania.android.application.util.ScreenUtils;
import co.selrania.android.collections.collections.observable.CursorCollection;
import co.selrania.android.media.graphics.ResourceUtils;

import com.briterio.base.CoreApp;
import com.briterio.base.R;
import com.briterio.base.analytics.Analytics;
import com.briterio.base.view.CoreActivity;
import com.briterio.intake.view.FlowLayout;
import com.briterio.performers.model.database.entity.Artist;
import com.briterio.performers.model.database.entity.Performance;
import com.briterio.pois.model.database.entity.Category;
import com.briterio.pois.model.database.entity.Poi;
import com.briterio.practical.model.entity.Practical;
import com.briterio.search.presenter.SearchPresenter;
import com.squareup.picasso.Picasso;

/**
 * This covers the Resources.getDrawable(int) calls.
 */
@SuppressWarnings ("deprecation")
public class SearchActivity extends CoreActivity
{

	// The presenter is static, so it outlives any single activity. onCreate attaches this instance
	// and onDestroy detaches it.
	private static SearchPresenter mSearchPresenter = new SearchPresenter();



	/**
	 * 	Variables
	 */
	protected RecyclerView listResults;
	protected View txtEmpty;
	protected SearchView mSearchView;
	private SearchAdapter mAdapter;
	private View mRootView;

	// A value of -1 means no reveal was played. Back and home then behave normally, and a hide
	// animation is only played when both coordinates are set.
	private int mCX = -1;
	private int mCY = -1;



	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity_search);
		injectViews();

		// The action bar can be absent, depending on the theme.
		if (getSupportActionBar() != null)
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ico_back));
		}

		mRootView = ButterKnife.findById(this, R.id.root_view);
		// Circular reveal needs API 21, and it runs only when the intent carries both cx and cy.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getIntent().getExtras() != null)
		{
			final Bundle b = getIntent().getExtras();

			if (b.containsKey("cx") && b.containsKey("cy"))
			{
				mRootView.setVisibility(View.INVISIBLE);
				// The view has no size until it is laid out, so the reveal is posted to run after
				// layout. Until then the root stays invisible, which keeps the screen from
				// flashing before the circle grows.
				mRootView.post(new Runnable()
				{
					@Override public void run()
					{
						circularRevealActivity(b.getInt("cx"), b.getInt("cy"));
					}
				});
			}
		}

		listResults = ButterKnife.findById(this, R.id.list_results);
		txtEmpty = ButterKnife.findById(this, R.id.empty);
		listResults.setLayoutManager(new LinearLayoutManager(this));

		// The list and its layout manager are set up before attaching, so result callbacks from
		// the presenter find them ready.
		mSearchPresenter.attachView(this);

		// Clear results as the activity is opened
		clearResults();

		Analytics.getAnalytics().trackSearchView();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void circularRevealActivity(int cx, int cy) {
		mCX = cx;
		mCY = cy;

		// The radius is the larger side of the root, for example 1920 for a 1080 x 1920 view.
		float finalRadius = Math.max(mRootView.getWidth(), mRootView.getHeight());

		Animator circularReveal = ViewAnimationUtils.createCircularReveal(mRootView, cx, cy, 0, finalRadius);
		circularReveal.setDuration(400);


		mRootView.setVisibility(View.VISIBLE);
		circularReveal.start();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void circularHideActivity(int cx, int cy) {

		final View rootView = mRootView;
		float finalRadius = Math.max(rootView.getWidth(), rootView.getHeight());

		Animator circularReveal = ViewAnimationUtils.createCircularReveal(rootView, cx, cy, finalRadius, 0);
		// Both coordinates are reset before the hide finishes, so the onBackPressed call in the
		// listener falls through to the default back handling instead of starting another hide. A
		// second back press during the animation also takes the default path.
		mCX = -1;
		mCY = -1;

		circularReveal.setDuration(400);

		circularReveal.start();

		// Both end and cancel hide the root and finish through onBackPressed, so an interrupted
		// hide still closes the screen.
		circularReveal.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				rootView.setVisibility(View.GONE);
				mCX = -1;
				mCY = -1;
				onBackPressed();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				super.onAnimationCancel(animation);
				rootView.setVisibility(View.GONE);
				mCX = -1;
				mCY = -1;
				onBackPressed();
			}
		});


	}

	/**
	 * Initializes the menu (inflates it) and sets up the <code>SearchView</code>.
	 *
	 * @param	menu	The menu that is going to be initialized.
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu
		getMenuInflater().inflate(R.menu.search_menu, menu);

		// Get the search view
		mSearchView = (SearchView) menu.findItem(R.id.action_search).getActionView();

		// Set the query hint
		mSearchView.setQueryHint(getString(R.string.search_title));
		// The field opens expanded, so typing can start without tapping the icon.
		mSearchView.setIconified(false);
		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
		{
			@Override public boolean onQueryTextSubmit(String s)
			{
				// Returning false leaves submit to the search view's default handling.
				return false;
			}
			@Override public boolean onQueryTextChange(String s)
			{
				// The presenter receives the query with surrounding whitespace removed.
				if (mSearchPresenter != null)
					mSearchPresenter.onQueryChanged(s.trim());
				return true;
			}
		});
		mSearchView.setOnCloseListener(new SearchView.OnCloseListener()
		{
			@Override public boolean onClose()
			{
				clearResults();
				// Returning false lets the search view carry out its normal close after the
				// results are cleared.
				return false;
			}
		});

		return super.onCreateOptionsMenu(menu);
	}




	@Override
	public void onBackPressed() {

		// Back plays the hide animation only on API 21 and up, and only after a reveal has run.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mCX != -1 && mCY != -1) {

			circularHideActivity(mCX, mCY);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Handles the home button, playing the circular hide animation when the activity was revealed.
	 *
	 * @param	item	The item that was clicked.
	 */
	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:

			// Home follows the same rule as back and consumes the event only when the hide
			// animation starts.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mCX != -1 && mCY != -1) {

				circularHideActivity(mCX, mCY);

				return true;
			}
				return super.onOptionsItemSelected(item);
			default:
				return super.onOptionsItemSelected(item);
		}
	}



	/**
	 * Requests focus on the <code>SearchView</code>.
	 */
	@Override protected void onResume()
	{
		super.onResume();
		// mSearchView is null until the menu is created. The keyboard is forced open only when
		// focus is actually gained.
		if (mSearchView != null && mSearchView.requestFocus())
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}



	/**
	 * Detaches this view from the presenter, unless a newer screen has taken it, and closes the
	 * results.
	 */
	@Override protected void onDestroy()
	{
		if (mSearchPresenter.getView() == this) mSearchPresenter.attachView(null);
		closeAdapter();
		super.onDestroy();
	}



	/**
	 * This method creates an empty adapter, if it is the case.
	 */
	private void ensureAdapterCreated()
	{
		// Check if the adapter is used right now
		if (mAdapter != null) return;
		mAdapter = new SearchAdapter();
		// Passing false keeps the existing item views for reuse by the new adapter.
		listResults.swapAdapter(mAdapter, false);
	}

	/**
	 * Closes the adapter and sets it free for garbage collection.
	 */
	private void closeAdapter()
	{
		if (mAdapter != null)
		{
			// Closing the adapter closes the cursor collections it holds. Dropping the reference
			// lets the next ensureAdapterCreated build a fresh one.
			mAdapter.close();
			mAdapter = null;
		}
	}



	/**
	 * This method clears the results in the list and restores the view so that it is ready for new results.
	 */
	public void clearResults()
	{
		// Close the current adapter, if there is one
		closeAdapter();

		// Create a new adatper
		ensureAdapterCreated();

		// Show the empty view while a query is entered
		if (mSearchView != null &&
			mSearchView.getQuery().toString().length() != 0)
		{
			// Set visibilities to empty
			txtEmpty.setVisibility(View.VISIBLE);
			// The empty view is shown only while the query has text. With no search view yet, or
			// an empty query, visibility is left as it is.
			listResults.setVisibility(View.GONE);
		}
	}

	/**
	 * This method adds a artist result to the list of results.
	 *
	 * @param	artists		The collection of artist to add to the list of results.
	 */
	public void addArtistResults(@NonNull CursorCollection<Artist> artists)
	{
		// Create the adapter if it doesn't exist yet
		ensureAdapterCreated();

		// Add the result to the adatper
		mAdapter.addArtistResults(artists);

		// Set visibilities
		if (mAdapter.getItemCount() != 0)
		{
			// Set visibilities
			txtEmpty.setVisibility(View.GONE);
			// Each add call replaces the collection of its own type. The list is revealed once any
			// type has results, and the empty view is never shown again here.
			listResults.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * This method adds a POI result to the list of results.
	 *
	 * @param	pois		The collection of POIs to add to the list of results.
	 */
	public void addPoiResults(@NonNull CursorCollection<Poi> pois)
	{
		// Create the adapter if it doesn't exist yet
		ensureAdapterCreated();

		// Add the result to the adatper
		mAdapter.addPoiResults(pois);

		// Set visibilities
		if (mAdapter.getItemCount() != 0)
		{
			// Set visibilities
			txtEmpty.setVisibility(View.GONE);
			listResults.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * This method adds a practical result to the list of results.
	 *
	 * @param	practical		The collection of practicals to add to the list of results.
	 */
	public void addPracticalResults(@NonNull CursorCollection<Practical> practical)
	{
		// Create the adapter if it doesn't exist yet
		ensureAdapterCreated();

		// Add the result to the adatper
		mAdapter.addPracticalResults(practical);

		// Set visibilities
		if (mAdapter.getItemCount() != 0)
		{
			// Set visibilities
			txtEmpty.setVisibility(View.GONE);
			listResults.setVisibility(View.VISIBLE);
		}
	}



	/**
	 **********************************************************************************************
	 * Static internal class.
	 **********************************************************************************************
	 *
	 */
	static class ResultViewHolder extends RecyclerView.ViewHolder
	{
		/**
		 * Variables
		 */
		protected ImageView icon;
		protected TextView title;
		protected TextView subtitle;
		protected FlowLayout tagContainer;

		protected int imgWidth;



		/**
		 * Default constructor.
		 *
		 * @param	view	The view that exists in this <code>ViewHolder</code>.
		 */
		public ResultViewHolder(@NonNull View view)
		{
			super(view);
			icon = ButterKnife.findById(view, R.id.img_icon);
			title = ButterKnife.findById(view, R.id.txt_title);
			subtitle = ButterKnife.findById(view, R.id.txt_subtitle);
			tagContainer = ButterKnife.findById(view, R.id.tag_container);
			// The 64 dp thumbnail size is converted to pixels, for example 192 px at density 3. It
			// is used to request a suitably sized image URL.
			imgWidth = (int) ScreenUtils.dp2px(view.getContext(), 64);
		}
	}



	/**
	 **********************************************************************************************
	 *	Static internal class.
	 * 	Provides the view holder for a practical.
	 **********************************************************************************************
	 *
	 */
	static class PracticalViewHolder extends ResultViewHolder
	{

		public PracticalViewHolder(@NonNull View view)
		{
			super(view);
			// Each holder shows only one result type, so the subtitle is set once here and not on
			// every bind.
			this.subtitle.setText(R.string.search_type_practical);
		}

		public static PracticalViewHolder from(@NonNull Context context, @NonNull ViewGroup parent)
		{
			return new PracticalViewHolder(LayoutInflater.from(context)
										  		.inflate(R.layout.search_li_result, parent, false));
		}

		public void bind(@NonNull final Practical object)
		{
			// Basic information
			this.title.setText(object.title);

			this.icon.setImageResource(R.drawable.img_thumbs_practical_small);

			this.itemView.setOnClickListener(new View.OnClickListener()
			{
				@Override public void onClick(View v)
				{
					CoreApp app = CoreApp.from(v.getContext());
					app.open(v.getContext(),
							 app.getUriBuilder().setPath("practical/" + object.id).build(),
							 null);
				}
			});
		}
	}

	/**
	 **********************************************************************************************
	 *	Static internal class.
	 * 	Provides the view holder for a point of interest.
	 **********************************************************************************************
	 *
	 */
	static class PoiViewHolder extends ResultViewHolder
	{

		public PoiViewHolder(@NonNull View view)
		{
			super(view);
			this.subtitle.setText(R.string.search_type_poi);
		}

		public static PoiViewHolder from(@NonNull Context context, @NonNull ViewGroup parent)
		{
			return new PoiViewHolder(LayoutInflater.from(context)
										  		.inflate(R.layout.search_li_result, parent, false));
		}

		public void bind(@NonNull final Poi object)
		{
			// Basic information
			this.title.setText(object.name);

			Category category = object.category.get();
			if (category != null)
			{
				// An empty or missing category color gives a transparent background.
				// Color.parseColor throws IllegalArgumentException on a string it cannot parse.
				if (TextUtils.isEmpty(category.color))
					this.icon.setBackgroundColor(0);
				else
					this.icon.setBackgroundColor(Color.parseColor(category.color));
			}
			else
				this.icon.setBackgroundColor(0);

			// A recycled row may still have a pending load from its earlier item. Cancelling it
			// stops that image from landing on this POI.
			Picasso.with(itemView.getContext()).cancelRequest(this.icon);


			if (object.list_image != null && object.list_image.size() != 0)
			{
				Picasso.with(itemView.getContext())
					   .load(object.list_image.getUrl(imgWidth))
					   .into(this.icon);
			}
			else if (category != null)
			{
				// The drawable name is built from the category's fixed_id. A result of 0 means no
				// such drawable exists, and the icon is cleared.
				int imgId = ResourceUtils.getDrawableId(itemView.getContext(), "img_thumbs_poi_" + category.fixed_id + "_big");
				if (imgId == 0)
					this.icon.setImageDrawable(null);
				else
					this.icon.setImageResource(imgId);
			}
			else this.icon.setImageDrawable(null);

			this.itemView.setOnClickListener(new View.OnClickListener()
			{
				@Override public void onClick(View v)
				{
					CoreApp app = CoreApp.from(v.getContext());
					app.open(v.getContext(),
							 app.getUriBuilder().setPath("dynamicmap/" + object.id).build(),
							 null);
				}
			});

			if (object.tags != null && !object.tags.isEmpty())
			{
				this.tagContainer.removeAllViews();
				for (String msg : object.tags)
				{
					// Find the resource ID of an icon with that name
					String line = msg.toLowerCase().replace(" ", "").trim();
					int resId = itemView.getContext().getResources().getIdentifier("ico_tag_" + line, "drawable", itemView.getContext().getPackageName());
					if (resId == 0) continue;

					// Get the drawable
					Drawable drawable = itemView.getContext().getResources().getDrawable(resId);
					if (drawable == null) continue;

					// Create an image view
					ImageView view = new ImageView(itemView.getContext());
					view.setImageDrawable(drawable);

					// Give the view proper layout parameters
					ViewGroup.MarginLayoutParams params = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					// This leaves a 2 dp gap between tag icons.
					params.rightMargin = (int) ScreenUtils.dp2px(itemView.getContext(), 2);
					view.setLayoutParams(params);

					// Add it to the container to display it
					this.tagContainer.addView(view);
				}
			}
			// A POI without tags shows none of the row's earlier ones.
			else this.tagContainer.removeAllViews();
		}
	}

	/**
	 **********************************************************************************************
	 *	Static internal class.
	 * 	Provides the view holder for an artist.
	 **********************************************************************************************
	 *
	 */
	static class ArtistViewHolder extends ResultViewHolder
	{

		public ArtistViewHolder(@NonNull View view)
		{
			super(view);
			this.subtitle.setText(R.string.search_type_artist);
		}

		public static ArtistViewHolder from(@NonNull Context context, @NonNull ViewGroup parent)
		{
			return new ArtistViewHolder(LayoutInflater.from(context)
										  		.inflate(R.layout.search_li_result, parent, false));
		}

		public void bind(@NonNull final Artist artist)
		{
			this.title.setText(artist.name);

			String url = null;
			if (artist.lineup_image != null)
				url = artist.lineup_image.getUrl(imgWidth);

			// Artists without an image URL get the bundled thumbnail.
			if (url == null)
				Picasso.with(itemView.getContext()).load(R.drawable.img_thumbs_artist_huge).into(icon);
			else
			{
				// Any earlier request for this view is cancelled before loading a remote URL. The
				// placeholder and error image are the same bundled thumbnail.
				Picasso.with(itemView.getContext()).cancelRequest(icon);
				Picasso.with(itemView.getContext())
					.load(url)
					.placeholder(R.drawable.img_thumbs_artist_huge)
					.error(R.drawable.img_thumbs_artist_huge)
					.into(icon);
			}

			this.itemView.setOnClickListener(new View.OnClickListener()
			{
				@Override public void onClick(View v)
				{
					// An artist with no performances is not clickable. Otherwise the click opens
					// the first performance.
					if (artist.performances == null || artist.performances.size() == 0) return;
					Performance performance = artist.performances.get(0);

					CoreApp.from(v.getContext()).open(v.getContext(),
													  CoreApp.from(v.getContext())
															 .getUriBuilder()
															 .setPath("artist/" + performance.id)
															 .setParam("tracking", "search")
															 .build());
				}
			});
		}
	}



	/**
	 **********************************************************************************************
	 *	Static internal class.
	 *	This class provides the list items of the search list.
	 **********************************************************************************************
	 *
	 */
	static class SearchAdapter extends RecyclerView.Adapter
	{

		/**
		 * Variables
		 */
		private CursorCollection<Artist> mArtists;
		private CursorCollection<Poi> mPois;
		private CursorCollection<Practical> mPractical;

		public SearchAdapter()
		{
			super();
		}



		@Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			// These view type numbers must match getItemViewType: 0 is artist, 1 is POI, and
			// anything else is practical.
			if (viewType == 0)
				return ArtistViewHolder.from(parent.getContext(), parent);
			else if (viewType == 1)
				return PoiViewHolder.from(parent.getContext(), parent);
			else
				return PracticalViewHolder.from(parent.getContext(), parent);
		}

		/**
		 * Positions run through artists first, then POIs, then practicals, and each bind subtracts
		 * the counts that come before it. With 3 artists and 2 POIs, position 4 binds POI index 1
		 * and position 6 binds practical index 1.
		 */
		@Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
		{
			// Update artist
			if (holder instanceof ArtistViewHolder)
			{
				((ArtistViewHolder) holder).bind(mArtists.getItem(position));
				return;
			}

			// Update POIs
			int artistCount = mArtists != null ? mArtists.size() : 0;
			if (holder instanceof PoiViewHolder)
				((PoiViewHolder) holder).bind(mPois.getItem(position - artistCount));

			// Update practical
			int poiCount = artistCount + (mPois != null ? mPois.size() : 0);
			if (holder instanceof PracticalViewHolder)
				((PracticalViewHolder) holder).bind(mPractical.getItem(position - poiCount));
		}

		@Override
		public int getItemViewType(int position) {
			// Any position past the artists and POIs returns 2. The practical count is added but
			// never compared.
			int count = 0;

			if (mArtists != null) {
				count += mArtists.size();
			}
			if (position < count) return 0;

			if (mPois != null) {
				count += mPois.size();
			}
			if (position < count) return 1;

			if (mPractical != null) {
				count += mPractical.size();
			}

			return 2;
		}

		@Override public int getItemCount()
		{
			int count = 0;
			if (mArtists != null) count += mArtists.size();
			if (mPois != null) count += mPois.size();
			if (mPractical != null) count += mPractical.size();
			return count;
		}



		/**
		 * This method adds the result to the adapter.
		 *
		 * @param	artists		The collection of artists to add to the adapter.
		 */
		public void addArtistResults(@NonNull CursorCollection<Artist> artists)
		{
			// This replaces the stored artists rather than appending to them, then redraws the
			// whole list.
			mArtists = artists;
			notifyDataSetChanged();
		}

		/**
		 * This method adds the result to the adapter.
		 *
		 * @param	pois		The collection of POIs to add to the adapter.
		 */
		public void addPoiResults(@NonNull CursorCollection<Poi> pois)
		{
			mPois = pois;
			notifyDataSetChanged();
		}

		/**
		 * This method adds the result to the adapter.
		 *
		 * @param	practical	The collection of practicals to add to the adapter.
		 */
		public void addPracticalResults(@NonNull CursorCollection<Practical> practical)
		{
			mPractical = practical;
			notifyDataSetChanged();
		}



		/**
		 * This method closes the collection.
		 */
		public void close()
		{
			// Only the collections set at this moment are closed.
			if (mArtists != null) mArtists.close();
			if (mPois != null) mPois.close();
			if (mPractical != null) mPractical.close();
		}




	}
}
