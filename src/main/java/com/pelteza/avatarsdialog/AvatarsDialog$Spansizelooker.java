/*
 * Gives the avatar grid its span sizes: rows the adapter reports as placeholders fill all 3
 * columns, and other rows take one.
 */
package com.pelteza.avatarsdialog;

import android.support.v7.widget.GridLayoutManager;

class AvatarsDialog$Spansizelooker extends GridLayoutManager.SpanSizeLookup {

    final AvatarsDialog dialog;

    AvatarsDialog$Spansizelooker(AvatarsDialog dialog) {
        this.dialog = dialog;
    }

    // Placeholder rows take the whole width of the grid
    @Override
    public int getSpanSize(int pPosition) {
        // Only the null title entry counts as a placeholder. For example, with four activity
        // entries, position 3 spans 3 columns.
        return (dialog.adapter.isPlaceholder(pPosition)) ? 3 : 1;
    }
}
