/*
 * Shows the professions of one category in a vertical list with a collapsing coloured header, lets
 * the user check professions and attach a phone contact to them, and returns the changes to the
 * caller. onCreate reads the category and the initial selections from the intent extras, styles
 * the screen with the category colour, and fills the list, whose scrolling then drives
 * updateHeaderOnScroll to fade, slide and swap the header, toolbar tint, status bar and scroll
 * indicator. Checked professions also appear in two horizontal strips, one inside the header and
 * one in a sticky copy, which share one adapter and mirror each other's touches and scrolling.
 * Check, uncheck and contact edits are recorded in the added, deleted and changed maps, which
 * finishWithResults sends back as parcelable lists. Contact picking goes through the pending
 * profession and position fields, which must be set before the picker starts and are cleared when
 * a result arrives.
 */
package com.pelteza.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.pelteza.R;
import com.pelteza.adapters.ContactOptionsAdapter;
import com.pelteza.adapters.ProfessionsHorizontalAdapter;
import com.pelteza.adapters.ProfessionsListAdapter;
import com.pelteza.app.CheckMateApp;
import com.pelteza.app.Utils;
import com.pelteza.controls.ScrollRecyclerView;
import com.pelteza.data.InactiveProfessionsRepository;
import com.pelteza.data.ProfessionsStorage;
import com.pelteza.data.ResourcesStorage;
import com.pelteza.localization.TX;
import com.pelteza.models.Profession;
import com.pelteza.models.SelectedProfession;
import com.pelteza.uiutils.AttachContactUtils;
import com.pelteza.uiutils.BounceTouchListener;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;
import android.annotation.SuppressLint;
import android.view.MotionEvent;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import android.widget.AdapterView;

public class ProfessionsListActivity extends CheckMateActivity implements AttachContactUtils.AttachNumberCallback {

    private Toolbar toolbar;

    /* HEADER */

    private LinearLayout emptyLayout;
    private View indicatorView;
    private View headerBackground;
    private TextView titleText;
    private TextView subtitleText;
    private ImageView headerImage;

    private RelativeLayout headerLayout;
    private RelativeLayout stickyHeader;
    private View stickyBackground;
    private View stickyDivider;
    private TextView stickyTitleText;
    private TextView stickySubtitleText;

    private LinearLayout headerWrapper;

    /**
     * Vertical list whose first adapter item is headerWrapper. Its scroll offset feeds
     * updateHeaderOnScroll.
     */
    ScrollRecyclerView scrollList;
    private View headerView;

    private LinearLayoutManager listLayoutManager;
    RecyclerView topRecycler;
    RecyclerView bottomRecycler;

    LinearLayoutManager bottomLayoutManager;
    LinearLayoutManager topLayoutManager;

    ProfessionsListAdapter listAdapter;
    private ProfessionsHorizontalAdapter horizontalAdapter;

    private LinearLayout bottomEmptyLayout;

    private ProfessionsListAdapter.ProfessionSelectListener selectListener;

    /**
     * True only after setupStatusBar ran on API 21 or later. It decides whether status-bar height
     * is subtracted from offsets and whether the status bar colour may be set.
     */
    boolean translucentStatusBar;
    private int textColor;
    private int themeColor;
    private int darkStatusBarColor;

    /**
     * Pixel height of the header image area. Half of it is the header's resting upward translation
     * and its parallax base.
     */
    private int headerHeight;

    /**
     * minTranslation and maxTranslation bound the scroll indicator's Y translation, and
     * translationRange is the span it moves across as the list scrolls from top to bottom.
     */
    private int minTranslation;
    /**
     * Height of the list header slot, from the toolbar_offset dimension minus half the header
     * height and minus the status bar when it is not translucent.
     */
    int toolbarOffset;
    private int maxTranslation;
    private int translationRange;

    /**
     * touchedView is the strip that owns the current touch gesture. scrollingView is the strip
     * whose scroll events are copied to the other one.
     */
    View touchedView;
    View scrollingView;

    /**
     * Scroll distance at which the header counts as fully collapsed. It stays 0 until
     * HeaderLayoutRunnable sets it.
     */
    float quickReturnOffset;
    /**
     * Last translation reported by the bounce listener. It is added to the indicator's minimum so
     * the indicator follows an overscroll.
     */
    float bounceOffset;

    /* COMMON */
    private long categoryId;
    /**
     * Net edits keyed by profession id. A recheck removes an id from deleted and an uncheck
     * removes it from added, so one id never stays in both of those maps through these listeners.
     */
    HashMap<Long, SelectedProfession> deletedProfessions;
    HashMap<Long, SelectedProfession> addedProfessions;
    HashMap<Long, SelectedProfession> changedProfessions;

    /**
     * Selections passed in by the caller, keyed by id. With duplicate ids the later one wins. A
     * later contact attach is classed as a change when its id is found here, and as an addition
     * otherwise.
     */
    private HashMap<Long, SelectedProfession> initialSelections;

    /**
     * Stored inactive selections by profession id. Checking a profession with no current selection
     * reuses its record from here when one exists.
     */
    LongSparseArray<SelectedProfession> inactiveProfessions;

    /* CONTACTS */
    Profession pendingProfession;
    /**
     * Profession and list position waiting for a contact-picker result. Both are set before the
     * picker or the options dialog opens and are reset once a result arrives.
     */
    int pendingPosition;

    private LongSparseArray<SelectedProfession> allSelectedProfessions;

    private ImageView navigationIcon;

    int actionBarHeight;
    int smallSpacing;
    int overscrollOffset;
    int statusBarHeight;

    /**
     * containerHeight is set once from the screen height. contentHeight is the estimated list
     * height from computeContentHeight.
     */
    private int containerHeight;
    private int contentHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setupStatusBar must run before initViews, because initViews reads translucentStatusBar
        // to compute toolbarOffset and the sticky header's top margin. It needs the toolbar found
        // first because it edits the toolbar's layout params.
        super.onCreate(savedInstanceState);

        TX.setActivityLayout(this, R.layout.activity_professions_list, getLanguageCode());
        getWindow().setBackgroundDrawable(null);

        toolbar = (Toolbar) findViewById(R.id.actionbar);
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setupStatusBar();

        initViews();

        Bundle extras = getIntent().getExtras();
        // Everything that depends on the category, including the three change maps, is set up only
        // when extras are present.
        if (extras != null) {
            categoryId = extras.getLong("category_id");

            // Loaded before loadProfessions and before any check event, since the item listener
            // looks records up here.
            inactiveProfessions = InactiveProfessionsRepository.getAll(getDatabase());

            initialSelections = new HashMap<>();
            List<SelectedProfession> sels = extras.getParcelableArrayList("selected_profesions");
            if (sels != null) {
                for (SelectedProfession sel : sels) {
                    initialSelections.put(sel.id, sel);

                }
            }

            allSelectedProfessions = SelectedProfession.getAllSparse(getDatabase());

            String categoryTitle = extras.getString("category_title");

            // Category title from the extras shown in the action bar, which setSupportActionBar
            // made from the toolbar above.
            getSupportActionBar().setTitle(categoryTitle);

            // Colour is applied before the icon and the list, so textColor is set when
            // loadProfessions builds the horizontal adapter with it.
            applyCategoryColor(categoryId);
            applyCategoryIcon(categoryId);

            loadProfessions();

            addedProfessions = new HashMap<>();
            deletedProfessions = new HashMap<>();
            changedProfessions = new HashMap<>();
        }

    }

    /**
     * Finds the views, sets up the three layout managers and computes the header geometry. It then
     * moves headerLayout out of the activity layout into a wrapper that becomes the list's first
     * item.
     */
    private void initViews() {

        // Placeholder colour, replaced by applyCategoryColor once a category is known.
        themeColor = Color.parseColor("#F4511E");

        actionBarHeight = Utils.getActionBarHeight(this);
        statusBarHeight = Utils.getStatusBarHeight(this);
        overscrollOffset = Utils.dpToPx(this, -15);
        smallSpacing = Utils.dpToPx(this, 5);

        scrollList = (ScrollRecyclerView) findViewById(R.id.listView);
        listLayoutManager = new LinearLayoutManager(this);
        listLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        scrollList.setLayoutManager(listLayoutManager);

        topLayoutManager = new LinearLayoutManager(this);
        topLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        bottomLayoutManager = new LinearLayoutManager(this);
        bottomLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        headerLayout = (RelativeLayout) findViewById(R.id.headerLayout);

        headerBackground = findViewById(R.id.headerBackground);

        topRecycler = (RecyclerView) findViewById(R.id.emptyTextRecycler);
        topRecycler.setLayoutManager(topLayoutManager);

        indicatorView = findViewById(R.id.scrollIndicatorView);

        RecyclerView.ItemAnimator itemAnimator = new SlideInUpAnimator();
        itemAnimator.setAddDuration(200);
        itemAnimator.setChangeDuration(200);
        itemAnimator.setRemoveDuration(200);
        topRecycler.setItemAnimator(itemAnimator);

        titleText = (TextView) findViewById(R.id.titleText);
        subtitleText = (TextView) findViewById(R.id.subtitleText);

        headerView = findViewById(R.id.header);

        emptyLayout = (LinearLayout) findViewById(R.id.emptyLayout);

        headerImage = (ImageView) headerView.findViewById(R.id.headerImage);

        selectListener = new ProfessionItemListener(this);

        headerHeight = getResources().getDimensionPixelOffset(R.dimen.header_height);
        // The header rests shifted up by half its height. updateHeaderOnScroll moves it from
        // there, at half the scroll speed, for parallax.
        ViewHelper.setTranslationY(headerView, -headerHeight / 2);
        // This local hides the field: with a translucent status bar, the content already starts
        // under the bar, so nothing is subtracted.
        int statusBarHeight = translucentStatusBar ? 0 : this.statusBarHeight;

        // Example: toolbar_offset 300 px, header height 200 px and a 24 px opaque status bar give
        // 300 - 100 - 24 = 176 px.
        toolbarOffset = getResources().getDimensionPixelOffset(R.dimen.toolbar_offset) - headerHeight / 2 - statusBarHeight;

        // Initial estimates. refreshLayoutMetrics recomputes translationRange and maxTranslation
        // once layout is known.
        translationRange = CheckMateApp.getInstance().getScreenHeight() - (toolbarOffset + actionBarHeight);
        maxTranslation = CheckMateApp.getInstance().getScreenHeight();
        minTranslation = 10 + toolbarOffset;
        headerWrapper = new LinearLayout(this);

        // The wrapper has exactly toolbarOffset height, and bottom gravity pins the moved
        // headerLayout to its lower edge.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, toolbarOffset);
        headerWrapper.setLayoutParams(lp);
        headerWrapper.setGravity(Gravity.BOTTOM);
        ((RelativeLayout) headerLayout.getParent()).removeView(headerLayout);
        headerWrapper.addView(headerLayout);

        initBottomViews();

    }

    /**
     * Sets up the sticky copy of the header, which is shown instead of headerLayout once the
     * header has collapsed, with its own strip, title texts and divider.
     */
    private void initBottomViews() {

        stickyHeader = (RelativeLayout) findViewById(R.id.stickyHeader);
        stickyBackground = findViewById(R.id.stickyHeaderBackground);
        bottomEmptyLayout = (LinearLayout) findViewById(R.id.emptyStickyArea);
        bottomRecycler = (RecyclerView) findViewById(R.id.emptyStickyRecycler);
        bottomRecycler.setLayoutManager(bottomLayoutManager);

        RecyclerView.ItemAnimator itemAnimator = new SlideInUpAnimator();
        itemAnimator.setAddDuration(200);
        itemAnimator.setChangeDuration(200);
        itemAnimator.setRemoveDuration(200);
        bottomRecycler.setItemAnimator(itemAnimator);

        stickyTitleText = (TextView) findViewById(R.id.titleTextSticky);
        stickySubtitleText = (TextView) findViewById(R.id.subtitleTextSticky);
        stickyDivider = findViewById(R.id.stickyDivider);

        // With a translucent status bar the layout extends under it, so the sticky header is
        // pushed down by the bar height.
        if (translucentStatusBar)
            Utils.addTopMargin(stickyHeader, statusBarHeight);

        // The two horizontal strips mirror each other's touches and scrolling
        topRecycler.setOnTouchListener(new TopStripTouchListener(this));

        bottomRecycler.setOnTouchListener(new BottomStripTouchListener(this));

        topRecycler.addOnScrollListener(new TopStripScrollListener(this));

        bottomRecycler.addOnScrollListener(new BottomStripScrollListener(this));

        // Hidden until updateHeaderOnScroll sees the collapse percentage reach 1.
        stickyHeader.setVisibility(View.GONE);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    void updateHeaderOnScroll(int position) {
        // Example: headerHeight 200 and position 0 give headerOffset 100, so the header stays at
        // its resting -100. At position 100 it moves to -150, and it is clamped to no higher than
        // -quickReturnOffset.
        int headerOffset = (int) ((position + headerHeight) / 2f);

        // 0 at the top and 1 once the list has scrolled quickReturnOffset pixels. It sets the
        // alpha of the theme colour painted over the header image.
        float percent = position / quickReturnOffset;

        headerImage.setColorFilter(ScrollUtils.getColorWithAlpha(percent, themeColor));

        float pos = ScrollUtils.getFloat(-headerOffset, -quickReturnOffset, 0);
        ViewHelper.setTranslationY(headerView, pos);

        // Negative until position exceeds headerHeight, and treated as 0 below, so the toolbar
        // tint starts moving away from white only after that point.
        float bottomPercent = (float) (position - headerHeight) / (toolbarOffset);

        float pos2;

        // contentHeight is 0 until refreshLayoutMetrics has run, so the indicator is left alone
        // before layout.
        if (contentHeight != 0) {
            // Example: contentHeight 3000, containerHeight 2000 and scrollY 500 give 0.5, which
            // puts the indicator halfway along translationRange above minTranslation plus any
            // bounce offset.
            float contentPercent = (float) scrollList.getCurrentScrollY() / (contentHeight - containerHeight);
            pos2 = contentPercent * translationRange + (minTranslation + bounceOffset);
            pos2 = ScrollUtils.getFloat(pos2, minTranslation + bounceOffset, maxTranslation);
            ViewHelper.setTranslationY(indicatorView, pos2);
        }

        int firstVisibleItemPosition = listLayoutManager.findFirstVisibleItemPosition();

        // Fully collapsed: the solid toolbar and the sticky header take over from the in-list
        // header.
        if (percent >= 1f) {
            toolbar.setBackgroundColor(themeColor);
            stickyHeader.setVisibility(View.VISIBLE);
            headerLayout.setVisibility(View.INVISIBLE);
            stickyDivider.setVisibility(View.VISIBLE);
            setToolbarTint(textColor);
            if (translucentStatusBar) {
                // Only reached when translucentStatusBar is true, which setupStatusBar sets only
                // on API 21 or later, where setStatusBarColor exists.
                getWindow().setStatusBarColor(darkStatusBarColor);
            }
        } else if (percent >= 0 && percent < 1f) {
            // The expanded header is restored only while the header item, at adapter position 0,
            // is the first visible item. A negative percent from a pull-down matches neither
            // branch.
            if (firstVisibleItemPosition != 0) return;

            toolbar.setBackgroundColor(Color.TRANSPARENT);
            stickyHeader.setVisibility(View.GONE);
            stickyDivider.setVisibility(View.GONE);
            headerLayout.setVisibility(View.VISIBLE);

            // -1 is opaque white. The tint mixes from white towards textColor as bottomPercent
            // grows.
            setToolbarTint(ScrollUtils.mixColors(-1, textColor, bottomPercent > 0 ? bottomPercent : 0));
            if (translucentStatusBar)
                getWindow().setStatusBarColor(ScrollUtils.getColorWithAlpha(percent, darkStatusBarColor));
        }
    }

    /**
     * Scales each RGB channel by factor and keeps alpha. Example: 0xF4511E with 0.7 gives r 170, g
     * 56, b 21. The lower bound of 0 only matters for a negative factor.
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

    /**
     * Picks black or white text from perceived brightness. Example: 0xF4511E gives 244*0.299 +
     * 81*0.587 + 30*0.114 ≈ 123.9, which is not above 186, so white.
     */
    private int contrastColor(int color) {
        float y = Color.red(color) * 0.299f + Color.green(color) * 0.587f + Color.blue(color) * 0.114f;
        return y > 186 ? Color.BLACK : Color.WHITE;
    }

    /**
     * Colours the toolbar title and tints the navigation icon by MULTIPLY.
     */
    public void setToolbarTint(int color) {
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
        toolbar.setTitleTextColor(color);
        // The icon is looked up once among the toolbar's children and then cached. If several
        // ImageButtons exist, the last one found is kept.
        if (navigationIcon == null) {
            int childCount = toolbar.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View v = toolbar.getChildAt(i);
                if (v instanceof ImageButton) {
                    navigationIcon = (ImageButton) v;
                }
            }
        }
        if (navigationIcon != null && navigationIcon.getDrawable() != null)
            navigationIcon.getDrawable().setColorFilter(colorFilter);

    }

    /**
     * Adds a checked profession to the strip adapter that both strips share, creating that adapter
     * on first use, and hides both empty placeholders.
     */
    void addHorizontalProfession(Profession prof) {
        if (horizontalAdapter == null) {
            horizontalAdapter = new ProfessionsHorizontalAdapter(this, null, textColor);
            topRecycler.setAdapter(horizontalAdapter);
            bottomRecycler.setAdapter(horizontalAdapter);
        }

        // Called before the item is added, so scrolling to the old count targets the index the new
        // item will take.
        updateHorizontalScroll(true);

        horizontalAdapter.addProfession(prof);
        emptyLayout.setVisibility(View.INVISIBLE);
        bottomEmptyLayout.setVisibility(View.INVISIBLE);

    }

    /**
     * Removes by profession id from the shared strip adapter. Both empty placeholders come back
     * when it becomes empty.
     */
    void removeHorizontalProfession(Profession prof) {
        if (horizontalAdapter == null) {
            horizontalAdapter = new ProfessionsHorizontalAdapter(this, null, textColor);
            topRecycler.setAdapter(horizontalAdapter);
            bottomRecycler.setAdapter(horizontalAdapter);
        }

        horizontalAdapter.removeProfession(prof.id);

        if (horizontalAdapter.getItemCount() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            bottomEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Smooth scrolling aims at the item count, for an item about to be added. Instant scrolling
     * jumps to the current last item, used after a bulk load.
     */
    private void updateHorizontalScroll(boolean smooth) {
        if (horizontalAdapter != null) {
            emptyLayout.setVisibility(horizontalAdapter.getItemCount() == 0 ? View.VISIBLE : View.INVISIBLE);
            if (smooth) {
                topRecycler.smoothScrollToPosition(horizontalAdapter.getItemCount());
                bottomRecycler.smoothScrollToPosition(horizontalAdapter.getItemCount());
            } else {
                topRecycler.scrollToPosition(horizontalAdapter.getItemCount() - 1);
                bottomRecycler.scrollToPosition(horizontalAdapter.getItemCount() - 1);
            }
        }
    }

    /**
     * Does nothing when the category has no professions. On first load it wires the list's scroll
     * and bounce handling and installs the adapter with headerWrapper as its header. Later calls
     * only swap the data.
     */
    private void loadProfessions() {
        List<Profession> professions = ProfessionsStorage.getProfessionsByField(categoryId);
        if (professions != null && professions.size() > 0) {
            if (listAdapter == null) {
                HeaderScrollCallbacks scrollCallbacks = new HeaderScrollCallbacks(this);
                BounceTouchListener bounceTouchListener = new BounceTouchListener(scrollList);
                // Pull-down travel is limited to one header height.
                bounceTouchListener.setMaxTranslation(headerHeight);
                scrollList.setScrollViewCallbacks(scrollCallbacks);
                bounceTouchListener.setOnTranslateListener(new HeaderBounceListener(this));
                scrollList.setOnTouchListener(bounceTouchListener);
                listAdapter = new ProfessionsListAdapter(professions, initialSelections.values(), selectListener);
                listAdapter.setHeaderView(headerWrapper);
                scrollList.setAdapter(listAdapter);
            } else {
                listAdapter.updateData(professions, initialSelections.values());
            }

            if (initialSelections != null && initialSelections.size() > 0) {
                // A fresh strip adapter seeded with the initial selections replaces any earlier
                // one, and both strips jump to its end.
                horizontalAdapter = new ProfessionsHorizontalAdapter(this, initialSelections.values(), textColor);
                topRecycler.setAdapter(horizontalAdapter);
                bottomRecycler.setAdapter(horizontalAdapter);
                emptyLayout.setVisibility(View.GONE);
                bottomEmptyLayout.setVisibility(View.GONE);
                updateHorizontalScroll(false);
            } else {
                if (horizontalAdapter != null) {
                    horizontalAdapter.clearProfessions();
                }
                emptyLayout.setVisibility(View.VISIBLE);
                bottomEmptyLayout.setVisibility(View.VISIBLE);
            }

            // Metrics depend on measured views, so they are computed in HeaderLayoutRunnable after
            // the header has been laid out.
            ScrollUtils.addOnGlobalLayoutListener(headerView, new HeaderLayoutRunnable(this));
        }
    }

    /**
     * Recomputes the indicator bounds from the estimated content height and hides the indicator
     * when the content is shorter than its travel range.
     */
    final void refreshLayoutMetrics() {

        if (containerHeight == 0) {
            containerHeight = getApp().getScreenHeight();
        }

        contentHeight = computeContentHeight();
        // Example: container 2000 px and 40 dp at density 2 (80 px) with a translucent bar give
        // 1920.
        maxTranslation = containerHeight - Utils.dpToPx(this, 40) - (translucentStatusBar ? 0 : statusBarHeight);

        translationRange = (containerHeight - minTranslation);

        if (contentHeight < translationRange) {
            indicatorView.setVisibility(View.GONE);
        } else {
            indicatorView.setVisibility(View.VISIBLE);
            ViewHelper.setTranslationY(indicatorView, minTranslation);
        }
    }

    /**
     * Estimates list height without measuring views. Each item counts 40 dp plus 2 px, and a 28 dp
     * section header counts for the first item and for each item whose title differs from the one
     * before. Example at density 1 with titles A, A, B: 3*42 + 2*28 = 182, plus toolbarOffset.
     */
    private int computeContentHeight() {
        int resHeight = 0;
        int itemsCount = listAdapter.getItemCount();
        int sectionHeaderHeight = Utils.dpToPx(this, 28);
        int eachItemHeight = Utils.dpToPx(this, 40) + 2;

        for (int i = 0; i < itemsCount; i++) {
            resHeight += eachItemHeight;
            if (i > 0) {
                Profession prof = listAdapter.getProfession(i);
                Profession prevProf = listAdapter.getProfession(i - 1);
                if (!prof.title.equals(prevProf.title)) {
                    resHeight += sectionHeaderHeight;
                }
            } else {
                resHeight += sectionHeaderHeight;
            }
        }

        return resHeight + toolbarOffset;
    }

    /**
     * Sets themeColor, the darker status bar colour at 70 percent and the contrasting text colour,
     * in that order, because the last two derive from the first, then paints the headers, titles
     * and toolbar tint.
     */
    public void applyCategoryColor(long catId) {

        String catStringColor = ResourcesStorage.getCategoryColor(catId);

        // The stored colour lacks the leading '#'. Color.parseColor throws
        // IllegalArgumentException on a malformed string.
        themeColor = catStringColor != null ? Color.parseColor("#" + catStringColor) : ContextCompat.getColor(this, R.color.bg_white);
        darkStatusBarColor = darkenColor(themeColor, 0.7f);
        headerBackground.setBackgroundColor(themeColor);
        stickyBackground.setBackgroundColor(themeColor);
        textColor = contrastColor(themeColor);
        titleText.setTextColor(textColor);
        subtitleText.setTextColor(textColor);

        stickyTitleText.setTextColor(textColor);
        stickySubtitleText.setTextColor(textColor);

        setToolbarTint(textColor);
    }

    public void applyCategoryIcon(long catId) {
        // Resolved by name at runtime from the category id. getIdentifier returns 0 when no such
        // drawable exists.
        int drawableId = getDrawableId("cat_" + catId);
        headerImage.setImageResource(drawableId);
    }

    private int getDrawableId(String drawableName) {
        return getResources().getIdentifier(drawableName, "drawable", getPackageName());
    }

    /**
     * On API 21 or later, draws the layout under a transparent status bar and moves the toolbar
     * down by the bar height to compensate. Older versions keep the default bar.
     */
    private void setupStatusBar() {

        Window win = getWindow();

        if (Build.VERSION.SDK_INT >= 21) {
            win.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            win.setStatusBarColor(Color.TRANSPARENT);
            translucentStatusBar = true;

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
            lp.setMargins(0, Utils.getStatusBarHeight(this), 0, 0);
            toolbar.setLayoutParams(lp);

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;

        switch (item.getItemId()) {
            // Up navigation returns results the same way Back does, instead of the default
            // handling.
            case android.R.id.home:
                finishWithResults();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    @Override
    public void onBackPressed() {
        // super is not called; finishWithResults ends the activity itself.
        finishWithResults();
    }

    /**
     * Sends the three edit maps as lists of SelectedProfession under their own keys, with
     * RESULT_OK in every case, then closes with a custom exit animation.
     */
    private void finishWithResults() {
        Intent result = new Intent();
        result.putParcelableArrayListExtra("deleted_ids", new ArrayList<Parcelable>(deletedProfessions.values()));
        result.putParcelableArrayListExtra("added_ids", new ArrayList<Parcelable>(addedProfessions.values()));
        result.putParcelableArrayListExtra("changed_ids", new ArrayList<Parcelable>(changedProfessions.values()));
        setResult(Activity.RESULT_OK, result);
        finish();
        overridePendingTransition(R.anim.nothing, R.anim.end_to_right);
    }

    /**
     * Builds a dialog listing Change and Remove when the selection has a contact name, or only Add
     * when it has none. Index 0 therefore always means picking a contact.
     */
    void showContactOptions(final SelectedProfession sel) {
        final List<String> optionsList = new ArrayList<String>();

        if (sel.contactName != null) {
            optionsList.add(TX.getString(R.string.LIBTRANS_COMMON_CHANGE));
            optionsList.add(TX.getString(R.string.LIBTRANS_COMMON_REMOVE));
        } else {
            optionsList.add(TX.getString(R.string.LIBTRANS_COMMON_ADD));
        }

        final ContactOptionsAdapter adapter = new ContactOptionsAdapter(this, optionsList);

        int offset = Utils.dpToPx(this, 16);
        final ListView lv = new ListView(this);
        lv.setDividerHeight(0);
        lv.setDivider(null);
        lv.setPadding(0, offset, 0, offset);
        lv.setClipToPadding(false);
        lv.setSelector(R.drawable.selector_view);

        lv.setAdapter(adapter);

        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .theme(Theme.LIGHT)
                .customView(lv, false)
                .build();

        lv.setOnItemClickListener(new ContactOptionClickListener(this, optionsList, sel, dialog));

        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The activity itself is passed as the callback, so a picked number comes back through
        // onNumberAttached. Any other result drops the pending profession.
        if (AttachContactUtils.isContactPickResult(requestCode, resultCode)) {
            AttachContactUtils.handleContactPicked(ProfessionsListActivity.this, data.getData(), getApp().getCountryCode(), ProfessionsListActivity.this);
        } else {
            pendingPosition = 0;
            pendingProfession = null;
        }
    }

    @Override
    public void onNumberAttached(String username, String phoneNumber) {

        // Relies on pendingProfession set by onContactSelected before the picker opened.
        SelectedProfession sel = SelectedProfession.create(pendingProfession, phoneNumber, username);

        listAdapter.putSelection(sel, pendingPosition);

        if (initialSelections.get(sel.id) != null) {
            changedProfessions.put(sel.id, sel);
        } else {
            addedProfessions.put(sel.id, sel);
        }

        pendingPosition = 0;
        pendingProfession = null;

    }

    /**
     * Turns list check, uncheck and contact taps into adapter updates, strip changes and entries
     * in the activity's edit maps.
     */
    static class ProfessionItemListener implements ProfessionsListAdapter.ProfessionSelectListener {
        final ProfessionsListActivity activity;

        ProfessionItemListener(ProfessionsListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onProfessionChecked(int position, View view, Profession profession) {
            SelectedProfession prof = this.activity.listAdapter.getSelection(profession);
            // A selection that already has a contact is put back as it is. One without a contact
            // only gets its check state refreshed. With no selection, a stored inactive record is
            // reused when one exists, otherwise a new contact-less selection is created.
            if (prof == null || prof.contactNumber == null) {
                if (prof == null) {
                    SelectedProfession inactive = null;
                    if (this.activity.inactiveProfessions != null) {
                        inactive = (SelectedProfession) this.activity.inactiveProfessions.get(profession.id);
                    }
                    if (inactive != null) {
                        inactive.setData(profession);
                        this.activity.listAdapter.putSelection(inactive, position);
                        prof = inactive;
                    } else {
                        prof = SelectedProfession.create(profession, null, null);
                        this.activity.listAdapter.notifySelectionChanged(prof, position);
                    }
                } else {
                    this.activity.listAdapter.notifySelectionChanged(prof, position);
                }
            } else {
                this.activity.listAdapter.putSelection(prof, position);
            }
            // Re-checking a profession cancels any pending deletion of it.
            this.activity.addHorizontalProfession(profession);
            this.activity.addedProfessions.put(Long.valueOf(prof.id), prof);
            this.activity.deletedProfessions.remove(Long.valueOf(profession.id));
        }

        @Override
        public void onProfessionUnchecked(int position, View view, Profession profession) {
            this.activity.listAdapter.refreshItem(position);
            this.activity.removeHorizontalProfession(profession);
            // The deleted map gets a new contact-less record, not the previous selection.
            SelectedProfession prof = SelectedProfession.create(profession, null, null);
            this.activity.addedProfessions.remove(Long.valueOf(profession.id));
            this.activity.deletedProfessions.put(Long.valueOf(prof.id), prof);
        }

        @Override
        public void onContactSelected(int position, View view, Profession profession, SelectedProfession selection) {
            // Both paths store the pending position and profession first, because the picker
            // result and the options dialog act on them.
            if (selection == null) {
                this.activity.pendingPosition = position;
                this.activity.pendingProfession = profession;
                AttachContactUtils.startContactPicker(this.activity);
                return;
            }
            this.activity.pendingProfession = profession;
            this.activity.pendingPosition = position;
            this.activity.showContactOptions(selection);
        }
    }

    /**
     * Touches are mirrored through the shared touchedView. The first strip touched claims the
     * gesture, and dispatching to the other strip runs that strip's listener, which sees it does
     * not own the gesture and does not forward back, so events never bounce between the two.
     */
    static class TopStripTouchListener implements View.OnTouchListener {
        final ProfessionsListActivity activity;

        TopStripTouchListener(ProfessionsListActivity activity) {
            this.activity = activity;
        }

        @Override
        @SuppressLint({"ClickableViewAccessibility"})
        public boolean onTouch(View v, MotionEvent event) {
            if (this.activity.touchedView == null) {
                this.activity.touchedView = v;
            }
            if (v == this.activity.touchedView) {
                this.activity.bottomRecycler.dispatchTouchEvent(event);
                // When the gesture ends this strip becomes scrollingView, so its fling keeps
                // driving the other strip through the scroll listeners.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    this.activity.scrollingView = v;
                    this.activity.touchedView = null;
                }
            }
            // Returning false lets this strip also handle the event itself.
            return false;
        }
    }

    /**
     * Same as TopStripTouchListener with the roles of the strips swapped.
     */
    static class BottomStripTouchListener implements View.OnTouchListener {
        final ProfessionsListActivity activity;

        BottomStripTouchListener(ProfessionsListActivity activity) {
            this.activity = activity;
        }

        @Override
        @SuppressLint({"ClickableViewAccessibility"})
        public boolean onTouch(View v, MotionEvent event) {
            if (this.activity.touchedView == null) {
                this.activity.touchedView = v;
            }
            if (v == this.activity.touchedView) {
                this.activity.topRecycler.dispatchTouchEvent(event);
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    this.activity.scrollingView = v;
                    this.activity.touchedView = null;
                }
            }
            return false;
        }
    }

    /**
     * While the top strip is the scrollingView, copies its first visible position and that child's
     * left edge to the bottom strip, keeping both aligned to the pixel.
     */
    static class TopStripScrollListener extends RecyclerView.OnScrollListener {
        final ProfessionsListActivity activity;

        TopStripScrollListener(ProfessionsListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (recyclerView == this.activity.scrollingView) {
                View v = this.activity.topLayoutManager.getChildAt(0);
                if (v != null) {
                    this.activity.bottomLayoutManager.scrollToPositionWithOffset(this.activity.topLayoutManager.findFirstVisibleItemPosition(), v.getLeft());
                }
            }
        }
    }

    /**
     * Mirror of TopStripScrollListener, driving the top strip from the bottom one.
     */
    static class BottomStripScrollListener extends RecyclerView.OnScrollListener {
        final ProfessionsListActivity activity;

        BottomStripScrollListener(ProfessionsListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (recyclerView == this.activity.scrollingView) {
                View v = this.activity.bottomLayoutManager.getChildAt(0);
                if (v != null) {
                    this.activity.topLayoutManager.scrollToPositionWithOffset(this.activity.bottomLayoutManager.findFirstVisibleItemPosition(), v.getLeft());
                }
            }
        }
    }

    static class HeaderScrollCallbacks implements ObservableScrollViewCallbacks {
        final ProfessionsListActivity activity;

        HeaderScrollCallbacks(ProfessionsListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
            // Uses the list's own vertical offset rather than scrollY.
            this.activity.updateHeaderOnScroll(this.activity.scrollList.getVerticalScrollOffset());
        }

        @Override
        public void onDownMotionEvent() {
        }

        @Override
        public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        }
    }

    static class HeaderBounceListener implements BounceTouchListener.OnTranslateListener {
        final ProfessionsListActivity activity;

        HeaderBounceListener(ProfessionsListActivity activity) {
            this.activity = activity;
        }

        /**
         * Stores the translation for the indicator, and while the list sits at its top forwards a
         * pull-down as a negative scroll position, which lets the header slide down past its rest.
         */
        @Override
        public void onTranslate(float position) {
            this.activity.bounceOffset = position;
            int offset = (int) (-position);
            if (offset < 0) {
                if (this.activity.scrollList.getCurrentScrollY() == 0) {
                    this.activity.updateHeaderOnScroll(offset);
                }
            }
        }
    }

    /**
     * Runs once the header has been laid out. It finalises the metrics and the collapse distance,
     * applies the top-of-list header state, and only then makes the list visible.
     */
    static class HeaderLayoutRunnable implements Runnable {
        final ProfessionsListActivity activity;

        HeaderLayoutRunnable(ProfessionsListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            this.activity.refreshLayoutMetrics();
            if (this.activity.translucentStatusBar) {
                // Collapse distance is the header slot height minus the toolbar, a 45 dp margin,
                // and the status bar when it is translucent.
                this.activity.quickReturnOffset = (float) (this.activity.toolbarOffset - (this.activity.statusBarHeight + this.activity.actionBarHeight + Utils.dpToPx(this.activity, 45)));
            } else {
                this.activity.quickReturnOffset = (float) (this.activity.toolbarOffset - (this.activity.actionBarHeight + Utils.dpToPx(this.activity, 45)));
            }
            this.activity.updateHeaderOnScroll(0);
            this.activity.scrollList.setVisibility(View.VISIBLE);
        }
    }

    static class ContactOptionClickListener implements AdapterView.OnItemClickListener {
        final ProfessionsListActivity activity;
        final List options;
        final SelectedProfession profession;
        final MaterialDialog dialog;

        ContactOptionClickListener(ProfessionsListActivity activity, List options, SelectedProfession profession, MaterialDialog dialog) {
            super();
            this.activity = activity;
            this.options = options;
            this.profession = profession;
            this.dialog = dialog;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Index 0 is Change or Add and opens the picker for the pending profession. Either
            // other index clears the contact from the selection, in the adapter at pendingPosition
            // and on the object, and records it as changed.
            if (position == 0) {
                AttachContactUtils.startContactPicker(this.activity);
            } else {
                if (position != (this.options.size() - 1)) {
                    this.activity.listAdapter.removeSelection(this.profession, this.activity.pendingPosition);
                    this.profession.contactNumber = null;
                    this.profession.contactName = null;
                    this.activity.changedProfessions.put(this.profession.id, this.profession);
                } else {
                    this.activity.listAdapter.removeSelection(this.profession, this.activity.pendingPosition);
                    this.profession.contactNumber = null;
                    this.profession.contactName = null;
                    this.activity.changedProfessions.put(this.profession.id, this.profession);
                }
            }
            // Closes the dialog whichever option was chosen.
            this.dialog.dismiss();
        }
    }
}
