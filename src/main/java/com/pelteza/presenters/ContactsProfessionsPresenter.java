/*
 * Turns the user's chosen professions, each with a contact name and number, into upload entries
 * and passes them to a RegistrationFinalizer that does the actual work. saveProfessions sets the
 * list and a listener on the finalizer, then starts it. The listener relays progress to the view:
 * loading on start, elapsed time on finish, and an error message picked by a numeric code.
 */
package com.pelteza.presenters;

import com.pelteza.api.error.ApiError;
import com.pelteza.models.ProfessionToUpload;
import com.pelteza.models.SelectedProfession;
import com.pelteza.registation.RegistrationFinalizer;
import com.pelteza.registation.suggestedprofessions.ContactsProfessionsView;

import java.util.ArrayList;
import java.util.List;

public class ContactsProfessionsPresenter extends BasePresenter{
    ContactsProfessionsView view;
    RegistrationFinalizer finalizer;

    public ContactsProfessionsPresenter(ContactsProfessionsView view) {
        this.view = view;
        // The finalizer is built once per presenter from the settings flag. Each saveProfessions
        // call reuses it, replacing its professions and its listener before calling start().
        finalizer = new RegistrationFinalizer(getApp().getSettings().isShowProfileOnReg());
    }

    public void saveProfessions(List<SelectedProfession> professions) {
        final List<ProfessionToUpload> professionsToUpload = toProfessionsToUpload(professions);
        finalizer.setProfessions(professionsToUpload);
        finalizer.setListener(new RegistrationFinalizer.FinalizerListener() {
            @Override
            public void onStarted() {
                view.showLoading();
            }

            @Override
            public void onFinished(boolean background) {
                // Elapsed milliseconds since the finalizer's recorded start. For example, a start
                // at 1000 and a finish at 3500 passes 2500 to the view, along with the background
                // flag.
                long time = System.currentTimeMillis() - finalizer.getStartTime();

                view.onProfessionSelected(time, background);
            }

            @Override
            public void onApiError(ApiError error) {
                // Only the loading indicator is hidden here; this path shows no error message.
                view.hideLoading();
            }

            @Override
            public void onErrorWithCode(int code, ApiError error) {
                // Codes other than 0, 1 and 2 fall through without any call to the view, and this
                // path does not hide the loading indicator.
                switch (code) {
                    case 0: {
                        view.showError(error);
                        break;
                    }
                    case 1: {
                        view.showSaveError(error);
                        break;
                    }
                    case 2: {
                        view.showLoadError(error);
                        break;
                    }
                }
            }
        });
        finalizer.start();
    }

    /**
     * Builds one upload entry per selected profession, in the same order, and an empty input gives
     * an empty list. The profession id goes to the constructor, contactName becomes the name and
     * contactNumber the phone number.
     */
    private List<ProfessionToUpload> toProfessionsToUpload(List<SelectedProfession> professions) {
        int size = professions.size();
        List<ProfessionToUpload> list = new ArrayList<>();
        for (int i = 0; i < size; i ++) {
            ProfessionToUpload professionToUpload = new ProfessionToUpload(professions.get(i).id);
            professionToUpload.setName(professions.get(i).contactName);
            professionToUpload.setPhoneNumber(professions.get(i).contactNumber);
            list.add(professionToUpload);
        }
        return list;
    }
}
