package com.pelteza.adapters;

import android.widget.ImageView;
import android.widget.TextView;

class LanguagesAdapter$ViewHolder {
    TextView label;
    ImageView flag;
}
