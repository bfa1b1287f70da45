package com.pelteza.adapters;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelteza.R;
import com.pelteza.app.CheckMateApp;
import com.pelteza.controls.RoundedImage;
import com.facebook.drawee.view.SimpleDraweeView;

class BlockedUsersAdapter$BlockedUserHolder extends RecyclerView.ViewHolder {
    public TextView actionView;
    public View dividerView;
    public TextView nameView;
    public RoundedImage circleView;
    public TextView detailView;
    public SimpleDraweeView photoView;
    public TextView subtitleView;
    public TextView extraView;

    public BlockedUsersAdapter$BlockedUserHolder(View itemView) {
        super(itemView);
        nameView = (TextView) itemView.findViewById(R.id.row_title);
        subtitleView = (TextView) itemView.findViewById(R.id.row_subtitle);
        photoView = (SimpleDraweeView) itemView.findViewById(R.id.user_photo);
        circleView = (RoundedImage) itemView.findViewById(R.id.circle_view);
        dividerView = itemView.findViewById(R.id.divider_line);
        detailView = (TextView) itemView.findViewById(R.id.detail_view);
        extraView = (TextView) itemView.findViewById(R.id.extra_view);
        actionView = (TextView) itemView.findViewById(R.id.action_view);

        CheckMateApp.getInstance().applyTypeface(nameView, Typeface.BOLD);
        CheckMateApp.getInstance().applyTypeface(subtitleView, Typeface.BOLD);
    }
}
