package com.pelteza.adapters;

import android.widget.ImageView;
import android.widget.TextView;

class CountriesAdapter$ViewHolder {
    TextView codeView;
    ImageView flagView;
    TextView nameView;
}
