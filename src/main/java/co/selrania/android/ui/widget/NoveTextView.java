package co.selrania.android.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * The framework's text view; the app's LayoutInflaterFactory gives it its typeface.
 */
public class NoveTextView extends AppCompatTextView {

    public NoveTextView(Context context) {
        super(context);
    }

    public NoveTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
