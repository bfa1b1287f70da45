package com.pelteza.adapters;

import android.widget.TextView;

class InboxOptionsAdapter$ViewHolder {
    TextView label;
}
