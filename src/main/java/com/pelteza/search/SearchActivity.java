/*
 * Runs the search screen. The CustomSearchView takes typed and voice queries, a SearchPresenter
 * fetches keywords, results and suggestions, and the SearchView callbacks it calls pass the data
 * to a SearchScreenViewsHelper that owns the lists and headers. While the user types, keywords the
 * presenter already holds appear at once, and remote suggestions are fetched through a debounced
 * Runnable on a Handler. Submitting a query or picking a keyword records it in history and runs
 * performSearch. The activity registers with the global presenter in onCreate and unregisters in
 * onDestroy, and several results are delayed so that loading lasts at least a configured time.
 */
package com.pelteza.search;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.pelteza.R;
import com.pelteza.analytics.AnalyticsWrapper;
import com.pelteza.api.error.ApiError;
import com.pelteza.app.Utils;
import com.pelteza.controls.searchview.CustomSearchView;
import com.pelteza.controls.searchview.SearchEditText;
import com.pelteza.controls.searchview.SearchListener;
import com.pelteza.localization.TX;
import com.pelteza.modedialog.SwitchModeAwareActivity;
import com.pelteza.models.Keyword;
import com.pelteza.models.Review;
import com.pelteza.models.SearchResult;
import com.pelteza.uiutils.UiUtils;

import java.util.List;

public class SearchActivity extends SwitchModeAwareActivity implements SearchEditText.onKeyBackListener, SearchResultsAdapter.ButtonListener, SearchView, UiUtils.KeyboardListenr {

    SearchPresenter presenter;

    CustomSearchView searchView;
    private ProgressBar loadingBar;

    /**
     * Query of the last remote suggestion fetch; while it is null, the next typed query is fetched
     * without delay.
     */
    String lastSearchQuery;
    private Handler handler;
    private Runnable searchRunnable;
    SearchScreenViewsHelper screenViews;
    /**
     * Kept current by onKeyboardVisibilityChanged; onKeyBack reads it to close the keyboard before
     * leaving.
     */
    private boolean keyboardShown;
    /**
     * Keeps a second request dialog from opening while one is shown; cleared on cancel or dismiss.
     */
    boolean suggestionDialogShown = false;
    /**
     * Last text passed on by the query listener, so a query that has not changed triggers no new
     * fetch.
     */
    String previousQuery = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TX.setActivityLayout(this, 2130968609, getLanguageCode());

        // Created before initViews because the listeners set up there call into it.
        presenter = new SearchPresenter(this);

        Bundle extras = getIntent().getExtras();
        long professionId = 0;
        String professionTitle = null;
        boolean isVoiceSearch = false;
        if (extras != null) {
            isVoiceSearch = extras.getBoolean("voice");
            professionId = extras.getLong("profession_id", 0);
            // When extras exist but carry no title, the title is the empty string rather than
            // null.
            professionTitle = extras.getString("title", "");
        }

        getApp().getGlobalPresenter().loadFirstPage();
        initViews();
        // Registered after initViews, which creates the views that the SearchView callbacks use.
        getApp().getGlobalPresenter().setSearchView(this);

        // Voice search enters mode 4 after 200 ms. With no profession id the view starts in mode
        // 3; with one, the title is placed in the input, the overlay is hidden, mode 2 is set and
        // a search by that id starts at once.
        if (isVoiceSearch) {
            searchView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    searchView.setMode(4);
                }
            }, 200);
        } else if (professionId == 0) {
            searchView.setMode(3);
        } else {
            searchView.setMode(3);
            searchView.setQuery(professionTitle, false);
            searchView.setOverlayVisible(false);
            searchView.setMode(2);
            presenter.searchWithToken(professionId, professionTitle, true);
        }
    }

    private void initViews() {
        screenViews = new SearchScreenViewsHelper(this);

        screenViews.initReviewsList();
        screenViews.initViews();

        int progressColor = ContextCompat.getColor(this, 2131755012);

        ProgressBar resultsLoading = (ProgressBar) findViewById(R.id.progress_bar);
        ProgressBar keywordsLoading = (ProgressBar) findViewById(R.id.loading_view);

        UiUtils.applyIndeterminateDrawable(resultsLoading, this);
        UiUtils.applyIndeterminateDrawable(keywordsLoading, this);

        resultsLoading.getIndeterminateDrawable().setColorFilter(progressColor, PorterDuff.Mode.SRC_IN);
        keywordsLoading.getIndeterminateDrawable().setColorFilter(progressColor, PorterDuff.Mode.SRC_IN);

        // Reads the input when it runs, not when it was posted, so a delayed run fetches the
        // latest text.
        searchRunnable = new Runnable() {
            @Override
            public void run() {
                String query = searchView.getQuery().toLowerCase();
                if (!TextUtils.isEmpty(query)) {
                    lastSearchQuery = query;
                    presenter.fetchSuggestions(query);
                }
            }
        };
        // Created on the thread running onCreate, so the debounced fetch runs on that thread's
        // looper.
        handler = new Handler();

        searchView = (CustomSearchView) findViewById(R.id.searchView);
        searchView.setSteadyStateMode(2);

        int accentColor = ContextCompat.getColor(this, 2131755156);

        searchView.setHintColor(accentColor);
        searchView.getButton().setColorFilter(accentColor);

        searchView.setListener(new SearchListener() {
            @Override
            public void onModeChanged(int mode, boolean inProgress) {
                // Mode 1 with an empty input shows the overlay only when there are no results to
                // look at, and with text it always shows it. Modes 2 and 4 hide it, and mode 3
                // while in progress drops the keyboard and focus.
                if (mode == 1) {
                    if (searchView.getQuery().length() == 0) {
                        searchView.setOverlayVisible(!screenViews.hasResults());
                    } else {
                        searchView.setOverlayVisible(true);
                    }
                } else if (mode == 2 || mode == 4) {
                    searchView.setOverlayVisible(false);
                } else if (mode == 3 && inProgress) {
                    hideKeyboard();
                    searchView.clearFocus();
                }
            }

            @Override
            public void onQueryChanged(String text, boolean isDeleteKeyJustPressed, boolean isVoiceQuery) {
                // Text changes are ignored while a search is active; previousQuery is updated
                // after the call so the comparison inside still sees the earlier text.
                if (!searchView.isSearchActive()) {
                    SearchActivity.this.onQueryChanged(text, isDeleteKeyJustPressed);
                    previousQuery = text;
                }
            }

            @Override
            public void onQueryRefresh(final String query, boolean isVoiceQuery) {
                // A typed, non-empty submit is recorded in history, with the historyLimit setting
                // passed to the helper, and is searched with both flags set. A voice query is
                // shown as a history entry instead, and 400 ms later retryShorterQuery runs with
                // the lowercased query as both arguments.
                if (!isVoiceQuery) {
                    if (!TextUtils.isEmpty(query)) {
                        searchView.collapseSearch();
                        presenter.updateHistory(query, screenViews.getScreenCount());
                        screenViews.updateScreenItem(query, getApp().getSettings().getInt("historyLimit"));
                        performSearch(query, true, true);
                    }
                } else {
                    searchView.collapseSearch();
                    screenViews.showHistoryQuery(query.toLowerCase());
                    final String lowerQuery = query.toLowerCase();
                    searchView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            presenter.retryShorterQuery(lowerQuery, lowerQuery, true);
                        }
                    }, 400);
                }
            }

            @Override
            public void onKeywordSelected(Keyword keyword) {
                hideKeyboard(searchView);
                searchView.getSuggestionsList().setListVisible(true);
                searchView.collapseSearch();
                presenter.updateHistory(keyword.keyword, screenViews.getScreenCount());
                screenViews.updateScreenItem(keyword.keyword, getApp().getSettings().getInt("historyLimit"));
                performSearch(keyword.keyword, true, false);
            }
        });

        searchView.setBackArrowListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Outside an active search the arrow only closes the suggestions and returns to
                // mode 2; during an active search it acts as the back key.
                if (!searchView.isSearchActive()) {
                    searchView.getSuggestionsList().setListVisible(false);
                    searchView.setMode(2);
                } else {
                    onBackPressed();
                }
            }
        });

        searchView.getSearchInput().setOnKeyBackListener(this);

        // setFilters replaces any filters the input had with this single 100-character cap.
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(100);
        searchView.getSearchInput().setFilters(FilterArray);//Set max limit of chars.

        screenViews.bindSearchView(searchView, accentColor);

        UiUtils.setDarkStatusBar(this);

        UiUtils.setKeyboardListener(findViewById(R.id.root), this);

        loadingBar = (ProgressBar) findViewById(R.id.loadingBar);

        // Receives loadingBar so that onMostPopularSaved can reload the data later if the bar is
        // still visible.
        screenViews.loadScreenData(loadingBar);
    }

    /**
     * Results already requested are ignored. In preview mode the rate dialog is shown instead;
     * otherwise only one request dialog is open at a time, and a submitted message becomes a
     * details request for the result's id and list position.
     */
    private void handleResultClick(final SearchResult result, final int positionIndex) {
        if (!result.alreadyRequested) {
            if (getApp().getSettings().isPreviewMode()) {
                showRateDialog();
            } else {
                if (!suggestionDialogShown) {
                    if (!result.alreadyRequested) {
                        suggestionDialogShown = true;
                        searchView.getSuggestionsList().setListVisible(false);
                        Utils.showSearchResultDialog(this, result, positionIndex, new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View view, boolean b) {
                            }
                        }, new Utils.RequestDialogListener() {
                            @Override
                            public void onTextSubmitted(String message) {
                                presenter.requestDetails(result.id, message, positionIndex);
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                suggestionDialogShown = false;
                            }
                        }, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                suggestionDialogShown = false;
                                hideKeyboard();
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public void showProgress() {
        screenViews.showHeader();
    }

    @Override
    public void showKeywordsError(ApiError error) {
        screenViews.showError(error);
    }

    @Override
    public void showResults(String query, List<SearchResult> results, long timeElapsed, boolean removePreviousHeader) {
        // Results are held back until a configured minimum time has passed since the request: a
        // resource value of 600 with 250 ms elapsed waits 350 ms, and 700 ms elapsed waits only 1
        // ms.
        long delay = getResources().getInteger(2131623950);
        if (delay > timeElapsed) {
            delay = delay - timeElapsed;
        } else {
            delay = 1;
        }
        screenViews.showDelayedResults(results, removePreviousHeader, delay);
    }

    @Override
    public void showSuggestions(final String suggestions, long timeElapsed) {
        // Uses the same minimum-time rule as showResults.
        long delay = getResources().getInteger(2131623950);
        if (delay > timeElapsed) {
            delay = delay - timeElapsed;
        } else {
            delay = 1;
        }
        screenViews.showDelayedMessage(suggestions, delay);
    }

    @Override
    public void showKeywords(String query, List<Keyword> keywords) {
        // Keywords that arrive during an active search are dropped so they do not cover it.
        if (!searchView.isSearchActive()) {
            searchView.showKeywordList(query, keywords);
        }
    }

    @Override
    public void showSearchError(ApiError error, String query) {
        handleApiError(error);
    }

    @Override
    public void showResultsError(ApiError error) {
        screenViews.hideWithError(error);
    }

    @Override
    public void showHistoryItem(final String query, long timeElapsed) {
        Log.v("SearchActivity", "showNoVoiceSuggestions was called");
        final String finalQuery = query;
        // Pads to an 800 ms minimum: 300 ms elapsed waits 500 ms more, and 900 ms waits 1 ms.
        if (timeElapsed < 800) {
            timeElapsed = 800 - timeElapsed;
        } else {
            timeElapsed = 1;
        }
        searchView.postDelayed(new Runnable() {
            @Override
            public void run() {
                screenViews.fadeOutSuggestions(finalQuery);
            }
        }, timeElapsed);
    }

    @Override
    public void hideProgress() {
        screenViews.showResultsAdapter();
    }

    @Override
    public void showKeywordPage(String query, List<Keyword> keywords, long timeElapser, boolean isVoiceSearch) {
        screenViews.showSuggestions(query, keywords, timeElapser, isVoiceSearch);
    }

    @Override
    public void showTimestamp(long timeElapsed) {
        // Applies the same minimum-time rule to hiding the delayed container.
        long delay = getResources().getInteger(2131623950);
        if (delay > timeElapsed) {
            delay = delay - timeElapsed;
        } else {
            delay = 1;
        }
        screenViews.hideDelayedContainer(delay);
    }

    @Override
    public void showNoResults() {
        screenViews.showSearchingHeader();
    }

    @Override
    public void showReviewsError(ApiError error) {
        screenViews.showNoResultsError(error);
    }

    @Override
    public void showReviews(List<Review> reviews, long timeElapsed, boolean removePreviousHeader) {
        screenViews.showReviews(reviews, timeElapsed, removePreviousHeader);
    }

    @Override
    public String getQuery() {
        // Lowercased, the same case used for suggestion fetches and voice history.
        return searchView.getQuery().toLowerCase();
    }

    @Override
    public void clearResults() {
        searchView.getSuggestionsList().setListVisible(true);
    }

    @Override
    public void showResultCount(int count) {
        screenViews.setResultsPage(count);
        showMessage(TX.getString(2131427771));
    }

    @Override
    public void showSuggestionsError(ApiError error) {
        handleApiError(error);
    }

    @Override
    public void onMostPopularSaved() {
        if (loadingBar.getVisibility() == View.VISIBLE) {
            // the explore screen was waiting for this data
            screenViews.loadScreenData(loadingBar);
        }
        // The bar is hidden whether or not a reload was needed.
        loadingBar.setVisibility(View.GONE);
    }

    @Override
    public void onMostPopularError(ApiError error) {
        loadingBar.setVisibility(View.GONE);
        handleApiError(error);
    }

    /**
     * Hides the keyboard, updates the helper before the presenter starts the request, then hides
     * the suggestions and logs the query to analytics.
     */
    public void performSearch(String query, boolean updateHistory, boolean updateResultsCount) {
        hideKeyboard();

        screenViews.onSearchQuery(query, updateHistory, updateResultsCount);
        presenter.search(query, updateHistory);
        searchView.getSuggestionsList().setListVisible(false);
        AnalyticsWrapper.trackSearch(query);
    }

    /**
     * Searches by keyword id; the keyword text is only placed in the input.
     */
    public void searchProfession(long keywordId, String keyword) {
        searchView.setQuery(keyword, false);
        searchView.collapseSearch();
        screenViews.showResultsAdapter();
        presenter.searchWithToken(keywordId, keyword, true);
    }

    private void showKeywordSuggestions(String text) {
        // Uses keywords the presenter already holds for this text; a null or empty list leaves the
        // shown list as it is.
        List<Keyword> keywords = presenter.getSuggestions(text);
        if (keywords != null && keywords.size() > 0) {
            searchView.showKeywordList(text, keywords);
        }
    }

    public void onQueryChanged(final String query, boolean isDeletePressed) {

        if (isDeletePressed) {
            //user hit 'delete', no need to search
            searchView.setOverlayVisible(false);
        } else if (query.length() == 0) {
            //hide the suggestions box
            searchView.getSuggestionsList().setListVisible(false);
            searchView.setOverlayVisible(!screenViews.hasResults());
        } else {
            //show the query result
            searchView.setOverlayVisible(true);
            showKeywordSuggestions(query);
            //request suggestions, debounced after the first query
            if (!query.equals(previousQuery)) {
                // The first fetch and any single-character query go out at once; later queries
                // cancel the pending run and wait 450 ms. For example, after an earlier fetch,
                // typing "plu" with keys 100 ms apart posts "p" at once, schedules a run for "pl",
                // then cancels that run for "plu", so "plu" is fetched 450 ms after the last key.
                if (lastSearchQuery == null || query.length() == 1) {
                    handler.post(searchRunnable);
                } else {
                    handler.removeCallbacks(searchRunnable);
                    handler.postDelayed(searchRunnable, 450);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When the helper handles the back press the screen stays; otherwise the activity finishes
        // with no enter animation and a custom exit animation.
        if (screenViews.handleBackPress()) {
            screenViews.hideProgress();
        } else {
            hideKeyboard();
            finish();
            overridePendingTransition(0, 2131034137);
        }
    }

    public void clearSearchHistory() {
        // Deletes from the "search" table with a null where clause and null arguments.
        getDatabase().delete("search", null, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches from the global presenter so it stops reporting to a destroyed screen; the cast
        // gives the null argument its parameter type.
        getApp().getGlobalPresenter().setSearchView((SearchView) null);
        screenViews.clearBackArrowColor();
    }

    @Override
    public void onButtonClick(int buttonId, SearchResult result, int resultIndex, int updatePosition) {
        // Button 1 opens the request flow and button 2 shows the user's result; any other id does
        // nothing.
        if (buttonId == 1) {
            handleResultClick(result, resultIndex);
        } else if (buttonId == 2) {
            screenViews.showUserResult(result);
        }
    }

    public void refreshPresenter() {
        presenter.loadMore();
    }

    public SearchPresenter getPresenter() {
        return presenter;
    }

    @Override
    public void onKeyBack() {
        // The first back key while the keyboard is up only hides the keyboard, and the next one
        // goes back.
        if (keyboardShown) {
            hideKeyboard(searchView.getSearchInput());
        } else {
            onBackPressed();
        }
    }

    @Override
    public void onKeyboardVisibilityChanged(boolean keyboardShown) {
        this.keyboardShown = keyboardShown;
    }
}
