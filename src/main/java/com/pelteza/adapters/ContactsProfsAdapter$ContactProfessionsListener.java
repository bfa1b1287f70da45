package com.pelteza.adapters;

import com.pelteza.models.SelectedProfession;

public interface ContactsProfsAdapter$ContactProfessionsListener {
    void onProfessionLongClicked(final int position, final SelectedProfession profession);
}
