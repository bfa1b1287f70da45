/*
 * On click, writes true under show_my_network_hint in settings, clears the activity's showHint
 * flag and hides the hint bar.
 */
package com.pelteza.mycloud.professions;

import android.view.View;

class MyNetworkProfessionsHintDismissClickListener implements View.OnClickListener {
    final MyNetworkProfessionsActivity type;

    MyNetworkProfessionsHintDismissClickListener(MyNetworkProfessionsActivity activity) {
        this.type = activity;
    }

    @Override
    public void onClick(View view) {
        type.getApp().getSettings().putBoolean("show_my_network_hint", true);
        type.showHint = false;
        type.hideHintBar();
    }
}
