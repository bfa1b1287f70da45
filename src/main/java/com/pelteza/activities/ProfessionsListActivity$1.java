package com.pelteza.activities;

import android.view.View;

import com.pelteza.adapters.ProfessionsListAdapter;
import com.pelteza.models.Profession;
import com.pelteza.models.SelectedProfession;
import com.pelteza.uiutils.AttachContactUtils;

class ProfessionsListActivity$1 implements ProfessionsListAdapter.ProfessionSelectListener {
    final ProfessionsListActivity activity;
    
    ProfessionsListActivity$1(ProfessionsListActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onProfessionChecked(int position, View view, Profession profession) {
        SelectedProfession prof = this.activity.listAdapter.getSelection(profession);
        if (prof == null || prof.contactNumber == null) {
            if (prof == null) {
                SelectedProfession inactive = null;
                if (this.activity.inactiveProfessions != null) {
                    inactive = (SelectedProfession) this.activity.inactiveProfessions.get(profession.id);
                }
                if (inactive != null) {
                    inactive.setData(profession);
                    this.activity.listAdapter.putSelection(inactive, position);
                    prof = inactive;
                } else {
                    prof = SelectedProfession.create(profession, null, null);
                    this.activity.listAdapter.notifySelectionChanged(prof, position);
                }
            } else {
                this.activity.listAdapter.notifySelectionChanged(prof, position);
            }
        } else {
            this.activity.listAdapter.putSelection(prof, position);
        }
        this.activity.addHorizontalProfession(profession);
        this.activity.addedProfessions.put(Long.valueOf(prof.id), prof);
        this.activity.deletedProfessions.remove(Long.valueOf(profession.id));
    }
    
    @Override
    public void onProfessionUnchecked(int position, View view, Profession profession) {
        this.activity.listAdapter.refreshItem(position);
        this.activity.removeHorizontalProfession(profession);
        SelectedProfession prof = SelectedProfession.create(profession, null, null);
        this.activity.addedProfessions.remove(Long.valueOf(profession.id));
        this.activity.deletedProfessions.put(Long.valueOf(prof.id), prof);
    }
    
    @Override
    public void onContactSelected(int position, View view, Profession profession, SelectedProfession selection) {
        if (selection == null) {
            this.activity.pendingPosition = position;
            this.activity.pendingProfession = profession;
            AttachContactUtils.startContactPicker(this.activity);
            return;
        }
        this.activity.pendingProfession = profession;
        this.activity.pendingPosition = position;
        this.activity.showContactOptions(selection);
    }
}
