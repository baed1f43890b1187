/*
 * Contract for views that show a Poi through bind and can also be given a Category, which may be
 * null.
 */
package com.briterio.pois.view;

import android.support.annotation.Nullable;

import co.selrania.android.collections.bindable.view.IBindableView;

import com.briterio.pois.model.database.entity.Category;
import com.briterio.pois.model.database.entity.Poi;

public interface PoiView extends IBindableView<Poi> {

    void setCategory(@Nullable Category category);

}
