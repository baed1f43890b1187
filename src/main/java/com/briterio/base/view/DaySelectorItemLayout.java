/*
 * Row view for one edition date, showing its name, extra text and detail in three text views
 * looked up after inflation. bind picks the selected or unselected style set from the view's
 * selected state, then sets the texts. overrideStyle can later replace the color and typeface of
 * all three views with one style.
 */
package com.briterio.base.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.selrania.android.application.util.TypefaceUtils;
import co.selrania.android.collections.bindable.view.IBindableView;

import com.briterio.base.R;
import com.briterio.base.util.StyleUtil;
import com.briterio.edition.model.database.entity.EditionDate;

public class DaySelectorItemLayout
	extends LinearLayout
	implements IBindableView<EditionDate>
{
	/**
	 * These stay null until onFinishInflate finds them, and stay null when the layout lacks the
	 * ids, which is why every use checks them.
	 */
	TextView txt_date;
	TextView txt_dayname;
	TextView txt_daynumber;

	public DaySelectorItemLayout(@NonNull final Context context)
	{
		super(context);
		init(context, null);
	}

	public DaySelectorItemLayout(@NonNull final Context context, @NonNull final AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		txt_daynumber = ButterKnife.findById(this, R.id.txt_daynumber);
		txt_date = ButterKnife.findById(this, R.id.txt_date);
		txt_dayname = ButterKnife.findById(this, R.id.txt_dayname);
	}

	@Override
	public void bind(@NonNull final EditionDate object)
	{
		// setSelected must be called before bind, as the adapter does, so that the right style set
		// is applied.
		if (isSelected()) {
			if (txt_date != null)
				applyStyle(txt_date, R.style.titlebar_dropdown_datepicker_date_selected);
			if (txt_dayname != null)
				applyStyle(txt_dayname, R.style.titlebar_dropdown_datepicker_dayname_selected);
			if (txt_daynumber != null)
				applyStyle(txt_daynumber, R.style.titlebar_dropdown_datepicker_daynumber_selected);
		} else {
			if (txt_date != null)
				applyStyle(txt_date, R.style.titlebar_dropdown_datepicker_date);
			if (txt_dayname != null)
				applyStyle(txt_dayname, R.style.titlebar_dropdown_datepicker_dayname);
			if (txt_daynumber != null)
				applyStyle(txt_daynumber, R.style.titlebar_dropdown_datepicker_daynumber);
		}
		if (txt_dayname != null)
			txt_dayname.setText(object.name);
		if (txt_date != null)
			txt_date.setText(object.name_extra);
		if (txt_daynumber != null)
			txt_daynumber.setText(object.name_detail);
	}

	/**
	 * Does nothing; both constructors call it.
	 */
	private void init(@NonNull final Context context, @Nullable final AttributeSet attrs)
	{
	}

	/** helper function to apply the text color and typeface of a style */
	private void applyStyle(@NonNull final TextView view, @StyleRes int styleId)
	{
		view.setTextColor(StyleUtil.getColorFromStyle(getContext(), styleId, android.R.attr.textColor, -1));
		String typefaceName = StyleUtil.getStringFromStyle(getContext(), styleId, R.attr.typeface);
		// With no typeface name in the style the current typeface is kept, so a typeface from an
		// earlier style can remain.
		if (!TextUtils.isEmpty(typefaceName)) {
			Typeface typeface = TypefaceUtils.load(getContext(), typefaceName);
			view.setTypeface(typeface);
		}
	}

	/**
	 * Applied after bind, it replaces the colors and typefaces set there; the texts are left as
	 * bound.
	 */
	public void overrideStyle(@StyleRes int mResId)
	{
		if (txt_date != null)
			applyStyle(txt_date, mResId);
		if (txt_dayname != null)
			applyStyle(txt_dayname, mResId);
		if (txt_daynumber != null)
			applyStyle(txt_daynumber, mResId);
	}
}
