/*
 * Holds one app row of the avatar picker: its package, label and icon, and whether the camera
 * query found it. A null package marks the delete-photo row.
 */
package com.pelteza.avatarsdialog;

import android.graphics.drawable.Drawable;

public class AvatarActivityInfo {

    public Drawable icon;
    public String packageName;
    public CharSequence label;
    public boolean fromCamera;

    public AvatarActivityInfo(String packageName, CharSequence label, Drawable icon, boolean fromCamera) {
        this.packageName = packageName;
        this.icon = icon;
        this.label = label;
        this.fromCamera = fromCamera;
    }
}
