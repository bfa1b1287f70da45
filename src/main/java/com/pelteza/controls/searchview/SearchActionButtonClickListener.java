/*
 * Handles taps on the action button by reading its current mode: in clear mode it empties the
 * controller's query and then calls the cross listener, and in mic mode it moves the controller to
 * MODE_SPEECH. Other modes are ignored, and so are taps while there is no controller.
 */
package com.pelteza.controls.searchview;

import android.view.View;

class SearchActionButtonClickListener implements View.OnClickListener {

    final SearchActionButton button;

    SearchActionButtonClickListener(SearchActionButton button) {
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        if (button.controller != null) {

            if (button.mode == SearchController.MODE_CLEAR) {
                // When the query is already empty, setQuery notifies no listener, but
                // onCrossClicked still runs.
                button.controller.setQuery("", false);

                if (button.crossButtonListener != null) {
                    button.crossButtonListener.onCrossClicked();
                }

            } else if (button.mode == SearchController.MODE_MIC) {
                button.controller.setMode(SearchController.MODE_SPEECH, false);
            }

        }
    }

}
