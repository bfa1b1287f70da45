/*
 * Builds a small menu of inbox actions as two parallel lists, one of display labels and one of
 * numeric option ids. Both lists are filled once in the constructor, and each label is rendered as
 * a single TextView row. Callers map a clicked position back to its action with getOptionId, while
 * getItem hands back the label.
 */
package com.pelteza.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelteza.R;
import com.pelteza.app.CheckMateApp;
import com.pelteza.localization.TX;

import java.util.ArrayList;
import java.util.List;

public class InboxOptionsAdapter extends ArrayAdapter {

    private Context context;
    /**
     * Holds 0, 1 or 2 at the same index as its label, so one position yields both the text and the
     * action.
     */
    private List<Integer> optionIds;
    private List<String> optionTexts;

    @Override
    public Object getItem(int position) {
        return getOptionText(position);
    }


    /**
     * Option 0 is added only when myOwnership is false, or when userId equals the id stored in the
     * app settings. Options 1 and 2 are always added, and option 2's label depends on isBlocked.
     * For example, an owned item with a different userId gets two entries, ids 1 and 2.
     */
    public InboxOptionsAdapter(Context context, String name, boolean isBlocked, boolean myOwnership, long userId) {
        super(context, 2130968689);

        this.context = context;
        optionIds = new ArrayList<Integer>(3);
        optionTexts = new ArrayList<String>();

        if (!myOwnership) {
            optionTexts.add(TX.getString(2131427767));
            optionIds.add(0);
        }
        else if(userId == CheckMateApp.getInstance().getSettings().getUserIdAsLong()) {
            optionTexts.add(TX.getString(2131427655));
            optionIds.add(0);
        }

        optionTexts.add(TX.getString(2131427768));
        optionIds.add(1);
        if (isBlocked) {
            // Only the literal %s is replaced by the name, so a label without it shows unchanged.
            optionTexts.add(TX.getString(2131427769).replace("%s", name));
            optionIds.add(2);
        }
        else {
            optionTexts.add(TX.getString(2131427766).replace("%s", name));
            optionIds.add(2);
        }
    }

    public Integer getOptionId(int position) {
        return optionIds.get(position);
    }

    @Override
    public int getCount() {
        return optionTexts.size();
    }

    /**
     * Backs getItem, so the base class's item lookups get the label string.
     */
    public String getOptionText(int position) {
        return optionTexts.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        InboxOptionsAdapter.ViewHolder viewHolder;
        if (convertView == null) {
            // If we weren't given a view, inflate one
            convertView = LayoutInflater.from(context).inflate(2130968689, parent, false);
            viewHolder = new InboxOptionsAdapter.ViewHolder();
            viewHolder.label = (TextView) convertView.findViewById(R.id.informationText);
            convertView.setTag(viewHolder);
        }
        else {
            // A recycled row already carries its holder in its tag, which skips another
            // findViewById.
            viewHolder = (InboxOptionsAdapter.ViewHolder) convertView.getTag();
        }

        // Bind the data efficiently with the holder
        viewHolder.label.setText(optionTexts.get(position));

        return convertView;
    }

    static class ViewHolder {
        TextView label;
    }
}
