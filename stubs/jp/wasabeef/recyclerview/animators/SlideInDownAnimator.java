/*
 * Stand-in for recyclerview-animators' SlideInDownAnimator (jp.wasabeef), which is not served in a
 * version for support library 28: added items slide down into place as they fade in.
 */
package jp.wasabeef.recyclerview.animators;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;

public class SlideInDownAnimator extends DefaultItemAnimator {

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        holder.itemView.setTranslationY(-holder.itemView.getHeight());
        holder.itemView.animate().translationY(0).setDuration(getAddDuration()).start();
        return super.animateAdd(holder);
    }
}
