/*
 * Holds the label and icon views of one app row. The fields are protected so the adapter in the
 * same package can fill them with the row's label and icon when binding.
 */
package com.pelteza.avatarsdialog;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelteza.R;

class FillProfileDialogAdapter$HeaderHolder extends RecyclerView.ViewHolder {

    protected TextView label;
    protected ImageView icon;

    public FillProfileDialogAdapter$HeaderHolder(View itemView) {
        super(itemView);

        icon = ((ImageView) itemView.findViewById(R.id.icon));
        label = ((TextView) itemView.findViewById(R.id.text));
    }
}
