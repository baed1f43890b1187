/*
 * POI view that requests images 48 dp wide and keeps the base class's category-colored distance
 * text.
 */
package com.briterio.pois.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import co.selrania.android.application.util.ScreenUtils;

public class SimplePoiView extends AbstractPoiView {

    public SimplePoiView(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public SimplePoiView(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs) {
    }

    @Override
    protected int getImageSizePx() {
        // 48 dp in pixels; for example, 96 pixels on a screen with density 2.
        return (int) ScreenUtils.dp2px(getContext(), 48);
    }
}
