/*
 * Feeds a RecyclerView with a filtered list of professions, each row holding a check box, an
 * optional contact and, at the start of each run of rows that share a title, a category heading
 * with an icon. updateData drops professions whose id equals their commonId, builds per-position
 * checked flags and a map of selections that carry a contact name, then refreshes the whole list.
 * Row taps and check-box changes write into checkedStates by adapter position and report through
 * ProfessionSelectListener. putSelection, removeSelection and refreshItem let callers change a
 * row's contact and redraw it by position. Position 0 is always given view type 0, the header row.
 */
package com.pelteza.adapters;

import android.net.Uri;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelteza.R;
import com.pelteza.controls.TouchCheckBox;
import com.pelteza.data.ResourcesStorage;
import com.pelteza.localization.TX;
import com.pelteza.models.Profession;
import com.pelteza.models.SelectedProfession;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfessionsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows in display order, holding only professions whose id differs from their commonId, plus a
     * blank placeholder Profession at index 0 once a header view is set.
     */
    private List<Profession> professions;
    /**
     * Checked flag per adapter position, sized one more than the unfiltered input list so that
     * filtered profession i maps to index i+1 when the header placeholder takes slot 0.
     */
    boolean[] checkedStates;

    private Map<Integer, Integer> indexByProfessionId;
    /**
     * Selections keyed by profession id; updateData stores only those with a contact name, and
     * removeSelection stores null, so a lookup yields null for both unknown and cleared ids.
     */
    private HashMap<Long, SelectedProfession> selectionByProfessionId;

    ProfessionSelectListener selectListener;
    private View headerView;
    /**
     * Icon URIs keyed by image id, looked up with Profession.imgId when a category heading is
     * drawn.
     */
    private LongSparseArray<Uri> imageUris;


    /**
     * With a null listener, rows get no click or check-change handlers, so taps change nothing.
     */
    public ProfessionsListAdapter(List<Profession> professions, Collection<SelectedProfession> checkedItems,
                                  ProfessionSelectListener listener) {
        this.selectListener = listener;
        updateData(professions,checkedItems);
        imageUris = ResourcesStorage.getCircleLowIcons();
    }

    /**
     * Rebuilds all state from scratch. Example: input [A(id 5, commonId 5), B(id 7, commonId 2)]
     * keeps only B, makes checkedStates length 3, sets checkedStates[1] when an item with id 7 is
     * checked, and with a header set B then sits at position 1 behind the placeholder.
     */
    public void updateData(List<Profession> professions, Collection<SelectedProfession> checkedItems) {
        this.professions = new ArrayList<>();
        checkedStates  = new boolean[professions.size() + 1];
        indexByProfessionId = new HashMap<>();
        selectionByProfessionId = new HashMap<>();

        for (Profession p : professions) {
            if (p.id != p.commonId) {
                this.professions.add(p);
            }
        }

        // Every checked item is compared with every kept profession; a match sets the flag even
        // when the selection has no contact name, but only named selections go into the map.
        if (checkedItems != null && checkedItems.size()>0) {
            int i = 0;
            for (Profession profession : this.professions) {
                for (SelectedProfession sp : checkedItems) {
                    if (profession.id == sp.id) {
                        // index 0 is reserved for the header row
                        checkedStates[i+1] = true;
                        if (sp.contactName!=null) {
                            selectionByProfessionId.put(profession.id, sp);
                        }
                    }
                }
                i++;
            }
        }
        // The placeholder is inserted after the flags are mapped, so filtered index i lines up
        // with adapter position i+1.
        if (headerView != null) {
            // placeholder item for the header row
            this.professions.add(0, new Profession());
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // The supplied headerView itself becomes the header row's view.
        if (viewType == 0) {
            holder = new ProfsHeaderHolder(headerView);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profession, parent, false);
            holder = new ProfessionHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case 0:
                break;
            default:
                final ProfessionHolder viewHolder = (ProfessionHolder)holder;
                // The listeners below capture this bind-time position and profession, so their
                // writes to checkedStates use the position the row had when bound.
                final Profession profession = professions.get(position);

                viewHolder.titleView.setText(profession.keyword);

                // initialize check box
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                viewHolder.checkBox.setCheckedWithoutAnim(checkedStates[position]);
                // Clearing first keeps a recycled row from keeping a tap handler from an earlier
                // bind when no listener is set.
                viewHolder.itemView.setOnClickListener(null);
                if (selectListener != null) {
                    viewHolder.checkBox.setEnabled(true);
                    viewHolder.checkBox.setClickable(true);
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping anywhere on the row flips the stored flag and mirrors it on
                            // the check box with animation.
                            checkedStates[position] = !checkedStates[position];
                            viewHolder.checkBox.setChecked(checkedStates[position]);
                        }
                    });
                }

                // initialize contact view
                final SelectedProfession selection = selectionByProfessionId.get(profession.id);
                // Three states: checked with a contact shows the name and the pressed contact
                // icon; checked without one shows the choose-contact icon and the status text;
                // unchecked hides all three contact views.
                if (selection!=null && checkedStates[position]) {
                    viewHolder.contactNameView.setText(selection.contactName);
                    viewHolder.contactNameView.setVisibility(View.VISIBLE);
                    viewHolder.contactIcon.setImageResource(R.drawable.list_contact_pressed);
                    viewHolder.contactIcon.setVisibility(View.VISIBLE);
                    viewHolder.statusView.setVisibility(View.GONE);

                } else if (checkedStates[position]) {
                    viewHolder.contactIcon.setImageResource(R.drawable.list_choose_contact);
                    viewHolder.contactIcon.setVisibility(View.VISIBLE);
                    viewHolder.contactNameView.setVisibility(View.GONE);
                    viewHolder.statusView.setVisibility(View.VISIBLE);
                    viewHolder.statusView.setText(TX.getString(R.string.contact_status));

                } else {
                    viewHolder.contactNameView.setVisibility(View.GONE);
                    viewHolder.contactIcon.setVisibility(View.GONE);
                    viewHolder.statusView.setVisibility(View.GONE);
                }
                // The selection passed here is the one looked up at bind time and is null for a
                // checked row that has no contact yet.
                viewHolder.contactIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (selectListener!=null) {
                            selectListener.onContactSelected(position, viewHolder.itemView, profession, selection );
                        }
                    }
                });

                // check state listener
                if (selectListener != null) {
                    viewHolder.checkBox.setOnCheckedChangeListener(new TouchCheckBox.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(View view, boolean isChecked) {
                            // The flag is stored before the listener runs, so a listener that
                            // rebinds this row sees the new state.
                            checkedStates[position] = isChecked;
                            if (!checkedStates[position]) {
                                selectListener.onProfessionUnchecked(position, viewHolder.itemView, profession);
                            } else {
                                selectListener.onProfessionChecked(position, viewHolder.itemView, profession);
                            }
                        }
                    });
                }
                viewHolder.itemView.setOnLongClickListener(null);

                // show divider only between items with the same title, show title header on the first one
                viewHolder.divider.setVisibility(View.VISIBLE);
                // Example with rows 1, 2 and 3 titled X, X and Y: row 1 keeps its divider because
                // the next title matches, row 2 hides it because the next is Y, and row 3 hides it
                // as the last row.
                if (position < professions.size() - 1) {
                    Profession next = professions.get(position + 1);
                    if (!profession.title.equals(next.title)) {
                        viewHolder.divider.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.divider.setVisibility(View.GONE);
                }

                // A heading with title and icon appears when this row's title differs from the row
                // above; without an entry for imgId the no_image drawable is shown.
                if (position > 0) {
                    Profession previous = professions.get(position - 1);
                    if (!profession.title.equals(previous.title)) {
                        viewHolder.categoryView.setVisibility(View.VISIBLE);
                        viewHolder.categoryView.setText(professions.get(position).title);
                        viewHolder.imageView.setVisibility(View.VISIBLE);
                        Uri uri = imageUris.get(profession.imgId);
                        if (uri!=null) {
                            viewHolder.imageView.setImageURI(uri);
                        } else {
                            viewHolder.imageView.setImageResource(R.drawable.no_image);
                        }
                    } else {
                        viewHolder.categoryView.setVisibility(View.GONE);
                        viewHolder.imageView.setVisibility(View.GONE);
                    }
                } else {
                    // Position 0 has no row above, so the heading is shown unconditionally.
                    viewHolder.categoryView.setVisibility(View.VISIBLE);
                    viewHolder.categoryView.setText(professions.get(position).title);
                    viewHolder.imageView.setVisibility(View.VISIBLE);
                    Uri uri = imageUris.get(profession.imgId);
                    if (uri!=null) {
                        viewHolder.imageView.setImageURI(uri);
                    } else {
                        viewHolder.imageView.setImageResource(R.drawable.no_image);
                    }
                }
                break;
        }


    }

    /**
     * Only the index is used; sp plays no part in the redraw.
     */
    public void notifySelectionChanged(SelectedProfession sp, int index) {
        notifyItemChanged(index);
    }

    public void refreshItem(int i) {
        notifyItemChanged(i);
    }

    public SelectedProfession getSelection(Profession profession) {
        return selectionByProfessionId.get(profession.id);
    }

    /**
     * index is the adapter position, which counts the header placeholder when one is present.
     */
    public void putSelection(SelectedProfession sp, int index) {
        selectionByProfessionId.put(sp.id, sp);
        notifyItemChanged(index);
    }

    public void removeSelection(SelectedProfession sp, int index) {
        // The id stays mapped, but to null, so getSelection returns null and the row draws as
        // having no contact.
        selectionByProfessionId.put(sp.id, null);
        notifyItemChanged(index);
    }

    @Override
    public int getItemViewType(int position) {
       return position == 0 ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // Includes the header placeholder when one has been inserted.
        return professions.size();
    }

    public Profession getProfession(int position) {
        return professions.get(position);
    }

    static class ProfessionHolder extends RecyclerView.ViewHolder {
        protected TextView titleView;
        protected View divider;
        protected TouchCheckBox checkBox;
        protected TextView categoryView;
        protected TextView contactNameView;
        protected SimpleDraweeView imageView;
        protected ImageView contactIcon;
        protected TextView statusView;

        public ProfessionHolder(View itemView) {
            super(itemView);
            titleView = (TextView)itemView.findViewById(R.id.title);
            checkBox = (TouchCheckBox)itemView.findViewById(R.id.checkbox);
            divider = itemView.findViewById(R.id.divider);
            categoryView = (TextView)itemView.findViewById(R.id.pro_type);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.imgProfession);
            contactNameView = (TextView)itemView.findViewById(R.id.edtContactName);
            contactIcon = (ImageView) itemView.findViewById(R.id.contactImageIcon);
            statusView = (TextView)itemView.findViewById(R.id.edtContactStatus);
        }
    }

    static class ProfsHeaderHolder extends RecyclerView.ViewHolder {
        public ProfsHeaderHolder(View itemView) {
            super(itemView);

        }
    }

    /**
     * Inserts the placeholder into the current list at once without notifying the RecyclerView;
     * later updateData calls add their own placeholder because headerView is then non-null.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        // placeholder item for the header row
        professions.add(0, new Profession());
    }

    /**
     * Positions are adapter positions and anchorView is the row's itemView.
     */
    public interface ProfessionSelectListener {
         void onProfessionChecked(int position, View anchorView, Profession profession);
         void onContactSelected(int position, View anchorView, Profession profession, SelectedProfession selection);
         void onProfessionUnchecked(int position, View anchorView, Profession profession);
    }
}
