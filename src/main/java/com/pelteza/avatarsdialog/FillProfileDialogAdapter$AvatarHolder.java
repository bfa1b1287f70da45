/*
 * Holds the image view of one avatar cell, looked up once so that binding only has to set the
 * image URI.
 */
package com.pelteza.avatarsdialog;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelteza.R;
import com.facebook.drawee.view.SimpleDraweeView;

class FillProfileDialogAdapter$AvatarHolder extends RecyclerView.ViewHolder {

    public SimpleDraweeView image;

    public FillProfileDialogAdapter$AvatarHolder(View itemView) {
        super(itemView);

        image = ((SimpleDraweeView) itemView.findViewById(R.id.avatar_image));
    }
}
