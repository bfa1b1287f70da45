package com.pelteza.activities;

import android.view.View;
import android.widget.AdapterView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelteza.models.SelectedProfession;
import com.pelteza.uiutils.AttachContactUtils;

import java.util.List;

class ProfessionsListActivityClosure9 implements AdapterView.OnItemClickListener {
    final ProfessionsListActivity activity;
    final List options;
    final SelectedProfession profession;
    final MaterialDialog dialog;

    ProfessionsListActivityClosure9(ProfessionsListActivity activity, List options, SelectedProfession profession, MaterialDialog dialog) {
        super();
        this.activity = activity;
        this.options = options;
        this.profession = profession;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            AttachContactUtils.startContactPicker(this.activity);
        } else {
            if (position != (this.options.size() - 1)) {
                this.activity.listAdapter.removeSelection(this.profession, this.activity.pendingPosition);
                this.profession.contactNumber = null;
                this.profession.contactName = null;
                this.activity.changedProfessions.put(this.profession.id, this.profession);
            } else {
                this.activity.listAdapter.removeSelection(this.profession, this.activity.pendingPosition);
                this.profession.contactNumber = null;
                this.profession.contactName = null;
                this.activity.changedProfessions.put(this.profession.id, this.profession);
            }
        }
        this.dialog.dismiss();
    }
}
