/*
 * Base POI row view. After inflation it looks up its child views by id, and any of them may be
 * absent from a given layout. bind fills the views that exist with the POI's category color,
 * image, name, distance text and tag icons. setCategory picks a fallback icon from the category's
 * fixed_id, and bind calls it again with the POI's own category when the POI has one. Subclasses
 * supply the image size to request and choose whether the distance text takes the category color.
 * Clicking the background view opens the POI's dynamic map route.
 */
package com.briterio.pois.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.selrania.android.application.util.ScreenUtils;
import co.selrania.android.media.graphics.ResourceUtils;
import co.selrania.android.serviceprovider.core.ServiceProvider;

import com.briterio.base.CoreApp;
import com.briterio.base.R;
import com.briterio.base.model.service.FriendService;
import com.briterio.intake.view.FlowLayout;
import com.briterio.pois.model.database.entity.Category;
import com.briterio.pois.model.database.entity.Poi;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Picasso;

import java.util.Locale;

public abstract class AbstractPoiView extends FrameLayout implements PoiView, View.OnClickListener {

    /**
     * Package-private and null when the inflated layout lacks the id. Every use in bind checks for
     * null first.
     */
    View imgContainer;
    ImageView imgPoi;
    ImageView imgPoiBg;
    TextView txtName;
    TextView txtBody;
    Button bg;
    FlowLayout tagContainer;

    private FavoriteButton mBtnFavorite;

    private Category mCategory;
    private Poi mPoi;

    /**
     * bind treats 0 as "no fallback icon" and clears imgPoi instead.
     */
    private int mDefaultIconId;

    public AbstractPoiView(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public AbstractPoiView(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs) {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The lookups happen here, not in the constructors, because child views exist only after
        // inflation. If bind runs earlier, it finds every view null and skips it.
        imgContainer = ButterKnife.findById(this, R.id.img_container);
        imgPoi = ButterKnife.findById(this, R.id.img_poi);
        imgPoiBg = ButterKnife.findById(this, R.id.img_poi_bg);
        txtName = ButterKnife.findById(this, R.id.txt_name);
        txtBody = ButterKnife.findById(this, R.id.txt_body);
        bg = ButterKnife.findById(this, R.id.bg);
        mBtnFavorite = ButterKnife.findById(this, R.id.btn_favorite);
        tagContainer = ButterKnife.findById(this, R.id.tag_container);

        if (bg != null) {
            bg.setOnClickListener(this);
        }
        if (mBtnFavorite != null) {
            // Views of this type always show the colored heart icon.
            mBtnFavorite.setType(FavoriteButton.TYPE_COLOR);
        }
    }

    @Override
    public void setCategory(@Nullable Category category) {
        mCategory = category;

        if (mCategory != null) {
            // The resource name is built from fixed_id; for example, fixed_id 7 gives
            // "img_thumbs_poi_7_big".
            mDefaultIconId = ResourceUtils.getDrawableId(getContext(), "img_thumbs_poi_" + mCategory.fixed_id + "_big");
        } else {
            mDefaultIconId = 0;
        }
    }

    @Override
    public void bind(@NonNull Poi poi) {
        mPoi = poi;

        // The POI's own category replaces the one set before, so a rebound view shows the new POI's.
        if (mPoi.category != null) {
            setCategory(mPoi.category.get());
        }

        if (mBtnFavorite != null) {
            mBtnFavorite.bind(poi);
            /*
			 * Analytics - tracking info
			 */
            String activityName = getContext().getClass().getName();
            if (activityName.contains("ListActivity")) {
                mBtnFavorite.setTrackingInfo(mPoi.name);
            }
            if (activityName.contains("MapActivity")) {
                mBtnFavorite.setTrackingInfo(mPoi.name);
            }
            if (activityName.contains("ProfileActivity")) {
                mBtnFavorite.setTrackingInfo(mPoi.name);
            }
        }
        if (imgContainer != null) {
            // Relies on the color having been normalised to a '#'-prefixed string by the
            // provider's sync.
            if (mCategory != null) {
                if (TextUtils.isEmpty(mCategory.color)) {
                    imgContainer.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    imgContainer.setBackgroundColor(Color.parseColor(mCategory.color));
                }
            } else {
                imgContainer.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        if (imgPoi != null) {
            if (mPoi.list_image != null && mPoi.list_image.size() != 0) {
                // The requested image width comes from the subclass's getImageSizePx.
                Picasso.with(getContext()).load(mPoi.list_image.getUrl(getImageSizePx())).into(imgPoi);
            } else {
                // A load still pending for the POI bound before must not land on this one.
                Picasso.with(getContext()).cancelRequest(imgPoi);
                // Falls back to the category icon chosen in setCategory, or to no image when none
                // was found.
                if (mDefaultIconId == 0) {
                    imgPoi.setImageDrawable(null);
                } else {
                    imgPoi.setImageResource(mDefaultIconId);
                }
            }
        }
        if (imgPoiBg != null) {
            if (mPoi.back_ground_image != null && mPoi.back_ground_image.size() != 0) {
                Picasso.with(getContext()).load(mPoi.back_ground_image.getUrl(getImageSizePx())).into(imgPoiBg);
            } else {
                // Same cancellation as for imgPoi, so an earlier POI's background does not arrive
                // late.
                Picasso.with(getContext()).cancelRequest(imgPoiBg);
                imgPoiBg.setImageDrawable(null);
            }
        }
        if (txtName != null) {
            if (!TextUtils.isEmpty(mPoi.name)) {
                txtName.setText(mPoi.name);
            } else {
                txtName.setText("");
            }
        }

        if (txtBody != null) {
            FriendService friendService = ServiceProvider.get(FriendService.class);

            Integer dist;

            /*
			 * A POI can span several coordinates; show the distance to the nearest one.
			 */
            dist = -1;
            // dist stays at -1 as a "no distance" marker. Null results are skipped, and the
            // smallest remaining distance wins. For example, distances 900 and 300 give 300.
            if (mPoi.coordinatesList != null && friendService != null) {
                for (LatLng ll : mPoi.coordinatesList) {
                    Integer tmpDist = friendService.getDistanceTo(ll);
                    if (tmpDist != null) {
                        if (tmpDist < dist || dist == -1) {
                            dist = tmpDist;
                        }
                    }
                }
            }

            String distStr = null;

            if (dist != -1) {
                // At 5000 m and above, integer division truncates to whole kilometres: 7400 gives
                // 7 km, while 4999 stays in metres as 4999.
                if (dist >= 5000) {
                    distStr = (dist / 1000) + getContext().getString(R.string.friendfinder_dist_kilometers);
                } else {
                    distStr = dist + getContext().getString(R.string.friendfinder_dist_meters);
                }
            }

            // With both near and a distance the text is "near - distance". With only a distance it
            // is the distance alone. Otherwise it is near, which may be null or empty.
            if (!TextUtils.isEmpty(mPoi.near) && distStr != null) {
                txtBody.setText(String.format(Locale.ENGLISH, "%s - %s", mPoi.near, distStr));
            } else if (TextUtils.isEmpty(mPoi.near) && distStr != null) {
                txtBody.setText(distStr);
            } else {
                txtBody.setText(mPoi.near);
            }

            // The color is only ever set, never reset, so when this is skipped the text keeps
            // whatever color it had before.
            if (coloriseNearbyText() && mCategory != null && !TextUtils.isEmpty(mCategory.color)) {
                txtBody.setTextColor(Color.parseColor(mCategory.color));
            }
        }

        if (tagContainer != null) {
            if (mPoi.tags != null && !mPoi.tags.isEmpty()) {
                tagContainer.setVisibility(VISIBLE);
                // Old icons are removed so that icons from a previous bind do not pile up.
                tagContainer.removeAllViews();

                for (String tag : mPoi.tags) {
                    // Lowercases the tag and strips spaces, so "Wheelchair Access" becomes
                    // "ico_tag_wheelchairaccess".
                    tag = "ico_tag_" + tag.toLowerCase().replace(" ", "").trim();

                    int id = getContext().getResources().getIdentifier(tag, "drawable", getContext().getPackageName());
                    // getIdentifier returns 0 when no such drawable exists, so tags without an
                    // icon add nothing.
                    if (id != 0) {
                        Drawable drawable = getResources().getDrawable(id);
                        if (drawable != null) {
                            ImageView imageView = new ImageView(getContext());
                            imageView.setImageDrawable(drawable);

                            FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            // Puts 2 dp of space to the right of each tag icon.
                            lp.rightMargin = (int) ScreenUtils.dp2px(getContext(), 2);
                            imageView.setLayoutParams(lp);
                            tagContainer.addView(imageView);
                        }
                    }
                }
            } else {
                tagContainer.setVisibility(GONE);
            }
        }
    }

    @NonNull
    public Poi getModel() {
        return mPoi;
    }

    /**
     * Pixel width used when requesting the list and background images.
     */
    protected abstract int getImageSizePx();

    /**
     * Default is true: the distance text takes the category color.
     */
    protected boolean coloriseNearbyText() {
        return true;
    }

    @Override
    public void onClick(View v) {
        CoreApp app = CoreApp.from(getContext());
        // Reads mPoi, so bind must have run before a click. For example, id 42 opens the path
        // "dynamicmap/42".
        app.open(getContext(), app.getUriBuilder().setPath("dynamicmap/" + mPoi.id).build(), null);
    }
}
