/*
 * Receives the result of parsing the phone book for professions. The contact ids go to the app,
 * settings record that contacts were parsed, contactsSending is cleared, and the parsing results
 * are passed to the presenter's saveProfessions.
 */
package com.pelteza.presenters;

import com.pelteza.models.ProfessionsParsingResult;
import com.pelteza.models.SelectedProfession;
import com.pelteza.registation.ContactsProfessionsParser;

import java.util.List;

class AppGlobalPresenterContactsParsingListener implements ContactsProfessionsParser.ContactsParsingListener {
   final AppGlobalPresenter presenter;

   AppGlobalPresenterContactsParsingListener(AppGlobalPresenter presenter) {
      this.presenter = presenter;
   }

   @Override
   public void onParsed(List<Long> contactIds, List<ProfessionsParsingResult> results, List<SelectedProfession> selectedProfessions) {
      this.presenter.getApp().updateContactIds(contactIds);
      this.presenter.getApp().getSettings().markContactsParsed();
      this.presenter.contactsSending = false;
      this.presenter.saveProfessions(results);
   }
}
