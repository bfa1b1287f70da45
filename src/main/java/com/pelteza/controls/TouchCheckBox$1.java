/*
 * Click handler that starts the uncheck sequence when the box is checked and the check sequence
 * otherwise. It ignores clicks while the view is disabled.
 */
package com.pelteza.controls;

import android.view.View;

class TouchCheckBox$1 implements View.OnClickListener {
    final TouchCheckBox box;

    TouchCheckBox$1(TouchCheckBox box) {
        this.box = box;
    }

    @Override
    public void onClick(View v) {
        if(box.isEnabled()) {
            if(box.checked) {
                box.animateCheckMarkReverse();
            } else {
                box.animateCheck();
            }
        }

    }
}
