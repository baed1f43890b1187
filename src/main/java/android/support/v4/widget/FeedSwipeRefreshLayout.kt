/*
 * Lets the swipe-to-refresh gesture start only when the first FeedListView child is already
 * scrolled to its top, or when there is no such child.
 */
package android.support.v4.widget

import android.content.Context
import android.util.AttributeSet

import com.briterio.feed.view.FeedListView

class FeedSwipeRefreshLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : SwipeRefreshLayout(context, attrs ) {

    override fun canChildScrollUp() =
            (0 until childCount).map { getChildAt(it) }.firstOrNull { it is FeedListView }
                    ?.canScrollVertically(-1) == true

}
