/*
 * Backs a RecyclerView list of user settings rows from one list of UserSettingsStatsItem, choosing
 * each row's layout by its position. Index 0 holds either an editable user-name header (a
 * placeholder item reserves the slot) or a location row whose action button appears in edit mode.
 * A footer row appears last when footerView is set, and every other index is a stats row. The
 * header's EditText writes its focus and whether its text differs from the stored userName into
 * adapter fields that callers read through isHeaderFocused and isTextChanged. Updates go through
 * setItems, setHeaderItem and updateFooterValue, which notify only the rows whose values changed
 * where they can.
 */
package com.pelteza.adapters;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelteza.R;
import com.pelteza.activities.CheckMateActivity;
import com.pelteza.app.CheckMateApp;
import com.pelteza.app.Utils;
import com.pelteza.localization.TX;
import com.pelteza.models.UserSettingsStatsItem;

import java.util.ArrayList;
import java.util.List;

public class UserSettingsRecyclerViewAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts as the stored "user_name" setting, or empty when unset, and is the reference that
     * header edits are compared against.
     */
    String userName;
    private boolean selectable;
    /**
     * Pixel paddings computed once from 10 and 14 dp; the small one goes on non-selectable rows
     * and the location row, the large one on selectable rows.
     */
    private int smallPadding;
    private int largePadding;
    /**
     * Written by the header's text watcher, and true only while the typed name differs from
     * userName.
     */
    boolean textChanged = false;
    /**
     * Mirrors whether the header EditText has focus, and is set by its focus listener.
     */
    boolean headerFocused = false;
    private View.OnClickListener editClickListener;
    private boolean editMode;
    private List<UserSettingsStatsItem> items;
    private boolean hasHeader = false;
    /**
     * Stays null until the header row is first bound, so refreshHeaderText does nothing before
     * then.
     */
    private EditText headerEditText;
    /**
     * When non-null, the last position is drawn with this single view instead of an inflated stats
     * row.
     */
    private View footerView;
    /**
     * Read once in the HeaderHolder constructor, so it only affects header rows created after
     * setTopMargin.
     */
    int topMargin;
    OnItemClickListener itemClickListener;

    public UserSettingsRecyclerViewAdapter(CheckMateActivity context, List<UserSettingsStatsItem> mValues,
                                           OnItemClickListener listener, boolean selectable, boolean hasHeader) {
        // Copies into a new list so inserting the header placeholder leaves the caller's mValues
        // untouched.
        this.items = new ArrayList<>();
        if (hasHeader) {
            // if there is a header, add a placeholder item for it
            this.items.add(0, new UserSettingsStatsItem());
        }
        // With a header, caller item i ends up at index i + 1; for example, three values give four
        // items.
        this.items.addAll(mValues);
        this.itemClickListener = listener;
        this.selectable = selectable;
        smallPadding = Utils.dpToPx(context, 10);
        largePadding = Utils.dpToPx(context, 14);
        this.hasHeader = hasHeader;
        String name = context.getApp().getSettings().getStringOrNull("user_name");
        this.userName = name == null ? "" : name;
    }

    /**
     * Only position 0 is refreshed because the location row there is the only one that reads
     * editMode.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyItemChanged(0);
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * View types come from getItemViewType: 0 header, 3 location row, 2 footer, anything else a
     * stats row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder;

        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(2130968792, parent, false);
            holder = new HeaderHolder(this, view);
        }
        else if (viewType == 3) {
            view = LayoutInflater.from(parent.getContext()).inflate(2130968793, parent, false);
            holder = new LocationItemHolder(this, view);
        }
        else if (viewType == 2) {
            // Reuses the one footerView instance rather than inflating a layout.
            holder = new FooterHolder(footerView);
        }
        else {
            view = LayoutInflater.from(parent.getContext()).inflate(2130968794, parent, false);
            holder = new StatsViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder baseHolder, final int pos) {
        // Header binding only wires listeners and remembers the EditText; its text comes from the
        // holder's constructor and from refreshHeaderText.
        if (pos == 0 && hasHeader) {
            final HeaderHolder headerHolder = (HeaderHolder) baseHolder;
            headerHolder.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the header's EditText and icon with false as the editable flag.
                    itemClickListener.onEditRequested(headerHolder.editText, headerHolder.iconView, false);
                }
            });
            headerEditText = headerHolder.editText;
            baseHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onItemSelected(0);
                }
            });
        }
        else if (pos == 0) {
            LocationItemHolder holder = (LocationItemHolder) baseHolder;
            UserSettingsStatsItem item = items.get(pos);
            holder.titleView.setText(item.getTitle());
            holder.valueView.setText(item.getValue());

            // In edit mode the action view gets editClickListener and the label is hidden;
            // otherwise the action is made INVISIBLE, which keeps its space, and the label is
            // shown instead.
            if (editMode) {
                holder.actionView.setVisibility(View.VISIBLE);
                holder.actionView.setOnClickListener(editClickListener);
                holder.labelView.setVisibility(View.GONE);
            }
            else {
                holder.actionView.setVisibility(View.INVISIBLE);
                holder.labelView.setText(TX.getString(2131427703));
                holder.labelView.setVisibility(View.VISIBLE);
            }
            holder.rowView.setEnabled(false);
            holder.rowView.setPadding(0, smallPadding, 0, smallPadding);
        }
        else if (pos == items.size() - 1 && footerView != null) {
            // noop
        }
        else {
            StatsViewHolder holder = (StatsViewHolder) baseHolder;
            UserSettingsStatsItem item = items.get(pos);

            holder.labelView.setText(item.getLabel());
            String value = item.getValue();
            // A null or empty value hides the value view, so the title and label get the row to
            // themselves.
            if (value != null && value.length() > 0) {
                holder.valueView.setVisibility(View.VISIBLE);
                holder.valueView.setText(value);
            }
            else {
                holder.valueView.setVisibility(View.GONE);
            }
            holder.titleView.setText(item.getTitle());

            String label = item.getLabel();
            if (label != null) {
                holder.labelView.setText(label);
                holder.labelView.setVisibility(View.VISIBLE);
            }
            else {
                holder.labelView.setVisibility(View.GONE);
            }

            // Non-selectable rows are disabled with small padding; selectable rows get large
            // padding and, only when a listener exists, a click handler.
            if (!selectable) {
                holder.rowView.setEnabled(false);
                holder.rowView.setPadding(0, smallPadding, 0, smallPadding);
            }
            else {
                holder.rowView.setPadding(0, largePadding, 0, largePadding);
                // MAKE ITEMS SELECTABLE/CLICKABLE
                if (this.itemClickListener != null) {
                    holder.rowView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reports this row's index in items, which counts the header
                            // placeholder as index 0 when there is one.
                            itemClickListener.onItemSelected(pos);
                        }
                    });
                }
            }

            // Rows before the second-to-last look ahead: a following item with a label starts a
            // new section, so no divider is drawn. For example, with five items, positions 0 to 2
            // look ahead, position 3 shows its divider and position 4 hides it.
            if (pos < items.size() - 2) {
                UserSettingsStatsItem nextItem = items.get(pos + 1);
                if (nextItem.getLabel() != null) {
                    // don't show divider before label
                    holder.dividerView.setVisibility(View.GONE);
                }
                else {
                    holder.dividerView.setVisibility(View.VISIBLE);
                }
            }
            else {
                // don't show divider after the last item
                holder.dividerView.setVisibility(pos == items.size() - 1 ? View.GONE : View.VISIBLE);
            }

            // Apply fonts
            holder.labelView.setTypeface(CheckMateApp.getInstance().getTypeface(3));
            CheckMateApp.getInstance().applyTypeface(holder.titleView, 3);
            CheckMateApp.getInstance().applyTypeface(holder.valueView, 0);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Nothing is notified here, so the list keeps showing old rows until the caller refreshes it.
     */
    public void clearItems() {
        this.items.clear();
    }

    /**
     * Overwrites index 0, which is the header placeholder when hasHeader is set; the list must not
     * be empty.
     */
    public void setHeaderItem(UserSettingsStatsItem userNameItem) {
        this.items.set(0, userNameItem);
        this.notifyItemChanged(0);
    }

    /**
     * Adopts newItems as the backing list itself, so with a header it must carry its own
     * placeholder at index 0. A size change forces a full refresh. Otherwise rows whose value
     * differs are notified one by one, skipping pairs where either item or the old value is null.
     * For example, old values [a, b, c] and new values [a, x, c] notify only row 1. If no row
     * differs, a full refresh runs anyway.
     */
    public void setItems(List<UserSettingsStatsItem> newItems) {
        List<UserSettingsStatsItem> prevItems = this.items;
        this.items = newItems;
        if (prevItems.size() != newItems.size()) {
            this.notifyDataSetChanged();
            return;
        }
        // quick way of updating subset of changed value
        boolean changed = false;
        for(int i=0; i<newItems.size(); i++) {
            UserSettingsStatsItem oldItem = prevItems.get(i);
            UserSettingsStatsItem newItem = newItems.get(i);
            if (newItem != null && oldItem != null && oldItem.getValue() != null) {
                if (!oldItem.getValue().equals(newItem.getValue())) {
                    this.notifyItemChanged(i);
                    changed = true;
                }
            }
        }
        if(!changed) {
            this.notifyDataSetChanged();
        }
    }

    public boolean isHeaderFocused() {
        return headerFocused;
    }

    public void setHeaderFocused(boolean on) {
        this.headerFocused = on;
    }

    public void setTextChanged(boolean on) {
        this.textChanged = on;
    }

    public boolean isTextChanged() {
        return this.textChanged;
    }

    /**
     * Holds the stats row's views, looked up by id once when the holder is created.
     */
    static class StatsViewHolder extends RecyclerView.ViewHolder {

        protected TextView titleView;
        protected TextView valueView;
        protected View dividerView;
        protected View rowView;
        protected TextView labelView;

        public StatsViewHolder(View itemView) {
            super(itemView);
            labelView = (TextView) itemView.findViewById(R.id.label);
            titleView = (TextView) itemView.findViewById(R.id.title);
            valueView = (TextView) itemView.findViewById(R.id.value);
            dividerView = itemView.findViewById(R.id.divider);
            rowView = itemView.findViewById(R.id.row_container);
        }
    }

    public void refreshHeaderText() {
        if (this.headerEditText != null) {
            this.headerEditText.setText(this.userName);
        }
    }

    /**
     * userName is set before the text, so the watcher sees equal strings and textChanged ends up
     * false.
     */
    public void setUserName(String name) {
        this.userName = name;
        refreshHeaderText();
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        final UserSettingsRecyclerViewAdapter adapter;
        protected EditText editText;
        protected ImageView iconView;

        public HeaderHolder(final UserSettingsRecyclerViewAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
            editText = (EditText) itemView.findViewById(R.id.input_name);

            // The header container sits in a LinearLayout, and its top margin is taken from the
            // adapter when the holder is built.
            LinearLayout.LayoutParams params = ((LinearLayout.LayoutParams) ((RelativeLayout) itemView.findViewById(R.id.userNameHeader)).getLayoutParams());
            params.setMargins(0, adapter.topMargin, 0, 0);

            iconView =  (ImageView) itemView.findViewById(R.id.editIcon);

            // Track header focus and swap the edit icon accordingly
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean focused) {
                    // Gaining focus and losing focus each set headerFocused and switch the edit
                    // icon to a different image.
                    if (focused) {
                        adapter.headerFocused = true;
                        iconView.setImageResource(2130838591);
                    }
                    else {
                        adapter.headerFocused = false;
                        iconView.setImageResource(2130838563);
                    }
                }
            });

            // Set before the text watcher is attached, so this initial text does not touch
            // textChanged.
            editText.setText(adapter.userName);

            // check name change
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String newName = editText.getText().toString();
                    // False when the stored and typed names are both empty or equal. For example,
                    // with userName "Ann", typing "Anna" gives true and deleting back to "Ann"
                    // gives false.
                    adapter.textChanged = (TextUtils.isEmpty(adapter.userName) && newName.length() == 0) || adapter.userName.equals(newName) ? false : true;
                }

            });

        }
    }

    static class LocationItemHolder extends RecyclerView.ViewHolder {
        final UserSettingsRecyclerViewAdapter adapter;
        protected TextView titleView;
        protected TextView valueView;
        protected View dividerView;
        protected TextView actionView;
        protected View rowView;
        protected TextView labelView;

        public LocationItemHolder(UserSettingsRecyclerViewAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
            titleView = (TextView) itemView.findViewById(R.id.title);
            valueView = (TextView) itemView.findViewById(R.id.value);
            dividerView = itemView.findViewById(R.id.divider);
            actionView = (TextView) itemView.findViewById(R.id.action);
            rowView = itemView.findViewById(R.id.row_container);
            labelView = (TextView) itemView.findViewById(R.id.label_location);

            // Typefaces are applied once here because these views keep them across rebinds.
            Typeface tf = CheckMateApp.getInstance().getTypeface(3);
            titleView.setTypeface(tf);
            CheckMateApp.getInstance().applyTypeface(valueView, 0);
            CheckMateApp.getInstance().applyTypeface(labelView, 0);
        }

    }

    /**
     * Carries footerView as it is; onBindViewHolder binds nothing to it.
     */
    static class FooterHolder extends RecyclerView.ViewHolder {

        public FooterHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Replaces the item without notifying, so the visible row is stale until the next refresh.
     */
    public void replaceItem(int index, UserSettingsStatsItem item) {
        this.items.set(index, item);
    }

    public void setEditClickListener(View.OnClickListener onClickListener) {
        this.editClickListener = onClickListener;
    }

    /**
     * onBindViewHolder branches on the same conditions. For example, with a header, a footer and
     * six items, position 0 gives 0, position 5 gives 2 and positions 1 to 4 give 1.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            // header layout, or the location row when there is no header
            return hasHeader ? 0 : 3;
        }
        if (position == items.size() - 1 && footerView != null) {
            return 2;
        }
        return 1;
    }

    public void setTopMargin(int topMargin) {
        this.topMargin = topMargin;
    }

    /**
     * onItemSelected receives indexes into items, including the header slot; onEditRequested
     * receives the header's EditText and edit icon.
     */
    public interface OnItemClickListener {
        void onItemSelected(int index);
        void onEditRequested(EditText panel, ImageView icon, boolean editable);
    }

    public EditText getHeaderEditText() {
        return this.headerEditText;
    }

    /**
     * Changes the comparison name without rewriting the EditText or recomputing textChanged; the
     * next edit is compared against the new name.
     */
    public void setUserNameQuietly(String name) {
        this.userName = name;
    }

    /**
     * Changes the last item's value in place and notifies that row only when the old and new
     * values are both non-null and differ. A null on either side leaves the item as it is.
     */
    public void updateFooterValue(UserSettingsStatsItem footerItem) {
        int index = items.size() - 1;
        UserSettingsStatsItem oldItem = items.get(index);
        if (footerItem.getValue() != null && oldItem.getValue() != null) {
            String o = oldItem.getValue();
            String n = footerItem.getValue();
            if (!o.equals(n)) {
                items.get(index).setValue(n);
                notifyItemChanged(items.size() - 1);
            }
        }
    }
}
