/*
 * Joins recommended professions with the full profession catalogue, which is keyed by id, to build
 * SelectedProfession items. Each item carries the catalogue data plus the recommending contact's
 * number and the name looked up for it.
 */
package com.pelteza.registation.suggestedprofessions;

import android.support.v4.util.LongSparseArray;
import android.util.Log;

import com.pelteza.app.PhoneResolver;
import com.pelteza.models.AllProfessionsItem;
import com.pelteza.models.RecommendedProfession;
import com.pelteza.models.SelectedProfession;

import java.util.ArrayList;
import java.util.List;

public class SuggestedProfessionsUtils {

    /**
     * The output follows the order of recommendedProfessions. A recommendation whose id is missing
     * from the map is dropped, a repeated id gives a repeated entry, and an empty input gives an
     * empty list rather than null.
     */
    public static List<SelectedProfession> buildSelectedProfessions(LongSparseArray<AllProfessionsItem> allProfessionsMap, List<RecommendedProfession> recommendedProfessions) {
        List<SelectedProfession> selectedProfessions = new ArrayList<>();

        //we now have both all professions and recommended professions. fill in the recommended using the full list
        for (RecommendedProfession recommendedProfession : recommendedProfessions) {
            //find the details for this profession
            AllProfessionsItem matchingProfession = allProfessionsMap.get(recommendedProfession.id);
            if (matchingProfession != null) {
                //update the profession data
                SelectedProfession selectedProfession = new SelectedProfession();
                selectedProfession.id = matchingProfession.id;
                Log.v("SuggestedProfsUtils", "loadRecommendedProfessions: found profession data for id " + matchingProfession.id);
                // The name is resolved through PhoneResolver once per matched item, so n matches
                // make n lookups.
                selectedProfession.contactName = PhoneResolver.lookupName(recommendedProfession.contactNumber);
                selectedProfession.contactNumber = recommendedProfession.contactNumber;
                selectedProfession.setData(matchingProfession);

                selectedProfessions.add(selectedProfession);
            }
        }

        return selectedProfessions;
    }
}
