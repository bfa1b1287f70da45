/*
 * Orders SelectedProfession objects by ascending id; an element of another type makes the cast
 * throw ClassCastException.
 */
package com.pelteza.comparators;

import com.pelteza.models.SelectedProfession;

import java.util.Comparator;

public class SelectedProfessionsIdsComparator implements Comparator {
    @Override
    public int compare(Object f1, Object f2) {
        return compareById((SelectedProfession) f1, (SelectedProfession) f2);
    }

    public int compareById(SelectedProfession f1, SelectedProfession f2) {
        if (f1.id < f2.id)
            return -1;
        if (f1.id > f2.id)
            return 1;
        return 0;
    }
}
