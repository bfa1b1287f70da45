/*
 * Shows the professions of one category read from local storage, under a coloured header that
 * collapses as the list scrolls, and a detail mode for a selected profession whose search results
 * are fetched page by page. onCreate reads the category from the intent extras, builds the views,
 * creates the presenter, registers for bus events and fills the list from storage, unless a global
 * update is running, in which case a loading placeholder waits for the update events. Tapping a
 * profession records it, runs the expand animation and starts a paged search. Back leaves the
 * search results first, then the detail mode. Non-private fields hold state shared with the
 * same-package listener, callback and runnable classes built with this activity.
 */
package com.pelteza.mycloud.professions;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.pelteza.R;
import com.pelteza.adapters.ReviewsAdapter;
import com.pelteza.api.PagingRequest;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.SearchResponse;
import com.pelteza.app.CheckMateApp;
import com.pelteza.app.Utils;
import com.pelteza.controls.ScrollRecyclerView;
import com.pelteza.data.MyNetworkStorage;
import com.pelteza.data.ResourcesStorage;
import com.pelteza.events.CloudUpdatedEvent;
import com.pelteza.events.NetworkProfessionsSavedEvent;
import com.pelteza.events.NetworkUpdatesError;
import com.pelteza.localization.TX;
import com.pelteza.modedialog.SwitchModeAwareActivity;
import com.pelteza.models.MyNetworkProfession;
import com.pelteza.models.Review;
import com.pelteza.models.SearchResult;
import com.pelteza.models.SelectedProfession;
import com.pelteza.search.SearchResultsAdapter;
import com.pelteza.uiutils.AttachContactUtils;
import com.pelteza.uiutils.BounceTouchListener;
import com.pelteza.uiutils.ItemsSlideUpAnimator;
import com.pelteza.uiutils.PreCachingLayoutManager;
import com.pelteza.uiutils.UiUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.flaviofaria.kenburnsview.KenBurnsView;
import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.FloatEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.List;

import me.zhanghai.android.materialprogressbar.IndeterminateHorizontalProgressDrawable;

/**
 * Plays three roles: it receives profession clicks from the list adapter, serves as the view for
 * MyNetworkProfessionsPresenter, and takes attached contacts from AttachContactUtils.
 * Package-private fields such as collapseProgress, isDetailShown and isSearchShown can be read and
 * changed by the helper classes constructed with this activity.
 */
public class MyNetworkProfessionsActivity extends SwitchModeAwareActivity implements MyNetworkProfessionsListAdapter.OnProfessionsClickedListener,
        NetworkProfessionsView, AttachContactUtils.AttachNumberCallback {
    private LinearLayoutManager listLayoutManager;
    private MyNetworkProfessionsListAdapter listAdapter;

    /**
     * Zero means not yet read; updateStickyLayout fills it once from the app and reuses it after
     * that.
     */
    private int screenHeight = 0;

    private KenBurnsView backgroundImage;
    ScrollRecyclerView recyclerView;

    private int tintColor;
    int contrastColor;
    int dimmedColor;
    private int snackbarColor;
    private ImageButton navButton;

    /**
     * Estimated pixel height of the profession list, written by updateStickyLayout from
     * computeListHeight; zero makes applyScrollOffset skip moving the sticky view.
     */
    private int contentHeight;
    private LinearLayout headerView;

    private int buttonHeight;
    private int categoryCount;
    private String categoryName;
    private long categoryId;

    /**
     * headerOffset and stickyStartY are fixed in initViews; maxScrollY is set in
     * updateHeaderHeight; maxScroll and maxTranslationY are set in updateStickyLayout.
     */
    private int headerOffset;
    private int stickyStartY;
    private int maxScrollY, maxScroll;
    private float maxTranslationY;

    private FrameLayout headerContainer;
    LinearLayout titleBar;
    private TextView collapsedTitle;
    private View backgroundView;
    private Toolbar toolbar;
    View headerBackground;
    private View stickyView;
    private TextView countText;
    RelativeLayout contentLayout;
    View headerOverlay;
    TextView messageText;
    private TextView loadingText;
    private LinearLayout loadingLayout;

    LinearLayout errorLayout;
    private TextView errorMessage;
    private TextView retryButton;

    private MenuItem infoMenuItem;
    View toolbarMenuView;

    boolean showTooltip;
    String excludedIds;
    boolean isTranslucent = false;
    MyNetworkProfession selectedProfession;

    private Snackbar snackbar;
    boolean showHint = false;

    private ValueAnimator collapseAnimator;
    private ValueAnimator expandAnimator;

    /**
     * Header collapse state from 0 to 1, where 1 means fully collapsed; applyScrollOffset writes
     * it, and the detail and restore methods read it to decide what to put back.
     */
    float collapseProgress;
    float extraOffset;

    /**
     * Id of the profession shown in detail mode; -1 while the plain list is shown.
     */
    long selectedId = -1L;
    boolean isDetailShown = false;
    boolean showTitleOnRestore;
    boolean restoreTextFlag;
    boolean wasExpanded;
    boolean popupShown;
    int accentColor;
    long lastLoadTime;

    LinearLayoutManager preCachingLayoutManager;
    ObservableRecyclerView detailRecyclerView;
    View backButtonContainer;
    TextView subtitleLabel;
    TextView titleLabel;
    TextView professionTitleText, keywordText;
    LinearLayout professionDetailLayout;
    TextView categoryTitle;
    LinearLayout listContainer;
    ImageView statusIcon;
    TextView statusText;
    LinearLayout statusLayout;

    SimpleDraweeView profileImage;

    boolean isSearchShown = false;
    boolean isLoadingProfessions = false;
    SearchResultsAdapter searchAdapter;
    RecyclerView.OnScrollListener scrollListener;
    PagingRequest pagingRequest;
    ReviewsAdapter reviewsAdapter;
    MyNetworkProfessionsPresenter presenter;

    PagingRequest resultsPagingRequest;

    boolean skipAnimation = false;
    boolean pendingSearch = false;
    boolean pendingUpdate = false;
    int savedItemPosition;
    int savedItemTop;
    boolean snackbarWasShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TX.setActivityLayout(this, R.layout.activity_my_network_professions, getLanguageCode());
        getWindow().setBackgroundDrawable(null);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getLong and getInt return 0 when a key is missing, so an activity started
            // without extras uses category 0 and a count of 0.
            categoryId = extras.getLong("category_id");
            categoryName = extras.getString("category_title");
            categoryCount = extras.getInt("category_count");
        }

        // The tooltip flag is true until the setting is stored as true.
        showTooltip = !getApp().getSettings().getBoolean("cloud_prof_tooltip");
        // Holds a string of selected profession ids; isNotExcluded splits it on runs of
        // non-digits.
        excludedIds = getApp().getSettings().getSelectedProfsOrEmpty();
        // initViews must run first, because the presenter setup, status bar offsets, image loading
        // and list loading below all use the views and adapter it creates.
        initViews();
        presenter = new MyNetworkProfessionsPresenter(this);
        registerForEvents();
        createAnimators();
        setupStatusBar();
        loadCategoryImage(categoryId);
        // While a global update is running, the cache may be incomplete, so only a loading
        // placeholder is shown; the CloudUpdatedEvent and NetworkProfessionsSavedEvent handlers
        // fill the list later.
        if (getApp().getGlobalPresenter().isUpdating()) {
            showEmptyList();
        } else {
            loadCachedProfessions(false);
        }
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    private void initViews() {
        // setupStatusBar sets this flag again on the same API levels; it is set here as well
        // because initViews reads it for the status layout padding before setupStatusBar runs.
        if (Build.VERSION.SDK_INT >= 21) {
            isTranslucent = true;
        }
        accentColor = ContextCompat.getColor(this, R.color.checkmate_gold);
        snackbarColor = ContextCompat.getColor(this, R.color.checkmate_action_dark);

        final int hintAppearanceElevation = Utils.dpToPx(this, 30);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        new LinearLayoutManager(this).setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView = (ScrollRecyclerView) findViewById(R.id.categories_recycler_view);
        listLayoutManager = new LinearLayoutManager(this);
        listLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(listLayoutManager);

        TextView hint = (TextView) findViewById(R.id.hint_text);
        hint.setText(TX.getString(R.string.cloud_messages_hint));
        hint.setTypeface(getApp().getTypeface(3));

        // The hint stays on until the setting is stored as true; hideHintBar removes the extra
        // bottom padding and turns showHint off.
        showHint = !CheckMateApp.getInstance().getSettings().getBoolean("show_my_network_hint");
        if  (showHint) {
            // leave room for the hint bar below the list
            recyclerView.setPadding(0, 0, 0, Utils.dpToPx(this, 80));
        }

        // Worked example at density 1: the button is 60, the header 302 and the hint elevation 30,
        // so headerOffset = 302 - (30 + 30) = 242 and stickyStartY = 242 + 30 + 10 = 282. The
        // final 10 is added in raw pixels, not dp.
        buttonHeight = Utils.dpToPx(this, 60);
        int headerHeight = Utils.dpToPx(this, 302);
        headerOffset = headerHeight - (buttonHeight / 2 + hintAppearanceElevation);
        stickyStartY = headerOffset + hintAppearanceElevation + 10;

        headerView = (LinearLayout) getLayoutInflater().inflate(R.layout.mn_categories_header,
                recyclerView, false);
        countText = (TextView) headerView.findViewById(R.id.fm_categories_counter);
        // The localized header text carries a "%s" placeholder that is replaced by the category
        // count from the extras.
        countText.setText(TX.getString(R.string.mn_categories_header).replace("%s", String.valueOf(categoryCount)));
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) countText.getLayoutParams();
        // A top margin of headerOffset places the counter just below the header image area inside
        // the list's first row.
        params.setMargins(params.leftMargin, headerOffset, params.rightMargin, params.bottomMargin);
        countText.setLayoutParams(params);

        recyclerView.setScrollViewCallbacks(new MyNetworkProfessionsListScrollCallbacks(this));

        // The adapter starts with no professions, only the header view as its first row;
        // loadCachedProfessions or the saved event supplies the real items.
        listAdapter = new MyNetworkProfessionsListAdapter(null);
        listAdapter.addHeaderView(headerView);
        listAdapter.setOnProfessionClickedListener(this);

        recyclerView.setAdapter(listAdapter);

        professionDetailLayout = (LinearLayout) findViewById(R.id.profession_detail_layout);
        keywordText = (TextView) findViewById(R.id.profession_keyword_text);
        categoryTitle = (TextView) findViewById(R.id.category_text);
        categoryTitle.setText(categoryName);
        professionTitleText = (TextView) findViewById(R.id.profession_title_text);
        categoryTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        categoryTitle.setTypeface(getApp().getTypeface(3), Typeface.BOLD);

        backButtonContainer = findViewById(R.id.back_button_container);
        backButtonContainer.setOnClickListener(new MyNetworkProfessionsBackButtonClickListener(this));

        titleLabel = (TextView) findViewById(R.id.connection_profession_title_text);
        subtitleLabel = (TextView) findViewById(R.id.connection_profession_name);
        profileImage = (SimpleDraweeView) findViewById(R.id.connection_profession_icon);

        getApp().applyTypeface(titleLabel, 1);
        getApp().applyTypeface(subtitleLabel, 1);

        headerContainer = (FrameLayout) findViewById(R.id.header_container);
        backgroundImage = (KenBurnsView) findViewById(R.id.background_image);

        contentLayout = (RelativeLayout) findViewById(R.id.content_container);
        detailRecyclerView = (ObservableRecyclerView) findViewById(R.id.professions_recycler_view);
        // The detail list keeps up to 6 offscreen item views and starts frozen; while frozen, a
        // RecyclerView defers layout requests and ignores scrolling.
        preCachingLayoutManager = new PreCachingLayoutManager(this);
        preCachingLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        detailRecyclerView.setLayoutManager(preCachingLayoutManager);

        detailRecyclerView.setItemViewCacheSize(6);
        detailRecyclerView.setLayoutFrozen(true);

        ItemsSlideUpAnimator itemsSlideUpAnimator = new ItemsSlideUpAnimator();
        itemsSlideUpAnimator.setAddDuration(300L);
        detailRecyclerView.setItemAnimator(itemsSlideUpAnimator);

        // The search adapter gets a footer with its own progress bar, used for paging, and an 8dp
        // header spacer before it is attached to the detail list.
        searchAdapter = new SearchResultsAdapter(this, detailRecyclerView, new MyNetworkProfessionsSearchResultButtonListener(this));

        detailRecyclerView.addOnScrollListener(new MyNetworkProfessionsSearchResultsPagingScrollListener(this));

        View footer = LayoutInflater.from(this).inflate(R.layout.item_search_result_footer, detailRecyclerView, false);
        ProgressBar footerProgress = (ProgressBar) footer.findViewById(R.id.progressBar);
        searchAdapter.setFooter(footer, footerProgress);
        searchAdapter.addHeader(this, Utils.dpToPx(this, 8));
        detailRecyclerView.setAdapter(searchAdapter);

        reviewsAdapter = new ReviewsAdapter(this);
        scrollListener = new MyNetworkProfessionsReviewsPagingScrollListener(this);

        listContainer = (LinearLayout) findViewById(R.id.search_result_container);
        statusIcon = (ImageView) findViewById(R.id.list_status_icon);
        statusText = (TextView) findViewById(R.id.status_text);
        statusText.setTypeface(getApp().getTypeface(3));
        statusLayout = (LinearLayout) findViewById(R.id.status_result_container);
        // On translucent layouts the status area starts under the status bar, so its top padding
        // grows by the status bar height.
        if (isTranslucent) {
            statusLayout.setPadding(0, statusLayout.getPaddingTop() + Utils.getStatusBarHeight(this), 0, 0);
        }
        messageText = (TextView) findViewById(R.id.list_message_text);
        headerOverlay = findViewById(R.id.header_overlay);

        ProgressBar progressBack = (ProgressBar) findViewById(R.id.loading_back_pb);
        progressBack.setIndeterminateDrawable(new IndeterminateHorizontalProgressDrawable(this));

        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.loading_pb);
        progressBar.setIndeterminateDrawable(new IndeterminateHorizontalProgressDrawable(this));
        loadingText = (TextView) findViewById(R.id.loading_text);
        loadingText.setText(TX.getString(R.string.loading));

        headerBackground = findViewById(R.id.header_fragment_header_background);
        titleBar = (LinearLayout) findViewById(R.id.collapsing_toolbar);
        collapsedTitle = (TextView) findViewById(R.id.header_top_title);
        collapsedTitle.setText(countText.getText().toString());

        backgroundView = findViewById(R.id.background_view);
        stickyView = findViewById(R.id.sticky_view);
        // The coloured background view is sized to match the image so that fading its alpha in
        // applyScrollOffset covers the whole image.
        backgroundView.getLayoutParams().height = backgroundImage.getLayoutParams().height;

        errorLayout = (LinearLayout) findViewById(R.id.error_layout);
        retryButton = (TextView) findViewById(R.id.retry_button);
        errorMessage = (TextView) findViewById(R.id.error_text);

        // applyCategoryColor runs only after every view it tints has been looked up above. It
        // calls applyScrollOffset(0), which skips the division by maxScrollY because scrollY is 0.
        applyCategoryColor(categoryId);
        // The coloured overlay starts fully transparent, so the category image shows until the
        // list is scrolled.
        ViewHelper.setAlpha(backgroundView, 0f);

        setupScrollCallbacks();
    }

    /**
     * Maps the list scroll offset to the header state. scrollProgress = scrollY / maxScrollY; with
     * maxScrollY 400 and scrollY 200 it is 0.5. The overlay then has alpha 0.5, headerOverlay has
     * alpha 0.5, and on translucent windows the status bar takes the dimmed colour at half alpha.
     * The header container moves up by half of (scrollY + buttonHeight), clamped to [-maxScrollY,
     * 0]: 200 + 60 = 260 gives -130.
     */
    @TargetApi(21)
    void applyScrollOffset(int scrollY) {
        float offset = scrollY + buttonHeight;
        float scrollProgress = 0f;
        if (scrollY != 0) {
            scrollProgress = (float) scrollY / maxScrollY;
        }
        int lineHeight = stickyStartY;

        if (contentHeight != 0) {
            // The sticky view follows the list: itemsProgress is the fraction of the scrollable
            // content already passed, and it moves the view from stickyStartY + extraOffset toward
            // maxTranslationY, clamped to that range.
            float itemsProgress = (float) recyclerView.getCurrentScrollY() / (contentHeight - screenHeight);
            float y = (lineHeight + extraOffset) + itemsProgress * maxScroll;
            float translationY = ScrollUtils.getFloat(y, lineHeight + extraOffset, maxTranslationY);
            ViewHelper.setTranslationY(stickyView, translationY);
        }

        headerContainer.setTranslationY(ScrollUtils.getFloat(-offset / 2, -maxScrollY, 0));
        LinearLayoutManager linearLayoutManager = listLayoutManager;
        int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
        // The colour-mix fraction starts only once the scroll passes the button height and grows
        // over the image height minus 30; negative values are clamped to 0 in the expanded branch.
        float fraction = ((float) scrollY - buttonHeight) / (backgroundImage.getHeight() - 30);

        float alpha = ScrollUtils.getFloat(scrollProgress, 0f, 1f);
        ViewHelper.setAlpha(backgroundView, alpha);

        // The expanded branch runs only while the header row (position 0) is still the first
        // visible item. When the header is scrolled away but progress is still below 1, neither
        // branch runs and the previous colours stay.
        if (scrollProgress < 1f && scrollProgress >= 0 && firstVisibleItem == 0) {
            headerBackground.setVisibility(View.GONE);
            titleBar.setVisibility(View.GONE);
            if (fraction <= 0) {
                fraction = 0f;
            }
            // -1 is opaque white as an ARGB int, so the toolbar tint goes from white at fraction 0
            // to contrastColor at fraction 1.
            int bgColor = -1;
            tintColor = ScrollUtils.mixColors(bgColor, contrastColor, fraction);
            applyHeaderColor(tintColor);

            headerOverlay.setAlpha(1 - scrollProgress);
            collapseProgress = scrollProgress;

            if (isTranslucent) {
                getWindow().setStatusBarColor(ScrollUtils.getColorWithAlpha(scrollProgress, dimmedColor));
            }

        } else if (scrollProgress >= 1f) {
            // When fully collapsed, the solid header bar and the collapsed title are shown, and
            // the toolbar takes the full contrast colour.
            headerBackground.setVisibility(View.VISIBLE);
            titleBar.setVisibility(View.VISIBLE);
            applyHeaderColor(contrastColor);
            collapseProgress = 1f;

            if (isTranslucent) {
                getWindow().setStatusBarColor(dimmedColor);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.my_network_professions_menu, menu);
        infoMenuItem = menu.findItem(R.id.action_info);

        // The menu view is looked up only once, with reflection; if the lookup throws, the stack
        // trace is printed and toolbarMenuView stays null.
        if (toolbarMenuView == null) {
            try {
                // the toolbar's menu view is hidden until a profession is selected
                Field f = toolbar.getClass().getDeclaredField("mMenuView");
                f.setAccessible(true);
                toolbarMenuView = (View) f.get(toolbar);
                // The pivot is placed at the centre and the scale set to 0, so the menu is
                // invisible until animateSelection scales it to 1.
                toolbarMenuView.setPivotX(toolbarMenuView.getWidth() / 2);
                toolbarMenuView.setPivotY(toolbarMenuView.getHeight() / 2);
                toolbarMenuView.setScaleX(0f);
                toolbarMenuView.setScaleY(0f);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The info action exists only in detail mode and is tinted with the current contrast
        // colour; supportInvalidateOptionsMenu calls elsewhere re-run this to switch it on or off.
        if (isDetailShown){
            infoMenuItem.setVisible(true);
            infoMenuItem.getIcon().setColorFilter(new PorterDuffColorFilter(contrastColor, PorterDuff.Mode.MULTIPLY));
        } else {
            infoMenuItem.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);

    }

    /**
     * Returns true only when it stayed in the activity by leaving a mode. From search results it
     * goes back to the detail view; from the detail view it goes back to the list. In list mode it
     * finishes with a slide-out transition and returns false.
     */
    private boolean handleBackPress() {
        boolean doProcess = false;
        if (!isDetailShown) {
            finish();

            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            if (isSearchShown) {
                hideSearchResults();
            } else {
                restoreList();
            }
            doProcess = true;
        }
        return doProcess;
    }

    /**
     * Scrolling down hides the hint snackbar and scrolling up brings it back, but only while
     * showHint is set.
     */
    void handleScrollState(ScrollState scrollState) {
        boolean toHide = scrollState == ScrollState.DOWN;
        boolean toShow = scrollState == ScrollState.UP;
        if (showHint) {
            if (toHide) {
                dismissSnackbar();
            } else if (toShow) {
                showSnackbar();
            }
        }
    }

    /**
     * Builds and shows a new indefinite snackbar only when none is held. The text view's vertical
     * margins and padding are zeroed after show so the one-line hint fits the bar; the action
     * button dismisses it through the hint listener.
     */
    final void showSnackbar() {
        if (snackbar == null) {
            snackbar = Snackbar.make(recyclerView, TX.getString(R.string.cloud_messages_hint), Snackbar.LENGTH_INDEFINITE)
                    .setAction(TX.getString(R.string.got_it), new MyNetworkProfessionsHintDismissClickListener(this))
                    .setActionTextColor(Color.parseColor("#EEFF41"));
            Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
            layout.setBackgroundColor(snackbarColor);
            snackbar.show();
            TextView tv = (TextView) snackbar.getView().findViewById(android.support.design.R.id.snackbar_text);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv.getLayoutParams();
            params.setMargins(params.leftMargin, 0, params.rightMargin, 0);
            tv.setPadding(tv.getPaddingLeft(), 0, tv.getPaddingRight(), 0);
        }
    }
    /**
     * Only a snackbar that is currently shown gets dismissed and dropped; clearing the field lets
     * the next showSnackbar build a fresh one.
     */
    private void dismissSnackbar() {
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
            snackbar = null;
        }
    }

    final void hideHintBar() {
        // Non-zero bottom padding means the hint padding from initViews is still applied, so this
        // body runs at most once until that padding is set again.
        if (recyclerView.getPaddingBottom() != 0) {
            showHint = false;
            // The sticky layout is recomputed with showHint already false, so maxTranslationY uses
            // the 45dp bottom inset instead of 125dp.
            updateStickyLayout();

            recyclerView.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * From Lollipop on, the content is laid out behind a transparent status bar. The toolbar,
     * header background and back button are then pushed down by the status bar height so they do
     * not sit under it, and the header overlay is set to 90dp.
     */
    private void setupStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            int statusBarHeight = Utils.getStatusBarHeight(this);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
            params.setMargins(0, statusBarHeight, 0, 0);
            toolbar.setLayoutParams(params);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0);

            params = (RelativeLayout.LayoutParams) headerOverlay.getLayoutParams();
            params.height = Utils.dpToPx(this, 90);

            params = (RelativeLayout.LayoutParams) headerBackground.getLayoutParams();
            params.setMargins(0, Utils.getStatusBarHeight(this), 0, 0);
            headerBackground.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) backButtonContainer.getLayoutParams();
            params.setMargins(params.leftMargin, Utils.getStatusBarHeight(this), 0, 0);
            backButtonContainer.setLayoutParams(params);

            isTranslucent = true;

        }
    }

    /**
     * Shows the full-screen list error below the header area, with a localized text for network
     * failures or the server message otherwise. The retry button is wired here, the loading
     * container and sticky view are hidden, and the header-height update is queued again.
     */
    private void showListError(ApiError error) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) errorLayout.getLayoutParams();
        params.setMargins(params.leftMargin, headerOffset, params.rightMargin, params.bottomMargin);
        errorLayout.setLayoutParams(params);
        if (error.isNetworkError()) {
            errorMessage.setText(TX.getString(R.string.network_error));
        } else {
            errorMessage.setText(error.getMessage());
        }

        retryButton.setText(TX.getString(R.string.btn_retry));
        retryButton.setOnClickListener(new MyNetworkProfessionsRetryClickListener(this));

        listContainer.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);

        headerContainer.setVisibility(View.VISIBLE);
        stickyView.setVisibility(View.GONE);

        setupScrollCallbacks();
    }

    /**
     * Cancels any running collapse so the two animators do not fight over the header. wasExpanded,
     * showTitleOnRestore and snackbarWasShown record the current state for restoreList and the
     * animator listeners, and old search results are cleared before the new profession's search
     * starts.
     */
    private void showProfessionDetail(MyNetworkProfession profession) {
        if (collapseAnimator.isRunning()) {
            collapseAnimator.cancel();
        }
        wasExpanded = collapseProgress < 1f;
        showTitleOnRestore = titleBar.getVisibility() == View.VISIBLE;
        snackbarWasShown = snackbar != null && snackbar.isShown();
        dismissSnackbar();
        if(searchAdapter != null) {
            searchAdapter.clearResults();
            searchAdapter.setLoading(false);
        }
        selectedId = profession.id;
        keywordText.setText(profession.keyword);

        String text = categoryName + " - " + profession.title;
        professionTitleText.setText(text);
        professionDetailLayout.setVisibility(View.VISIBLE);

        // The header background starts at the current collapse alpha so it joins the on-screen
        // header without a jump before expandAnimator runs from 0 to 1.
        ViewHelper.setAlpha(headerBackground, collapseProgress);

        headerBackground.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
        headerOverlay.setVisibility(View.GONE);

        expandAnimator.start();
        isDetailShown = true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isPerformed;
        // Home goes through handleBackPress first; only when that returns false, because the
        // activity is finishing, does the result depend on the superclass.
        if (item.getItemId() == android.R.id.home) {
            isPerformed = handleBackPress();
            if (isPerformed || super.onOptionsItemSelected(item)) {
                isPerformed = true;
            }
        } else if (item.getItemId() == R.id.action_info){
            showInfoDialog();
            isPerformed = true;
        } else {
            isPerformed = super.onOptionsItemSelected(item);
        }
        return isPerformed;
    }

    /**
     * Both animators run linearly and report to listeners that share this activity: collapse runs
     * 1 to 0 over 300ms to restore the list, and expand runs 0 to 1 over 250ms to show the detail.
     */
    private void createAnimators() {
        collapseAnimator = ValueAnimator.ofFloat(1f, 0f);
        collapseAnimator.setDuration(300L);
        collapseAnimator.setEvaluator(new FloatEvaluator());
        collapseAnimator.setInterpolator(new LinearInterpolator());
        collapseAnimator.addUpdateListener(new MyNetworkProfessionsRestoreListUpdateListener(this));
        collapseAnimator.addListener(new MyNetworkProfessionsRestoreListAnimatorListener(this));

        expandAnimator = ValueAnimator.ofFloat(0f, 1f);
        expandAnimator.setDuration(250L);
        expandAnimator.setEvaluator(new FloatEvaluator());
        expandAnimator.setInterpolator(new LinearInterpolator());
        expandAnimator.addUpdateListener(new MyNetworkProfessionsShowDetailUpdateListener(this));
        expandAnimator.addListener(new MyNetworkProfessionsShowDetailAnimatorListener(this));
    }

    /**
     * Reverses showProfessionDetail: it cancels a running expand, records whether the header was
     * still expanded, and starts the collapse animation.
     */
    private void restoreList() {
        if (expandAnimator.isRunning()) {
            expandAnimator.cancel();
        }

        wasExpanded = collapseProgress < 1f;
        showTitleOnRestore = !wasExpanded;
        // restoreTextFlag is set only when the header was expanded and the title text colour is
        // not white (-1).
        restoreTextFlag = wasExpanded && professionTitleText.getCurrentTextColor() != -1;

        collapseAnimator.start();
        if (showTitleOnRestore) {
            titleBar.setVisibility(View.VISIBLE);
        }

        categoryTitle.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
        statusLayout.setVisibility(View.GONE);
        listContainer.setVisibility(View.GONE);
        // pagingRequest is not null here: detail mode is entered only through onProfessionClicked,
        // which calls loadProfessions, and that method creates the request unless a load already
        // in progress created it. Resetting to page 0 makes the next selection start from the
        // first page.
        pagingRequest.setCurrentPage(0);
        selectedId = -1;

        isDetailShown = false;
        popupShown = false;
        // The toolbar menu is shrunk back to scale 0 around its centre, and the menu is rebuilt so
        // the info action is hidden again.
        if (toolbarMenuView != null) {
            toolbarMenuView.setPivotX(toolbarMenuView.getWidth() / 2);
            toolbarMenuView.setPivotY(toolbarMenuView.getHeight() / 2);
            toolbarMenuView.setScaleX(0f);
            toolbarMenuView.setScaleY(0f);
        }
        supportInvalidateOptionsMenu();

    }

    /**
     * isLoadingProfessions blocks overlapping requests until showLoadMoreHint clears it. The page
     * number advances to the paging request's next page, and a current page of 1 or less counts as
     * a first load, which shows the loading container. lastLoadTime records when the request was
     * sent.
     */
    void loadProfessions(long professionId) {
        if (!isLoadingProfessions) {
            isLoadingProfessions = true;
            if (pagingRequest == null) {
                pagingRequest = new PagingRequest();
            }
            pagingRequest.setCurrentPage(pagingRequest.getNextPage());
            if (pagingRequest.getCurrentPage() <= 1) {
                listContainer.setVisibility(View.VISIBLE);
            }
            lastLoadTime = System.currentTimeMillis();
            getApi().search(pagingRequest.getCurrentPage(), professionId, new MyNetworkProfessionsSearchCallback(this));
        }
    }

    /**
     * The response is handed to a separate task object instead of being processed in this method;
     * prepareSearchResults provides the per-result preparation.
     */
    void processResponse(SearchResponse response) {
        new MyNetworkProfessionsPrepareResultsTask(this, response).execute(new Void[0]);
    }

    /**
     * Shows the "more" status with an expand icon and a slide-in animation, then clears
     * isLoadingProfessions so the next page can be requested.
     */
    final void showLoadMoreHint() {
        statusIcon.setVisibility(View.VISIBLE);
        statusIcon.setImageResource(R.drawable.ic_expand_more_black_24dp);
        statusText.setText(TX.getString(R.string.mn_professionals_status));
        Animation appearAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
        statusLayout.startAnimation(appearAnimation);
        statusLayout.setVisibility(View.VISIBLE);
        isLoadingProfessions = false;
    }

    /**
     * Acts only on the first result while search results are hidden. It creates the results paging
     * request lazily and runs a 350ms fade from 1 to 0 unless skipAnimation is set. It stores the
     * detail list's first visible position and that row's top offset, so the scroll position can
     * be put back later.
     */
    void showSearchResult(SearchResult result) {
        if (!isSearchShown) {
            isSearchShown = true;
            if (resultsPagingRequest == null) {
                resultsPagingRequest = new PagingRequest();
            }
            ValueAnimator animator2 = ValueAnimator.ofFloat(1f, 0f);
            animator2.setInterpolator(new LinearInterpolator());
            animator2.setDuration(350L);
            animator2.addUpdateListener(new MyNetworkProfessionsShowResultUpdateListener(this));
            animator2.addListener(new MyNetworkProfessionsShowResultAnimatorListener(this, result));

            if (!skipAnimation) {
                animator2.start();
            }

            LinearLayoutManager layoutManager = (LinearLayoutManager) detailRecyclerView.getLayoutManager();
            savedItemPosition = layoutManager.findFirstVisibleItemPosition();
            View childAt = layoutManager.findViewByPosition(savedItemPosition);
            if (childAt != null) {
                savedItemTop = childAt.getTop();
            }
        }
    }

    @Override
    public void reportLoadTime(long l) {
        // Posts the retry hint after the given number of milliseconds; showRetryHint does nothing
        // if the search results were closed in the meantime.
        listContainer.postDelayed(new MyNetworkProfessionsRetryHintRunnable(this), l);
    }

    /**
     * Picks one fade-out listener from what is on screen: the loading list first, then the status
     * bar, otherwise the reviews. The fade-in alpha animation is handed to the end listener.
     * isSearchShown is cleared at once, before the 400ms animation ends.
     */
    private void hideSearchResults() {
        final boolean statusVisible = statusLayout.getVisibility() == View.VISIBLE;
        final boolean isListVisible = listContainer.getVisibility() == View.VISIBLE;
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
        animator.setDuration(400L);
        if (isListVisible) {
            animator.addUpdateListener(new MyNetworkProfessionsHideResultLoadingUpdateListener(this));
        } else if (statusVisible) {
            animator.addUpdateListener(new MyNetworkProfessionsHideResultStatusUpdateListener(this));
        } else {
            animator.addUpdateListener(new MyNetworkProfessionsHideResultReviewsUpdateListener(this));
        }

        Animation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(400L);
        animator.addListener(new MyNetworkProfessionsHideResultAnimatorListener(this, alphaAnimation));

        // Resetting the presenter's paging to page 0 makes reopening the results start from the
        // first page.
        presenter.getPagingRequest().setCurrentPage(0);
        animator.start();
        isSearchShown = false;

    }

    private void loadCachedProfessions(boolean updateNeeded) {
        // A null list means the cache read failed; an empty list is not treated as a failure here.
        List<MyNetworkProfession> professions = MyNetworkStorage.loadProfessionsByField(categoryId);
        if (professions == null) {
            Log.e("NetworkProfsActivity", "Error reading network professions from cache! Cursor is null");
            // On first open (updateNeeded false), the loading container is placed 30dp below the
            // header offset and a global update is started. After an update (true), a zero-count
            // status fades in instead, so a failed read does not start another update.
            if (!updateNeeded) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listContainer.getLayoutParams();
                params.setMargins(0, headerOffset + Utils.dpToPx(this, 30), 0, 0);
                params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                listContainer.setLayoutParams(params);
                listContainer.setVisibility(View.VISIBLE);
                getApp().getGlobalPresenter().startUpdate();
            } else {
                stickyView.setVisibility(View.GONE);
                statusIcon.setVisibility(View.INVISIBLE);
                statusText.setText(TX.getString(R.string.mn_categories_header).replace("%s", "0"));
                UiUtils.animateView(listContainer, 300, new MyNetworkProfessionsEmptyStatusFadeInListener(this));
            }
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listContainer.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.setMargins(0, 0, 0, 0);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            listContainer.setLayoutParams(params);

            // Overscroll bouncing is limited to buttonHeight, and its translation is reported to a
            // listener built with this activity.
            BounceTouchListener bounceTouchListener = new BounceTouchListener(recyclerView);
            bounceTouchListener.setMaxTranslation(buttonHeight);
            recyclerView.setOnTouchListener(bounceTouchListener);

            bounceTouchListener.setOnTranslateListener(new MyNetworkProfessionsBounceTranslateListener(this));

            listAdapter.setProfessions(professions);
            listAdapter.setOnProfessionClickedListener(this);
            recyclerView.setVisibility(View.VISIBLE);
            // The sticky layout depends on measured sizes, so it is recomputed on the next global
            // layout pass after the professions are set.
            ScrollUtils.addOnGlobalLayoutListener(recyclerView, new MyNetworkProfessionsStickyLayoutUpdateRunnable(this));

            headerContainer.setVisibility(View.VISIBLE);
            listContainer.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            UiUtils.fadeOut(listContainer, 300);
        }
    }

    private void setupScrollCallbacks() {
        ScrollUtils.addOnGlobalLayoutListener(recyclerView, new MyNetworkProfessionsHeaderHeightUpdateRunnable(this));
    }

    final void updateStickyLayout() {
        // Worked example at density 1 with a 1920px screen, the hint shown and a translucent
        // window: maxTranslationY = 1920 - 125 - 0 = 1795, and maxScroll = 1920 - 282 - 45 = 1593.
        // A list estimated below 1593 hides the sticky view.
        if (screenHeight == 0) {
            screenHeight = getApp().getScreenHeight();
        }

        contentHeight = computeListHeight();
        maxTranslationY = screenHeight - (showHint ? Utils.dpToPx(this, 125) : Utils.dpToPx(this, 45))
                - (isTranslucent ? 0 : Utils.getStatusBarHeight(this));
        maxScroll = (screenHeight - stickyStartY - Utils.dpToPx(this, 45));
        if (contentHeight < maxScroll) {
            stickyView.setVisibility(View.GONE);
        } else {
            stickyView.setVisibility(View.VISIBLE);
            ViewHelper.setTranslationY(stickyView, stickyStartY);
        }
    }

    // estimated list height: fixed row height plus a section header wherever the title changes
    private int computeListHeight() {
        // Worked example at density 1 with titles A, A, B: each row adds 32 + 2 = 34, giving 102;
        // a 53 header is added at the change to B, giving 155; adding headerOffset 242 gives 397.
        // A null title never adds a header.
        int result = 0;
        int itemCount = listAdapter.getItemCount();
        int headerHeight = Utils.dpToPx(this, 53);
        int itemHeight = Utils.dpToPx(this, 32) + 2;
        for (int i = 0; i < itemCount; i++) {
            result += itemHeight;
            if (i > 0) {
                MyNetworkProfession profession = listAdapter.getProfession(i);
                MyNetworkProfession prevProfession = listAdapter.getProfession(i - 1);
                if (profession.title != null && !profession.title.equals(prevProfession.title)) {
                    result += headerHeight;
                }
            }
        }

        result += headerOffset;
        return result;
    }

    @Override
    protected void onDestroy() {
        // The toolbar colour is reset to the app's action bar colour before the activity is torn
        // down.
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.checkmate_action_bar));
        super.onDestroy();
    }

    private void loadCategoryImage(long categoryId) {
        // The drawable is found by the name "cat_" plus the category id; getIdentifier returns 0
        // when no such drawable exists. It is decoded at roughly the screen width in both
        // dimensions as ARGB_8888.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int resId = getResources().getIdentifier("cat_" + categoryId, "drawable", getPackageName());
        Bitmap categoryImage = Utils.decodeSampledResource(getResources(), resId, screenWidth, screenWidth, Bitmap.Config.ARGB_8888);
        backgroundImage.setImageBitmap(categoryImage);
    }

    /**
     * Reloads the category from storage after professions are saved. The loading container fades
     * out in both cases, and when data was read the adapter is refilled and maxScrollY recomputed.
     */
    public void onEvent(NetworkProfessionsSavedEvent event) {
        List<MyNetworkProfession> professions = MyNetworkStorage.loadProfessionsByField(categoryId);
        if (professions == null) {
            UiUtils.fadeOut(listContainer, 300);
        } else {
            UiUtils.fadeOut(listContainer, 300);
            listAdapter.setProfessions(professions);

            updateHeaderHeight();
        }
    }

    final void updateHeaderHeight() {
        // Worked example at density 3: image 900, status bar 72, toolbar 168, button 180 and 3dp =
        // 9 give maxScrollY = 900 - (72 + 168 + 180 + 9) = 471. The status bar height counts only
        // on translucent windows.
        int statusBarHeight = isTranslucent ? Utils.getStatusBarHeight(this) : 0;
        maxScrollY = backgroundImage.getHeight() - (statusBarHeight + toolbar.getHeight() + buttonHeight + Utils.dpToPx(this, 3));
    }

    public void onEvent(CloudUpdatedEvent event) {
        // Passing true makes a failed cache read show an empty status instead of starting another
        // update.
        loadCachedProfessions(true);
    }

    public void onEvent(NetworkUpdatesError event) {
        // An adapter item count of exactly 2 selects the full list error layout; any other count
        // goes to the shared handleApiError path.
        if (listAdapter.getItemCount() == 2) {
            showListError(event.getError());
        } else {
            handleApiError(event.getError());
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

        // The activity is unregistered from the event bus only if it is registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    void animateSelection(MyNetworkProfession profession) {
        // In normal mode, for a profession not yet selected, the toolbar menu scales from 0 to 1
        // around its centre. The set's 330ms duration replaces the 300ms set on each child, and
        // the menu is rebuilt so the info action appears.
        if (!getApp().getSettings().isPreviewMode() && isNotExcluded(profession.id)) {
            ViewHelper.setPivotX(toolbarMenuView, toolbarMenuView.getWidth() / 2);
            ViewHelper.setPivotY(toolbarMenuView, toolbarMenuView.getHeight() / 2);

            ObjectAnimator animatorX = ObjectAnimator.ofFloat(toolbarMenuView, "scaleX", 0f, 1f);
            animatorX.setDuration(300L);
            animatorX.addUpdateListener(new MyNetworkProfessionsMenuPivotUpdateListener(this));

            ObjectAnimator animatorY = ObjectAnimator.ofFloat(toolbarMenuView, "scaleY", 0f, 1f);
            animatorY.setDuration(300L);

            AnimatorSet set = new AnimatorSet();
            set.setDuration(330L);
            set.play(animatorX).with(animatorY);

            supportInvalidateOptionsMenu();
            popupShown = true;

            set.start();
        }
    }

    void sendProfession(MyNetworkProfession profession, String contactNumber, String contactName) {
        // A null or already selected profession is ignored. In preview mode the selection and
        // contact are saved to the local database; otherwise they are sent to the API with the
        // stored token and user id, and the toolbar menu shrinks back to scale 0.
        if (profession == null || !isNotExcluded(profession.id)) return;
        if (getApp().getSettings().isPreviewMode()) {
            SelectedProfession selected = new SelectedProfession();
            selected.setData(profession);
            selected.contactName = contactName;
            selected.contactNumber = contactNumber;
            selected.save(getDatabase());
        } else {

            String token = getApp().getSettings().getAuthToken();
            long userId = getApp().getSettings().getUserIdAsLong();

            getApi().updateProfessions(token, userId, profession.id, contactNumber, contactName,
                    new MyNetworkProfessionsSendProfessionCallback(this, profession, contactName, contactNumber));

            ViewHelper.setPivotX(toolbarMenuView, toolbarMenuView.getWidth() / 2);
            ViewHelper.setPivotY(toolbarMenuView, toolbarMenuView.getHeight() / 2);

            ObjectAnimator animatorX = ObjectAnimator.ofFloat(toolbarMenuView, "scaleX", 1f, 0f);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(toolbarMenuView, "scaleY", 1f, 0f);
            animatorX.setDuration(300L);
            animatorY.setDuration(300L);
            AnimatorSet set = new AnimatorSet();
            set.play(animatorX).with(animatorY);
            set.start();

        }
    }

    /**
     * Worked example: with excludedIds "12,45", the split on non-digit runs gives "12" and "45",
     * so id 45 returns false and id 7 returns true. A leading separator yields an empty first
     * element, which never equals a number's text.
     */
    private boolean isNotExcluded(long professionId) {
        String id = String.valueOf(professionId);
        for (String excluded : excludedIds.split("\\D+")) {
            if (excluded.equals(id)) {
                return false;
            }
        }
        return true;
    }

    void onSearchResultClicked(SearchResult result, int originalPosition) {
        // In preview mode a click offers the switch-mode dialog; otherwise the result dialog gets
        // focus, submit, cancel and dismiss listeners that carry the result and its position.
        boolean isBeta = getApp().getSettings().isPreviewMode();
        if (isBeta) {
            showSwitchModeDialog();
        } else {
            Utils.showSearchResultDialog(this, result, originalPosition, new MyNetworkProfessionsResultDialogFocusListener(this),
                    new MyNetworkProfessionsResultDialogSubmitListener(this, result, originalPosition),
                    new MyNetworkProfessionsResultDialogCancelListener(this),
                    new MyNetworkProfessionsResultDialogDismissListener(this));
        }
    }

    /**
     * Runs only while search results are shown, turning the status bar into a retry prompt with a
     * refresh icon.
     */
    final void showRetryHint() {
        if (isSearchShown){
            statusIcon.setImageResource(R.drawable.ic_action_refresh);
            statusText.setText(TX.getString(R.string.tap_on_avatar_to_retry));
            Animation appearAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
            statusLayout.startAnimation(appearAnimation);
            statusLayout.setVisibility(View.VISIBLE);

        }
    }

    private void showInfoDialog() {
        // Needs a selected profession. The "%s" placeholder takes its keyword, and the
        // two-character sequence backslash-n in the localized text becomes a real line break; the
        // positive button goes to the exclude callback.
        if (selectedProfession != null) {
            String message = TX.getString(R.string.mn_prof_info_text);
            message = message.replace("%s", selectedProfession.keyword).replace("\\n", "\n");
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                    .theme(Theme.LIGHT)
                    .title(TX.getString(R.string.mn_prof_info));
            builder.content(message);
            builder.titleColorRes(R.color.cfx_radio_selected_button)
                    .contentColorRes(R.color.cfx_radio_label_color)
                    .positiveColorRes(R.color.cfx_dialog_button_color).negativeColorRes(R.color.cfx_dialog_button_pressed_color)
                    .cancelable(true)
                    .positiveText(TX.getString(R.string.exclude))
                    .negativeText(TX.getString(R.string.close))
                    .onPositive(new MyNetworkProfessionsInfoExcludeCallback(this))
                    .onNegative(new MyNetworkProfessionsInfoCloseCallback(this));

            builder.show();
        }
    }

    @Override
    public void onProfessionClicked(MyNetworkProfession profession) {
        // selectedProfession is stored before anything else, because showInfoDialog and
        // onNumberAttached read it after this click.
        selectedProfession = profession;
        showProfessionDetail(profession);
        loadProfessions(profession.id);
    }

    final void showContactDialog() {
        // Offers the two ways to attach a contact: the positive button picks from the phonebook,
        // and the negative button is handled by the send-without-contact callback.
        new MaterialDialog.Builder(this)
                .theme(Theme.LIGHT)
                .title(TX.getString(R.string.cloud_attach_contact))
                .content(TX.getString(R.string.cloud_text_to_share))
                .titleColorRes(R.color.cfx_radio_selected_button)
                .contentColorRes(R.color.cfx_radio_label_color)
                .positiveColorRes(R.color.cfx_dialog_button_color).negativeColorRes(R.color.cfx_dialog_button_pressed_color)
                .positiveText(TX.getString(R.string.attach_from_phonebook))
                .negativeText(TX.getString(R.string.enter_manually))
                .cancelable(true)
                .onPositive(new MyNetworkProfessionsPickContactCallback(this))
                .onNegative(new MyNetworkProfessionsSendWithoutContactCallback(this))
                .build().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only contact-pick results are handled. This activity is passed as the
        // AttachNumberCallback, and its onNumberAttached forwards to sendProfession.
        if (AttachContactUtils.isContactPickResult(requestCode, resultCode)) {
            AttachContactUtils.handleContactPicked(this, data.getData(), getApp().getCountryCode(), this);
        }
    }

    @Override
    public void onNumberAttached(String contactName, String contactNumber) {
        // sendProfession takes the number before the name, so the two arguments are passed in
        // reverse of this callback's order.
        sendProfession(selectedProfession, contactNumber, contactName);
    }

    void loadContactInfo(long id, String pin, int originalPosition) {
        // The detail lookup carries the result's original position so the callback can update the
        // matching row.
        getApi().getDetailsByKey(id, pin, new MyNetworkProfessionsDetailsRequestCallback(this, originalPosition));
    }

    private void showEmptyList() {
        // Replaces the adapter with an empty one that keeps only the header row. No click listener
        // is set on it here; loadCachedProfessions sets one when it fills the list.
        listAdapter = new MyNetworkProfessionsListAdapter(null);
        listAdapter.addHeaderView(headerView);
        recyclerView.setAdapter(listAdapter);
        stickyView.setVisibility(View.GONE);
        loadingText.setText(TX.getString(R.string.loading));
        loadingLayout.setVisibility(View.VISIBLE);
    }

    void prepareSearchResults(List<SearchResult> results) {
        // Each result's user avatar is updated in the app and the result is prepared in place; the
        // list is changed, not copied.
        for (SearchResult result : results) {
            getApp().updateAvatarFromUser(result.userInfo);
            result.prepare();
        }
    }

    public void applyCategoryColor(long catId) {
        // The stored colour is hex without a leading '#', so one is added before parsing; a
        // missing colour falls back to the light category colour.
        String stringColor = ResourcesStorage.getCategoryColor(catId);
        int bgColor;
        if (stringColor != null) {
            bgColor = Color.parseColor("#" + stringColor);
        } else {
            bgColor = ContextCompat.getColor(this, R.color.background_material_category_light);
        }

        dimmedColor = darkenColor(bgColor, 0.7f);
        headerBackground.setBackgroundColor(bgColor);

        contrastColor = contrastingTextColor(bgColor);
        countText.setBackgroundColor(bgColor);
        countText.setTextColor(contrastColor);
        collapsedTitle.setTextColor(contrastColor);
        collapsedTitle.setBackgroundColor(bgColor);
        backgroundView.setBackgroundColor(bgColor);
        // -1 is white, the same start colour applyScrollOffset mixes from.
        tintColor = -1;

        findViewById(R.id.sticky_bg).setBackgroundColor(bgColor);

        applyHeaderColor(contrastColor);
        applyScrollOffset(0);
    }

    /**
     * Scales each RGB channel by factor and keeps alpha. Example: (200, 100, 50) with 0.7 gives
     * (140, 70, 35). Math.max with 0 matters only for a negative factor.
     */
    public static int darkenColor(int color, float factor) {
        int a = Color.alpha(color);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        return Color.argb(a,
                Math.max((int) (r * factor), 0),
                Math.max((int) (g * factor), 0),
                Math.max((int) (b * factor), 0));
    }

    private int contrastingTextColor(int bgColor) {

        int textColor;
        int r = Color.red(bgColor);
        int g = Color.green(bgColor);
        int b = Color.blue(bgColor);
        // Weighted brightness with the 0.299, 0.587 and 0.114 channel weights. Pure red gives
        // 76.2, so text is white; (255, 255, 200) gives about 248.7, above 186, so text is black.
        float brightness = r * 0.299f + g * 0.587f + b * 0.114f;
        if (brightness > 186.0f) {
            textColor = Color.BLACK;
        } else {
            textColor = Color.WHITE;
        }
        return textColor;
    }

    public void applyHeaderColor(int color) {
        // MULTIPLY keeps the drawable's shape and alpha while tinting its colours toward the given
        // colour.
        PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);

        toolbar.setTitleTextColor(color);

        // The navigation button is taken as the first ImageButton child of the toolbar and cached,
        // so later calls skip the search.
        if (navButton == null) {
            int childCount = toolbar.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = toolbar.getChildAt(i);
                if (child instanceof ImageButton) {
                    navButton = (ImageButton) child;
                    break;
                }
            }
        }

        categoryTitle.setTextColor(color);

        navButton.getDrawable().setColorFilter(filter);
        navButton.invalidate();
    }

    /**
     * Created on first use and shared with loadProfessions and restoreList, which advance and
     * reset its page.
     */
    public PagingRequest getPagingRequest() {
        if (pagingRequest == null) {
            pagingRequest = new PagingRequest();
        }
        return pagingRequest;
    }

    @Override
    public void showReviews(List<Review> reviews, long elapsed, boolean hasMore) {
        if (listContainer.getVisibility() == View.VISIBLE) {
        }
        // Reviews are shown only while search results are open. Example: with a 600ms minimum and
        // 200ms elapsed, display waits 400ms; once the elapsed time reaches the minimum, it waits
        // 1ms.
        if (isSearchShown) {
            // keep the loading state visible for at least the configured minimum time
            int minDuration = getResources().getInteger(R.integer.min_loading_duration);
            long delay = minDuration > elapsed ? minDuration - elapsed : 1L;
            listContainer.postDelayed(new MyNetworkProfessionsShowReviewsRunnable(this, reviews, hasMore), delay);
        }
    }

    @Override
    public void showError(ApiError error) {
        // Errors are shown only while search results are open: a refresh icon with a network or
        // server message slides in, and the loading container is hidden.
        if (isSearchShown) {
            statusIcon.setImageResource(R.drawable.ic_action_refresh);
            if (error.isNetworkError()) {
                statusText.setText(TX.getString(R.string.network_error));
            } else {
                statusText.setText(error.getMessage());
            }
            Animation appearAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
            statusLayout.startAnimation(appearAnimation);
            statusLayout.setVisibility(View.VISIBLE);
            listContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLoading() {
        // Shows the searching text in the loading container; the search callbacks hide it again.
        messageText.setText(TX.getString(R.string.searching));
        listContainer.setVisibility(View.VISIBLE);
    }
}
