package com.pelteza.adapters;

import android.widget.Filter;

import com.pelteza.models.Country;

import java.util.ArrayList;
import java.util.List;

class CountriesAdapter$TextFilter extends Filter {
    final CountriesAdapter adapter;

    CountriesAdapter$TextFilter(CountriesAdapter adapter) {
        super();
        this.adapter = adapter;
    }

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
        if ((results == null) || (results.values == null)) {
            this.adapter.filteredCountries = new ArrayList<>();
            this.adapter.notifyDataSetChanged();
        } else {
            this.adapter.filteredCountries = (List<Country>) results.values;
            this.adapter.notifyDataSetChanged();
        }
    }
}
