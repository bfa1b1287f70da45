/*
 * Caches the child views of one request row so a RecyclerView adapter can rebind them without
 * repeated lookups. The constructor finds every view by id once and sets bold or bold-italic
 * typefaces on four of the text views. Binding code then reads the protected fields directly.
 */
package com.pelteza.messages;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelteza.R;
import com.pelteza.app.CheckMateApp;
import com.pelteza.controls.RoundedImage;
import com.pelteza.controls.emoji.CustomEmojiconTextView;
import com.facebook.drawee.view.SimpleDraweeView;

class RequestViewHolder extends RecyclerView.ViewHolder
{
    protected SimpleDraweeView avatarView;
    protected RoundedImage roundedAvatar;
    protected TextView nameView;
    protected CustomEmojiconTextView messageView;
    protected LinearLayout contentLayout;
    protected TextView dateView;
    protected TextView statusView;
    protected TextView timeView;
    protected RatingBar ratingBar;
    protected TextView countView;
    protected TextView subtitleView;
    protected View divider;
    protected LinearLayout actionsLayout;
    protected ImageView iconView;
    protected TextView badgeView;

    /**
     * Looks up each view by its id in the inflated row. findViewById yields null for an id absent
     * from the layout, so a row layout without, for example, the rating bar leaves that field
     * null, and callers must check it before use.
     */
    public RequestViewHolder(View itemView)
    {
        super(itemView);
        avatarView = (SimpleDraweeView) itemView.findViewById(R.id.user_avatar);
        roundedAvatar = (RoundedImage) itemView.findViewById(R.id.rounded_avatar);
        nameView = (TextView) itemView.findViewById(R.id.txt_user_name);
        messageView = (CustomEmojiconTextView) itemView.findViewById(R.id.message);
        contentLayout = (LinearLayout) itemView.findViewById(R.id.content_layout);
        dateView = (TextView) itemView.findViewById(R.id.doneAgo);
        statusView = (TextView) itemView.findViewById(R.id.status);
        timeView = (TextView) itemView.findViewById(R.id.date_time);
        ratingBar = (RatingBar) itemView.findViewById(R.id.user_rating);
        countView = (TextView) itemView.findViewById(R.id.msg_count);
        subtitleView = (TextView) itemView.findViewById(R.id.subtitle);
        divider = itemView.findViewById(R.id.divider_bottom);
        actionsLayout = (LinearLayout) itemView.findViewById(R.id.requestActions);
        iconView = (ImageView) itemView.findViewById(R.id.icon);
        badgeView = (TextView) itemView.findViewById(R.id.rating_text);

        // Typefaces are applied once here rather than on every bind, since a recycled holder keeps
        // its views and their typefaces across rows.
        CheckMateApp.getInstance().applyTypeface(timeView, Typeface.BOLD);
        CheckMateApp.getInstance().applyTypeface(messageView,Typeface.BOLD_ITALIC);
        CheckMateApp.getInstance().applyTypeface(subtitleView,Typeface.BOLD);
        CheckMateApp.getInstance().applyTypeface(nameView,Typeface.BOLD);
    }
}
