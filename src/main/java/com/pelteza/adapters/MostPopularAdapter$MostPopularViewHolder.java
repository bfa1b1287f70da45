package com.pelteza.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelteza.R;
import com.facebook.drawee.view.SimpleDraweeView;

class MostPopularAdapter$MostPopularViewHolder extends RecyclerView.ViewHolder {

    protected SimpleDraweeView image;
    protected TextView keywordText;

    public MostPopularAdapter$MostPopularViewHolder(View view) {
        super(view);
        this.image = (SimpleDraweeView)view.findViewById(R.id.popularImage);
        this.keywordText = (TextView)view.findViewById(R.id.popularKeyword);
    }

}
