/*
 * Orders SelectedProfession objects from the contactName and keyword fields. When both have a
 * contactName or neither does, the keywords decide, compared case-sensitively with
 * String.compareTo. If either keyword is null the result stays 0, so such pairs count as equal and
 * keep their relative order under a stable sort.
 */
package com.pelteza.comparators;

import com.pelteza.models.SelectedProfession;

import java.util.Comparator;

/**
 * Comparator of selected professions. Entries with a contact name come first,
 * then entries are ordered by keyword.
 */

public class SelectedProfessionsComparator implements Comparator {
    @Override
    public int compare(Object f1, Object f2) {
        return compareByContactAndKeyword((SelectedProfession) f1, (SelectedProfession) f2);
    }

    public int compareByContactAndKeyword(SelectedProfession f1, SelectedProfession f2) {
        // Defaults to 0, which is the result whenever no branch assigns a value.
        int ret = 0;

        if (f1.contactName != null && f2.contactName == null)
            ret = -1;
        else if (f2.contactName != null && f1.contactName == null)
            ret = 1;
        else if (f1.contactName == null && f2.contactName == null) {
            if (f1.keyword != null && f2.keyword != null) {
                ret = f1.keyword.compareTo(f2.keyword);
            }
        }
        else {
            if (f1.keyword != null && f2.keyword != null) {
                ret = f1.keyword.compareTo(f2.keyword);
            }
        }
        return ret;
    }
}
