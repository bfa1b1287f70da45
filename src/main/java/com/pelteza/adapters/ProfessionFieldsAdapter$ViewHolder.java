package com.pelteza.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelteza.R;
import com.pelteza.app.CheckMateApp;
import com.facebook.drawee.view.SimpleDraweeView;

class ProfessionFieldsAdapter$ViewHolder extends RecyclerView.ViewHolder {

    public LinearLayout rowLayout;
    public SimpleDraweeView imageView;
    public TextView countText;
    public TextView titleText;
    public View badge;
    public FrameLayout imageContainer;

    public ProfessionFieldsAdapter$ViewHolder(View view, int itemWidth, int itemHeight) {
        super(view);
        this.countText = (TextView)view.findViewById(R.id.categoryCount);
        this.titleText = (TextView)view.findViewById(R.id.infoRow);
        this.imageView = (SimpleDraweeView)view.findViewById(R.id.categoryImage);
        this.badge = view.findViewById(R.id.countBadge);
        this.imageContainer = (FrameLayout)view.findViewById(R.id.categoryImageContainer);
        this.rowLayout = (LinearLayout)view.findViewById(R.id.rowLayout);

        ViewGroup.LayoutParams imageContainerParams = this.imageContainer.getLayoutParams();
        imageContainerParams.width = itemWidth;
        imageContainerParams.height = (itemHeight == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : itemHeight);
        this.imageContainer.setLayoutParams(imageContainerParams);

        CheckMateApp.getInstance().applyTypeface(view, 0);
    }
}
