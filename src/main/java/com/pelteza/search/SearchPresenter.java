/*
 * Drives a search screen through a SearchView. It fetches keyword suggestions with a per-query
 * cache and ordering by request number, and runs paged searches either by query text or by
 * pagination token. It loads review pages, preparing them on a background AsyncTask, requests
 * details for a result, and reads and writes search history in SQLite. The loading flag is shared
 * by search, searchWithToken and loadMore, so only one search page is in flight at a time.
 * loadMore continues whichever search mode ran last: a pagingToken of -1 means query mode.
 * reviewsLoading guards the review calls in the same way.
 */
package com.pelteza.search;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.pelteza.analytics.AnalyticsWrapper;
import com.pelteza.api.BaseCallback;
import com.pelteza.api.PagingRequest;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.GetReviewsResponse;
import com.pelteza.api.response.SearchResponse;
import com.pelteza.api.response.SearchSuggestionsResponse;
import com.pelteza.app.CheckMateApp;
import com.pelteza.data.DataBaseManager;
import com.pelteza.data.DatabaseHelper;
import com.pelteza.data.RequestsRepository;
import com.pelteza.models.CloudPeopleItem;
import com.pelteza.models.DetailsRequest;
import com.pelteza.models.Keyword;
import com.pelteza.models.Review;
import com.pelteza.models.SearchResult;
import com.pelteza.presenters.BasePresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchPresenter extends BasePresenter {

    SearchView view;
    /**
     * Created lazily by getSuggestionsCache; callers should go through that method rather than
     * read the field directly.
     */
    private HashMap<String, List<Keyword>> suggestionsCache;
    /**
     * Counter stamped onto each suggestions request. indexByQuery maps each query text to its most
     * recent stamp.
     */
    private int requestIndex;
    HashMap<String, Integer> indexByQuery;
    boolean loading = false;
    /**
     * Stamp of the last suggestions response processed. A response whose stamp is lower is treated
     * as out of date.
     */
    int lastReceivedIndex;
    /**
     * Shared by search, searchWithToken and retryShorterQuery. Each call overwrites it, so
     * reported deltas measure from the most recent start.
     */
    long requestStartTime;


    /**
     * -1 marks query mode. searchWithToken stores a real token, and search resets it to -1.
     */
    private long pagingToken;
    private String pagingQuery;
    private String searchQuery;
    private long reviewsId;

    PagingRequest searchPaging;
    PagingRequest reviewsPaging;

    long pagingStartTime;
    boolean reviewsLoading;



    public SearchPresenter(SearchView view) {
        this.view = view;
        indexByQuery = new HashMap<>();
        searchPaging = new PagingRequest();
        reviewsPaging = new PagingRequest();
        pagingToken = -1;
    }

    public void fetchSuggestions(final String text) {
        // Cached suggestions are shown at once, but a network request is still made below.
        final List<Keyword> existingSuggestions = getSuggestions(text);
        final boolean hasCache = existingSuggestions != null && existingSuggestions.size()>0;

        if (hasCache) view.showKeywords(text, existingSuggestions);
        // Asking for the same text twice overwrites its stamp, so both responses read the newer
        // one.
        indexByQuery.put(text, requestIndex);
        requestIndex++;

        getApi().getSearchSuggestions(text, new BaseCallback<SearchSuggestionsResponse>() {
            @Override
            public void onResult(final SearchSuggestionsResponse response) {

                Log.v("SearchPresenter", "getSuggestions() onSuccess");

                String current = view.getQuery();
                // A null or empty current query drops the response entirely.
                int queryLength = TextUtils.isEmpty(current) ? 0 : current.length();

                // if the current query is not empty
                if (queryLength!=0) {
                    Integer indexReceived = indexByQuery.get(text);
                    // Text with no recorded stamp counts as 0.
                    if (indexReceived==null) indexReceived = 0;

                    // no results
                    if (!response.hasResults()) {
                        // Example: "a" gets stamp 0 and "ab" gets stamp 1. If "ab" answers first,
                        // lastReceivedIndex becomes 1, and the later "a" response fails 1 <= 0, so
                        // it does not clear the results.
                        if (lastReceivedIndex<=indexReceived) {
                            view.clearResults();
                        }
                        lastReceivedIndex = indexReceived;
                    }
                    // results received
                    else {
                        //it is still relevant
                        if (lastReceivedIndex<=indexReceived) {
                            // single character
                            boolean singleLetter = text.length() == 1 && !hasCache;

                            // requested text starts with the current query
                            boolean startingWithQuery = text.startsWith(current) && !hasCache;

                            if (singleLetter || startingWithQuery) {
                                getSuggestionsCache().put(text, response.results);
                                // Results are still cached while a full search is loading, but
                                // they are not shown over it.
                                if (!loading) {
                                    view.showKeywords(text, response.results);
                                }
                            }

                        }

                        Log.v("SearchPresenter", "getSuggestions() indexReceived: " + indexReceived + " lastReceivedIndex: " + lastReceivedIndex );
                        lastReceivedIndex = indexReceived;

                    }

                }
            }

            @Override
            public void onError(ApiError error) {
                view.showSearchError(error, text);
            }
        });
    }

    /**
     * Drops the last word on each round until suggestions come back. Example: "red wine glass"
     * with no hits tries "red wine", then "red". If "red" also has no hits, showHistoryItem is
     * called with the original text. Only the first call passes retry=true: a hit there hides
     * progress and runs a full search, while a hit after shortening shows a keyword page instead.
     */
    public void retryShorterQuery(final String original, final String shorter, final boolean retry) {
        // Reset on every recursive call, so the delta covers only the last request in the chain.
        requestStartTime = System.currentTimeMillis();
        getApi().getSearchSuggestions(shorter, new BaseCallback<SearchSuggestionsResponse>() {
            @Override
            public void onResult(SearchSuggestionsResponse response) {
                if (!response.hasResults()) {
                    if (shorter.contains(" ")) {
                        String shorterQuery = shorter.substring(0, shorter.lastIndexOf(" "));
                        retryShorterQuery(original, shorterQuery, false);
                    } else {
                        long delta = System.currentTimeMillis()-requestStartTime;
                        view.showHistoryItem(original, delta);
                    }
                } else {
                    if (retry) {
                        view.hideProgress();
                        search(shorter, true);
                    } else {
                        long delta = System.currentTimeMillis()-requestStartTime;
                        view.showKeywordPage(shorter, response.results, delta, retry);
                    }
                }
            }

            @Override
            public void onError(ApiError error) {
                view.showResultsError(error);
            }
        });
    }

    public void search(final String text, final boolean resetPaging) {
        // A call made while any search page is loading is dropped, not queued.
        if (loading) return;
        loading = true;

        requestStartTime = System.currentTimeMillis();
        // Switches loadMore back to query mode for this text.
        pagingToken = -1;
        searchQuery = text;
        // Paging starts from page 0 before the next page is requested; otherwise paging continues
        // from the stored page.
        if (resetPaging) searchPaging.setCurrentPage(0);

        getApi().searchByQuery(text,
                searchPaging.getNextPage(),
                new BaseCallback<SearchResponse>() {
                    @Override
                    public void onResult(SearchResponse response) {
                        // Paging is updated before delivery so that isLastPage in deliverResults
                        // reflects this response.
                        searchPaging.setTotalPages(response.pagesTotal);
                        searchPaging.setCurrentPage(response.pageCurrent);

                        if (response.hasResults()) {
                            deliverResults(text, response.results);
                        } else {
                            long delta = System.currentTimeMillis() - requestStartTime;
                            view.showSuggestions(text, delta);
                        }
                        // Cleared only after the view calls, so loadMore triggered from inside
                        // them is ignored.
                        loading = false;
                    }

                    @Override
                    public void onError(ApiError error) {
                        view.showKeywordsError(error);
                        loading = false;
                    }
                }
        );
    }

    /**
     * Stores the token and query so loadMore can request later pages in token mode. Progress is
     * shown only when paging resets.
     */
    public void searchWithToken(long paginationToken, final String query, final boolean resetPaging) {
        if (loading)
            return;
        loading = true;

        requestStartTime = System.currentTimeMillis();
        this.pagingToken = paginationToken;
        pagingQuery = query;
        if (resetPaging) {
            searchPaging.setCurrentPage(0);
            view.showProgress();
        }

        getApi().search(searchPaging.getNextPage(),
                pagingToken,
                new BaseCallback<SearchResponse>() {
                    @Override
                    public void onResult(SearchResponse response) {
                        searchPaging.setCurrentPage(response.pageCurrent);
                        searchPaging.setTotalPages(response.pagesTotal);
                        long delta = System.currentTimeMillis() - requestStartTime;
                        if (response.hasResults()) {
                            deliverResults(query, response.results);
                        } else {
                            view.showSuggestions(query, delta);
                        }
                        loading = false;
                    }

                    @Override
                    public void onError(ApiError error) {
                        view.showKeywordsError(error);
                        loading = false;
                    }
                }
        );
    }

    public void loadMore() {
        // A no-op while loading, when no pages remain, or when the current page is 0, meaning no
        // page has loaded yet.
        if (loading || !searchPaging.hasMore() || searchPaging.getCurrentPage() == 0) return;
        if (pagingToken != -1) {
            searchWithToken(pagingToken, pagingQuery, false);
        } else {
            search(searchQuery, false);
        }
    }

    private void deliverResults(String query, List<SearchResult> results) {
        // Each result is prepared before it reaches the view.
        for (SearchResult result : results) {
            result.prepare();
        }

        long delta = System.currentTimeMillis() - requestStartTime;

        view.showResults(query, results, delta, searchPaging.isLastPage());
    }

    public boolean loadMoreReviews() {
        // Returns false without requesting when a page is already loading, so the caller can tell
        // whether a fetch started.
        if (reviewsLoading) return false;
        fetchReviews(false);
        return true;
    }

    public void fetchReviews(final boolean resetPaging) {
        if (reviewsLoading) return;
        // When there are results, this stays true until the AsyncTask posts them, so a second
        // fetch cannot overlap it.
        reviewsLoading = true;
        pagingStartTime = System.currentTimeMillis();
        if (resetPaging) {
            reviewsPaging.setCurrentPage(0);
            view.showNoResults();
        }

        getApi().getReviews(reviewsId, reviewsPaging.getNextPage(),
                new BaseCallback<GetReviewsResponse>() {
                    @Override
                    public void onResult(final GetReviewsResponse response) {

                        if (response.hasResults()) {
                            handleReviews(response);
                        } else  {
                            long delta = System.currentTimeMillis()- pagingStartTime;
                            view.showTimestamp(delta);
                            reviewsLoading = false;
                        }
                    }

                    @Override
                    public void onError(ApiError error) {
                        view.showReviewsError(error);
                        reviewsLoading = false;
                    }
                });
    }

    private void handleReviews(final GetReviewsResponse reviewsResponse) {
        // Example: pagesTotal 3 with pageCurrent 2 gives true; 3 with 3 gives false.
        final boolean hasMore = reviewsResponse.pagesTotal > reviewsResponse.pageCurrent;
        new AsyncTask<Void, Void, List<Review>>() {

            // Runs on the background thread through doInBackground, and reviewsPaging is updated
            // there as well.
            protected List<Review> prepareReviews(Void... timestamp) {
                List<Review> reviews = reviewsResponse.reviews;
                reviewsPaging.setTotalPages(reviewsResponse.pagesTotal);
                reviewsPaging.setCurrentPage(reviewsResponse.pageCurrent);

                boolean hasResults = reviews != null && reviews.size() > 0;
                if (!hasResults) {
                    // An empty or missing list becomes null, so publishReviews only reports the
                    // elapsed time.
                    reviews = null;
                } else {
                    // The value from getUserIdAsLong() is passed to prepareName and prepareText
                    // for every review.
                    final long timestampMillis = CheckMateApp.getInstance().getSettings().getUserIdAsLong();

                    for (Review r : reviews) {
                        r.prepareDate();
                        r.prepareName(timestampMillis);
                        r.prepareText(timestampMillis);
                    }
                }

                return reviews;
            }

            @Override
            protected List<Review> doInBackground(Void... voids) {
                return prepareReviews(voids);
            }

            @Override
            protected void onPostExecute(List<Review> reviews) {
                publishReviews(reviews);
            }

            protected void publishReviews(List<Review> reviews) {
                if (reviews == null) {
                    long delta = System.currentTimeMillis() - pagingStartTime;
                    view.showTimestamp(delta);
                } else {

                    long delta = System.currentTimeMillis() - pagingStartTime;
                    view.showReviews(reviews, delta, hasMore);
                }

                // Cleared on the main thread after the view has been updated.
                reviewsLoading = false;
            }
        }.execute();
    }

    public List<Keyword> getSuggestions(String query) {
        // Returns null when the query has no cached entry.
        return getSuggestionsCache().get(query);
    }

    public HashMap<String, List<Keyword>> getSuggestionsCache() {
        if (suggestionsCache == null) {
            suggestionsCache = new HashMap<>();
        }
        return suggestionsCache;
    }

    public void requestDetails(long newsId, String isbn, final int index) {
        String query = view.getQuery();
        // The view's current query is sent together with the keys.
        getApi().getDetailsByKeys(newsId, isbn, query, new BaseCallback<DetailsRequest>() {
            @Override
            public void onResult(DetailsRequest detailsRequest) {
                // On success, the user is looked up and the request is accepted, tracked and
                // reported for this index. Any exception is printed and dropped, so
                // showResultCount is then not called.
                try {
                    CloudPeopleItem user = CloudPeopleItem.findById(getDatabase(), detailsRequest.getUserId());
                    RequestsRepository.acceptRequest(getDatabase(), detailsRequest, user);
                    AnalyticsWrapper.trackRequestSent(detailsRequest);
                    view.showResultCount(index);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ApiError error) {
                try {
                    view.showSuggestionsError(error);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Newest first, capped at "historyLimit". A null cursor or no rows both give an empty list,
     * and the cursor is closed before returning.
     */
    public List<String> getSearchHistory() {
        String selectQuery = "SELECT  * FROM search " +
                "ORDER BY timestamp DESC " +
                "LIMIT " + getApp().getSettings().getInt("historyLimit");

        SQLiteDatabase db = DataBaseManager.getInstance().getDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        List<String> items;

        if (cursor == null) {
            items = new ArrayList<>();
        } else if (cursor.moveToFirst()) {
            items = new ArrayList<String>();

            int keywordColumn = cursor.getColumnIndex("keyword");

            // Walks every row from the first until it passes the last.
            while (!cursor.isAfterLast()) {
                items.add(cursor.getString(keywordColumn));
                cursor.moveToNext();
            }

        } else {
            items = new ArrayList<>();
        }

        if (cursor != null) cursor.close();

        return items;
    }

    public void updateHistory(String keyword, int count) {
        try {
            DataBaseManager manager = DataBaseManager.getInstance();
            // At or above the history limit, saveHistory is used; below it, insertSearch. Either
            // way, database errors are printed and ignored.
            if (count >= getApp().getSettings().getInt("historyLimit")) {
                DatabaseHelper.saveHistory(manager.getDatabase(), keyword);
            } else {
                DatabaseHelper.insertSearch(manager.getDatabase(), keyword);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setReviewsId(long reviewsId) {
        this.reviewsId = reviewsId;
    }

    /** Shows the reviews of the user card's connection from the first page; 0 when the card closes. */
    public void loadReviews(long id) {
        setReviewsId(id);
        // An id of 0 only stores the id and leaves reviewsPaging untouched.
        if (id != 0) {
            fetchReviews(true);
        }
    }

}
