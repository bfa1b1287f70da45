package com.pelteza.adapters;

import android.database.DataSetObserver;

class CursorRecyclerViewAdapter$NotifyingDataSetObserver extends DataSetObserver {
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
