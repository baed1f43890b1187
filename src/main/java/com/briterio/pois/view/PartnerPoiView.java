/*
 * POI view that requests images at the full screen width in pixels and leaves the distance text in
 * its default color.
 */
package com.briterio.pois.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import co.selrania.android.application.util.ScreenUtils;

public class PartnerPoiView extends AbstractPoiView {

    public PartnerPoiView(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public PartnerPoiView(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs) {}

    @Override
    protected int getImageSizePx() {
        // Screen width in pixels, so the image is requested at full-width size.
        return ScreenUtils.getWidthPx(getContext());
    }

    @Override
    protected boolean coloriseNearbyText() {
        return false;
    }
}
