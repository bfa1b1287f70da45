/*
 * Shows recent search keywords from the SQLite "search" table, newest first and capped at the
 * "historyLimit" setting. reloadHistory runs the query and hands the cursor to the base adapter,
 * and bindView reads each row's keyword into a text view with a whole-text TouchableSpan. Tapping
 * a keyword passes it to the optional SearchController. Tapping the delete icon removes that
 * keyword from the table, tells the optional OnDeleteListener, and then reloads the list.
 */
package com.pelteza.search;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelteza.R;
import com.pelteza.adapters.CursorRecyclerViewAdapter;
import com.pelteza.app.CheckMateApp;
import com.pelteza.controls.searchview.SearchController;
import com.pelteza.data.DataBaseManager;
import com.pelteza.models.Keyword;
import com.pelteza.uiutils.LinkTouchMovementMethod;
import com.pelteza.uiutils.TouchableSpan;

public class SearchHistoryAdapter extends CursorRecyclerViewAdapter {

    /**
     * Optional; it is null-checked before each use, so a delete still works when no listener is
     * set.
     */
    SearchHistoryAdapter.OnDeleteListener deleteListener;
    /**
     * Optional receiver of tapped keywords; when it is null, a tap only logs.
     */
    SearchController searchController;
    /**
     * Read again on every reloadHistory call, so a changed setting applies on the next reload.
     * Until the first reload it is 0, so getItemCount returns 0 even if a cursor is already set.
     */
    private int historyLimit;
    private int keywordColumn;
    private int spanStart;
    private int spanEnd;
    /**
     * The "keyword" column index is looked up only on the first non-null cursor. Later cursors
     * come from the same SELECT * query, so they are assumed to share that column layout.
     */
    boolean indexResolved;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSuggestionsHolder(parent, viewType);
    }


    public SearchHistoryAdapter.SuggestionsHolder createSuggestionsHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_search_history_suggestion, parent, false);
        SearchHistoryAdapter.SuggestionsHolder viewHolder = new SearchHistoryAdapter.SuggestionsHolder(this, view);
        return viewHolder;
    }

    @Override
    public void bindView(RecyclerView.ViewHolder holder, Cursor cursor, final int position) {
        SuggestionsHolder h = (SuggestionsHolder) holder;
        // keywordColumn is only set inside reloadHistory, so rows are bound correctly only after
        // at least one reload.
        final String kw = cursor.getString(keywordColumn);

        h.keywordText.setMovementMethod(new LinkTouchMovementMethod());
        SpannableString ss = new SpannableString(kw);
        TouchableSpan span = new TouchableSpan(spanStart, spanEnd) {

            @Override
            public void onClick(View widget) {
                // handled by the keyword view's click listener
            }
        };
        // The span covers the whole keyword, from 0 to its length. Its onClick is empty, so taps
        // are acted on by the keyword view's listener.
        ss.setSpan(span, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        h.keywordText.setText(ss);
        h.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes every row whose keyword matches, not just this row. The keyword is
                // passed as a bound argument rather than joined into the SQL.
                DataBaseManager.getInstance().getDatabase().delete("search", "keyword=?", new String[]{kw});

                if (deleteListener!=null) {
                    deleteListener.onDelete(kw);
                }

                // The listener runs first, then the adapter requeries, so the list matches the
                // table after the delete.
                reloadHistory();
            }
        });
        h.keywordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("HISTORY_", "Keyword clicked: " + kw);
                if (searchController!=null) {
                    searchController.selectKeyword(new Keyword(kw));
                }
            }
        });
    }

    public void reloadHistory() {
        historyLimit = CheckMateApp.getInstance().getSettings().getInt("historyLimit");
        String selectQuery = "SELECT  * FROM search " +
                "ORDER BY timestamp DESC " +
                "LIMIT " + historyLimit;

        SQLiteDatabase db = DataBaseManager.getInstance().getDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // If rawQuery returns null, the previous cursor stays in place, and the list is still
        // refreshed below.
        if (cursor != null) {
            if (!indexResolved) {
                indexResolved = true;
                keywordColumn = cursor.getColumnIndex("keyword");
            }
            changeCursor(cursor);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (getCursor() == null) {
            return 0;
        } else {
            int size = getCursor().getCount();
            // This clamp is on top of the SQL LIMIT. For example, 30 rows with a limit of 20 gives
            // 20 items.
            if (size>historyLimit) return historyLimit;
            else return size;
        }
    }

    public class SuggestionsHolder extends RecyclerView.ViewHolder {
        final SearchHistoryAdapter adapter;
        public TextView keywordText;
        public ImageView deleteIcon;

        public SuggestionsHolder(SearchHistoryAdapter adapter, View v) {
            super(v);
            this.adapter = adapter;
            keywordText = (TextView) v.findViewById(R.id.suggestion);
            deleteIcon = (ImageView) v.findViewById(R.id.deleteButton);

        }
    }

    public interface OnDeleteListener {

        /**
         * Called when an item of the history list is deleted.
         *
         * @param keyword the deleted keyword
         */
        void onDelete(String keyword);
    }

}
