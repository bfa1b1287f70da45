/*
 * Feeds the category grid. Position 0 is a header row that shows text about the current slide, and
 * every later position is a category cell with a title, a member count and a cover image. The
 * header holder writes its text views into adapter fields, so the slide-text methods act on the
 * most recently created header. Text set before that header exists is kept in the slide fields and
 * applied when the header is built. animateSlideText fades the texts out with one shared 300 ms
 * animator, swaps them when it ends, then fades them in.
 */
package com.pelteza.mycloud;

import android.net.Uri;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelteza.R;
import com.pelteza.models.MyNetworkCategory;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class MyNetworkCategoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Cell content height, selection view width and the header text's top margin, all computed by
     * the fragment.
     */
    private int imageHeight;
    private int imageWidth;
    private int headerHeight;

    /**
     * Always holds a null placeholder at index 0 for the header, so the size is the number of
     * categories plus one.
     */
    private List<MyNetworkCategory> categories;
    private LongSparseArray<Uri> imageUris;
    OnCategorySelectListener selectListener;

    /**
     * Last values passed to showSlideText, reapplied when a header holder is created.
     */
    String slideTitle;
    String slideSubtitle;
    String slideCount;
    TextView titleView;
    TextView countView;
    TextView subtitleView;

    ValueAnimator fadeInAnimator;
    ValueAnimator fadeOutAnimator;

    LinearLayout slideTextContainer;

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the header and type 1 is a category cell.
        return position == 0 ? 0 : 1;
    }

    public MyNetworkCategoriesAdapter(List<MyNetworkCategory> categories, int imageHeight,
                                      int imageWidth, int headerHeight, LongSparseArray<Uri> imageUris,
                                      OnCategorySelectListener selectListener)
    {
        this.imageUris = imageUris;
        this.selectListener = selectListener;
        this.imageHeight = imageHeight;
        this.imageWidth = imageWidth;
        this.headerHeight = headerHeight;

        // position 0 is reserved for the header
        this.categories = new ArrayList<>();
        this.categories.add(null);
        // A null list leaves only the header, so the item count is 1.
        if (categories != null) {
            this.categories.addAll(categories);
        }

        fadeInAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        fadeInAnimator.setDuration(300L);

        fadeOutAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        fadeOutAnimator.setDuration(300L);

        // One listener drives both animators. It reads the view fields on every frame, so it
        // always fades the current header's three texts, not the container.
        ValueAnimator.AnimatorUpdateListener listener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (Float) valueAnimator.getAnimatedValue();
                ViewHelper.setAlpha(countView, value);
                ViewHelper.setAlpha(titleView, value);
                ViewHelper.setAlpha(subtitleView, value);
            }
        };
        fadeInAnimator.addUpdateListener(listener);
        fadeOutAnimator.addUpdateListener(listener);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == 0) {
            View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mycloud_categories_header, parent, false);
            viewHolder = new MyNetworkHeaderViewHolder(headerView, headerHeight);
        } else {
            View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mynetwork_category, parent, false);
            viewHolder = new MyNetworkCategoriesAdapter.MyNetworkCategoriesViewHolder(listItem);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header needs no binding: its text is set in its constructor and through the
        // slide-text methods.
        if (position == 0) {
            MyNetworkHeaderViewHolder headerViewHolder = (MyNetworkHeaderViewHolder) holder;
        } else {
            MyNetworkCategoriesViewHolder catViewHolder = (MyNetworkCategoriesViewHolder) holder;
            // Position indexes the list directly because the null header placeholder keeps indexes
            // aligned.
            final MyNetworkCategory category = categories.get(position);
            catViewHolder.titleText.setText(category.title);
            catViewHolder.countText.setText(String.valueOf(category.count));
            if (selectListener != null) {
                // The listener is set again on each bind so that a recycled cell reports the
                // category it now shows.
                catViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectListener.onCategorySelected(category.id, category.title, category.count);
                    }
                });
            }

            if (imageUris != null) {
                // Cover URIs are keyed by category id; an id with no entry gives null.
                catViewHolder.coverImage.setImageURI(imageUris.get(category.id));
            }

            ViewGroup.LayoutParams contentLayoutParams = catViewHolder.contentLayout.getLayoutParams();
            contentLayoutParams.height = imageHeight;

            ViewGroup.LayoutParams selectionViewLayoutParams = catViewHolder.selectionView.getLayoutParams();
            selectionViewLayoutParams.width = imageWidth;
        }
    }

    public void setCategories(List<MyNetworkCategory> newCategories)
    {
        categories.clear();
        // The header placeholder is restored before adding the new list. A null list would make
        // addAll throw.
        categories.add(null);
        categories.addAll(newCategories);
        notifyDataSetChanged();
    }

    public void hideSlideText2() {
        Log.v("NETWORK_ADAPTER", "hideSlideText() was called");
        // Hides the header text if a header exists, then rebinds all rows.
        if (slideTextContainer != null) {
            slideTextContainer.setVisibility(View.INVISIBLE);
        }
        notifyDataSetChanged();
    }

    public void showSlideText(String count, String title, String subtitle) {
        // Values are stored first so that a header built later shows them. If no header exists
        // yet, the view fields are null and the caught exception skips the view update.
        slideTitle = count;
        slideSubtitle = title;
        slideCount = subtitle;

        try {
            slideTextContainer.setAlpha(1.0f);
            slideTextContainer.setVisibility(View.VISIBLE);
            countView.setText(count);

            if (title != null) {
                subtitleView.setVisibility(View.VISIBLE);
                subtitleView.setText(title);
            } else {
                subtitleView.setVisibility(View.GONE);
            }

            titleView.setText(subtitle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void animateSlideText(final String title, final String subtitle, final String description) {
        Log.v("NETWORK_ADAPTER", "animateSlideText was called");
        // Old end listeners are removed before cancelling, so cancelling a running fade-out does
        // not fire an earlier listener and swap in stale texts. The update listener is kept.
        fadeOutAnimator.removeAllListeners();
        if (fadeOutAnimator != null && fadeOutAnimator.isRunning()) {
            fadeOutAnimator.cancel();
        }

        // when the fade-out ends, swap the texts and fade them back in
        fadeOutAnimator.addListener(new Animator.AnimatorListener()
        {

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                titleView.setText(description);
                countView.setText(title);
                if (subtitle != null) {
                    subtitleView.setVisibility(View.VISIBLE);
                    subtitleView.setText(subtitle);
                } else {
                    subtitleView.setVisibility(View.GONE);
                }
                if (fadeOutAnimator != null && fadeOutAnimator.isRunning()) {
                    fadeOutAnimator.cancel();
                }

                // Fade-in starts only after the new texts are in place.
                fadeInAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // A running fade-in is stopped so it does not fight the new fade-out over the text alpha.
        if (fadeInAnimator != null && fadeInAnimator.isRunning()) {
            fadeInAnimator.cancel();
        }

        // The container is made opaque and visible because it may be hidden by hideSlideText2 or
        // at creation. The fade acts only on the texts.
        slideTextContainer.setAlpha(1.0f);
        slideTextContainer.setVisibility(View.VISIBLE);
        fadeOutAnimator.start();
    }

    static class MyNetworkCategoriesViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        SimpleDraweeView coverImage;
        TextView countText;
        View overlayView;
        View selectionView;
        LinearLayout contentLayout;

        public MyNetworkCategoriesViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.title_text);
            coverImage = (SimpleDraweeView) itemView.findViewById(R.id.cover_image);
            overlayView = itemView.findViewById(R.id.overlay);
            countText = (TextView) itemView.findViewById(R.id.members_count_text);
            selectionView = itemView.findViewById(R.id.selection_view);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.content_layout);
        }
    }

    /**
     * Not static because it writes its views into the adapter's fields. Each new header replaces
     * the views that the slide methods update.
     */
    class MyNetworkHeaderViewHolder extends RecyclerView.ViewHolder
    {
        public MyNetworkHeaderViewHolder(View itemView, int headerHeight) {
            super(itemView);
            slideTextContainer = (LinearLayout) itemView.findViewById(R.id.slide_text);
            titleView = (TextView) itemView.findViewById(R.id.slide_title);
            countView = (TextView) itemView.findViewById(R.id.slide_count);
            subtitleView = (TextView) itemView.findViewById(R.id.slide_subtitle);
            slideTextContainer = (LinearLayout) itemView.findViewById(R.id.slide_text);
            // Restores the text last stored by showSlideText. With none stored, the text area
            // stays invisible but keeps its space.
            if (slideTitle != null) {
                countView.setText(MyNetworkCategoriesAdapter.this.slideTitle);
                if (MyNetworkCategoriesAdapter.this.slideSubtitle != null) {
                    subtitleView.setText(MyNetworkCategoriesAdapter.this.slideSubtitle);
                } else {
                    subtitleView.setVisibility(View.GONE);
                }

                titleView.setText(MyNetworkCategoriesAdapter.this.slideCount);
                slideTextContainer.setVisibility(View.VISIBLE);
            } else {
                slideTextContainer.setVisibility(View.INVISIBLE);
            }

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) slideTextContainer.getLayoutParams();
            // The top margin pushes the slide text down by the offset the fragment computed from
            // the logo size.
            layoutParams.setMargins(0, headerHeight, 0, 0);
        }
    }

    /**
     * Receives the clicked category's id, title and member count.
     */
    public interface OnCategorySelectListener {
        void onCategorySelected(long categoryId, String categoryTitle, int count);
    }
}
