/*
 * A LayoutInflater.Factory2 that creates views during inflation. A simple tag such as TextView is
 * mapped to its AppCompat widget, and a dotted tag is created as that class through the context's
 * inflater. Any resulting TextView, AppCompat ones included, is then given the font named by the
 * typeface attribute, loaded with TypefaceUtils. Returning null leaves creation to the inflater's
 * own default path.
 */
package com.briterio.base.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatMultiAutoCompleteTextView;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import co.selrania.android.application.util.TypefaceUtils;

import com.briterio.base.R;

/**
 * The activities' layout inflater factory. It stands in for AppCompat's, which it replaces: the
 * platform widgets become their AppCompat versions. Any text view gets the font that its typeface
 * attribute names.
 */
public class LayoutInflaterFactory implements LayoutInflater.Factory2 {

    /**
     * One stateless instance, shared by every caller of get.
     */
    private static final LayoutInflaterFactory sInstance = new LayoutInflaterFactory();

    @NonNull
    public static LayoutInflater.Factory2 get() {
        return sInstance;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        View view = createAppCompatView(name, context, attrs);
        // Only dotted names such as a full class name are created here. Unmapped simple tags like
        // LinearLayout return null, so the inflater builds them with its own prefixes.
        if (view == null && name.indexOf('.') > 0) {
            try {
                // A null prefix makes the inflater treat name as the full class name.
                view = LayoutInflater.from(context).createView(name, null, attrs);
            } catch (ClassNotFoundException | InflateException e) {
                // A class that cannot be loaded or built yields null and hands creation back to
                // the inflater.
                return null;
            }
        }
        // The AppCompat text widgets, buttons and check boxes are TextViews too, so they also get
        // the font.
        if (view instanceof TextView) {
            // Reads the attribute from the view's XML attributes and the theme; the array is
            // recycled as soon as the string has been read.
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{R.attr.typeface});
            String typeface = a.getString(0);
            a.recycle();
            // A missing or empty attribute leaves the widget's default typeface.
            if (!TextUtils.isEmpty(typeface)) {
                ((TextView) view).setTypeface(TypefaceUtils.load(context, typeface));
            }
        }
        return view;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // The older Factory entry point takes the same path, without a parent.
        return onCreateView(null, name, context, attrs);
    }

    @Nullable
    private static View createAppCompatView(String name, Context context, AttributeSet attrs) {
        // Matches exact tags only: "TextView" becomes AppCompatTextView, while
        // "android.widget.TextView" misses here and is created as the platform class by the dotted
        // path.
        switch (name) {
            case "TextView":
                return new AppCompatTextView(context, attrs);
            case "ImageView":
                return new AppCompatImageView(context, attrs);
            case "Button":
                return new AppCompatButton(context, attrs);
            case "EditText":
                return new AppCompatEditText(context, attrs);
            case "Spinner":
                return new AppCompatSpinner(context, attrs);
            case "ImageButton":
                return new AppCompatImageButton(context, attrs);
            case "CheckBox":
                return new AppCompatCheckBox(context, attrs);
            case "RadioButton":
                return new AppCompatRadioButton(context, attrs);
            case "CheckedTextView":
                return new AppCompatCheckedTextView(context, attrs);
            case "AutoCompleteTextView":
                return new AppCompatAutoCompleteTextView(context, attrs);
            case "MultiAutoCompleteTextView":
                return new AppCompatMultiAutoCompleteTextView(context, attrs);
            case "RatingBar":
                return new AppCompatRatingBar(context, attrs);
            case "SeekBar":
                return new AppCompatSeekBar(context, attrs);
            default:
                return null;
        }
    }
}
