/*
 * Shows countries as rows with a phone code, a name and a bullet that marks the selected country
 * code, and supports filtering by a name prefix. countries is the full source list, while
 * getCount, getItem and getView read filteredCountries. TextFilter builds a new list from
 * countries in performFiltering and swaps it in when the results are published, so the full list
 * is never changed.
 */
package com.pelteza.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelteza.R;
import com.pelteza.models.Country;

import java.util.List;

import java.util.ArrayList;

public class CountriesAdapter extends ArrayAdapter{
    List<Country> countries;
    List<Country> filteredCountries;
    private CountriesAdapter.TextFilter filter;
    /**
     * Country code of the highlighted row; while null, no row is marked.
     */
    private String selectedCode = null;
    private Context context;

    @Override
    public Object getItem(int position) {
        return getCountry(position);
    }

    public CountriesAdapter(Context context, List<Country> countries) {
        super(context, R.layout.country_row);
        this.context = context;
        this.countries = countries;
        // Starts as the very same list object as countries, until the first published filter
        // result replaces it.
        filteredCountries = countries;
    }

    /**
     * Only stores the code and notifies nothing, so rows show it the next time they are bound.
     */
    public void setSelectedCode(final String countryCode) {
        this.selectedCode = countryCode;
    }

    /**
     * Searches the filtered list, so the index matches the rows on screen, and returns 0 when the
     * code is absent. selectedCode is used without a null check, so it has to be set first.
     */
    public int getSelectedPosition() {
        for (int i=0; i< filteredCountries.size(); i++) {
            if (selectedCode.equals(filteredCountries.get(i).countryCode)) {
                return i;
            }
        }

        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup prnt) {
        CountriesAdapter.ViewHolder viewHolder;
        if(convertView == null){
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.country_row, prnt, false);

            viewHolder = new CountriesAdapter.ViewHolder();

            viewHolder.codeView = (TextView) convertView.findViewById(R.id.phone_code);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.country_name);
            viewHolder.flagView = (ImageView) convertView.findViewById(R.id.country_flag);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (CountriesAdapter.ViewHolder)convertView.getTag();
        }

        viewHolder.codeView.setText(filteredCountries.get(position).phoneCode);
        viewHolder.nameView.setText(filteredCountries.get(position).name);
        // Recycled rows may still show the active bullet, so each bind sets the image again:
        // bullet_active only for the country whose code equals selectedCode, the plain bullet
        // otherwise.
        if(selectedCode != null) {
            if (selectedCode.equals(filteredCountries.get(position).countryCode)) {
                viewHolder.flagView.setImageResource(R.drawable.bullet_active);
            } else {
                viewHolder.flagView.setImageResource(R.drawable.bullet);
            }
        } else {
            viewHolder.flagView.setImageResource(R.drawable.bullet);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return filteredCountries.size();
    }

    public Country getCountry(int position){
        return filteredCountries.get(position);
    }

    @Override
    public Filter getFilter() {
        // Created on first use and then reused, so all filtering for this adapter goes through one
        // TextFilter.
        if(filter == null){
            filter = new CountriesAdapter.TextFilter(this);
        }
        return filter;
    }

    static class TextFilter extends Filter {
        final CountriesAdapter adapter;

        TextFilter(CountriesAdapter adapter) {
            super();
            this.adapter = adapter;
        }

        /**
         * Case-insensitive prefix match on name over the whole countries list, keeping its order.
         * Example: "ge" keeps Georgia and Germany but not Nigeria, and an empty constraint keeps
         * every country.
         */
        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            Filter.FilterResults results = new Filter.FilterResults();
            ArrayList<Country> matches = new ArrayList<>();
            int i = 0;
            while (i < this.adapter.countries.size()) {
                if (this.adapter.countries.get(i).name.toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                    matches.add(this.adapter.countries.get(i));
                }

                ++i;
            }

            results.values = matches;
            results.count = matches.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
            // Null results or null values leave an empty list, so no rows show; otherwise the
            // matches replace filteredCountries. In both cases the rows are refreshed.
            if ((results == null) || (results.values == null)) {
                this.adapter.filteredCountries = new ArrayList<>();
                this.adapter.notifyDataSetChanged();
            } else {
                this.adapter.filteredCountries = (List<Country>) results.values;
                this.adapter.notifyDataSetChanged();
            }
        }
    }

    static class ViewHolder {
        TextView codeView;
        ImageView flagView;
        TextView nameView;
    }
}
