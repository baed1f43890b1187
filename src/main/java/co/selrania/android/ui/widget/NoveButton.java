package co.selrania.android.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * The framework's button; the app's LayoutInflaterFactory gives it its typeface.
 */
public class NoveButton extends AppCompatButton {

    public NoveButton(Context context) {
        super(context);
    }

    public NoveButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
