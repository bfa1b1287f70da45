/*
 * Turns a tap on a search suggestion into adding or removing that profession on the screen.
 */
package com.pelteza.account.professions;

import com.pelteza.adapters.ProfessionsSuggestionsAdapter;
import com.pelteza.models.Profession;
import com.pelteza.models.SelectedProfession;

class ProfessionsCategoriesSuggestionClickListener
  implements ProfessionsSuggestionsAdapter.OnSuggestionClick
{
  final ProfessionsCategoriesActivity activity;
  
  ProfessionsCategoriesSuggestionClickListener(ProfessionsCategoriesActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onSuggestionClick(int position, Profession profession, boolean selected)
  {
    SelectedProfession selectedProfession;
    if (selected)
    {
      // An existing selected profession is reused when found, first among the current selections
      // and then among the saved ones; a new one is created with null extras only as a last
      // resort.
      selectedProfession = (SelectedProfession)activity.selectedProfessions.get(profession.id);
      if ((selectedProfession == null) && (activity.savedProfessions != null)) {
        selectedProfession = (SelectedProfession)activity.savedProfessions.get(profession.id);
      }
      if (selectedProfession == null) {
        selectedProfession = SelectedProfession.create(profession, null, null);
      }
      // Either way its data is refreshed from the tapped profession before it is added.
      selectedProfession.setData(profession);
      activity.addProfession(selectedProfession);
      return;
    }
    // Removal builds a fresh object from the profession with null for both extra arguments, and
    // hands it to the screen's removeProfession.
    selectedProfession = SelectedProfession.create(profession, null, null);
    activity.removeProfession(selectedProfession);
  }
}
