package com.pelteza.adapters;

import com.pelteza.models.Category;

public interface ProfessionFieldsAdapter$OnCategoryClickListener {
   void onCategoryClick(Category category);
}
