/*
 * The search box's text field. A back key pressed while it has focus (also while the soft keyboard
 * is up) goes to the onKeyBackListener, when one is set, instead of the system.
 */
package com.pelteza.controls.searchview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class SearchEditText extends EditText {

    private onKeyBackListener keyBackListener;

    public SearchEditText(Context context) {
        super(context);
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnKeyBackListener(onKeyBackListener listener) {
        keyBackListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && keyBackListener != null) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                keyBackListener.onKeyBack();
            }
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public interface onKeyBackListener {
        void onKeyBack();
    }
}
