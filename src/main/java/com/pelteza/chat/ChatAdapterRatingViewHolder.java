/*
 * View holder for rating rows: title, subtitle, value and label text, a progress bar, an icon,
 * detail text and a divider, plus container and bubble layouts, all found once by id.
 */
package com.pelteza.chat;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelteza.app.CheckMateApp;

class ChatAdapterRatingViewHolder extends RecyclerView.ViewHolder {
    TextView titleText;
    TextView subtitleText;
    TextView valueText;
    TextView labelText;
    LinearLayout containerLayout;
    ProgressBar progressBar;
    LinearLayout bubbleLayout;
    ImageView iconView;
    TextView detailText;
    View divider;

    public ChatAdapterRatingViewHolder(View view) {
        super(view);
        this.titleText = (TextView)view.findViewById(2131820690);
        this.subtitleText = (TextView)view.findViewById(2131820816);
        this.valueText = (TextView)view.findViewById(2131820852);
        // Many of these ids are shared with the message and system holders, so each field is
        // whatever the inflated rating layout holds under that id.
        this.progressBar = (ProgressBar)view.findViewById(2131821091);
        this.labelText = (TextView)view.findViewById(2131820849);
        this.containerLayout = (LinearLayout)view.findViewById(2131820848);
        this.bubbleLayout = (LinearLayout)view.findViewById(2131820850);
        this.iconView = (ImageView)view.findViewById(2131820854);
        this.detailText = (TextView)view.findViewById(2131820855);
        this.divider = view.findViewById(2131820871);
        // Title and detail text keep the layout's typeface; only value, label and subtitle get
        // style 3.
        CheckMateApp.getInstance().applyTypeface(this.valueText, 3);
        CheckMateApp.getInstance().applyTypeface(this.labelText, 3);
        CheckMateApp.getInstance().applyTypeface(this.subtitleText, 3);
    }
}
