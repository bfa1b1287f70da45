package com.pelteza.chat;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

class ChatAdapter$FooterViewHolder extends RecyclerView.ViewHolder {
    TextView footerText;

    public ChatAdapter$FooterViewHolder(View view) {
        super(view);
        this.footerText = (TextView)view.findViewById(2131820816);
    }
}
