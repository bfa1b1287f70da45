/*
 * Handler run by the backspace key's repeat listener. It forwards the view to backspaceListener
 * only when one is set.
 */
package com.pelteza.controls.emoji;

import android.view.View;

class EmojiDialogFragment$2 implements android.view.View.OnClickListener {
    final EmojiDialogFragment fragment;

    EmojiDialogFragment$2(EmojiDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if(fragment.backspaceListener != null) {
            fragment.backspaceListener.a(view);
        }

    }
}
