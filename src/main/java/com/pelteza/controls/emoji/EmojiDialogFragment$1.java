/*
 * Tab click handler that moves the dialog's pager to the tab's page index, with the pager's
 * default smooth scroll.
 */
package com.pelteza.controls.emoji;

import android.view.View;

class EmojiDialogFragment$1 implements android.view.View.OnClickListener {
    final EmojiDialogFragment fragment;
    final int page;

    EmojiDialogFragment$1(EmojiDialogFragment fragment, int page) {
        this.fragment = fragment;
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        fragment.pager.setCurrentItem(page);
    }
}
