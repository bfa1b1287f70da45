/*
 * Shows profession categories as tiles, each with an image, a title and a badge counting the
 * selected professions in that category. The counts live in a map from category id to number.
 * Callers change it through the increment, decrement, add and remove methods or replace it
 * outright, and every change redraws the whole list. Tile size is fixed in each ViewHolder when it
 * is created, so setItemSize raises a generation number that serves as the view type and forces
 * new holders at the new size. Clicks are wired once per holder and resolve the category from the
 * holder's current adapter position.
 */
package com.pelteza.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelteza.models.Category;
import com.pelteza.models.SelectedProfession;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.pelteza.R;
import com.pelteza.app.CheckMateApp;
import com.facebook.drawee.view.SimpleDraweeView;

public class ProfessionFieldsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read by position for binding and clicks. Its size at construction fixes the length of
     * categoryCounts.
     */
    List<Category> categories;
    /**
     * Starts from a dimension resource, with height equal to width, so tiles are square until
     * setItemSize changes them.
     */
    private int itemWidth;
    private int itemHeight;
    /**
     * Returned as every item's view type. A new value stops RecyclerView from reusing holders
     * sized for the old one.
     */
    private int sizeGeneration = 0;
    private LongSparseArray<Uri> imageUris;
    /**
     * Maps category id to selected count, and a missing key displays as 0. The decrement paths
     * keep stored counts at 0 or above.
     */
    private Map<Long, Integer> selectionCounts;
    int[] categoryCounts;
    /**
     * When true, every tile shows its badge, even at zero. When false, a badge shows only for a
     * count above zero.
     */
    private boolean showBadges = false;
    /**
     * 0 keeps the layout's own text size. Any other value is applied in sp.
     */
    private int textSize = 0;

    ProfessionFieldsAdapter.OnCategoryClickListener clickListener;

    public ProfessionFieldsAdapter(Context context, List<Category> categories, LongSparseArray<Uri> imageUris, ProfessionFieldsAdapter.OnCategoryClickListener clickListener) {
        this.categories = categories;
        this.itemWidth = context.getResources().getDimensionPixelOffset(2131361830);
        this.itemHeight = itemWidth;
        this.categoryCounts = new int[this.categories.size()];
        this.selectionCounts = new HashMap<Long, Integer>();

        // A null map is replaced by an empty one, so the lookup in onBindViewHolder never runs on
        // null.
        if(imageUris == null) {
            imageUris = new LongSparseArray<Uri>();
        }

        this.imageUris = imageUris;
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(2130968746, parent, false);
        // Passes the current itemWidth and itemHeight, so each holder keeps the size that was
        // current when it was made.
        final ProfessionFieldsAdapter.ViewHolder holder = new ProfessionFieldsAdapter.ViewHolder(view, itemWidth, itemHeight);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, not captured here, because one holder is
                // rebound to many positions. NO_POSITION covers a click while a layout update is
                // pending.
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && clickListener != null) {
                    clickListener.onCategoryClick(categories.get(position));
                }
            }
        });

        return holder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ProfessionFieldsAdapter.ViewHolder mHolder = (ProfessionFieldsAdapter.ViewHolder)holder;

        Category category = this.categories.get(position);
        mHolder.titleText.setText(category.title);
        mHolder.imageView.setImageURI(imageUris.get(category.id));

        int count;
        // Example: with the map {7: 2}, category 7 shows 2. Any other category shows 0 and, unless
        // showBadges is set, no badge.
        if (this.selectionCounts.get(category.id) != null) {
            count = this.selectionCounts.get(category.id);
        } else {
            count = 0;
        }

        if (showBadges) {
            mHolder.badge.setVisibility(View.VISIBLE);
        } else {
            mHolder.badge.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        }

        if (textSize != 0) {
            mHolder.countText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }

        mHolder.countText.setText(String.valueOf(count));
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // All items share one view type, which changes only through setItemSize.
        return sizeGeneration;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Example: after two calls sizeGeneration is 2, so holders made at types 0 and 1 no longer
     * match and new ones are inflated at width and height. A height of 0 makes the image container
     * wrap its content.
     */
    public void setItemSize(int width, int height) {
        itemWidth = width;
        itemHeight = height;
        sizeGeneration++;
        notifyDataSetChanged();
    }


    /**
     * A missing key starts at 1, and an existing count goes up by one.
     */
    public void incrementSelection(long categoryId) {

        Integer intValue = this.selectionCounts.get(categoryId);
        if (intValue == null) {
            this.selectionCounts.put(categoryId, 1);
        }
        else {
            this.selectionCounts.put(categoryId, intValue + 1);
        }
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's map itself, so later increments and decrements write into that map. The
     * parameter must be non-null, because only the constructor substitutes a null map.
     */
    public void setSelectionCounts(HashMap<Long, Integer> selectionCounts) {
        this.selectionCounts = selectionCounts;
        notifyDataSetChanged();
    }

    /**
     * A category with no entry stays absent. Otherwise the count drops by one but never below 0,
     * so 1 becomes 0 and 0 stays 0.
     */
    public void decrementSelection(long categoryId) {
        if (this.selectionCounts.get(categoryId) != null) {           int intValue = this.selectionCounts.get(categoryId);
            intValue--;
            if (intValue > 0) {
                this.selectionCounts.put(categoryId, intValue);
            }
            else {
                this.selectionCounts.put(categoryId, 0);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Counts each selection against its fieldId, so two selections in the same field add 2 to that
     * category. The list is redrawn once, after the loop.
     */
    public void addSelections(List<SelectedProfession> selections) {

        for (SelectedProfession profession : selections) {
            Integer intValue = this.selectionCounts.get(profession.fieldId);
            if (intValue == null) {
                this.selectionCounts.put(profession.fieldId, 1);
            }
            else {
                this.selectionCounts.put(profession.fieldId, intValue + 1);
            }
        }

        notifyDataSetChanged();

    }

    /**
     * Mirrors addSelections: each entry lowers its field's count by one, floored at 0, and fields
     * with no entry are skipped.
     */
    public void removeSelections(List<SelectedProfession> selections) {

        for (SelectedProfession profession : selections) {
            long categoryId = profession.fieldId;
            Integer intValue = this.selectionCounts.get(categoryId);
            if (intValue != null) {
                intValue--;
                this.selectionCounts.put(categoryId, (intValue > 0 ? intValue : 0));
            }
        }

        notifyDataSetChanged();

    }

    public interface OnCategoryClickListener {
       void onCategoryClick(Category category);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout rowLayout;
        public SimpleDraweeView imageView;
        public TextView countText;
        public TextView titleText;
        public View badge;
        public FrameLayout imageContainer;

        /**
         * The image container gets itemWidth as its width, and itemHeight as its height, or
         * WRAP_CONTENT when itemHeight is 0.
         */
        public ViewHolder(View view, int itemWidth, int itemHeight) {
            super(view);
            this.countText = (TextView)view.findViewById(R.id.categoryCount);
            this.titleText = (TextView)view.findViewById(R.id.infoRow);
            this.imageView = (SimpleDraweeView)view.findViewById(R.id.categoryImage);
            this.badge = view.findViewById(R.id.countBadge);
            this.imageContainer = (FrameLayout)view.findViewById(R.id.categoryImageContainer);
            this.rowLayout = (LinearLayout)view.findViewById(R.id.rowLayout);

            ViewGroup.LayoutParams imageContainerParams = this.imageContainer.getLayoutParams();
            imageContainerParams.width = itemWidth;
            imageContainerParams.height = (itemHeight == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : itemHeight);
            this.imageContainer.setLayoutParams(imageContainerParams);

            CheckMateApp.getInstance().applyTypeface(view, 0);
        }
    }
}
