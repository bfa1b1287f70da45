/*
 * Lists chosen professions as color-tinted rows in a RecyclerView, each showing a title and, when
 * there is one, a keyword. The constructor converts the given SelectedProfession collection into
 * its own Profession list. After that, the list changes only through clear, add and remove, each
 * of which sends RecyclerView a matching change notification. One color, fixed at construction,
 * tints every row's accent view and both texts.
 */
package com.pelteza.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelteza.models.Profession;
import com.pelteza.models.SelectedProfession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import android.widget.LinearLayout;
import android.widget.TextView;
import com.pelteza.R;

public class ProfessionsHorizontalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Owned by the adapter and filled by conversion, so later changes to the caller's collection
     * do not show up here.
     */
    private List<Profession> professions;
    private Context context;
    private int color;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Delegates to the public createHolder, which other code can also call directly to build a
        // holder.
        return createHolder(parent, viewType);
    }

    public ProfessionsHorizontalAdapter(Context context, Collection<SelectedProfession> selected, int color) {

        this.context = context;
        this.professions = new ArrayList<Profession>();

        // A null collection leaves the list empty instead of throwing.
        if (selected != null) {
            for (SelectedProfession profession : selected) {
                professions.add(profession.toProfession());
            }
        }

        this.color = color;
    }

    public ProfessionsHorizontalAdapter.ProfessionsHolder createHolder(ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext()).inflate(2130968745, parent, false);
        return new ProfessionsHorizontalAdapter.ProfessionsHolder(view);
    }

    @Override
    public int getItemCount() {
        return professions.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ProfessionsHorizontalAdapter.ProfessionsHolder viewHolder = (ProfessionsHorizontalAdapter.ProfessionsHolder)holder;
        viewHolder.titleText.setText(professions.get(position).title);

        viewHolder.accentView.setVisibility(View.VISIBLE);
        // The color is reapplied on every bind, so a recycled row always carries this adapter's
        // tint.
        viewHolder.accentView.setBackgroundColor(color);
        viewHolder.keywordText.setTextColor(color);
        viewHolder.titleText.setTextColor(color);

        viewHolder.accentView.setVisibility(View.VISIBLE);

        // INVISIBLE rather than GONE keeps the keyword's space in the row's layout when a
        // profession has no keyword.
        if (!TextUtils.isEmpty(professions.get(position).keyword)) {
            viewHolder.keywordText.setVisibility(View.VISIBLE);
            viewHolder.keywordText.setText(professions.get(position).keyword);
        }
        else {
            viewHolder.keywordText.setVisibility(View.INVISIBLE);
        }
    }

    public void clearProfessions() {
        professions.clear();
        notifyDataSetChanged();
    }

    public void addProfession(Profession profession) {
        this.professions.add(profession);
        // The new entry is last, so its index is size minus one: adding to a list of 3 notifies
        // position 3.
        notifyItemInserted(professions.size() - 1);
    }

    /**
     * Removes only the first profession with that id and notifies its index. An unknown id changes
     * nothing and sends no notification.
     */
    public void removeProfession(long id) {
        for (int i = 0; i < professions.size(); i++) {
            if (professions.get(i).id == id) {
                professions.remove(i);
                notifyItemRemoved(i);
                break;
            }
        }
    }

    static class ProfessionsHolder extends RecyclerView.ViewHolder {
        public View accentView;
        public TextView titleText;
        public TextView keywordText;
        public LinearLayout container;

        public ProfessionsHolder(View view) {
            super(view);
            container = (LinearLayout)view.findViewById(R.id.containerLayout);
            titleText = (TextView)view.findViewById(R.id.infoRow);
            accentView = view.findViewById(R.id.accentView);
            keywordText = (TextView)view.findViewById(R.id.keywordText);
        }
    }
}
