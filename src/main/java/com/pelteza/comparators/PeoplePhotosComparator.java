/*
 * Orders CloudPeopleItem objects so those with photos come first, judging each item through a
 * CloudPersonInfo built from it. Any exception thrown while building or querying those objects is
 * printed, and the pair then compares as equal.
 */
package com.pelteza.comparators;

import com.pelteza.models.CloudPeopleItem;
import com.pelteza.models.CloudPersonInfo;

import java.util.Comparator;

public class PeoplePhotosComparator implements Comparator {
    @Override
    public int compare(Object f1, Object f2) {
        return compareByPhoto((CloudPeopleItem) f1, (CloudPeopleItem) f2);
    }

    public int compareByPhoto(CloudPeopleItem f1, CloudPeopleItem f2) {
        try {
            CloudPersonInfo f1CPI = new CloudPersonInfo(f1);
            CloudPersonInfo f2CPI = new CloudPersonInfo(f2);
            // The rules are checked in order and the first one that matches decides; a pair
            // matching none of them returns 0.
            if ((f1CPI.hasPhoto() && !f2CPI.hasPhoto()) ||
                    (f1CPI.hasLocalPhoto() && f2CPI.isAvatar()) || (!f1CPI.isAvatar() && f2CPI.isAvatar()))
                return -1;
            if (!f1CPI.hasPhoto() && f2CPI.hasPhoto())
                return 1;
            if (f2CPI.hasLocalPhoto() && f1CPI.isAvatar())
                return 1;
            if (f1CPI.isAvatar() && !f2CPI.isAvatar())
                return 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
