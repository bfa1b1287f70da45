package com.pelteza.adapters;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

class ContactsProfsAdapter$ViewHolder {
    View dividerView;
    TextView titleView;
    TextView keywordView;
    SimpleDraweeView imageView;
    TextView contactNameView;
    TextView contactView;
}
