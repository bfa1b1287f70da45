/*
 * A LinearLayout that shows keyword suggestions in a RecyclerView and grows or shrinks the list by
 * animating its height as the SearchController's mode and results change. As a controller listener
 * it hides the list at once in clear and mic modes, and otherwise calls updateVisibility, which
 * animates toward the row count times suggestionHeight, capped at maxHeight. showSuggestions and
 * animateHeight share the heightAnimator field with the expand and collapse helper classes, which
 * write the recycler height on each step and reset or hide the list in their onAnimationEnd callbacks.
 * onFinishInflate must run before any other call, because it creates the adapter and sets up the
 * recycler.
 */
package com.pelteza.controls.searchview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.pelteza.R;
import com.pelteza.adapters.ProfessionsSuggestionsAdapter;
import com.pelteza.adapters.SuggestionsAdapter;
import com.pelteza.app.Utils;
import com.pelteza.models.Keyword;
import com.pelteza.search.SearchViewAdapter;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.FloatEvaluator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.animators.SlideInDownAnimator;

public class SearchSuggestionsList extends LinearLayout implements SearchListener {

    private final float density;
    RecyclerView recyclerView;
    /**
     * Package-private so that the expand listener can set it to null in its onAnimationEnd callback;
     * showSuggestions, animateHeight and setListVisible all use this one field.
     */
    ValueAnimator heightAnimator;
    SearchViewAdapter adapter;
    private SearchController controller;
    /**
     * Stays 0 until onLayout measures it, and every target height is capped by it, so targets come
     * out as 0 before the first layout.
     */
    private int maxHeight;
    /**
     * Pixel height of one row; the row count times this gives the list height, e.g. 4 rows of 52
     * px make 208 px.
     */
    private int suggestionHeight;
    private View headerView;
    private int screenHeight;
    private RecyclerView.AdapterDataObserver adapterObserver;
    private int navBarHeight;
    private int bottomOffset;
    View listContainer;


    public SearchViewAdapter getAdapter() {
        return adapter;
    }

    private boolean hasProfessions = false;
    private LinearLayout.LayoutParams recyclerParams;
    private int statusBarHeight;

    public SearchSuggestionsList(Context context, AttributeSet attrs) {

        super(context, attrs);
        Resources r = context.getResources();

        // 52 dp per row by default; setOneSuggetionHeight and setProfessionsSuggestions replace
        // this value.
        suggestionHeight = Utils.dpToPx(context, 52);

        boolean has_nav_bar = Utils.hasNavigationBar(context);
        if (has_nav_bar) {
            r.getIdentifier("navigation_bar_height", "dimen", "android");
            navBarHeight = Utils.getNavigationBarHeight(getContext());
            bottomOffset = this.navBarHeight + Utils.dpToPx(context, 20);
        } else {
            bottomOffset = Utils.dpToPx(context, 10);
        }
        statusBarHeight = getStatusBarHeight();
        density = r.getDisplayMetrics().density;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        listContainer=findViewById(R.id.list_container);
        recyclerView = (RecyclerView) findViewById(R.id.results_recycler);

        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(lm);

        // The cast requires the recycler's parent to be a LinearLayout; any other parent throws
        // ClassCastException.
        recyclerParams = (LayoutParams) recyclerView.getLayoutParams();

        adapter = new SuggestionsAdapter(getContext());
        recyclerView.setAdapter(adapter);
        // Created here but registered on an adapter only when setProfessionsSuggestions swaps
        // adapters.
        adapterObserver = new SearchSuggestionsDataObserver(this);

        recyclerView.setItemAnimator(new SlideInDownAnimator());

        InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        recyclerView.setOnTouchListener(new SearchSuggestionsTouchListener(this, inputManager));
        screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Needs onFinishInflate to have run first, because the controller is also passed to the
     * adapter.
     */
    public void setPlaySearchController(SearchController c) {
        if (controller != null) {
            controller.removeListener(this);
        }
        controller = c;
        controller.addListener(this);
        adapter.setSearchController(c);
    }

    public int getSuggestionAdapterCount() {
        return adapter == null ? 0 : adapter.getItemCount();
    }

    public void updateVisibility() {
        if (controller != null) {
            int mode = controller.getMode();
            // Every mode except clear and mic counts as text mode, including MODE_SPEECH and
            // MODE_NA. For example, MODE_SPEECH with 3 results animates the list open, while clear
            // mode animates it shut even when there are results.
            boolean textMode = mode != SearchController.MODE_CLEAR && mode != SearchController.MODE_MIC;

            if (adapter.getItemCount() < 1 || !textMode) {
                animateHeight(false);
            } else {
                animateHeight(true);
            }
        }
    }

    @Override
    public void onModeChanged(int mode, boolean lastKeyboardMode) {

        // Clear and mic modes hide the list at once, with no animation; every other mode goes
        // through updateVisibility.
        switch (mode) {
            case SearchController.MODE_CLEAR:
            case SearchController.MODE_MIC:
                setListVisible(false);
                break;
            default:
                updateVisibility();
        }
    }

    @Override
    public void onKeywordSelected(Keyword keyword) {
        setListVisible(true);
    }

    @Override
    public void onQueryChanged(String term, boolean lastKeyboardMode, boolean calledFromUserEvent) {
    }

    @Override
    public void onQueryRefresh(String query, boolean lastKeyboardMode) {
        setListVisible(true);
    }

    @Override
    public void onDetachedFromWindow() {

        super.onDetachedFromWindow();

        // After cancel is called on a pending animator, the list is collapsed to 0 and hidden, so the
        // view is closed when it is attached again.
        if (heightAnimator != null) {
            heightAnimator.cancel();

            recyclerView.getLayoutParams().height = 0;
            setVisibility(GONE);
        }
    }

    public void setListVisible(boolean visible) {

        if (visible) {

            showSuggestions(null, new ArrayList());

        } else {
            // cancel and removeAllUpdateListeners are called and the field is cleared only when isRunning() returns true. Either way
            // the adapter is emptied, the recycler is set to height 0 and scrolled to the top, and
            // the container and header are hidden.
            if (heightAnimator != null && heightAnimator.isRunning()) {
                heightAnimator.cancel();
                if (heightAnimator != null) {
                    heightAnimator.removeAllUpdateListeners();
                }
                heightAnimator = null;
            }

            adapter.updateResults(null, new ArrayList());
            recyclerView.getLayoutParams().height = 0;
            recyclerView.getLayoutManager().scrollToPosition(0);
            listContainer.setVisibility(GONE);
            if (headerView != null) {
                headerView.setVisibility(GONE);
            }
        }
    }

    /**
     * Runs only once, because later calls find the professions adapter already in place.
     * maxProfessionsShown is stored as the row height and maxHeight loses 50 dp, so call this
     * after the first layout: onLayout sets maxHeight only while it is still 0.
     */
    public void setProfessionsSuggestions(int maxProfessionsShown){
        if (!(adapter instanceof ProfessionsSuggestionsAdapter)) {
            suggestionHeight = maxProfessionsShown;
            hasProfessions = true;
            maxHeight -= Utils.dpToPx(getContext(), 50);
            adapter = new ProfessionsSuggestionsAdapter(getContext());
            recyclerView.setAdapter(adapter);
            adapter.registerAdapterDataObserver(adapterObserver);
            if(this.controller!=null) {
                adapter.setSearchController(this.controller);
            }
        }
    }

    public void showSuggestions(final String query, final List keywords) {

        int currentSize = adapter.getItemCount();
        int updatedSize = keywords.size();

        // When the list grows, the new rows are added now, before the animation; when it shrinks,
        // the expand listener applies them after the height change.
        boolean updateAdapter = updatedSize > currentSize;

        // With maxHeight 400 and 52 px rows, going from 3 to 10 items animates from 156 to 400
        // (diff 244), and going from 10 to 2 animates from 400 to 104 (diff -296). When both
        // counts exceed the cap, the heights match and the adapter is updated with no animation.
        int originalHeight = Math.min(maxHeight, currentSize * suggestionHeight);
        int targetHeight = Math.min(maxHeight, updatedSize * suggestionHeight);
        int diffHeight = targetHeight - originalHeight;

        final boolean hasItems = updatedSize != 0;

        if (originalHeight != targetHeight) {

            // A pending heightAnimator is cleared here before the field is reassigned to the new
            // animator.
            if (heightAnimator != null) {
                // drop the running animation and jump to the current height
                heightAnimator.removeAllListeners();
                heightAnimator.removeAllUpdateListeners();
                heightAnimator.cancel();
                heightAnimator.addListener((Animator.AnimatorListener) null);
                heightAnimator.addUpdateListener((ValueAnimator.AnimatorUpdateListener) null);
                heightAnimator = null;
                recyclerView.getLayoutParams().height = originalHeight;
                recyclerView.requestLayout();
            }
            heightAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            heightAnimator.setEvaluator(new FloatEvaluator());

            // The change divided by density, truncated and made positive, is passed to setDuration; e.g.
            // -296 px at density 2.0 gives 148.
            int diff = (int) (diffHeight / density);
            heightAnimator.setDuration(diff < 0 ? -diff : diff);
            heightAnimator.addUpdateListener(new SearchSuggestionsExpandUpdater(this, originalHeight, diffHeight));
            heightAnimator.addListener(new SearchSuggestionsExpandListener(this, hasItems, updateAdapter, query, keywords));
            heightAnimator.start();

            // When there are results, the list, header and container are made visible before the
            // growth starts; for empty results, the expand listener's onAnimationEnd does the hiding.
            if (hasItems) {
                setVisibility(VISIBLE);
                if (headerView != null) {
                    headerView.setVisibility(VISIBLE);
                }
                listContainer.setVisibility(VISIBLE);

            }
            if (updateAdapter) {
                adapter.updateResults(query, keywords);
            }

        } else {
            adapter.updateResults(query, keywords);
        }
    }

    public void animateHeight(boolean show) {
        if (heightAnimator != null) {
            // cancel() still runs the old end listener, which applies the keywords of a shrinking list
            heightAnimator.removeAllUpdateListeners();
            heightAnimator.cancel();
            heightAnimator = null;
        }
        if (show) {
            setVisibility(VISIBLE);
        }

        // Starts from the recycler's measured height, not from the row-count estimate that
        // showSuggestions uses.
        int originalHeight = recyclerView.getHeight();
        int targetHeight = Math.min(maxHeight, adapter.getItemCount() * suggestionHeight);

        if (originalHeight != targetHeight) {
            int diffHeight = targetHeight - originalHeight;

            heightAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            heightAnimator.setEvaluator(new FloatEvaluator());

            int diff = (int) (diffHeight / density);
            heightAnimator.setInterpolator(new LinearInterpolator());
            heightAnimator.setDuration(diff < 0 ? -diff : diff);
            heightAnimator.addUpdateListener(new SearchSuggestionsCollapseUpdater(this, originalHeight, diffHeight));
            // When show is false, the collapse listener's onAnimationEnd sets the height to 0 and hides this
            // view.
            heightAnimator.addListener(new SearchSuggestionsCollapseListener(this, show));
            heightAnimator.start();

            if (show) {
                setVisibility(VISIBLE);
            }

        }

    }

    public int getStatusBarHeight() {
        int result = 0;
        // Returns 0 when the platform's status_bar_height dimension cannot be found.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Jumps straight to height 0 with no animation and leaves visibility as it is.
     */
    public void collapse() {
        recyclerView.getLayoutParams().height = 0;
        recyclerView.requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Computed only once: the screen height less this view's top on screen, the status bar,
        // the recycler's offset within this view and 60 dp. E.g. screen 1920, top 200, status bar
        // 72, recycler top 100 and 60 dp = 180 px give 1368. A negative top skips the computation
        // until a later layout.
        if (maxHeight == 0) {
            Rect rect = new Rect();
            getGlobalVisibleRect(rect);

            if (rect.top >= 0) {
                maxHeight = screenHeight - (rect.top + statusBarHeight + recyclerView.getTop() + Utils.dpToPx(getContext(), 60));
            }
        }
    }

    public void setHeaderView(View view) {
        headerView = view;
        // Index 0 places the header above the list; showSuggestions and setListVisible show and
        // hide it together with the list.
        addView(headerView, 0);
    }

    /**
     * requestLayout does not recompute maxHeight, which onLayout sets only while it is 0.
     */
    public void setOneSuggetionHeight(int height) {
        suggestionHeight = height;
        requestLayout();
    }

    public void setStatusBarHeight(int statusBarHeight) {
        // Affects maxHeight only when set before onLayout first computes it.
        this.statusBarHeight = statusBarHeight;
    }
}
