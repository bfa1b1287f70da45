package com.pelteza.adapters;

public interface MostPopularAdapter$OnMostPopularClickListener {
   void onPopularItemClick(String keyword, long professionId);
}
