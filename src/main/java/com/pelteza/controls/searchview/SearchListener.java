/*
 * Callbacks that SearchController sends to its listeners when the mode, the query or the selected
 * keyword changes, or when a refresh is requested.
 */
package com.pelteza.controls.searchview;

import com.pelteza.models.Keyword;

public interface SearchListener {
    void onModeChanged(int mode, boolean bySelection);

    void onKeywordSelected(Keyword keyword);

    void onQueryChanged(String query, boolean bySelection, boolean calledFromUserEvent);

    void onQueryRefresh(String query, boolean bySelection);
}
