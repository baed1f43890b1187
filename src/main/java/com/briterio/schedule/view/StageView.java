/*
 * A header cell for one stage column. onFinishInflate finds its color indicator and title, and
 * bind fills them from a Stage, so bind works only on an inflated view.
 */
package com.briterio.schedule.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.selrania.android.collections.bindable.view.IBindableView;

import com.briterio.performers.model.database.entity.Stage;
import com.briterio.schedule.R;

public class StageView extends FrameLayout implements IBindableView<Stage> {

    View indicator;
    TextView txtTitle;

    public StageView(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public StageView(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        indicator = ButterKnife.findById(this, R.id.indicator);
        txtTitle = ButterKnife.findById(this, R.id.txt_title);
    }

    @Override
    public void bind(@NonNull Stage item) {
        // Follows ScheduleView's stage-color rule: the stage's own color when set, else the brand
        // color. This keeps each header matching the color of its column's performances.
        indicator.setBackgroundColor(!TextUtils.isEmpty(item.color) ? Color.parseColor(item.color) : getResources().getColor(R.color.main_brand_color));

        txtTitle.setText(item.name.trim());
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs) {

    }
}
