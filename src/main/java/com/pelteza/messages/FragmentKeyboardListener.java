/*
 * Forwards soft-keyboard show and hide callbacks from the custom root layout to the fragment's
 * matching hooks. Those hooks are empty in the base fragment and overridden by subclasses.
 */
package com.pelteza.messages;

import com.pelteza.controls.KeyboardListenerRelativeLayout;

class FragmentKeyboardListener implements KeyboardListenerRelativeLayout.SoftKeyboardListener {
    final MessagesBaseFragment fragment;

    FragmentKeyboardListener(MessagesBaseFragment f) {
        fragment = f;
    }

    @Override
    public void onKeyboardShown() {
        fragment.onKeyboardShown();
    }

    @Override
    public void onKeyboardHidden() {
        fragment.onKeyboardHidden();
    }
}
