/*
 * Shows a list of option strings, one TextView row per string, and reuses recycled rows through a
 * ViewHolder stored in the row's tag. The count, item lookup and row text all read the options
 * list from the constructor, not ArrayAdapter's own storage, which starts empty under this
 * constructor.
 */
package com.pelteza.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelteza.R;

import java.util.List;

public class ContactOptionsAdapter extends ArrayAdapter{
    private List<String> options;

    /**
     * Overridden to read from options, since the superclass list holds nothing; an out-of-range
     * position throws from List.get.
     */
    @Override
    public Object getItem(int position) {
        return getOption(position);
    }

    public ContactOptionsAdapter(Context context, List<String> options) {
        super(context, R.layout.contact_option_row);
        this.options = options;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    public String getOption(int position) {
        return options.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactOptionsAdapter.ViewHolder viewHolder;
        // A null convertView means there is no recycled row, so it inflates one and caches the
        // label in a tagged ViewHolder; otherwise it reuses the tag and skips findViewById.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.contact_option_row, parent, false);

            viewHolder = new ContactOptionsAdapter.ViewHolder();
            viewHolder.label = (TextView) convertView.findViewById(R.id.contact_item_label);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ContactOptionsAdapter.ViewHolder) convertView.getTag();
        }
        final ContactOptionsAdapter.ViewHolder finalViewHolder = viewHolder;

        finalViewHolder.label.setText(options.get(position));
        return convertView;
    }

    static class ViewHolder {
        TextView label;
    }
}
