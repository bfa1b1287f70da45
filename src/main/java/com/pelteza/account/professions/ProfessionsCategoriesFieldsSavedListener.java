/*
 * Second step of loading fields: after ProfessionsStorage has saved the categories, it reaches the
 * screen through the callback that started the save and reports the categories loaded.
 */
package com.pelteza.account.professions;

import com.pelteza.data.ProfessionsStorage;

class ProfessionsCategoriesFieldsSavedListener
  implements ProfessionsStorage.OnCategoriesSavedListener
{
  final ProfessionsCategoriesFieldsCallback callback;
  
  ProfessionsCategoriesFieldsSavedListener(ProfessionsCategoriesFieldsCallback callback)
  {
    this.callback = callback;
  }
  
  @Override
  public void onCategoriesSaved()
  {
    callback.activity.onCategoriesLoaded();
  }
}
