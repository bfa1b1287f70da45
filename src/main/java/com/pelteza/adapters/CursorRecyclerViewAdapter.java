package com.pelteza.adapters;

import android.database.Cursor;
import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;

public abstract class CursorRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected Cursor         cursor;
    protected boolean          dataValid;
    protected int            idColumn;
    protected DataSetObserver observer;
    protected boolean        hasExtraRow;


    /**
     * Return the cursor for use by subclasses
     */
    public Cursor getCursor() {
        return cursor;
    }

    /**
     * Get the number of items in the data set represented by this Adapter.
     */
    @Override
    public int getItemCount() {
        return (dataValid && cursor != null) ? (hasExtraRow ? (cursor.getCount() + 1) : cursor.getCount()) : 0;
    }

    /**
     * Get the stable ID for the item at position.
     */
    @Override
    public long getItemId(final int position) {
        if (dataValid && cursor != null && cursor.moveToPosition(hasExtraRow ? position - 1 : position)) {
            return cursor.getLong(idColumn);
        } else {
            return 0;
        }
    }

    @Override
    public void setHasStableIds(final boolean hasStableIds) {
        super.setHasStableIds(true);
    }

    /**
     * Bind the data for a specific position in the cursor to a ViewHolder.
     * This method should update the contents of the {@link RecyclerView.ViewHolder#itemView} to reflect the item at the given
     * position.
     * This subclass of Adapter won't call this method
     * if
     * the cursor is no longer valid. You are still responsible for
     * correctly setting the contents of the view for the given position in the cursor.
     *
     * @param viewHolder The ViewHolder which should be updated to represent the contents of the
     *                   item at the given position in the data set.
     * @param cursor     The cursor with the data moved to the new position.
     * @param position   The position of the item within the adapter's data set.
     */
    public abstract void bindView(VH viewHolder, final Cursor cursor, final int position);

    /**
     * Called by RecyclerView to display the data at the specified position. This method should
     * update the contents of the {@link RecyclerView.ViewHolder#itemView} to reflect the item at the given
     * position. <p>
     *
     * @param viewHolder The ViewHolder which should be updated to represent the contents of the
     *                   item at the given position in the data set.
     * @param position   The position of the item within the adapter's data set.
     */
    @Override
    public void onBindViewHolder(VH viewHolder, int position) {
        if (dataValid) {

            if (!hasExtraRow) {
                cursor.moveToPosition(position);
                bindView(viewHolder, cursor, position);
            } else {
                //if there's an extra row and this is its position, then bind the dummy view, otherwise move the
                //cursor one row back and bind with the adapter position
                if (position == 0) {
                    bindView(viewHolder, cursor, 0);
                } else {
                    cursor.moveToPosition(position - 1);
                    bindView(viewHolder, cursor, position);
                }
            }
        } else {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
    }

    /**
     * Change the underlying cursor to a new cursor. If there is an existing cursor it will be
     * closed.
     */
    public void changeCursor(final Cursor cursor) {
        final Cursor old = swapCursor(cursor);
        if (old != null) {
            old.close();
        }
    }

    /**
     * Swap in a new Cursor, returning the old Cursor.  Unlike {@link #changeCursor(Cursor)}, the
     * returned old Cursor is <em>not</em> closed. Returns null if the new cursor is the current one.
     */
    public Cursor swapCursor(final Cursor newCursor) {
        if (newCursor == cursor) {
            return null;
        }
        final Cursor oldCursor = cursor;
        if (oldCursor != null && observer != null) {
            oldCursor.unregisterDataSetObserver(observer);
        }
        cursor = newCursor;
        if (cursor != null) {
            if (observer != null) {
                cursor.registerDataSetObserver(observer);
            }
            idColumn = newCursor.getColumnIndexOrThrow("_id");
            dataValid = true;
            // notify the observers about the new cursor
            notifyDataSetChanged();
        } else {
            idColumn = -1;
            dataValid = false;
            notifyDataSetChanged();
        }
        return oldCursor;
    }

    static class NotifyingDataSetObserver extends DataSetObserver {
        CursorRecyclerViewAdapter owner;

        @Override
        public void onChanged() {
            super.onChanged();
            this.owner.dataValid = true;
            this.owner.notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            this.owner.dataValid = false;
            this.owner.notifyDataSetChanged();
        }
    }
}
