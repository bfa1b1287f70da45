/*
 * Handles a choice from the options list shown for one selected profession: the last entry removes
 * the profession, the first starts a contact picker, and any other clears its attached contact.
 */
package com.pelteza.account.professions;

import android.view.View;
import android.widget.AdapterView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelteza.models.SelectedProfession;
import com.pelteza.uiutils.AttachContactUtils;

import java.util.List;

class ProfessionsCategoriesProfessionOptionClickListener
  implements AdapterView.OnItemClickListener
{
  final ProfessionsCategoriesActivity activity;
  final List list;
  final SelectedProfession profession;
  final MaterialDialog dialog;
  
  ProfessionsCategoriesProfessionOptionClickListener(ProfessionsCategoriesActivity activity, List list, SelectedProfession profession, MaterialDialog dialog)
  {
    this.activity = activity;
    this.list = list;
    this.profession = profession;
    this.dialog = dialog;
  }
  
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    // The last index is checked first, so in a one-item list position 0 removes the profession
    // rather than picking a contact.
    if (position == list.size() - 1)
    {
      activity.updateSelectedCount(activity.selectedAdapter.getCount());
      // removeProfession answers false when nothing was removed; the method then returns at once,
      // the dialog stays open and hasChanges is not set.
      if (!activity.selectedAdapter.removeProfession(profession.id)) {
        return;
      }
      activity.onProfessionRemoved(profession);
      activity.updateSelectedCount(activity.selectedAdapter.getCount());
      activity.hasChanges = true;
    }
    else if (position == 0)
    {
      // The id is recorded on the screen before the picker starts; hasChanges is not set on this
      // path.
      activity.contactProfessionId = profession.id;
      AttachContactUtils.startContactPicker(activity);
    }
    else
    {
      activity.selectedAdapter.clearContact(profession.id);
      activity.hasChanges = true;
    }
    dialog.dismiss();
  }
}
