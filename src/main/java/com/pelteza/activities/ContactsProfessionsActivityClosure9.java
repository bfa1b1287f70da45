package com.pelteza.activities;

import com.afollestad.materialdialogs.MaterialDialog;

class ContactsProfessionsActivityClosure9 implements MaterialDialog.ListCallbackMultiChoice {

    @Override
    public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
        return true;
    }
}
