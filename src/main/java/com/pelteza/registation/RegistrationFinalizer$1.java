package com.pelteza.registation;

import android.support.v4.util.LongSparseArray;

import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.ProfessionsUpdateResponse;
import com.pelteza.models.AllProfessionsItem;
import com.pelteza.models.SelectedProfession;

import java.util.List;

class RegistrationFinalizer$1 extends BaseCallback<ProfessionsUpdateResponse> {

	final RegistrationFinalizer finalizer;

	RegistrationFinalizer$1(RegistrationFinalizer finalizer) {
		this.finalizer = finalizer;
	}

	@Override
	public void onError(ApiError error) {
		if(finalizer.listener != null) {
			finalizer.listener.onErrorWithCode(0, error);
		}

	}

	@Override
	public void onResult(ProfessionsUpdateResponse response) {
		finalizer.getApp().updateContactIds(response.getIds());
		finalizer.getApp().getSettings().markProfessionsUploaded();
		SelectedProfession.removeAll(finalizer.getDatabase());
		List<Long> ids = response.getIds();
		LongSparseArray<AllProfessionsItem> databaseItems = AllProfessionsItem.findByIds(finalizer.getDatabase(), ids);
		List<SelectedProfession> selectedProfessions = response.professions;

		for(SelectedProfession profession : selectedProfessions) {
			AllProfessionsItem databaseItem = databaseItems.get(profession.id);
			if(databaseItem != null) {
				profession.setData(databaseItem);
			}
		}

		SelectedProfession.save(finalizer.getDatabase(), selectedProfessions);
		if(!finalizer.standalone) {
			finalizer.finalizeAccount();
		} else if(finalizer.listener != null) {
			finalizer.listener.onFinished(true);
		}
	}
}
