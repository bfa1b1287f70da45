package com.pelteza.account.professions;

import com.pelteza.data.ProfessionsStorage;

class ProfessionsCategoriesActivityClosure16Listener
  implements ProfessionsStorage.OnCategoriesSavedListener
{
  final ProfessionsCategoriesActivityClosure16 callback;
  
  ProfessionsCategoriesActivityClosure16Listener(ProfessionsCategoriesActivityClosure16 callback)
  {
    this.callback = callback;
  }
  
  @Override
  public void onCategoriesSaved()
  {
    callback.activity.onCategoriesLoaded();
  }
}
