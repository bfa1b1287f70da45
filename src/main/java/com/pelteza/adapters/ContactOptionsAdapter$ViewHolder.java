package com.pelteza.adapters;

import android.widget.TextView;

class ContactOptionsAdapter$ViewHolder {
    TextView label;
}
