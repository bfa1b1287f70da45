/*
 * After the user's professions are saved, it shows the categories and refreshes each stored
 * selected profession with the current field, keyword, title and image data. It then saves the
 * selections back, hands them to the screen and ends loading.
 */
package com.pelteza.account.professions;

import android.support.v4.util.LongSparseArray;

import com.pelteza.data.ProfessionsStorage;
import com.pelteza.data.ResourcesStorage;
import com.pelteza.models.AllProfessionsItem;
import com.pelteza.models.SelectedProfession;

import java.util.List;

class ProfessionsCategoriesUserProfessionsSavedListener
  implements ProfessionsStorage.OnProfessionsSavedListener
{
  final ProfessionsCategoriesUserProfessionsCallback callback;
  
  ProfessionsCategoriesUserProfessionsSavedListener(ProfessionsCategoriesUserProfessionsCallback callback)
  {
    this.callback = callback;
  }
  
  @Override
  public void onProfessionsSaved()
  {
    callback.activity.showCategories(callback.activity.fields, ResourcesStorage.getCategoryImages(), true);
    // With no stored selections (null), the merge is skipped but loading still finishes.
    List<SelectedProfession> all = SelectedProfession.getAll(callback.activity.getDatabase());
    if (all != null)
    {
      // Fetched once, using the app's profession ids, as a sparse array keyed by id, so each
      // selection needs only one lookup.
      LongSparseArray<AllProfessionsItem> items = AllProfessionsItem.findByIds(callback.activity.getDatabase(), callback.activity.getApp().getProfessionIds());
      for (SelectedProfession profession : all)
      {
        AllProfessionsItem item = items.get(profession.id);
        // A selection whose id has no matching item keeps its old data unchanged.
        if (item != null)
        {
          profession.fieldId = item.fieldId;
          profession.keyword = item.keyword;
          profession.title = item.title;
          profession.imgId = item.imgId;
        }
      }
      SelectedProfession.save(callback.activity.getDatabase(), all);
      callback.activity.setSelectedProfessions(all);
    }
    callback.activity.finishLoading();
  }
}
