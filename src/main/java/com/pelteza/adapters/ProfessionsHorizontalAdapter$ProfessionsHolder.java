package com.pelteza.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelteza.R;

class ProfessionsHorizontalAdapter$ProfessionsHolder extends RecyclerView.ViewHolder {
    public View accentView;
    public TextView titleText;
    public TextView keywordText;
    public LinearLayout container;

    public ProfessionsHorizontalAdapter$ProfessionsHolder(View view) {
        super(view);
        container = (LinearLayout)view.findViewById(R.id.containerLayout);
        titleText = (TextView)view.findViewById(R.id.infoRow);
        accentView = view.findViewById(R.id.accentView);
        keywordText = (TextView)view.findViewById(R.id.keywordText);
    }
}
