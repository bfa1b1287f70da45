/*
 * Names two scaling choices, CROP and FIT, with no logic of their own.
 */
package com.pelteza.app;

public enum Utils$ScalingLogic {
    CROP, FIT
}
