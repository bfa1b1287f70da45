/*
 * Holds the avatars title row and sets its text once when the view is created, which is why the
 * adapter binds nothing at the title position.
 */
package com.pelteza.avatarsdialog;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelteza.R;
import com.pelteza.localization.TX;

class FillProfileDialogAdapter$AvatarsTitleHolder extends RecyclerView.ViewHolder {

    private TextView titleText;

    public FillProfileDialogAdapter$AvatarsTitleHolder(View itemView) {
        super(itemView);

        titleText = ((TextView) itemView.findViewById(R.id.titleText));

        titleText.setText(TX.getString(R.string.avatarsDialogAvatarsTitle));
    }
}
