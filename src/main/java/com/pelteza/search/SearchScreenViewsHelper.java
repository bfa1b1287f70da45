/*
 * Drives the view layer of the search screen: it looks up and styles the activity's views and
 * switches one shared RecyclerView between a start-screen adapter (history and cached popular
 * items) and a paged results adapter. It also shows the progress, error and no-results panels, and
 * a user card whose reviews list loads more pages as it scrolls. initViews and initReviewsList
 * must run before the other methods, and loadScreenData creates the start-screen adapter that
 * showSearchScreen and handleBackPress reattach. The searchActive flag records whether the user
 * card overlay is open. Delayed posts read it when they run, so results, reviews and no-results
 * messages go to whichever state is current at that moment.
 */
package com.pelteza.search;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelteza.R;
import com.pelteza.adapters.ReviewsAdapter;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.MostPopularResponse;
import com.pelteza.app.Utils;
import com.pelteza.controls.materialmenu.MaterialMenuDrawable;
import com.pelteza.controls.materialmenu.MaterialMenuView;
import com.pelteza.controls.searchview.CustomSearchView;
import com.pelteza.data.MostPopularStorage;
import com.pelteza.localization.TX;
import com.pelteza.models.CircleImageInfo;
import com.pelteza.models.Keyword;
import com.pelteza.models.Review;
import com.pelteza.models.SearchResult;
import com.pelteza.models.UserAvatarInfo;
import com.pelteza.models.UserInfo;
import com.pelteza.uiutils.ItemsSlideUpAnimator;
import com.pelteza.uiutils.UiUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.List;

public class SearchScreenViewsHelper {
    /**
     * Source of every view lookup, of the app object and its typefaces, and of the presenter; it
     * is also passed to SearchResultsAdapter as its listener.
     */
    SearchActivity activity;
    ImageView errorIcon;
    TextView errorText;
    CustomSearchView searchView;
    RelativeLayout userCard;
    View overlayView;

    LinearLayout noResultsContainer;
    LinearLayout progressContainer;
    LinearLayout errorContainer;
    RecyclerView reviewsList;

    LinearLayout suggestionsContainer;
    RecyclerView resultsList;

    SearchResultsAdapter resultsAdapter;
    SearchScreenAdapter screenAdapter;
    ReviewsAdapter reviewsAdapter;
    /**
     * Created in loadScreenData together with screenAdapter; showSearchScreen installs it on
     * resultsList.
     */
    private LinearLayoutManager screenLayoutManager;

    /**
     * True while the user card overlay is open. showSearchOverlay sets it, and hideSearchOverlay
     * and clearReviewsList clear it.
     */
    boolean searchActive;
    /**
     * When true, both overlay methods skip starting their animators, so the end callbacks, which
     * load reviews or hide the card, do not run either.
     */
    boolean animated;

    private TextView headerText;
    private ImageView noResultsIcon;

    private TextView noResultsText;
    private SimpleDraweeView avatarView;
    private TextView professionText;
    private TextView userNameText;
    private TextView recentQueryText;
    private TextView recentTitleText;
    private MaterialMenuView backMenuView;

    /**
     * Attached by showReviews only when more reviews exist. It removes itself once the presenter
     * accepts a load request.
     */
    RecyclerView.OnScrollListener loadMoreListener;

    /**
     * Created in initViews and reinstalled by showResultsAdapter whenever the list switches back
     * to search results.
     */
    LinearLayoutManager resultsLayoutManager;

    public SearchScreenViewsHelper(SearchActivity activity) {
        this.activity = activity;
    }

    /**
     * Must run before any other method that touches the results list, the progress panel or the
     * error panel, because those fields are only assigned here.
     */
    public void initViews() {
        recentTitleText = (TextView) activity.findViewById(R.id.recentTitleLabel);
        suggestionsContainer = (LinearLayout) activity.findViewById(R.id.suggestionsContainer);

        recentQueryText = (TextView) activity.findViewById(R.id.recentQueryText);

        activity.getApp().applyTypeface(recentQueryText, 1);
        activity.getApp().applyTypeface(recentTitleText, 1);
        noResultsContainer = (LinearLayout) activity.findViewById(R.id.noResultsContainer);
        noResultsText = (TextView) activity.findViewById(R.id.noResultsText);
        noResultsIcon = (ImageView) activity.findViewById(R.id.noResultsIcon);

        // The layout holds an ObservableRecyclerView, but the field keeps it as a plain
        // RecyclerView.
        resultsList = (ObservableRecyclerView) activity.findViewById(R.id.results);

        // createVerticalManager also attaches the manager to the list, so no separate
        // setLayoutManager call is needed here.
        resultsLayoutManager = createVerticalManager(resultsList);

        // Keeps up to 6 off-screen item views bound, so scrolling back a short way does not rebind
        // them.
        resultsList.setItemViewCacheSize(6);

        // Freezes layout and scroll handling on the list.
        resultsList.setLayoutFrozen(true);


        // Scrollbars are hidden for the first 400 ms and then restored with a 3 dp width.
        // setScrollBarSize exists only from API 16, hence the SDK check in both places.
        if (Build.VERSION.SDK_INT > 15) {
            resultsList.setScrollBarSize(0);
        }
        resultsList.setVerticalScrollBarEnabled(false);
        resultsList.postDelayed(new Runnable() {
            @Override
            public void run() {
                resultsList.setVerticalScrollBarEnabled(true);
                if (Build.VERSION.SDK_INT > 15) {
                    resultsList.setScrollBarSize( Utils.dpToPx(activity, 3));
                }
            }
        }, 400);

        // Added items slide up over 300 ms; the reviews list uses the same setting.
        ItemsSlideUpAnimator itemAnimator = new ItemsSlideUpAnimator();
        itemAnimator.setAddDuration(300);
        resultsList.setItemAnimator(itemAnimator);

        resultsAdapter = new SearchResultsAdapter(activity, resultsList, activity);
        // Passing the list as parent with attach false gives the footer correct layout params
        // without adding it to the list; the adapter owns it from here on.
        View footer = LayoutInflater.from(activity).inflate(R.layout.progress_view, resultsList, false);

        ProgressBar progressBar = (ProgressBar) footer.findViewById(R.id.progressBar);

        resultsAdapter.setFooter(footer, progressBar);


        resultsList.setAdapter(resultsAdapter);
        // Asks the activity for more results once the last item becomes visible
        resultsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // dy of 0 is accepted because RecyclerView reports (0, 0) after a layout pass. A
                // short list whose last item is already visible therefore still asks for more.
                // With 5 items, any scroll event while position 4 is visible calls
                // refreshPresenter, and it does so again on each later event.
                if (dy >= 0) {
                    if (resultsLayoutManager.findLastVisibleItemPosition() == resultsAdapter.getItemCount() - 1) {
                        activity.refreshPresenter();
                    }
                }
            }
        });
        progressContainer = (LinearLayout) activity.findViewById(R.id.progressContainer);
        headerText = (TextView) activity.findViewById(R.id.progressHeaderText);
        headerText.setText(TX.getString(R.string.progress_header));
        activity.getApp().applyTypeface(headerText, 1);
        errorIcon = (ImageView) activity.findViewById(R.id.searchErrorIcon);
        errorText = (TextView) activity.findViewById(R.id.searchErrorText);
        errorText.setTypeface(activity.getApp().getTypeface(3));
        errorContainer = (LinearLayout) activity.findViewById(R.id.errorContainer);
    }

    /**
     * The color tints both action icons. The 8 dp header is added only if initViews has already
     * created resultsAdapter.
     */
    public void bindSearchView(CustomSearchView view, int color) {
        searchView = view;
        UiUtils.setCursorDrawable(searchView.getSearchInput(), R.drawable.green_text_cursor);


        searchView.applyStyle(Utils.getActionBarHeight(activity), Color.WHITE);
        if (resultsAdapter != null) {
            resultsAdapter.addHeader(activity, Utils.dpToPx(activity, 8));
        }
        searchView.setBackArrowListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        Drawable normal = ContextCompat.getDrawable(activity, R.drawable.ic_search_black_24dp);
        Drawable back = ContextCompat.getDrawable(activity, R.drawable.ic_arrow_back_white_24dp);
        // SRC_ATOP keeps each icon's alpha shape and replaces only its colour.
        normal.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        back.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        searchView.getActionButton().setIcons(normal, back);
    }

    /**
     * Sets up the user card, its back button and the reviews list. Must run before
     * showSearchOverlay, hideSearchOverlay or showUserResult, which use userCard, overlayView and
     * reviewsList.
     */
    public void initReviewsList() {
        professionText = (TextView) activity.findViewById(R.id.userProfessionText);
        userNameText = (TextView) activity.findViewById(R.id.userNameText);
        avatarView = (SimpleDraweeView) activity.findViewById(R.id.avatarView);
        userCard = (RelativeLayout) activity.findViewById(R.id.userCardContainer);
        backMenuView = (MaterialMenuView) userCard.findViewById(R.id.materialBackButton);

        backMenuView.setState(MaterialMenuDrawable.IconState.ARROW);

        backMenuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });

        activity.getApp().applyTypeface(professionText, 1);
        activity.getApp().applyTypeface(userNameText, 1);

        reviewsList = (RecyclerView) activity.findViewById(R.id.reviewsList);

        // Declared final so the scroll listener below can read it.
        final LinearLayoutManager manager = createVerticalManager(reviewsList);

        reviewsAdapter = new ReviewsAdapter(activity);
        reviewsList.setAdapter(reviewsAdapter);

        ItemsSlideUpAnimator animator = new ItemsSlideUpAnimator();
        animator.setAddDuration(300);
        reviewsList.setItemAnimator(animator);

        // The overlay view fades in and out together with the user card.
        overlayView = activity.findViewById(R.id.overlayViewHelper);
        // Requests more reviews at the end of the list; detaches itself when the presenter returns true
        loadMoreListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Unlike the results list, only a real downward scroll (dy > 0) counts here. When
                // loadMoreReviews returns true the listener detaches, so one attachment by
                // showReviews yields at most one accepted request.
                if (dy > 0) {
                    if (manager.findLastVisibleItemPosition() == reviewsAdapter.getItemCount() - 1) {
                        if (activity.getPresenter().loadMoreReviews()) {
                            reviewsList.removeOnScrollListener(loadMoreListener);
                        }
                    }
                }
            }
        };
    }

    /**
     * Swaps the shared list to the start-screen adapter and its own layout manager. loadScreenData
     * must have run first.
     */
    public void showSearchScreen() {
        resultsList.setLayoutManager(screenLayoutManager);
        resultsList.setAdapter(screenAdapter);
        resultsList.setVisibility(View.VISIBLE);
    }

    /**
     * Results are cleared before the adapter is reattached, so old rows never flash when switching
     * back.
     */
    public void showResultsAdapter() {
        resultsAdapter.clearResults();
        resultsList.setLayoutManager(resultsLayoutManager);
        resultsList.setAdapter(resultsAdapter);
    }

    /**
     * Builds the start-screen adapter from the presenter's search history and the popular response
     * cached in the database. If the cache holds neither searches nor results and the dashboard
     * has been requested, only the given progress bar is shown and the list is left as it was. In
     * every other case the start screen is shown at once.
     */
    public void loadScreenData(ProgressBar progressBar) {
        List<String> queries = activity.getPresenter().getSearchHistory();
        MostPopularResponse savedResponse = MostPopularStorage.loadFromDatabase(activity.getDatabase());
        screenAdapter = new SearchScreenAdapter(activity, TX.getString(R.string.explore_title),
                TX.getString(R.string.new_text), queries, savedResponse.items, savedResponse.searches);
        screenLayoutManager = new LinearLayoutManager(activity);
        screenLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);


        boolean hasData = savedResponse.hasSearches() || savedResponse.hasResults();


        if (hasData) {
            showSearchScreen();
        } else {
            if (activity.getApp().getGlobalPresenter().isDashboardRequested()) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                showSearchScreen();
            }
        }
    }

    /**
     * Fades the overlay and card from alpha 1 to 0 over 350 ms. When the fade ends it clears the
     * reviews, calls loadReviews with 0L, hides both views and restores their alpha to 1. The
     * restored alpha means they are opaque the next time they become visible, including when
     * animated skips the fade.
     */
    public void hideSearchOverlay() {
        noResultsContainer.setVisibility(View.GONE);
        progressContainer.setVisibility(View.GONE);

        // Cleared before the fade starts, so delayed showReviews and hideDelayedContainer
        // callbacks that run during the fade do nothing.
        searchActive = false;
        ValueAnimator anim = ValueAnimator.ofFloat(1.0f, 0.0f);
        anim.setDuration(350);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (float) animation.getAnimatedValue();
                overlayView.setAlpha(val);
                userCard.setAlpha(val);
            }
        });
        anim.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                if (reviewsAdapter != null) {
                    reviewsAdapter.clearReviews();
                }
                activity.getPresenter().loadReviews(0L);
                userCard.setVisibility(View.GONE);
                userCard.setAlpha(1.0f);
                overlayView.setVisibility(View.GONE);
                overlayView.setAlpha(1f);
            }
        });
        if (!animated) {
            anim.start();
        }

        // The search view returns immediately, whether or not the fade runs.
        searchView.setVisibility(View.VISIBLE);
    }


    /**
     * clearReviewsList sets reviewsAdapter to null, so a fresh adapter is attached here when
     * needed.
     */
    public void showSearchOverlay(final long id) {
        if (reviewsAdapter == null) {
            reviewsAdapter = new ReviewsAdapter(activity);
            reviewsList.setAdapter(reviewsAdapter);
        }
        searchActive = true;
        // The card must be visible before the fade, otherwise its alpha changes would not show.
        userCard.setVisibility(View.VISIBLE);
        ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        anim.setDuration(350);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (float) animation.getAnimatedValue();
                overlayView.setAlpha(val);
                userCard.setAlpha(val);
            }
        });
        // Reviews for the id are requested only after the 350 ms fade ends. By then searchActive
        // is already true, so showReviews accepts them.
        anim.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                activity.getPresenter().loadReviews(id);
            }
        });
        activity.hideKeyboard();
        if (!animated) {
            anim.start();
        }
    }

    /**
     * Shows the query without submitting it, switches the list to results and closes any open
     * overlay through clearReviewsList. With showProgress the progress panel fades in over an
     * emptied list; otherwise the existing rows stay and the adapter is flagged as loading so its
     * footer appears.
     */
    public void onSearchQuery(String query, boolean showProgress, boolean clearFocus) {
        searchView.setQuery(query, false);
        searchView.hideKeyboard();
        showResultsAdapter();

        if (clearFocus) {
            searchView.clearInputFocus(true);
        }
        errorContainer.setVisibility(View.GONE);
        headerText.setText(TX.getString(R.string.progress_header));
        clearReviewsList();

        if (showProgress) {
            UiUtils.fadeIn(progressContainer, 200);
            resetResults();
            showHeader();
        } else {
            getResultsAdapter().setLoading(true);
            getResultsAdapter().notifyDataSetChanged();
        }

    }

    /**
     * Posts the results after the delay, and reads searchActive when the post runs, not when it is
     * scheduled. If the overlay is open, the rows are only appended. Otherwise the progress,
     * suggestions and error panels are hidden and the list is shown, reattaching the adapter if it
     * has none. The rows are then appended on the next frame. A contact result switches the
     * loading footer off.
     */
    public void showDelayedResults(final List<SearchResult> results, final boolean contact, long delay) {
        progressContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (searchActive) {
                    resultsAdapter.setLoading(!contact);
                    resultsAdapter.addResults(results);
                } else {
                    progressContainer.setVisibility(View.GONE);
                    suggestionsContainer.setVisibility(View.GONE);
                    errorContainer.setVisibility(View.GONE);
                    resultsList.setVisibility(View.VISIBLE);

                    if (resultsList.getAdapter() == null) {
                        resultsList.setAdapter(resultsAdapter);
                    }
                    resultsList.post(new Runnable() {
                        @Override
                        public void run() {
                            resultsAdapter.setLoading(!contact);
                            resultsAdapter.addResults(results);
                        }
                    });

                }
            }
        }, delay);
    }

    /**
     * The message replaces the progress panel only after the delay, using the same delayed-post
     * pattern as showDelayedResults.
     */
    public void showDelayedMessage(final String message, long delay) {
        progressContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressContainer.setVisibility(View.GONE);
                showMessage(message);
            }
        }, delay);
    }

    public void showHeader() {
        headerText.setText(TX.getString(R.string.progress_header));
        progressContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Ignored while the start-screen adapter is attached, so errors never cover the explore
     * content. Network errors get the localized text; other errors show their own message. The
     * error panel starts a 400 ms fade-in 100 ms later.
     */
    public void showError(ApiError error) {
        if (!(resultsList.getAdapter() instanceof SearchScreenAdapter)) {
            progressContainer.setVisibility(View.GONE);
            String text = error.isNetworkError() ? TX.getString(R.string.network_error) : error.getMessage();
            errorText.setText(text);
            errorContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    UiUtils.fadeIn(errorContainer, 400);
                }
            }, 100);
        }
    }

    /**
     * Needs loadScreenData to have created screenAdapter.
     */
    public int getScreenCount() {
        return screenAdapter.getRecentCount();
    }

    public void updateScreenItem(final String text, int position) {
        screenAdapter.addRecentSearch(text, position);
    }

    /**
     * Name choice: a contact match shows the result's user name. Otherwise a non-empty contactName
     * wins, for example "Ann", and an empty or null one falls back to the result's user name.
     */
    public void showUserResult(SearchResult result) {
        UserInfo userInfo = result.userInfo;

        if (userInfo.foundInContacts) {
            userNameText.setText(result.getUserName());
        } else {
            if (!TextUtils.isEmpty(userInfo.contactName)) {
                userNameText.setText(userInfo.contactName);
            } else {
                userNameText.setText(result.getUserName());
            }
        }

        // Clears any image from the previously shown user before the new source is set.
        avatarView.getHierarchy().reset();
        // Avatar priority is a local photo, then the small remote photo, then a generated 48 dp
        // bitmap.
        UserAvatarInfo userAvatarInfo = activity.getApp().getUserAvatarInfo(userInfo.contactId, Boolean.TRUE.equals(userInfo.foundInContacts), userInfo.contact, userInfo.profileImageCrc32, userInfo.isAvatar());

        if (userAvatarInfo.shouldDisplayLocal()) {
            avatarView.setImageURI(userAvatarInfo.getLocalPhotoUri());
        } else if (userAvatarInfo.hasPhoto()) {
            avatarView.setImageURI(userAvatarInfo.getSmallPhotoUri());
        } else {
            Bitmap image = CircleImageInfo.getImage(Utils.dpToPx(activity, 48), userInfo);
            avatarView.setImageBitmap(image);
        }

        // The localized template receives the result's profession keyword.
        String profession = String.format(TX.getString(R.string.user_card_profession), result.getProfessionKeyword());
        professionText.setText(profession);

        // Opens the overlay with the result id, which is later passed to loadReviews.
        showSearchOverlay(result.id);
    }

    /**
     * Null check so the call is harmless before initViews has run.
     */
    public void clearResults() {
        if (resultsAdapter != null) {
            resultsAdapter.clearResults();
        }
    }

    /**
     * Passes the page limit to the adapter.
     */
    public void setResultsPage(int limitCount) {
        resultsAdapter.setRequested(limitCount);
    }

    public SearchResultsAdapter getResultsAdapter() {
        return resultsAdapter;
    }

    /**
     * Empties the list and switches the loading footer off.
     */
    public void resetResults() {
        if (resultsAdapter != null) {
            resultsAdapter.clearResults();
            resultsAdapter.setLoading(false);
        }
    }

    /**
     * Puts the query, wrapped in bold tags, in place of %s in the not-found template, then parses
     * the text as HTML and fades the error panel in.
     */
    private void showMessage(String query) {
        Animation fadeIn = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
        errorIcon.setImageResource(R.drawable.ic_not_found_24dp);
        String text = TX.getString(R.string.not_found);
        Spanned spanned = Html.fromHtml(text.replace("%s", "<b>" + query + "</b>"));
        errorText.setText(spanned);
        errorContainer.startAnimation(fadeIn);
        errorContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Forces the card's back-arrow drawable to white with SRC_ATOP.
     */
    public void clearBackArrowColor() {
        backMenuView.getDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Builds a vertical manager and attaches it to the given list before returning it.
     */
    private LinearLayoutManager createVerticalManager(RecyclerView recyclerView) {
        final LinearLayoutManager manager = new LinearLayoutManager(activity);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        return manager;
    }

    /**
     * After the delay, swaps progress for the no-results panel, but only if the overlay is still
     * open at that moment.
     */
    public void hideDelayedContainer(long delay) {
        progressContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (searchActive) {
                    progressContainer.setVisibility(View.GONE);
                    showNoResults();
                }
            }
        }, delay);
    }

    /**
     * Resets the no-results text and icon each time, since showNoResultsError may have replaced
     * the text with an error.
     */
    final void showNoResults() {
        Animation fadeIn = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
        noResultsText.setText(TX.getString(R.string.no_results));
        noResultsIcon.setImageResource(R.drawable.ic_search_24dp);
        noResultsContainer.setVisibility(View.VISIBLE);
        noResultsContainer.startAnimation(fadeIn);
    }

    /**
     * Fades the suggestions out over 200 ms. When the animation ends it clears the results and
     * fades in the not-found message with the query in bold.
     */
    public void fadeOutSuggestions(final String query) {
        AlphaAnimation anim = new AlphaAnimation(1f, 0f);
        anim.setDuration(200);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                suggestionsContainer.setVisibility(View.GONE);
                clearResults();
                errorIcon.setImageResource(R.drawable.ic_not_found_24dp);
                String text = TX.getString(R.string.not_found);
                text = text.replace("%s", "<b>" + query + "</b>");
                if (text != null) {
                    errorText.setText(Html.fromHtml(text));
                }
                AlphaAnimation anim = new AlphaAnimation(0f, 1f);
                anim.setDuration(200);
                errorContainer.startAnimation(anim);
                errorContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        suggestionsContainer.startAnimation(anim);
        searchView.hideKeyboard();
        // The container is set to GONE right after the fade starts; the panel contents are swapped
        // in onAnimationEnd.
        suggestionsContainer.setVisibility(View.GONE);
    }

    public void showSearchingHeader() {
        headerText.setText(TX.getString(R.string.searching));
        progressContainer.setVisibility(View.VISIBLE);
    }


    /**
     * Hides the progress panel only; the no-results and error panels are left as they are.
     */
    public void hideProgress() {
        progressContainer.setVisibility(View.GONE);
    }

    /**
     * Hides progress at once and fills the no-results text, either the network message or the
     * error's own text. The panel appears with a fade 200 ms later.
     */
    public void showNoResultsError(ApiError e) {
        progressContainer.setVisibility(View.GONE);
        final Animation anim = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
        if (e.isNetworkError()) {
            noResultsText.setText(TX.getString(R.string.network_error));
        } else {
            noResultsText.setText(e.getMessage());
        }
        noResultsContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                noResultsContainer.setVisibility(View.VISIBLE);
                noResultsContainer.startAnimation(anim);
            }
        }, 200);
    }

    /**
     * searchActive is checked twice: before posting, and again when the post runs, because the
     * overlay may close during the delay. When more pages exist, the footer loader is shown and
     * the load-more listener is attached again.
     */
    public void showReviews(final List<Review> reviews, long delay, final boolean hasMoreItems) {
        if (searchActive) {
            progressContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (searchActive) {
                        reviewsAdapter.appendReviews(reviews);
                        progressContainer.setVisibility(View.GONE);
                        reviewsAdapter.setLoaderVisible(hasMoreItems);
                        if (hasMoreItems) {
                            reviewsList.addOnScrollListener(loadMoreListener);
                        }
                    }
                }
            }, delay);
        }
    }

    /**
     * Order matters: the list is emptied and switched to results before the presenter search
     * starts. The history entry goes to the position given by the historyLimit setting, and the
     * loading flag is cleared after the search is started.
     */
    public void showHistoryQuery(final String q) {
        errorContainer.setVisibility(View.GONE);
        searchView.setOverlayVisible(false);
        UiUtils.fadeIn(suggestionsContainer, 200);
        resetResults();
        showResultsAdapter();
        activity.getPresenter().search(q, true);
        updateScreenItem(q, activity.getApp().getSettings().getInt("historyLimit"));
        searchView.collapseSearch();
        getResultsAdapter().setLoading(false);
        recentTitleText.setText(TX.getString(R.string.recent_search));
        recentQueryText.setText(q);
    }

    /**
     * Clears the reviews and drops the adapter only when the overlay is open, so showSearchOverlay
     * builds a new one. The flag always ends false. The card and overlay views are not hidden
     * here.
     */
    public void clearReviewsList() {
        if (searchActive) {
            if (reviewsAdapter != null) {
                reviewsAdapter.clearReviews();
            }
            reviewsAdapter = null;
        }
        searchActive = false;
    }

    /**
     * Hides the suggestions first, then defers to showError, which still skips everything while
     * the start screen is attached.
     */
    public void hideWithError(ApiError error) {
        suggestionsContainer.setVisibility(View.GONE);
        showError(error);
    }

    /**
     * Hides the inline suggestions panel and moves the list into the search view itself, showing
     * the query without submitting it.
     */
    public void showSuggestions(String query, final List<Keyword> suggestions, long id, boolean numeric) {
        suggestionsContainer.setVisibility(View.GONE);
        searchView.setMode(3);
        searchView.setQuery(query, false);
        searchView.showKeywordList(query, suggestions);
        searchView.getSuggestionsList().updateVisibility();
    }

    /**
     * An open overlay closes first. With results showing, the query and suggestions are cleared
     * and the list fades out over 200 ms, then fades back in with the start-screen adapter. Only
     * the adapter is swapped; the list keeps the results layout manager. False lets the activity
     * handle the press itself.
     */
    public boolean handleBackPress() {
        if (searchActive) {
            hideSearchOverlay();
            return true;
        } else if (resultsList.getAdapter() instanceof SearchResultsAdapter) {
            searchView.setQuery("", false);
            searchView.setMode(3);
            searchView.getSuggestionsList().setListVisible(false);
            errorContainer.setVisibility(View.GONE);
            activity.hideKeyboard();

            UiUtils.fadeOut(resultsList, 200 , new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    resultsAdapter.clearResults();
                    resultsList.setAdapter(screenAdapter);
                    UiUtils.fadeIn(resultsList, 200);
                }
            });

            return true;
        }
        return false;
    }

    /**
     * False before initViews has created the adapter, as well as when it holds no items.
     */
    public boolean hasResults() {
        return resultsAdapter != null && resultsAdapter.getItemCount() > 0;
    }
}
