/*
 * View holder for system rows: message, time and name text, a progress bar, an icon and a label,
 * inside container and bubble layouts, all looked up once by id.
 */
package com.pelteza.chat;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelteza.app.CheckMateApp;

class ChatAdapterSystemViewHolder extends RecyclerView.ViewHolder {
    TextView messageText;
    TextView timeText;
    ProgressBar progressBar;
    TextView nameText;
    LinearLayout containerLayout;
    LinearLayout bubbleLayout;
    ImageView iconView;
    TextView labelText;

    public ChatAdapterSystemViewHolder(View view) {
        super(view);
        // This id is the footer holder's text id and the rating holder's subtitle id; here it is
        // read as the message text.
        this.messageText = (TextView)view.findViewById(2131820816);
        this.timeText = (TextView)view.findViewById(2131820852);
        this.progressBar = (ProgressBar)view.findViewById(2131821091);
        this.nameText = (TextView)view.findViewById(2131820849);
        this.containerLayout = (LinearLayout)view.findViewById(2131820848);
        this.bubbleLayout = (LinearLayout)view.findViewById(2131820850);
        this.iconView = (ImageView)view.findViewById(2131820854);
        this.labelText = (TextView)view.findViewById(2131821245);
        // The label text is not given style 3 and keeps the typeface from the layout.
        CheckMateApp.getInstance().applyTypeface(this.timeText, 3);
        CheckMateApp.getInstance().applyTypeface(this.nameText, 3);
        CheckMateApp.getInstance().applyTypeface(this.messageText, 3);
    }
}
