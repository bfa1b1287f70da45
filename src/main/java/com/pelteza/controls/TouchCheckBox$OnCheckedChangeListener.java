/*
 * Callback that receives the box and its new state once a check or uncheck animation finishes.
 */
package com.pelteza.controls;

import android.view.View;

public interface TouchCheckBox$OnCheckedChangeListener {
    void onCheckedChanged(View view, boolean checked);
}
