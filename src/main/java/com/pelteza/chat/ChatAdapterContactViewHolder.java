/*
 * View holder for a contact row in the chat list: its twelve child views are looked up by id once,
 * when the holder is created, and kept in fields so that binding a recycled row does not search
 * the view tree again.
 */
package com.pelteza.chat;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelteza.app.CheckMateApp;

class ChatAdapterContactViewHolder extends RecyclerView.ViewHolder {
    TextView nameView;
    TextView timeView;
    TextView messageView;
    TextView countView;
    LinearLayout badgeLayout;
    TextView detailView;
    TextView statusView;
    RelativeLayout rootLayout;
    ImageView avatarView;
    TextView unreadView;
    LinearLayout actionLayout;
    TextView labelView;

    public ChatAdapterContactViewHolder(View view) {
        super(view);
        // Each result is cast to the field's widget type; an id absent from the inflated layout
        // leaves the field null, and a different widget under that id throws ClassCastException.
        this.nameView = (TextView)view.findViewById(2131820690);
        this.timeView = (TextView)view.findViewById(2131820816);
        this.messageView = (TextView)view.findViewById(2131820852);
        this.countView = (TextView)view.findViewById(2131820849);
        this.badgeLayout = (LinearLayout)view.findViewById(2131820848);
        this.detailView = (TextView)view.findViewById(2131820923);
        this.statusView = (TextView)view.findViewById(2131820924);
        this.rootLayout = (RelativeLayout)view.findViewById(2131820850);
        this.avatarView = (ImageView)view.findViewById(2131820854);
        this.unreadView = (TextView)view.findViewById(2131820855);
        this.actionLayout = (LinearLayout)view.findViewById(2131820926);
        this.labelView = (TextView)view.findViewById(2131820925);
        // Applied once per holder, so recycled rows keep the typeface without reapplying it; count
        // and time text get the same style 3.
        CheckMateApp.getInstance().applyTypeface(this.messageView, 3);
        CheckMateApp.getInstance().applyTypeface(this.countView, 3);
        CheckMateApp.getInstance().applyTypeface(this.timeView, 3);
    }
}
