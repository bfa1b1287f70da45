/*
 * On a retry click, hides the error layout, shows the list container again and restarts the global
 * presenter's update, with the views switched before the reload begins.
 */
package com.pelteza.mycloud.professions;

import android.view.View;

class MyNetworkProfessionsRetryClickListener implements View.OnClickListener {
    final MyNetworkProfessionsActivity type;

    MyNetworkProfessionsRetryClickListener(MyNetworkProfessionsActivity activity) {
        this.type = activity;
    }

    @Override
    public void onClick(View view) {
        type.errorLayout.setVisibility(View.GONE);
        type.listContainer.setVisibility(View.VISIBLE);
        type.getApp().getGlobalPresenter().startUpdate();
    }
}
