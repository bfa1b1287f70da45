/*
 * Lists languages with each title written in its own language, plus a flag image that marks the
 * one selected row. The constructor finds the current language's index and rewrites every Lang's
 * title in place. Later, setSelectedPosition moves the mark and redraws the list, and
 * getSelectedPosition reports it.
 */
package com.pelteza.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelteza.R;
import com.pelteza.app.CheckMateApp;
import com.pelteza.models.Lang;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguagesAdapter extends ArrayAdapter {

    private Context context;
    private List<Lang> languages;
    /**
     * -1 means no row matched the current language, so every row shows the unselected image.
     */
    private int selectedPosition = -1;

    @Override
    public Object getItem(int position) {
        return getLanguage(position);
    }

    /**
     * Writes the title field of the passed Lang objects themselves, not of copies. currentLanguage
     * must be non-null because equals is called on it. If several entries share a code, the last
     * one becomes selected.
     */
    public LanguagesAdapter(Context context, Lang[] languages, String currentLanguage) {
        super(context, 2130968693);

        this.context = context;
        this.languages = new ArrayList<Lang>();

        for(int i = 0; i < languages.length; i++) {

            if(currentLanguage.equals(languages[i].lang))
            {
                selectedPosition = i;
            }

            // Names the language in that language itself, for example the code "fr" gives
            // "français".
            languages[i].title = new Locale(languages[i].lang).getDisplayLanguage(new Locale(languages[i].lang));
            // Upper-cases the first character and lower-cases the rest, so "français" becomes
            // "Français".
            languages[i].title = languages[i].title.substring(0, 1).toUpperCase() + languages[i].title.substring(1).toLowerCase();
            this.languages.add(languages[i]);
        }
    }

    @Override
    public int getCount() {
        return languages.size();
    }

    public Lang getLanguage(int position) {
        return languages.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LanguagesAdapter.ViewHolder viewHolder;
        if (convertView == null) {
            // If we weren't given a view, inflate one
            convertView = LayoutInflater.from(context).inflate(2130968693, null);
            viewHolder = new LanguagesAdapter.ViewHolder();
            viewHolder.flag = (ImageView) convertView.findViewById(R.id.langFlag);
            viewHolder.label = (TextView) convertView.findViewById(R.id.infoRow);
            // The holder is stored in the tag so the else branch can reuse it for a recycled row.
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (LanguagesAdapter.ViewHolder) convertView.getTag();
        }

        // Bind the data efficiently with the holder
        viewHolder.label.setText(languages.get(position).title);

        // The selected row gets one image resource, and all other rows get the other.
        if(selectedPosition == position) {
            viewHolder.flag.setImageResource(2130838730);
        } else {
            viewHolder.flag.setImageResource(2130838729);
        }

        // Reapplied on every bind, so a recycled row always ends up with the bold typeface.
        viewHolder.label.setTypeface(CheckMateApp.getInstance().getTypeface(3), Typeface.BOLD);

        return convertView;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * notifyDataSetChanged redraws every row, so the previously selected row loses its mark as
     * well. A position outside the list simply marks no row.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    static class ViewHolder {
        TextView label;
        ImageView flag;
    }
}
