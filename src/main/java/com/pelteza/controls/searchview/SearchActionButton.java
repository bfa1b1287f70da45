/*
 * An ImageView that switches between a clear icon and a microphone icon as the SearchController's
 * query and mode change; a tap either empties the query or moves the controller to speech mode.
 * The button registers as a controller listener, and both onModeChanged and onQueryChanged call
 * updateIcon, which picks a mode; setMode then swaps the drawable or hides the view.
 * SearchActionButtonClickListener reads the package-private mode, controller and
 * crossButtonListener fields to decide what a tap does. Taps do nothing until
 * setPlaySearchController has been called.
 */
package com.pelteza.controls.searchview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelteza.R;
import com.pelteza.models.Keyword;

public class SearchActionButton extends ImageView implements SearchListener {
    private Drawable clearDrawable;
    private Drawable micDrawable;

    SearchController controller;
    /**
     * Starts at MODE_CLEAR so that the constructor's setMode(MODE_MIC) gets past setMode's
     * same-mode check and actually applies the mic icon or hides the view.
     */
    int mode = SearchController.MODE_CLEAR;
    CrossButtonListener crossButtonListener;
    private boolean micEnabled;

    public SearchActionButton(Context context) {
        this(context, null);
    }

    public SearchActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        clearDrawable = ContextCompat.getDrawable(context, R.mipmap.ic_cancel_black_24dp);
        micDrawable = ContextCompat.getDrawable(context, R.mipmap.ic_mic_white_24dp);
        // micEnabled must be set before setMode runs, because setMode hides the button in mic mode
        // when voice input is unavailable.
        micEnabled = SearchVoiceController.isVoiceSearchAvailable(context);
        setMode(SearchController.MODE_MIC);
    }

    /**
     * Repaints at once for the current mode, but unlike setMode it never hides the view, so in mic
     * mode with voice off the previous image stays.
     */
    public void setDrawables(Drawable clearDrawable, Drawable micDrawable) {
        this.clearDrawable = clearDrawable;
        this.micDrawable = micDrawable;
        if (mode == SearchController.MODE_CLEAR) {
            setImageDrawable(this.clearDrawable);
        } else if (mode == SearchController.MODE_MIC && micEnabled) {
            setImageDrawable(micDrawable);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        setOnClickListener(new SearchActionButtonClickListener(this));

        setVisibility(mode == SearchController.MODE_CLEAR
                || (mode == SearchController.MODE_MIC && micEnabled) ? VISIBLE : GONE);
    }

    /**
     * Unregistering from the previous controller keeps the button from receiving each event twice;
     * c must be non-null. The icon is not refreshed here, only on the next mode or query event.
     */
    public void setPlaySearchController(SearchController c) {
        if (controller != null) {
            controller.removeListener(this);
        }
        controller = c;
        controller.addListener(this);
    }

    @Override
    public void onModeChanged(int mode, boolean lastKeyboardMode) {
        updateIcon();
    }

    @Override
    public void onKeywordSelected(Keyword keyword) {

    }

    @Override
    public void onQueryChanged(String term, boolean lastKeyboardMode, boolean calledFromUserEvent) {
        updateIcon();
    }

    @Override
    public void onQueryRefresh(String query, boolean lastKeyboardMode) {

    }

    private void updateIcon() {
        if (controller != null) {
            controller.getMode();
            String query = controller.getQuery();

            // Show the mic for an empty query (or the default mode when voice is on), otherwise the clear button
            if ((micEnabled && controller.isDefaultMode()) || TextUtils.isEmpty(query)) {
                setMode(SearchController.MODE_MIC);
            } else {
                setMode(SearchController.MODE_CLEAR);
            }
        }
    }

    public void setMicEnabled(boolean enabled) {

        this.micEnabled = enabled;
        // Passing through MODE_NA first gets past setMode's same-mode check, so the mic is
        // redrawn, or the view hidden, even when the mode was already MODE_MIC.
        setMode(SearchController.MODE_NA);
        setMode(SearchController.MODE_MIC);

    }

    private void setMode(int mode) {
        if (this.mode == mode) {
            return;
        }

        this.mode = mode;

        // d stays null for MODE_NA, for MODE_MIC with voice off and for any other value, and a
        // null drawable hides the button with GONE.
        Drawable d = null;
        if (mode == SearchController.MODE_CLEAR) {
            d = clearDrawable;
        } else if (mode == SearchController.MODE_MIC && micEnabled) {
            d = micDrawable;
        }

        if (d != null) {
            setImageDrawable(d);
            setContentDescription("description");
            setVisibility(VISIBLE);
            setFocusable(true);

        } else {
            setVisibility(GONE);
        }
    }

    public void setCrossButtonListener(CrossButtonListener crossButtonListener) {
        this.crossButtonListener = crossButtonListener;
    }

    public interface CrossButtonListener {

        void onCrossClicked();
    }
}
