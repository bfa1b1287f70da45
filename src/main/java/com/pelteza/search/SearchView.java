/*
 * Contract a search screen implements so search logic can drive it: showing and hiding progress,
 * clearing and filling result, keyword, review, suggestion and history displays, and reporting
 * errors separately for each kind of request. Paged calls carry a timestamp and a hasMore flag.
 * getQuery is the only method that reads a value back from the screen.
 */
package com.pelteza.search;

import com.pelteza.api.error.ApiError;
import com.pelteza.models.Keyword;
import com.pelteza.models.Review;
import com.pelteza.models.SearchResult;

import java.util.List;

public interface SearchView {
   void clearResults();

   void hideProgress();

   String getQuery();

   void onMostPopularSaved();

   void showHistoryItem(String query, long timestamp);

   void showKeywordPage(String query, List<Keyword> keywords, long timestamp, boolean hasMore);

   void showKeywords(String query, List<Keyword> keywords);

   void showKeywordsError(ApiError error);

   void showNoResults();

   void showProgress();

   void onMostPopularError(ApiError error);

   void showResultCount(int count);

   void showResults(String query, List<SearchResult> results, long timestamp, boolean hasMore);

   void showResultsError(ApiError error);

   void showReviews(List<Review> reviews, long timestamp, boolean hasMore);

   void showReviewsError(ApiError error);

   void showSearchError(ApiError error, String query);

   void showSuggestions(String query, long timestamp);

   void showSuggestionsError(ApiError error);

   void showTimestamp(long timestamp);
}
