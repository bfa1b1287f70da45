/*
 * The search box of the search screens: a bar (SearchContainer) with a navigation button, the
 * text field (SearchTextContainer with a SearchEditText) and the mic/clear SearchActionButton,
 * a SearchSuggestionsList under it and a dimming overlay behind both. One SearchController holds
 * the query and the mode and tells all parts, the SearchVoiceController and the screen's listener
 * about changes. Modes: 1 idle, 2 steady (the search box collapsed to its query; the default mode
 * set with setSteadyStateMode), 3 text entry (typing, keyword suggestions shown), 4 speech.
 * The navigation button shows its normal icon while idle and the back icon otherwise; text entry
 * brings up the keyboard (not while a reveal animation runs), the other modes hide it.
 */
package com.pelteza.controls.searchview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelteza.R;
import com.pelteza.models.Keyword;

import java.util.List;

public class CustomSearchView extends FrameLayout implements SearchListener {

    private static final int MODE_IDLE = 1;

    private final SearchController controller = new SearchController();
    private final SearchVoiceController voiceController;
    private final View overlay;
    private final SearchContainer container;
    private final NavigationButton navigationButton;
    private final SearchEditText searchInput;
    private final SearchSuggestionsList suggestionsList;
    private boolean revealing;

    public CustomSearchView(Context context) {
        this(context, null);
    }

    public CustomSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.custom_search_view, this, true);
        overlay = findViewById(R.id.overlay);
        container = (SearchContainer) findViewById(R.id.input_bar_layout);
        navigationButton = (NavigationButton) findViewById(R.id.back_button_container);
        searchInput = (SearchEditText) findViewById(R.id.search_edit);
        suggestionsList = (SearchSuggestionsList) findViewById(R.id.list);
        voiceController = new SearchVoiceController(context);

        controller.addListener(this);
        container.setPlaySearchController(controller);
        suggestionsList.setPlaySearchController(controller);
        voiceController.setPlaySearchController(controller);
    }

    /** Sets the bar's height and background colour. */
    public void applyStyle(int height, int color) {
        container.getLayoutParams().height = height;
        container.setBackgroundColor(color);
        container.requestLayout();
    }

    public void clearInputFocus(boolean hideKeyboard) {
        if (hideKeyboard) {
            hideKeyboard();
        }
        searchInput.clearFocus();
    }

    /** Back to the steady mode. */
    public void collapseSearch() {
        controller.applyDefaultMode();
    }

    public NavigationButton getActionButton() {
        return navigationButton;
    }

    public SearchActionButton getButton() {
        return container.getActionButton();
    }

    public String getQuery() {
        return controller.getQuery();
    }

    public SearchEditText getSearchInput() {
        return searchInput;
    }

    public SearchSuggestionsList getSuggestionsList() {
        return suggestionsList;
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
    }

    /** True while the search box is collapsed in its steady mode (not typing, not listening). */
    public boolean isSearchActive() {
        return controller.isDefaultMode();
    }

    /** Empties the query, hides the suggestions and collapses the box. */
    public void reset() {
        controller.setQuery("", false);
        suggestionsList.setListVisible(false);
        controller.applyDefaultMode();
    }

    public void setBackArrowListener(View.OnClickListener listener) {
        navigationButton.setOnClickListener(listener);
    }

    public void setHintColor(int color) {
        searchInput.setHintTextColor(color);
    }

    public void setListener(SearchListener listener) {
        controller.setListener(listener);
    }

    public void setMode(int mode) {
        controller.setMode(mode, false);
    }

    public void setOverlayVisible(boolean visible) {
        overlay.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setQuery(String query, boolean bySelection) {
        controller.setQuery(query, bySelection);
    }

    /** While revealing, entering text mode does not bring up the keyboard; it comes at the end. */
    public void setRevealing(boolean revealing) {
        this.revealing = revealing;
        if (!revealing && controller.getMode() == SearchTextContainer.MODE_TEXT_ENTRY) {
            showKeyboard();
        }
    }

    public void setSteadyStateMode(int mode) {
        controller.setDefaultMode(mode);
    }

    public void showKeywordList(String query, List<Keyword> keywords) {
        suggestionsList.showSuggestions(query, keywords);
    }

    @Override
    public void onModeChanged(int mode, boolean bySelection) {
        navigationButton.setBackShown(mode != MODE_IDLE);
        if (mode == SearchTextContainer.MODE_TEXT_ENTRY) {
            searchInput.requestFocus();
            if (!revealing) {
                showKeyboard();
            }
        } else {
            hideKeyboard();
        }
    }

    @Override
    public void onKeywordSelected(Keyword keyword) {
    }

    @Override
    public void onQueryChanged(String query, boolean bySelection, boolean calledFromUserEvent) {
    }

    @Override
    public void onQueryRefresh(String query, boolean bySelection) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        voiceController.destroy();
    }

    /** The bar's left button: a normal icon while the search is idle, a back icon otherwise. */
    public static class NavigationButton extends ImageView {
        private Drawable normalIcon;
        private Drawable backIcon;
        private boolean backShown;

        public NavigationButton(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setIcons(Drawable normal, Drawable back) {
            normalIcon = normal;
            backIcon = back;
            setImageDrawable(backShown ? backIcon : normalIcon);
        }

        void setBackShown(boolean shown) {
            backShown = shown;
            Drawable icon = shown ? backIcon : normalIcon;
            if (icon != null) {
                setImageDrawable(icon);
            }
        }
    }
}
