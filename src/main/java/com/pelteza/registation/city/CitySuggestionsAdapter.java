/*
 * A RecyclerView adapter that lists city suggestions and highlights where the current query first
 * appears in each city name. The caller sets the query, then replaces the list with
 * setSuggestions, which triggers a full rebind. Each row shows the city as its title and "area,
 * country" or just the country below it. A tap goes to the listener, and the divider is hidden on
 * the last row.
 */
package com.pelteza.registation.city;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelteza.R;
import com.pelteza.models.CitySuggestion;

import java.util.ArrayList;
import java.util.List;

public class CitySuggestionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Owned list; setSuggestions copies the given items into it instead of keeping the caller's
     * list.
     */
    private List<CitySuggestion> suggestions = new ArrayList<>();
    /**
     * Matched as given against the lower-cased city name, so a query containing upper-case letters
     * finds no highlight.
     */
    private String query;
    private int highlightColor;
    /**
     * Created once in the constructor from the highlight color and applied during binding.
     */
    private ForegroundColorSpan highlightSpan;
    OnItemClickListener listener;


    public CitySuggestionsAdapter(Context ctx, OnItemClickListener l) {
        listener = l;
        highlightColor = ContextCompat.getColor(ctx, R.color.city_search_highlight);
        highlightSpan = new ForegroundColorSpan(highlightColor);
    }



    public interface OnItemClickListener {
        void onItemClick(CitySuggestion item);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_city_item, parent, false);
        return new CitySuggestionViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final CitySuggestionViewHolder vh = (CitySuggestionViewHolder) holder;
        final CitySuggestion suggestion  = suggestions.get(position);

        if (query != null) {
            // Example: query "ber" and city "Berlin" → "berlin" gives index 0, so characters 0 to
            // 3 ("Ber") are colored.
            int index = suggestion.cityName.toLowerCase().indexOf(query);
            if (index != -1) {
                SpannableString str = new SpannableString(suggestion.cityName);
                // Bounds check, since lowercasing can change a string's length and push the match
                // range past the original name.
                if (index + query.length() <= str.length()) {
                    str.setSpan(highlightSpan, index, index + query.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                vh.titleView.setText(str);
            } else {
                vh.titleView.setText(suggestion.cityName);
            }

        } else {
            vh.titleView.setText(suggestion.cityName);
        }

        // Subtitle reads "Area, Country" when an area exists, otherwise just the country.
        if (suggestion.area != null) {
            vh.subtitleView.setText(suggestion.area +", " +suggestion.country);
        } else {
            vh.subtitleView.setText(suggestion.country);
        }


        // With no listener, no click handler is attached to the row.
        if (listener != null) {
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(suggestion);
                }
            });
        }

        // Hides the divider on the last row only.
        vh.divider.setVisibility(position == (suggestions.size() -1) ? View.GONE : View.VISIBLE);
    }

    public void setSuggestions(List<CitySuggestion> data) {
        suggestions.clear();
        suggestions.addAll(data);
        notifyDataSetChanged();
    }

    public void clearSuggestions() {
        suggestions.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return suggestions.size();
    }

    /**
     * Does not notify the view; the highlight changes only when rows are bound again, for example
     * after setSuggestions.
     */
    public void setQuery(String query) {
        this.query = query;
    }

    static class CitySuggestionViewHolder extends RecyclerView.ViewHolder {
        protected TextView titleView;
        protected TextView subtitleView;
        protected View divider;
        public CitySuggestionViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.city_item_title);
            subtitleView = (TextView) itemView.findViewById(R.id.city_item_subtitle);
            divider = itemView.findViewById(R.id.city_item_divider);
        }
    }
}
