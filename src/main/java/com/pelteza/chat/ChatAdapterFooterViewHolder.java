/*
 * Keeps the single text view of a footer row, looked up once by id when the holder is created.
 */
package com.pelteza.chat;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

class ChatAdapterFooterViewHolder extends RecyclerView.ViewHolder {
    TextView footerText;

    public ChatAdapterFooterViewHolder(View view) {
        super(view);
        this.footerText = (TextView)view.findViewById(2131820816);
    }
}
