/*
 * Renders popular search keywords as RecyclerView cards, each with its keyword text and an image.
 * The image is looked up by the item's image id in the shared map from ResourcesStorage. When a
 * click listener has been set, tapping a card reports its keyword and profession id.
 */
package com.pelteza.adapters;

import android.net.Uri;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelteza.data.ResourcesStorage;
import com.pelteza.models.MostPopularItem;

import java.util.List;

import android.widget.TextView;
import com.pelteza.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class MostPopularAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<MostPopularItem> items;
    /**
     * Fetched once when the adapter is created. An imgId missing from it yields a null Uri for
     * setImageURI.
     */
    private LongSparseArray<Uri> imageUris = ResourcesStorage.getImageUris();
    /**
     * Read at bind time, so only rows bound after it is set get a click handler.
     */
    MostPopularAdapter.OnMostPopularClickListener clickListener = null;

    public MostPopularAdapter(List<MostPopularItem> items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(2130968719, parent, false);
        MostPopularAdapter.MostPopularViewHolder vh = new MostPopularAdapter.MostPopularViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        MostPopularAdapter.MostPopularViewHolder mpHolder = (MostPopularAdapter.MostPopularViewHolder)holder;

        final MostPopularItem item = items.get(position);

        mpHolder.keywordText.setText(item.keyword);
        mpHolder.image.setImageURI(imageUris.get(item.imgId));

        // With no listener, the row keeps whatever click handler an earlier bind set on the
        // recycled view.
        if (clickListener != null) {
            // The click reports the item captured at bind time, not a position looked up when the
            // click happens.
            mpHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onPopularItemClick(item.keyword, item.professionId);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return items == null ? 0 : items.size();
    }

    static class MostPopularViewHolder extends RecyclerView.ViewHolder {

        protected SimpleDraweeView image;
        protected TextView keywordText;

        public MostPopularViewHolder(View view) {
            super(view);
            this.image = (SimpleDraweeView)view.findViewById(R.id.popularImage);
            this.keywordText = (TextView)view.findViewById(R.id.popularKeyword);
        }

    }

    /**
     * Receives the keyword and profession id of the tapped card.
     */
    public interface OnMostPopularClickListener {
       void onPopularItemClick(String keyword, long professionId);
    }
}
