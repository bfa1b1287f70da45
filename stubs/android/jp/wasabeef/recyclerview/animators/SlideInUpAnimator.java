// Stand-in for recyclerview-animators 2.x's jp.wasabeef.recyclerview.animators.SlideInUpAnimator
// (2.x is not served by any registry): added items slide in from one item height below their
// place, removed items slide out the same way.
package jp.wasabeef.recyclerview.animators;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView.ViewHolder;

public class SlideInUpAnimator extends BaseItemAnimator {

    @Override
    protected void preAnimateAddImpl(ViewHolder holder) {
        ViewCompat.setTranslationY(holder.itemView, holder.itemView.getHeight());
    }

    @Override
    protected void animateRemoveImpl(ViewHolder holder) {
        ViewCompat.animate(holder.itemView)
                .translationY(holder.itemView.getHeight())
                .setDuration(getRemoveDuration())
                .setInterpolator(mInterpolator)
                .setListener(new ItemListener(this, holder, true))
                .setStartDelay(getRemoveDelay(holder))
                .start();
    }

    @Override
    protected void animateAddImpl(ViewHolder holder) {
        ViewCompat.animate(holder.itemView)
                .translationY(0)
                .setDuration(getAddDuration())
                .setInterpolator(mInterpolator)
                .setListener(new ItemListener(this, holder, false))
                .start();
    }
}
