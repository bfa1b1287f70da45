/*
 * Backs a RecyclerView list of professions grouped by title. The first row of each group shows the
 * title and an icon, and a divider separates rows within a group. Header and footer rows are empty
 * MyNetworkProfession placeholders kept in the same list, so an adapter position is also the list
 * index. getItemViewType maps position 0 to the header type and, when a footer view exists, the
 * last position to the footer type. onBindViewHolder fills only item rows, reading the
 * neighbouring entries to decide title and divider visibility.
 */
package com.pelteza.mycloud.professions;

import android.net.Uri;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelteza.R;
import com.pelteza.data.ResourcesStorage;
import com.pelteza.models.MyNetworkProfession;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class MyNetworkProfessionsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds the data rows plus any header and footer placeholders. The constructor stores the
     * caller's list itself, so setProfessions and addHeaderView change that same list.
     */
    private List<MyNetworkProfession> professions;
    MyNetworkProfessionsListAdapter.OnProfessionsClickedListener clickListener;

    private MyNetworkProfession placeholderProfession;
    /**
     * Icon URIs keyed by MyNetworkProfession.imgId; a missing key makes onBindViewHolder fall back
     * to the default circle avatar.
     */
    private LongSparseArray<Uri> imageUris;
    private View headerView;
    private View footerView;

    public MyNetworkProfessionsListAdapter(List<MyNetworkProfession> professions) {
        this.initialize(professions);
    }

    private void initialize(List<MyNetworkProfession> professions) {
        // A null list becomes an empty ArrayList, so getItemCount and setProfessions never work on
        // null.
        this.professions = professions == null ? new ArrayList<>() : professions;
        this.placeholderProfession = new MyNetworkProfession();
        this.placeholderProfession.title = "";
        this.placeholderProfession.keyword = "";
        this.placeholderProfession.count = -1;
        this.imageUris = ResourcesStorage.getCircleLowIcons();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        // View types come from getItemViewType: 0 is the header, 2 is the footer, and anything
        // else is an inflated profession row.
        switch (viewType) {
            case 0: //header holder
                holder = new MyNetworkHeaderHolder(this.headerView);
                break;
            case 2: //footer holder
                holder = new MyNetworkHeaderHolder(this.footerView);
                break;
            default:
                View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_network_profession, parent, false);
                holder = new MyNetworkProfessionHolder(rowView);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Header and footer holders need no binding; only type 1 rows are filled.
        switch (getItemViewType(position)) {
            case 1:
                MyNetworkProfessionHolder viewHolder = (MyNetworkProfessionHolder) holder;
                // Placeholders occupy the header and footer indexes, so the adapter position is
                // used directly as the list index.
                final MyNetworkProfession profession = professions.get(position);
                viewHolder.keywordView.setText(profession.keyword);
                viewHolder.countView.setVisibility(View.VISIBLE);
                viewHolder.countView.setText(String.valueOf(profession.count));

                //click listener
                if (clickListener != null) {
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickListener.onProfessionClicked(profession);
                        }
                    });
                }

                //show divider only between items with the same title
                viewHolder.dividerView.setVisibility(View.VISIBLE);
                // The divider shows only when the next row shares this title. For titles [hdr, X,
                // X, Y], position 1 shows a divider, position 2 does not, and the last row never
                // does.
                if (position < professions.size() - 1) {
                    MyNetworkProfession nextProfession = professions.get(position + 1);
                    if (!profession.title.equals(nextProfession.title)) {
                        viewHolder.dividerView.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.dividerView.setVisibility(View.GONE);
                }

                //show title and image on the first item of each title
                if (position > 0) {
                    // At position 1 the previous row is the header placeholder, so the first real
                    // row shows its title whenever its title differs from the placeholder's.
                    MyNetworkProfession previousProfession = professions.get(position - 1);
                    if (!profession.title.equals(previousProfession.title)) {
                        viewHolder.titleView.setVisibility(View.VISIBLE);
                        viewHolder.imageView.setVisibility(View.VISIBLE);
                        viewHolder.titleView.setText(profession.title);

                        // LongSparseArray.get returns null for an absent imgId, which selects the
                        // default drawable.
                        Uri imageUri = imageUris.get(profession.imgId);
                        if (imageUri != null) {
                            viewHolder.imageView.setImageURI(imageUri);
                        } else {
                            viewHolder.imageView.setImageResource(R.drawable.def_avatar_light_circle);
                        }
                    } else {
                        viewHolder.titleView.setVisibility(View.GONE);
                        viewHolder.imageView.setVisibility(View.GONE);
                    }
                } else {
                    Uri imageUri = imageUris.get(profession.imgId);
                    if (imageUri != null) {
                        viewHolder.imageView.setImageURI(imageUri);
                    } else {
                        viewHolder.imageView.setImageResource(R.drawable.def_avatar_light_circle);
                    }

                    viewHolder.titleView.setVisibility(View.VISIBLE);
                    viewHolder.titleView.setText(profession.title);
                    viewHolder.imageView.setVisibility(View.VISIBLE);
                }

                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With a footer and five entries, position 0 gives 0, positions 1 to 3 give 1, and
        // position 4 gives 2.
        int itemViewType = 1;
        if (position == 0) {
            itemViewType = 0; //header
        } else if (footerView != null && position == professions.size() - 1) {
            itemViewType = 2; //footer
        }

        return itemViewType;
    }

    @Override
    public int getItemCount() {
        // Includes the placeholder entries, so the header and footer count as positions.
        return professions.size();
    }

    /**
     * Indexes by adapter position, so position 0 returns the header placeholder when a header is
     * set.
     */
    public MyNetworkProfession getProfession(int position) {
        return this.professions.get(position);
    }

    /**
     * @param professions list of professions
     */
    public void setProfessions(List<MyNetworkProfession> professions) {
        // Clears in place instead of replacing the reference. The argument must be non-null,
        // because addAll throws on null.
        this.professions.clear();
        this.professions.addAll(professions);

        // The placeholders are re-added because clear() removed the earlier ones, so a header view
        // set before this call keeps its row.
        if (this.headerView != null) {
            this.professions.add(0, new MyNetworkProfession());
        }

        if (this.footerView != null) {
            this.professions.add(new MyNetworkProfession());
        }

        // Full refresh, because inserting placeholders can shift every position.
        notifyDataSetChanged();
    }

    public void setOnProfessionClickedListener(MyNetworkProfessionsListAdapter.OnProfessionsClickedListener listener) {
        this.clickListener = listener;
    }

    /**
     * Inserts the header placeholder at once, shifting existing rows down by one;
     * onCreateViewHolder uses this view for type 0.
     */
    public void addHeaderView(View view) {
        this.headerView = view;
        this.professions.add(0, new MyNetworkProfession());
    }

    /**
     * Looks up the row's child views once so that binding does not repeat findViewById.
     */
    static class MyNetworkProfessionHolder extends RecyclerView.ViewHolder {
        protected View dividerView;
        protected TextView keywordView;
        protected TextView countView;
        protected TextView titleView;
        protected SimpleDraweeView imageView;

        public MyNetworkProfessionHolder(View itemView) {
            super(itemView);
            this.keywordView = (TextView) itemView.findViewById(R.id.txt_profession_text);
            this.countView = (TextView) itemView.findViewById(R.id.txt_profession_count);
            this.titleView = (TextView) itemView.findViewById(R.id.txt_profession_title);
            this.dividerView = itemView.findViewById(R.id.profession_divider);

            this.imageView = (SimpleDraweeView) itemView.findViewById(R.id.img_profession_icon);
        }
    }

    static class MyNetworkHeaderHolder extends RecyclerView.ViewHolder {
        public MyNetworkHeaderHolder(View headerView) {
            super(headerView);
        }
    }

    public interface OnProfessionsClickedListener {
        public void onProfessionClicked(MyNetworkProfession profession);
    }
}
