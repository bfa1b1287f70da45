/*
 * Shows the search screen as one RecyclerView built from a flat list of typed rows: a
 * recent-searches header and its entries (or a hint row when there are none), then an optional
 * suggestions section and an optional most-popular section. The constructor sets the row order.
 * Each row's type code serves as its view type, so onCreateViewHolder inflates the layout for that
 * code and onBindViewHolder fills it and wires taps back to SearchActivity. The field recentCount
 * records how many recent entries follow position 0, and both the clear action and addRecentSearch
 * depend on that layout to edit rows in place.
 */
package com.pelteza.search;

import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelteza.R;
import com.pelteza.data.ResourcesStorage;
import com.pelteza.localization.TX;
import com.pelteza.models.MostPopularItem;
import com.pelteza.models.SearchAdapterItem;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class SearchScreenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row position here equals adapter position, so every add, remove or set below is paired with
     * the matching notify call.
     */
    List<SearchAdapterItem> items;
    String hintText;
    SearchActivity activity;
    /**
     * Keyed by MostPopularItem.imgId and loaded only by the full constructor.
     */
    private LongSparseArray<Uri> imageUris;
    /**
     * Number of recent entries directly after position 0; when it is 0, position 0 holds the hint
     * row instead of the recent header.
     */
    int recentCount;
    int suggestionCount;
    private Typeface headerTypeface;
    private Typeface itemTypeface;

    /**
     * Builds an empty list without an activity, icons or typefaces.
     */
    public SearchScreenAdapter() {
        items = new ArrayList<>();
    }

    public SearchScreenAdapter(SearchActivity activity, String hintText, String headerText, List<String> recentItems, List<MostPopularItem> mostPopularItems, List<String> suggestedItems) {
        this.activity = activity;
        this.hintText = hintText;
        imageUris = ResourcesStorage.getNoCircleLowIcons();
        items = new ArrayList<>();
        // Example: two recent entries, one suggestion and no popular items give [recent header,
        // r1, r2, section header, s1] with recentCount 2.
        boolean hasRecent = recentItems != null && recentItems.size() > 0;
        if(hasRecent) {
            recentCount = recentItems.size();
            items.add(new SearchAdapterItem(1, hintText));
            for(String item:recentItems) {
                items.add(SearchAdapterItem.recentItem(item));
            }
        } else {
            // A hint row keeps position 0 filled, so later code can always replace or remove index
            // 0 rather than insert there.
            items.add(new SearchAdapterItem(5, ""));
        }
        if(suggestedItems != null && suggestedItems.size() > 0) {
            suggestionCount = suggestedItems.size();
            items.add(new SearchAdapterItem(6, headerText));
            for(String item:suggestedItems) {
                items.add(new SearchAdapterItem(2, item));
            }
        }
        if(mostPopularItems != null && mostPopularItems.size() > 0) {
            for(MostPopularItem item: mostPopularItems) {
                // The caller's items are retyped to 3 in place so that they reach the most-popular
                // branch when bound.
                item.setType(3);
            }
            items.add(new SearchAdapterItem(6, "Most popular in your city"));
            items.addAll(mostPopularItems);
        }
        // Both typefaces are read once here, so activity must be non-null for this constructor.
        headerTypeface = this.activity.getApp().getTypeface(3);
        itemTypeface = this.activity.getApp().getTypeface(1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View v;
        // Any code not listed, including 2, falls to the default case and gets the plain text row
        // layout.
        switch (viewType) {
            case 1:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recent_search_header, parent, false);
                holder = new RecentHeaderHolder(v);
                break;
            case 3:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.most_popular_item, parent, false);
                holder = new MostPopularHolder(v);
                break;
            case 5:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.activity_search_hint, parent, false);
                // The hint row gets its typeface and text when it is created, because
                // onBindViewHolder has no branch for type 5.
                holder = new HintViewHolder(v, headerTypeface);
                break;
            case 6:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.most_popular_header, parent, false);
                holder = new HeaderHolder(v);
                break;
            default:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recent_search_item, parent, false);
                holder = new RecentItemHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SearchAdapterItem item = items.get(position);
        if(item.getType() == 1) {
            final RecentHeaderHolder recentHeaderHolder = (RecentHeaderHolder) holder;
            recentHeaderHolder.titleView.setText(item.getText());
            recentHeaderHolder.titleView.setTypeface(headerTypeface);
            recentHeaderHolder.clearView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stored history is cleared before the visible rows are removed.
                    activity.clearSearchHistory();
                    // removes the recent header and all recent entries
                    for(int i=0; i<recentCount+1; ++i) {
                        items.remove(0);
                        notifyItemRemoved(0);
                    }
                    // Resetting the count and putting the hint row back at 0 restores the empty
                    // layout that addRecentSearch expects when recentCount is 0. For example, with
                    // recentCount 2 the loop above removes three rows.
                    recentCount = 0;
                    items.add(0, new SearchAdapterItem(5, hintText));
                    notifyItemInserted(0);
                }
            });
        } else if(item.getType() == 6) {
            HeaderHolder headerHolder = (HeaderHolder) holder;
            headerHolder.titleView.setText(item.getText());
            headerHolder.titleView.setTypeface(headerTypeface);
        } else if(item.getType() == 2) {
            final RecentItemHolder recentItemHolder = (RecentItemHolder) holder;
            recentItemHolder.textView.setText(item.getText());
            recentItemHolder.textView.setTypeface(itemTypeface);
            recentItemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The search runs 350 ms after the tap, posted on the row's view. It uses the
                    // final item captured when the row was bound. Suggestion rows and recent rows
                    // share this branch, so both start a search.
                    recentItemHolder.itemView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activity.performSearch(item.getText(), true, true);
                        }
                    }, 350L);
                }
            });
        } else if(item.getType() == 3) {
            final MostPopularHolder mostPopularHolder = (MostPopularHolder) holder;
            // This cast relies on the constructor giving type 3 only to MostPopularItem objects.
            final MostPopularItem mostPopularItem = (MostPopularItem) item;
            bindMostPopular(mostPopularItem, mostPopularHolder);
            mostPopularHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mostPopularHolder.itemView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activity.searchProfession(mostPopularItem.professionId, mostPopularItem.keyword);
                        }
                    }, 350L);
                }
            });
        }
    }

    public void addRecentSearch(String keyword, int maxItems) {
        try {
            boolean needAddItem = true;
            // With no recent entries, position 0 holds the hint row. It is replaced by the header,
            // not inserted, so the list keeps exactly one row at the top.
            if (recentCount == 0) {
                items.set(0, new SearchAdapterItem(1, hintText));
                notifyItemChanged(0);
            }
            // recent entries occupy positions 1..recentCount, after the header
            for (int i = 0; i <= recentCount; ++i) {
                SearchAdapterItem it = items.get(i);
                // The header at index 0 fails the type check. A matching keyword leaves the list
                // unchanged, so an existing entry is not moved to the top.
                if ((it.getType() == 2) && it.getText().equals(keyword)) {
                    needAddItem = false;
                }
            }
            if (needAddItem) {
                // New entries go directly below the header, so the list runs from newest to
                // oldest.
                items.add(1, SearchAdapterItem.recentItem(keyword));
                notifyItemInserted(1);
                ++recentCount;
                // Example: with maxItems 5, a sixth entry makes recentCount 6. The oldest entry
                // then sits at position 6, which is maxItems + 1, and removing it brings the count
                // back to 5.
                if (recentCount > maxItems) {
                    --recentCount;
                    items.remove(maxItems + 1);
                    notifyItemRemoved(maxItems + 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static class RecentHeaderHolder extends RecyclerView.ViewHolder {
        protected TextView titleView;
        protected TextView clearView;

        public RecentHeaderHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.textView);
            clearView = (TextView) v.findViewById(R.id.clear);
        }
    }

    static class RecentItemHolder extends RecyclerView.ViewHolder {
        protected TextView textView;

        public RecentItemHolder(View v) {
            super(v);
            textView = (TextView) v.findViewById(R.id.textView);
        }
    }

    static class HintViewHolder extends RecyclerView.ViewHolder {
        protected TextView hintView;

        public HintViewHolder(View v, Typeface tf) {
            super(v);
            hintView = (TextView) v.findViewById(R.id.empty_hint);
            // The localized string is parsed as HTML, so any markup in it is shown as styling
            // rather than as tags.
            hintView.setText(Html.fromHtml(TX.getString(R.string.local_id_query_empty_hint)));
            hintView.setTypeface(tf);
        }
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        protected TextView titleView;

        public HeaderHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.textView);
        }
    }

    static class MostPopularHolder extends RecyclerView.ViewHolder {
        protected TextView keywordView;
        protected SimpleDraweeView imageView;

        public MostPopularHolder(View v) {
            super(v);
            keywordView = (TextView) v.findViewById(R.id.keywordView);
            imageView = (SimpleDraweeView) v.findViewById(R.id.imageView);
        }
    }

    private void bindMostPopular(MostPopularItem mostPopularItem, MostPopularHolder holder) {
        holder.keywordView.setText(mostPopularItem.keyword);
        holder.keywordView.setTypeface(itemTypeface);
        // LongSparseArray.get returns null for an imgId that is not in the map, and that null is
        // passed on to setImageURI.
        holder.imageView.setImageURI(imageUris.get(mostPopularItem.imgId));
    }

    @Override
    public int getItemViewType(int position) {
        // The row's type code is returned as the view type, so onCreateViewHolder and
        // onBindViewHolder must use the same codes.
        return items.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Reports how many recent entries are currently shown; this is 0 after a clear, until
     * addRecentSearch adds one.
     */
    public int getRecentCount() {
        return recentCount;
    }
}
