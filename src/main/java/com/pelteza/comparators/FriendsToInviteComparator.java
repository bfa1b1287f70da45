/*
 * Orders PeopleFriendsItem objects by name with String.compareTo, which is case-sensitive; a null
 * name or an element of another type throws.
 */
package com.pelteza.comparators;

import com.pelteza.models.PeopleFriendsItem;

import java.util.Comparator;

public class FriendsToInviteComparator implements Comparator {
    @Override
    public int compare(Object f1, Object f2) {
        return compareByName((PeopleFriendsItem) f1, (PeopleFriendsItem) f2);
    }

    public int compareByName(PeopleFriendsItem f1, PeopleFriendsItem f2) {
        return f1.getName().compareTo(f2.getName());
    }
}
