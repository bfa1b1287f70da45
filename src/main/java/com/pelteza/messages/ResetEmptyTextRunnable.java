/*
 * Posted by refreshData when a filter matches nothing after every request is loaded. It resets the
 * empty text to the no-sent-requests string, hides the footer, switches the window to
 * adjust-resize and shows the text.
 */
package com.pelteza.messages;

import android.view.View;
import android.view.WindowManager;

import com.pelteza.R;
import com.pelteza.localization.TX;

class ResetEmptyTextRunnable implements Runnable {
    final MessagesAllFragment fragment;

    ResetEmptyTextRunnable(MessagesAllFragment f) {
        fragment = f;
    }

    @Override
    public void run() {
        fragment.emptyText.setText(TX.getString(R.string.No_sent_requests));
        fragment.footer.setVisibility(View.GONE);

        fragment.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        fragment.emptyText.setVisibility(View.VISIBLE);
    }
}
