/*
 * Shows SelectedProfession entries as rows, each with a keyword, an optional linked contact name,
 * a title with a category prefix, an icon and a divider. The constructor copies each keyword by
 * profession id, category titles from ProfessionsStorage and icon URIs from ResourcesStorage, and
 * then keeps the caller's list by reference. removeProfession, clearContact and setContact change
 * that list in place and rebind, and removed entries are kept in removedItems. Long presses are
 * passed to ContactProfessionsListener.
 */
package com.pelteza.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.util.LongSparseArray;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelteza.R;
import com.pelteza.app.CheckMateApp;
import com.pelteza.data.ProfessionsStorage;
import com.pelteza.data.ResourcesStorage;
import com.pelteza.models.Category;
import com.pelteza.models.SelectedProfession;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactsProfsAdapter extends ArrayAdapter {
    /**
     * Keyword for each profession id, captured at construction. Rows read their keyword from here,
     * not from the SelectedProfession, so a keyword changed later on the object is not shown.
     */
    private HashMap<Long, String> keywords;
    private List<SelectedProfession> professions;
    /**
     * Gathers the entries taken out by removeProfession, in the order they were removed; this
     * class never clears it.
     */
    private List<SelectedProfession> removedItems = new ArrayList<>();
    ContactsProfsAdapter.ContactProfessionsListener listener;
    /**
     * Category id to title, used as a prefix for row titles; it stays empty when
     * ProfessionsStorage returns null or no categories.
     */
    private HashMap<Long, String> categoryTitles;
    private LayoutInflater inflater;

    /**
     * Icon URIs keyed by image id; a key with no entry falls back to defaultImageUri.
     */
    private LongSparseArray<Uri> imageUris;
    private Uri defaultImageUri;

    @Override
    public Object getItem(int position) {
        return getProfession(position);
    }

    public ContactsProfsAdapter(Context context, List<SelectedProfession> professions, ContactsProfsAdapter.ContactProfessionsListener listener) {
        super(context, R.layout.contact_prof_row);
        inflater = LayoutInflater.from(context);
        this.professions = new ArrayList<>();
        this.listener = listener;

        categoryTitles = new HashMap<>();
        keywords = new HashMap<>();

        // If two professions share an id, the later keyword overwrites the earlier one.
        for (SelectedProfession sp : professions) {
            keywords.put(sp.id, sp.keyword);
        }

        List<Category> categories = ProfessionsStorage.getCategories();
        if (categories != null && categories.size() > 0) {
            for (Category category : categories) {
                categoryTitles.put(category.id, category.title);
            }
        }

        this.professions = professions;

        imageUris = ResourcesStorage.getCircleLowIcons();
        // An android.resource URI for the bundled profession_default drawable.
        defaultImageUri = Uri.parse("android.resource://" + context.getPackageName() + "/drawable/profession_default");
    }

    @Override
    public int getCount() {
        return professions == null ? 0 : professions.size();
    }

    public SelectedProfession getProfession(int position) {
        // A negative position returns the first entry instead of throwing, so getProfession(-1)
        // gives professions.get(0); a position past the end still throws.
        return position < 0 ? professions.get(0) : professions.get(position);
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row counts as enabled for clicks and selection.
        return true;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so the ids of later rows shift by one when an entry is
        // removed.
        return position;
    }

    public List<SelectedProfession> getProfessions() {
        return this.professions;
    }

    /**
     * Removes only the first entry with this id and saves it in removedItems; the break ends the
     * loop before its cached size can run past the shortened list. The rows are rebound even when
     * no id matches.
     */
    public void removeProfession(final long professionId) {
        for (int i=0,size=professions.size(); i<size; i++) {
            if (professions.get(i).id == professionId) {
                removedItems.add(professions.remove(i));
                break;
            }
        }

        notifyDataSetChanged();
    }

    /** The professions removed from the list, with the contacts they had. */
    public List<SelectedProfession> getRemovedItems() {
        return removedItems;
    }

    /**
     * Clears the contact of the first matching entry, which hides its contact label on the next
     * bind.
     */
    public void clearContact(final long professionId) {
        for (int i=0,size=professions.size(); i<size; i++) {
            if (professions.get(i).id == professionId) {
                professions.get(i).contactName = null;
                professions.get(i).contactNumber = null;
                break;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Sets the contact of the first matching entry; a null contactName keeps the label hidden.
     */
    public void setContact(final long professionId, final String contactName, final String contactNumber) {
        for (int i=0,size=professions.size(); i<size; i++) {
            if (professions.get(i).id == professionId) {
                professions.get(i).contactName = contactName;
                professions.get(i).contactNumber = contactNumber;
                break;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Returns a new list of ids in the current list order, so changing it does not touch the
     * adapter.
     */
    public List<Long> getProfessionIds() {
        List<Long> professionIds = new ArrayList<>();

        for (SelectedProfession profession : professions) {
            professionIds.add(profession.id);
        }

        return professionIds;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        return buildView(position, convertView, parent);
    }

    /**
     * Inflates and wires a row only when convertView is null, caching the child views in a tagged
     * ViewHolder and making the keyword bold; recycled rows reuse that holder, so every field
     * below is set again on each call.
     */
    private View buildView(final int position, View convertView, final ViewGroup prnt) {
        ContactsProfsAdapter.ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.contact_prof_row, prnt, false);

            viewHolder = new ContactsProfsAdapter.ViewHolder();

            viewHolder.keywordView = (TextView) convertView.findViewById(R.id.contact_item_label);
            viewHolder.contactNameView = (TextView) convertView.findViewById(R.id.prof_contact_row);
            viewHolder.dividerView = convertView.findViewById(R.id.divider_line);
            viewHolder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.page_list_item_image);
            viewHolder.contactView = (TextView) convertView.findViewById(R.id.page_list_linked_contacts_item_label);

            Typeface placeTypeface = CheckMateApp.getInstance().getTypeface(Typeface.BOLD);
            viewHolder.keywordView.setTypeface(placeTypeface);

            viewHolder.titleView = (TextView) convertView.findViewById(R.id.prof_title_row);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ContactsProfsAdapter.ViewHolder)convertView.getTag();
        }

        final ContactsProfsAdapter.ViewHolder v = viewHolder;
        final SelectedProfession profession = professions.get(position);

        v.keywordView.setText(keywords.get(profession.id));
        // A new listener is attached on each bind so it holds this call's position and profession.
        // Returning false leaves the long press unconsumed after the haptic feedback and the
        // callback.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                listener.onProfessionLongClicked(position, profession);
                return false;
            }
        });

        // contactNameView is hidden in both branches; contactView shows the linked contact only
        // when contactName is non-null.
        if (profession.contactName != null) {
            v.contactView.setVisibility(View.VISIBLE);
            v.contactNameView.setVisibility(View.GONE);
            v.contactView.setText(profession.contactName);
        } else {
            v.contactNameView.setVisibility(View.GONE);
            v.contactView.setVisibility(View.GONE);
        }

        // Example: a fieldId mapped to "Health" and a title "Dentist" give "Health - Dentist"; an
        // unknown fieldId gives just "Dentist".
        String categoryTitle = categoryTitles.get(profession.fieldId);
        String title = (categoryTitle != null ? categoryTitle + " - " : "") + profession.title;

        v.titleView.setText(title);
        Uri uri = imageUris.get(profession.imgId);
        v.imageView.setImageURI(uri == null ? defaultImageUri : uri);
        // Every row except the last shows a divider: with 4 entries, positions 0 to 2 show it and
        // position 3 hides it.
        v.dividerView.setVisibility(position < professions.size()-1 ? View.VISIBLE : View.GONE);
        return convertView;
    }

    public interface ContactProfessionsListener {
        void onProfessionLongClicked(final int position, final SelectedProfession profession);
    }

    static class ViewHolder {
        View dividerView;
        TextView titleView;
        TextView keywordView;
        SimpleDraweeView imageView;
        TextView contactNameView;
        TextView contactView;
    }
}
