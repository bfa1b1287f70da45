/*
 * View holder for outgoing message rows: it has the same views as the incoming holder, under the
 * same ids, plus a status icon and status text.
 */
package com.pelteza.chat;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelteza.app.CheckMateApp;
import com.rockerhieu.emojicon.EmojiconTextView;

class ChatAdapterMessageOutViewHolder extends RecyclerView.ViewHolder {
    EmojiconTextView messageText;
    TextView timeText;
    TextView nameText;
    LinearLayout containerLayout;
    LinearLayout bubbleLayout;
    LinearLayout footerLayout;
    /**
     * The status icon and status text use the ids that the contact holder reads as avatar and
     * unread text, so only the inflated layout decides which widget each one is.
     */
    ImageView statusIcon;
    TextView statusText;

    public ChatAdapterMessageOutViewHolder(View view) {
        super(view);
        this.messageText = (EmojiconTextView) view.findViewById(2131820851);
        this.timeText = (TextView) view.findViewById(2131820852);
        this.nameText = (TextView) view.findViewById(2131820849);
        this.containerLayout = (LinearLayout) view.findViewById(2131820848);
        this.bubbleLayout = (LinearLayout) view.findViewById(2131820850);
        this.footerLayout = (LinearLayout) view.findViewById(2131820853);
        this.statusIcon = (ImageView) view.findViewById(2131820854);
        this.statusText = (TextView) view.findViewById(2131820855);
        // Only the name, time and message text get style 3; the status text keeps the typeface
        // from the layout.
        CheckMateApp.getInstance().applyTypeface(this.nameText, 3);
        CheckMateApp.getInstance().applyTypeface(this.timeText, 3);
        CheckMateApp.getInstance().applyTypeface(this.messageText, 3);
    }
}
