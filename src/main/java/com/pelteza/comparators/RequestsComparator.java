/*
 * Sorts DetailsRequest objects newest first, so a larger lastUpdate comes earlier, using explicit
 * comparisons that return only -1, 1 or 0.
 */
package com.pelteza.comparators;

import com.pelteza.models.DetailsRequest;

import java.util.Comparator;

public class RequestsComparator implements Comparator {
    @Override
    public int compare(Object f1, Object f2) {
        return compareByLastUpdate((DetailsRequest) f1, (DetailsRequest) f2);
    }

    public int compareByLastUpdate(DetailsRequest f1, DetailsRequest f2) {
        if (f1.lastUpdate > f2.lastUpdate)
            return -1;
        if (f1.lastUpdate < f2.lastUpdate)
            return 1;
        return 0;
    }
}
