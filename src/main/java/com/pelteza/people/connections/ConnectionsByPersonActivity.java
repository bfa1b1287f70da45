/*
 * Shows one person's connections under a collapsing parallax header, and can open a reviews
 * overlay over it. onCreate looks up the views, builds the spans, animators and list managers,
 * then reads the contactId extra and the stored person record. It fills the header, loads the
 * avatar and asks ConnectionsPresenter for connections. The presenter answers through the
 * ConnectionsView callbacks (showConnections, showEmpty, showReviews, showLoadError and others).
 * List scroll and the bounce drag both end in updateHeader, which turns a scroll offset into
 * header opacity, parallax, avatar scale and text colours. expandHeader and collapseHeader drive
 * the overlay with showAnimator and hideAnimator, and the listener classes reach back through the
 * package-visible fields.
 */
package com.pelteza.people.connections;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.pelteza.R;
import com.pelteza.adapters.ReviewsAdapter;
import com.pelteza.api.error.ApiError;
import com.pelteza.app.PhoneResolver;
import com.pelteza.app.Utils;
import com.pelteza.controls.HighlightedTextView;
import com.pelteza.data.DataBaseManager;
import com.pelteza.data.ProfessionsStorage;
import com.pelteza.data.ResourcesStorage;
import com.pelteza.localization.TX;
import com.pelteza.modedialog.SwitchModeAwareActivity;
import com.pelteza.models.CircleImageInfo;
import com.pelteza.models.CloudConnection;
import com.pelteza.models.CloudPeopleItem;
import com.pelteza.models.CloudPersonInfo;
import com.pelteza.models.Review;
import com.pelteza.models.UserAvatarInfo;
import com.pelteza.uiutils.BounceTouchListener;
import com.pelteza.uiutils.ItemsSlideUpAnimator;
import com.pelteza.uiutils.MutableBackgroundSpan;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.List;

import me.zhanghai.android.materialprogressbar.IndeterminateHorizontalProgressDrawable;

/**
 * Each helper listener, runnable and callback is built with this activity, so fields left without
 * private are shared state that those classes read and write.
 */
public class ConnectionsByPersonActivity extends SwitchModeAwareActivity implements ConnectionsView {

    private HighlightedTextView nameTextView;
    private TextView countTextView;
    SimpleDraweeView avatarView;
    ObservableRecyclerView connectionsList;
    /**
     * Set to true by expandHeader and to false by collapseHeader. onBackPressed, showReviews and
     * onReviewsLoading branch on it.
     */
    boolean expanded;
    String personName;
    String personCity;
    private long contactId;
    private TextView statusText;
    private RelativeLayout.LayoutParams cardLayoutParams;
    private LinearLayout cardLayout;
    private ViewGroup rootView;
    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;
    boolean isLoading = false;
    LinearLayout loadingLayout;
    ObservableRecyclerView reviewsList;
    /**
     * One sixth of the screen width. It is the bounce listener's maximum drag and also an extra
     * offset in the parallax formula in updateHeader.
     */
    private int sideOffset;
    /**
     * Scroll distance, in pixels, over which updateHeader takes the header from transparent
     * (fraction 0) to opaque (fraction 1).
     */
    private float scrollRange;
    private BounceTouchListener bounceListener;
    private SimpleDraweeView largeAvatarView;
    TextView responseRateView;
    TextView responseTimeView;
    private TextView emptyView;
    private CloudConnectionListAdapter connectionsAdapter;

    /**
     * Base colour for the status bar tint. updateHeader applies it with an alpha equal to the
     * header fraction.
     */
    int statusBarColor;
    private Toolbar toolbar;
    ImageButton navButton;
    int toolbarSize;
    private View headerBackground;
    LinearLayout reviewsContainer;
    /**
     * Width passed to the adapter that holds real connections. It is narrower than the width used
     * for the empty adapter by sideOffset.
     */
    private int adapterWidth;
    private TextView subtitleView;
    private TextView nameView;
    LinearLayout nameHeader;
    LinearLayout statsContainer;
    private SpannableString nameText;
    View parallaxView;
    RelativeLayout overlayLayout;
    private SpannableString countText;
    /**
     * Lower clamp for the parallax translation in updateHeader. While it is 0, the clamp range is
     * 0 to 0 and the parallax view does not move.
     */
    int minHeaderTranslation;

    private MutableBackgroundSpan nameSpan;
    private MutableBackgroundSpan countSpan;
    /**
     * Farthest distance the card is pushed right, which is 48dp plus 3dp, as the small avatar
     * scales in.
     */
    float avatarOffset;
    /**
     * Half of scrollRange. The avatar scale stays 0 until scrollY passes this value.
     */
    private float midScroll;
    /**
     * Records whether the stats row was hidden (header not fully opaque) when the overlay was
     * opened or closed. The overlay listener classes read it.
     */
    boolean wasHidden;
    private View overlayView;
    /**
     * Avatar scale from the last updateHeader call, between 0 and 1.
     */
    float scrollFraction;
    ReviewsAdapter reviewsAdapter;
    private String responseRateText;
    private String responseTimeText;

    private View panelView;
    private View bottomPanel;
    int maxOffset;
    ConnectionsPresenter presenter;
    boolean isClosing = false;
    /**
     * Header fraction from the last updateHeader call. It is -1 until the first call, so
     * collapseHeader treats that state as not fully opaque.
     */
    float lastScrollFraction = -1;
    /**
     * True on Lollipop and later. It decides whether the status bar height comes out of
     * scrollRange and whether updateHeader tints the status bar.
     */
    boolean useTranslucentStatus = false;
    RecyclerView.OnScrollListener scrollListener;

    // Entry points used by the listener classes of this screen

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the window background so that only the inflated layout paints the screen.
        this.getWindow().setBackgroundDrawable(null);
        // Inflates the layout through TX with the current language code. Every findViewById below
        // relies on this running first.
        TX.setActivityLayout(this, R.layout.connections_by_person_overlay, getLanguageCode());

        // Must run before applyWindowInsets, which reads the toolbar field this sets.
        setupToolbar();

        rootView = (ViewGroup) findViewById(R.id.content);

        cardLayout = (LinearLayout) findViewById(R.id.data_card);
        cardLayoutParams = (RelativeLayout.LayoutParams) cardLayout.getLayoutParams();
        parallaxView = findViewById(R.id.parallax_header);
        headerBackground = findViewById(R.id.header_backround);
        headerBackground.setBackgroundColor(ContextCompat.getColor(this, R.color.material_green_500));

        overlayLayout = (RelativeLayout) findViewById(R.id.overlayLayout);

        bottomPanel = findViewById(R.id.bottom_panel);
        // Stays hidden until updateHeader reaches a header fraction of 1 and shows it again.
        bottomPanel.setVisibility(View.GONE);

        panelView = findViewById(R.id.panel);
        loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
        statusText = (TextView) findViewById(R.id.statusText);
        statusText.setTypeface(getApp().getTypeface(3));

        ProgressBar progress = (ProgressBar) findViewById(R.id.progress);
        Drawable indeterminateDrawable = new IndeterminateHorizontalProgressDrawable(this);
        progress.setIndeterminateDrawable(indeterminateDrawable);

        reviewsContainer = (LinearLayout) findViewById(R.id.reviews_container);
        largeAvatarView = (SimpleDraweeView) findViewById(R.id.large_avatar);
        largeAvatarView.setVisibility(View.VISIBLE);

        overlayView = findViewById(R.id.overlayView);
        statsContainer = (LinearLayout) findViewById(R.id.stats_container);

        statusBarColor = Color.BLACK;

        connectionsList = (ObservableRecyclerView) findViewById(R.id.connections);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        connectionsList.setLayoutManager(layoutManager);
        connectionsList.setVerticalScrollBarEnabled(false);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        // Example: a 1080 px wide screen gives sideOffset 180.
        sideOffset = screenWidth / 6;

        RelativeLayout.LayoutParams avatarViewParams = (RelativeLayout.LayoutParams) largeAvatarView.getLayoutParams();
        // Makes the large avatar a square as wide as the screen.
        avatarViewParams.width = screenWidth;
        avatarViewParams.height = screenWidth;

        // Dragging the list past its top makes offset positive, so animationOffset is negative. In
        // that case, and only when the list sits at scroll 0, updateHeader gets the negative
        // value: header fraction clamps to 0 and the parallax term shrinks toward 0.
        bounceListener = new BounceTouchListener(connectionsList);
        bounceListener.setMaxTranslation(sideOffset);
        bounceListener.setOnTranslateListener(new BounceTouchListener.OnTranslateListener() {
            @Override
            public void onTranslate(float offset) {
                int animationOffset = (int) (-offset);
                if (animationOffset < 0 && connectionsList.getCurrentScrollY() == 0) {
                    updateHeader(animationOffset);
                }
            }
        });
        connectionsList.setOnTouchListener(bounceListener);

        // Example at density 3: 1080 - 180 - 75 = 825 px.
        adapterWidth = screenWidth - sideOffset - Utils.dpToPx(this, 25);

        // Set here as well as in applyWindowInsets, because scrollRange just below already depends
        // on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            useTranslucentStatus = true;

        // Example at density 3: 144 + 9 = 153 px.
        avatarOffset = Utils.dpToPx(this, 48) + Utils.dpToPx(this, 3);

        // Example at density 3 with a 168 px action bar and a 72 px status bar: 1080 - 168 - 72 -
        // 180 - 75 = 585. Without the status bar term the result would be 657.
        if (useTranslucentStatus)
            scrollRange = screenWidth - Utils.getActionBarHeight(this) - Utils.getStatusBarHeight(this) - sideOffset - Utils.dpToPx(this, 25);
        else
            scrollRange = screenWidth - Utils.getActionBarHeight(this) - sideOffset - Utils.dpToPx(this, 25);

        midScroll = scrollRange / 2;

        LinearLayoutManager reviewsLayoutManager = new LinearLayoutManager(this);
        reviewsLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        reviewsList = (ObservableRecyclerView) findViewById(R.id.reviews);
        reviewsList.setLayoutManager(reviewsLayoutManager);
        reviewsAdapter = new ReviewsAdapter(this);
        reviewsList.setAdapter(reviewsAdapter);
        reviewsList.setVerticalScrollBarEnabled(false);

        // New review rows slide up, each addition animating for 300 ms.
        ItemsSlideUpAnimator animator = new ItemsSlideUpAnimator();
        animator.setAddDuration(300);
        reviewsList.setItemAnimator(animator);

        // The paging listener is stored in the shared field rather than added to a list here.
        scrollListener = new ConnectionsByPersonReviewsPagingScrollListener(this, reviewsLayoutManager);

        nameTextView = (HighlightedTextView) findViewById(R.id.name_text);
        TextView textView = (TextView) findViewById(R.id.name_text3);
        countTextView = (TextView) findViewById(R.id.count_text);
        avatarView = (SimpleDraweeView) findViewById(R.id.avatar_view);
        responseRateView = (TextView) statsContainer.findViewById(R.id.textResponseRate);
        responseTimeView = (TextView) statsContainer.findViewById(R.id.textResponseTime);

        getApp().applyTypeface(responseRateView, Typeface.BOLD);
        getApp().applyTypeface(responseTimeView, Typeface.BOLD);

        getApp().applyTypeface(nameTextView, Typeface.BOLD);
        getApp().applyTypeface(textView, Typeface.BOLD);
        getApp().applyTypeface(countTextView, Typeface.BOLD);

        nameHeader = (LinearLayout) findViewById(R.id.name_header);
        nameView = (TextView) findViewById(R.id.name_view);
        subtitleView = (TextView) findViewById(R.id.subtitle_view);

        // Caps the subtitle at the screen width less the avatar offset and another 40dp.
        int max = getApp().getScreenWidth() - (int) (avatarOffset + Utils.dpToPx(this, 40));
        subtitleView.setMaxWidth(max);

        getApp().applyTypeface(nameView, Typeface.BOLD);
        getApp().applyTypeface(subtitleView, Typeface.BOLD);

        setupAvatarAnimators();
        setupAnimators();

        // Created before loadPersonData, because that method ends by calling
        // presenter.loadConnections.
        presenter = new ConnectionsPresenter(this);

        Bundle extras = getIntent().getExtras();
        loadPersonData(extras);

        // Runs after every view is found, since it moves the toolbar, avatar, card, name header
        // and panels down by the status bar height.
        applyWindowInsets();
    }

    /**
     * Returns early through showEmptyState when there are no extras or no stored record for the
     * contactId. Otherwise it fills the header texts and stats, loads the avatars and requests
     * connections.
     */
    private void loadPersonData(Bundle extras) {
        int dropDown = Utils.dpToPx(this, 5);
        int alphaValue = Color.parseColor("#28000000");
        // Built before the early returns so the name span exists on every path. Its alpha of 40
        // matches the value updateHeader computes at header fraction 0.
        nameSpan = new MutableBackgroundSpan(alphaValue, 40, dropDown);

        if (extras == null) {
            showEmptyState();
            return;
        }

        // getLong returns 0 when the key is absent.
        contactId = extras.getLong("contactId");

        CloudPeopleItem item = CloudPeopleItem.findByContactId(DataBaseManager.getInstance().getDatabase(), contactId);
        if(item == null) {
            showEmptyState();
            return;
        }
        String city = item.city;
        personCity = city;
        int count = item.connectionCount;

        personName = extras.getString("name", "");

        // Gives each header text a shadow radius of dropDown, with color 0. The padding set just
        // below uses the same dropDown as the spans' third argument.
        countTextView.setShadowLayer(dropDown, 0, 0, 0);
        nameTextView.setShadowLayer(dropDown, 0, 0, 0);
        subtitleView.setShadowLayer(dropDown, 0, 0, 0);
        nameView.setShadowLayer(dropDown, 0, 0, 0);

        nameTextView.setPadding(dropDown, 0, dropDown, 0);
        countTextView.setPadding(dropDown, 0, dropDown, 0);
        nameView.setPadding(dropDown, 0, dropDown, 0);
        subtitleView.setPadding(dropDown, 0, dropDown, 0);

        // The format receives the connection count first and the city second.
        String text = String.format(TX.getString(R.string.item_connected_to_you2), count, city);
        countSpan = new MutableBackgroundSpan(alphaValue, 40, dropDown);
        countText = new SpannableString(text);
        // The mutable span covers the whole text. updateHeader changes its alpha and sets the text
        // again so the change is drawn.
        countText.setSpan(countSpan, 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        countTextView.setText(countText);

        nameText = new SpannableString(personName);
        nameText.setSpan(nameSpan, 0, nameText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        nameTextView.setText(nameText);

        double responseRate = item.responseRate;

        // Formats with no decimals, so 87.6 becomes "88%". Zero or a negative rate shows the "not
        // available" string instead.
        if (responseRate > 0)
            responseRateText = String.format("%.0f%%", responseRate);
        else
            responseRateText = TX.getString(R.string.price_not_available);
        responseTimeText = Utils.formatDuration(item.responseTime);

        responseRateView.setText(String.format(TX.getString(R.string.response_rate), responseRateText));
        responseTimeView.setText(String.format(TX.getString(R.string.response_time), responseTimeText));

        loadAvatar(item);

        // The presenter's answer comes back through showConnections, showEmpty or showError.
        presenter.loadConnections(contactId);
    }

    /**
     * Shows the "no such connections" text and installs an adapter built without a list, at the
     * screen width less 25dp. It also clears the bounce touch listener, so the empty list cannot
     * be pulled down.
     */
    private void showEmptyState() {
        emptyView = (TextView) findViewById(R.id.emptyText);
        emptyView.setText(TX.getString(R.string.no_such_connections));
        emptyView.setVisibility(View.VISIBLE);

        int width = getApp().getScreenWidth() - Utils.dpToPx(this, 25);
        connectionsAdapter = new CloudConnectionListAdapter(width, responseRateText, responseTimeText);
        connectionsList.setAdapter(connectionsAdapter);
        connectionsList.setOnTouchListener(null);

        // With 0, the header is drawn fully transparent, with white texts, the overlay at full
        // alpha and the stats row hidden.
        updateHeader(0);
    }

    private void addParallaxListener() {
        // The runnable runs once parallaxView has been laid out, when its size is known.
        ScrollUtils.addOnGlobalLayoutListener(parallaxView, new ConnectionsByPersonHeaderLayoutRunnable(this));
    }

    /**
     * Replaces the adapter on every call. For a null list, showEmptyState then replaces it again,
     * so the scroll callbacks and button listener below attach to whichever adapter
     * connectionsAdapter holds last.
     */
    private void bindConnectionsList(List<CloudConnection> connectionList) {
        connectionsAdapter = new CloudConnectionListAdapter(connectionList, adapterWidth, responseRateText, responseTimeText);
        connectionsList.setAdapter(connectionsAdapter);

        addParallaxListener();

        if (connectionList == null) {
            showEmptyState();
        }

        connectionsList.setScrollViewCallbacks(new ConnectionsByPersonListScrollCallbacks(this));

        connectionsAdapter.setButtonListener(new ConnectionsByPersonConnectionButtonListener(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id is the toolbar's up arrow, handled the same way as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // With the reviews overlay open, the first back press only collapses it. A later press
        // finishes the screen.
        if (expanded)
            collapseHeader();
        else {
            supportFinishAfterTransition();
            // Called right after finishing, so the flip animations replace the default exit
            // transition.
            overridePendingTransition(R.anim.flip_in, R.anim.flip_out);
        }
    }

    /**
     * In preview mode this only shows the mode switch dialog. Otherwise it builds an "ask" dialog
     * with the person's name, profession and photo, plus a message field.
     */
    final void showContactDialog(final long personId, final long professionId, final String city, final String name, final long photoId) {
        if (getApp().getSettings().isPreviewMode()) {
            showSwitchModeDialog();
        } else {
            final LayoutInflater inflater = LayoutInflater.from(this);
            View content = inflater.inflate(R.layout.connnection_request_dialog, null, false);
            TextView textHeader = (TextView) content.findViewById(R.id.toolbar_title);
            TextView textName = (TextView) content.findViewById(R.id.textName);
            TextView textProfession = (TextView) content.findViewById(R.id.textProfession);
            SimpleDraweeView avatarContainer = (SimpleDraweeView) content.findViewById(R.id.avatarContainer);

            String professionText = ProfessionsStorage.getProfessionName(professionId);

            textName.setText(name);
            // Example: with a known profession this gives "<profession> - <city>". When the
            // profession lookup returns null, only the city is shown.
            textProfession.setText(professionText != null ? professionText + " - " + city : city);
            avatarContainer.setImageURI(ResourcesStorage.getPhotoUri(photoId));

            textHeader.setText(TX.getString(R.string.title_ask));
            // The dialog shows its own title, so the header view inside the custom layout is
            // hidden.
            textHeader.setVisibility(View.GONE);

            final EditText askMessage = (EditText) content.findViewById(R.id.txtIntroductionLetter);
            askMessage.setHint(TX.getString(R.string.ask_description));

            String title = TX.getString(R.string.title_ask);
            String btnCancel = TX.getString(R.string.action_cancel);
            String btnConfirm = TX.getString(R.string.action_ask);

            // With autoDismiss(false), pressing a button does not close the dialog by itself. Each
            // button and close callback gets this activity and the message field.
            Dialog dlg = new MaterialDialog.Builder(this)
                    .theme(Theme.LIGHT)
                    .title(title)
                    .customView(content, false)
                    .positiveText(btnConfirm)
                    .negativeText(btnCancel)
                    .positiveColorRes(R.color.abc_primary_text_material_light)
                    .negativeColorRes(R.color.textColorAccent)
                    .autoDismiss(false).cancelable(true)
                    .onPositive(new ConnectionsByPersonAskDialogSendCallback(this, personId, askMessage))
                    .onNegative(new ConnectionsByPersonAskDialogCancelButtonCallback(this, askMessage))
                    .dismissListener(new ConnectionsByPersonAskDialogDismissListener(this, askMessage))
                    .cancelListener(new ConnectionsByPersonAskDialogCancelListener(this, askMessage))
                    .build();

            dlg.show();
            // Resize mode lets the dialog window shrink above the soft keyboard while the message
            // is typed.
            dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            // Moves focus from the message field to the content view, so the dialog opens without
            // the field focused.
            askMessage.clearFocus();
            content.requestFocusFromTouch();
        }
    }

    /**
     * Both animators run linearly for 400 ms. The show animator goes 0 to 1 and the hide animator
     * 1 to 0, and their listener classes apply each value to the overlay.
     */
    private void setupAnimators() {
        showAnimator = ValueAnimator.ofFloat(0, 1);
        showAnimator.setInterpolator(new LinearInterpolator());
        showAnimator.setDuration(400);
        showAnimator.addListener(new ConnectionsByPersonHeaderExpandAnimatorListener(this));
        showAnimator.addUpdateListener(new ConnectionsByPersonHeaderExpandUpdateListener(this));

        hideAnimator = ValueAnimator.ofFloat(1, 0);
        hideAnimator.setInterpolator(new LinearInterpolator());
        hideAnimator.setDuration(400);
        hideAnimator.addListener(new ConnectionsByPersonHeaderCollapseAnimatorListener(this));
        hideAnimator.addUpdateListener(new ConnectionsByPersonHeaderCollapseUpdateListener(this));
        hideAnimator.addListener(new ConnectionsByPersonHeaderCollapseEndListener(this));
    }

    /**
     * Disables the connections list while the overlay is open. Before forcing the stats row
     * visible, it notes whether the row was hidden.
     */
    void expandHeader(String message) {
        connectionsList.setEnabled(false);
        wasHidden = statsContainer.getVisibility() != View.VISIBLE;
        // Starts the name header at the card's current horizontal shift, so the two line up when
        // the overlay appears.
        ViewHelper.setTranslationX(nameHeader, ViewHelper.getTranslationX(cardLayout));
        nameView.setText(personName);

        // The message argument is inserted into the "reviews of" string.
        String text = String.format(TX.getString(R.string.reviews_of), message);
        subtitleView.setText(text);

        nameHeader.setVisibility(View.VISIBLE);
        statsContainer.setVisibility(View.VISIBLE);
        overlayLayout.setVisibility(View.VISIBLE);

        showAnimator.start();

        expanded = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        rootView.invalidate();
        rootView.refreshDrawableState();
    }

    /**
     * A show animation still running is cancelled and the overlay hidden at once. A closing screen
     * also hides the overlay before the hide animation starts.
     */
    private void collapseHeader() {
        if (showAnimator.isRunning()) {
            showAnimator.cancel();
            overlayLayout.setVisibility(View.GONE);
        }
        if (isClosing)
            overlayLayout.setVisibility(View.GONE);

        // Stops the blinking loading row started in onReviewsLoading.
        loadingLayout.clearAnimation();
        loadingLayout.setVisibility(View.GONE);

        // A fraction below 1, including the initial -1, means updateHeader had hidden the stats
        // row.
        wasHidden = (lastScrollFraction < 1.0f);

        hideAnimator.start();

        expanded = false;
    }

    @Override
    public void showReviews(final List<Review> reviews, long time, final boolean hasMore) {
        // Results that arrive after the overlay is closed are dropped. The delay is the default
        // duration minus time, but at least 1 ms: with a pause of 500 and a time of 120 it is 380,
        // and with a time of 600 it is 1.
        if (expanded) {
            int pause = getResources().getInteger(R.integer.activity_default_duration);
            long delay;
            if (pause > time)
                delay = pause - time;
            else
                delay = 1;

            reviewsContainer.postDelayed(new ConnectionsByPersonShowReviewsRunnable(this, reviews, hasMore), delay);
        }
    }

    /**
     * The blinking "loading reviews" row appears only while the overlay is open.
     */
    public void onReviewsLoading() {
        if (expanded) {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.blink_animation);

            statusText.setText(TX.getString(R.string.loading_reviews));

            loadingLayout.startAnimation(anim);
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showLoadError(ApiError apiError, long time) {
        // Network failures show the "disconnected" text, and any other error shows the error's own
        // message.
        if (apiError.isNetworkError())
            statusText.setText(TX.getString(R.string.disconnected));
        else
            statusText.setText(apiError.getMessage());

        // Same delay rule as showReviews. Here the runnable is posted whether or not the overlay
        // is open.
        int pause = getResources().getInteger(R.integer.activity_default_duration);
        long delay;
        if (pause > time)
            delay = pause - time;
        else
            delay = 1;

        loadingLayout.postDelayed(new ConnectionsByPersonLoadErrorRunnable(this), delay);
    }

    @Override
    public void setLoading(boolean isRefreshing) {
        // The reviews container is visible only while the flag is true. The loading row is hidden
        // in both cases.
        reviewsContainer.setVisibility(isRefreshing ? View.VISIBLE : View.GONE);
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void showLoadTime(long contactId) {
        // Marks the given id as requested in the current adapter, then shows the confirmation
        // message. An adapter must already be installed.
        connectionsAdapter.markRequested(contactId);
        showMessage(TX.getString(R.string.request_message));
    }

    @Override
    public void showError(ApiError networkError) {
        handleApiError(networkError);
    }

    @Override
    public void showConnections(List<CloudConnection> connections) {
        bindConnectionsList(connections);
    }

    @Override
    public void showEmpty() {
        showEmptyState();
    }

    /**
     * Reads the actionBarSize attribute in pixels. If the attribute is absent,
     * getDimensionPixelSize returns -1. The TypedArray is recycled after the single read.
     */
    private int resolveActionBarSize() {
        TypedValue tv = new TypedValue();
        int attr[] = {R.attr.actionBarSize};

        TypedArray array = obtainStyledAttributes(tv.data, attr);
        int value = array.getDimensionPixelSize(0, -1);
        array.recycle();

        return value;
    }

    /**
     * Tries the sources in this order: the local phone photo when shouldDisplayLocal, then the
     * remote photo, then a local photo, and finally the placeholder. A null avatarInfo goes
     * straight to the placeholder.
     */
    private void loadAvatar(CloudPeopleItem item) {
        UserAvatarInfo avatarInfo = getApp().getUserAvatarInfo(item.contactId, item.foundInContacts, item.contact, item.profileImageCrc32, item.isAvatar());
        if (avatarInfo == null) {
            loadPlaceholderAvatar(item);
            return;
        }

        if (avatarInfo.shouldDisplayLocal()) {
            // When the phone lookup returns no bitmap, the large view keeps whatever it showed
            // before.
            Bitmap largeBmp = PhoneResolver.loadPhotoBitmapByPhone(this, item.contact);
            if (largeBmp != null) {
                largeAvatarView.setImageBitmap(largeBmp);
            }

            avatarView.setImageURI(avatarInfo.getLocalPhotoUri());
        } else if (avatarInfo.hasPhoto()) {
            Log.v("PHOTO", "Photo: " + avatarInfo.getLargePhotoUri().toString());
            String cachedUrl = getApp().getAvatarUrl(contactId, item.profileImageCrc32);
            // Fresco shows the cached avatar URL as a low-res image while the large photo loads.
            // The old controller is passed in so the view's existing controller can be reused.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setLowResImageRequest(ImageRequest.fromUri(cachedUrl))
                    .setImageRequest(ImageRequest.fromUri(avatarInfo.getLargePhotoUri()))
                    .setOldController(largeAvatarView.getController())
                    .build();
            largeAvatarView.setController(controller);

            avatarView.setImageURI(avatarInfo.getSmallPhotoUri());
        } else if (avatarInfo.hasLocalPhoto()) {
            Bitmap largeBmp = PhoneResolver.loadPhotoBitmapByPhone(this, item.contact);
            if (largeBmp != null) {
                largeAvatarView.setImageBitmap(largeBmp);
            }

            avatarView.setImageURI(avatarInfo.getLocalPhotoUri());
        } else
            loadPlaceholderAvatar(item);
    }

    /**
     * Only the small avatar gets the generated 48dp circle bitmap, as its placeholder, and the
     * large view gets a bundled drawable.
     */
    private void loadPlaceholderAvatar(CloudPeopleItem item) {
        CloudPersonInfo pi = new CloudPersonInfo(item);
        if (pi.hasCircleInfo()) {
            CircleImageInfo ci = pi.getCircleInfo();
            if (ci != null) {
                Bitmap smallBmp = CircleImageInfo.getImage(Utils.dpToPx(this, 48),
                        contactId, pi.getCircleName(), ci.isFriend());
                if (smallBmp == null) {
                    return;
                }
                Drawable drawable = new BitmapDrawable(getResources(), smallBmp);
                avatarView.getHierarchy().setPlaceholderImage(drawable);
            }
        }

        largeAvatarView.setImageResource(R.drawable.large_cat);
    }

    private void applyWindowInsets() {
        // Setup system window insets
        Window window = getWindow();

        // On Lollipop and later, content is laid out under the status bar. Each top-anchored view
        // then has the status bar height added to its top margin.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // Margins are added to their current values, so every call shifts the views again.
            // onCreate calls this once.
            int statusBarHeight = Utils.getStatusBarHeight(this);

            RelativeLayout.LayoutParams toolbarLayoutParams = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
            toolbarLayoutParams.setMargins(0, statusBarHeight, 0, 0);
            toolbar.setLayoutParams(toolbarLayoutParams);

            RelativeLayout.LayoutParams avatarViewParams = (RelativeLayout.LayoutParams) avatarView.getLayoutParams();
            avatarViewParams.setMargins(avatarViewParams.leftMargin, avatarViewParams.topMargin + statusBarHeight, avatarViewParams.rightMargin, avatarViewParams.bottomMargin);
            avatarView.setLayoutParams(avatarViewParams);

            RelativeLayout.LayoutParams cardViewParams = (RelativeLayout.LayoutParams) cardLayout.getLayoutParams();
            cardViewParams.setMargins(cardViewParams.leftMargin, cardViewParams.topMargin + statusBarHeight, cardViewParams.rightMargin, cardViewParams.bottomMargin);
            cardLayout.setLayoutParams(cardViewParams);

            RelativeLayout.LayoutParams nameHeaderLayoutParams = (RelativeLayout.LayoutParams) nameHeader.getLayoutParams();
            nameHeaderLayoutParams.setMargins(nameHeaderLayoutParams.leftMargin, nameHeaderLayoutParams.topMargin + statusBarHeight, nameHeaderLayoutParams.rightMargin, nameHeaderLayoutParams.bottomMargin);
            nameHeader.setLayoutParams(nameHeaderLayoutParams);

            RelativeLayout.LayoutParams statsContainerLayoutParams = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
            statsContainerLayoutParams.setMargins(statsContainerLayoutParams.leftMargin, statsContainerLayoutParams.topMargin + statusBarHeight, statsContainerLayoutParams.rightMargin, statsContainerLayoutParams.bottomMargin);
            panelView.setLayoutParams(statsContainerLayoutParams);

            RelativeLayout.LayoutParams bottomContainerLayoutParams = (RelativeLayout.LayoutParams) bottomPanel.getLayoutParams();
            bottomContainerLayoutParams.setMargins(bottomContainerLayoutParams.leftMargin, statusBarHeight + bottomContainerLayoutParams.topMargin, bottomContainerLayoutParams.rightMargin, bottomContainerLayoutParams.bottomMargin);
            bottomPanel.setLayoutParams(bottomContainerLayoutParams);

            // With the status bar transparent, updateHeader can tint it as the header turns
            // opaque.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);

            useTranslucentStatus = true;
        }
    }

    private void setupToolbar() {
        // Set up the toolbar.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // This first call is the activity's own overload, taking the toolbar, and is followed by
        // the standard setSupportActionBar.
        setupToolbar(toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setShowHideAnimationEnabled(true);

            ab.setDisplayShowCustomEnabled(true);
        }

        // The scan runs after home-as-up is enabled, while the toolbar holds its navigation
        // button. If several ImageButton children exist, the last one found is kept.
        if (navButton == null) {
            int count = toolbar.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = toolbar.getChildAt(i);
                if (v instanceof ImageButton) {
                    navButton = (ImageButton) v;
                }
            }
        }

        // Stored in toolbarSize, which other classes can read because the field is
        // package-visible.
        toolbarSize = resolveActionBarSize();
    }

    /**
     * Two 230 ms animators on avatarView, fading from 0 to 1 and from 1 to 0. They stay local to
     * this method and are not started here.
     */
    private void setupAvatarAnimators() {
        ValueAnimator fadeInAnimator = ValueAnimator.ofFloat(0, 1);
        fadeInAnimator.setDuration(230);
        fadeInAnimator.setTarget(avatarView);
        fadeInAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        fadeInAnimator.addUpdateListener(new ConnectionsByPersonAvatarFadeInUpdateListener(this));
        fadeInAnimator.addListener(new ConnectionsByPersonAvatarFadeInStartListener(this));

        ValueAnimator fadeOutAnimator = ValueAnimator.ofFloat(1, 0);
        fadeOutAnimator.setDuration(230);
        fadeOutAnimator.setTarget(avatarView);
        fadeOutAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        fadeOutAnimator.addUpdateListener(new ConnectionsByPersonAvatarFadeOutUpdateListener(this));
        fadeOutAnimator.addListener(new ConnectionsByPersonAvatarFadeOutEndListener(this));
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    void updateHeader(int scrollY) {
        float headerFraction = ScrollUtils.getFloat(scrollY / scrollRange, 0.0f, 1.0f);
        ViewHelper.setAlpha(headerBackground, headerFraction);
        int alphaValue = (int) (40 * (1 - headerFraction));

        if (nameSpan != null) {
            nameSpan.setAlpha(alphaValue);
        }
        // Sets the text again so the new span alpha is drawn.
        nameTextView.setText(nameText);

        if (countSpan != null) {
            countSpan.setAlpha(alphaValue);
            countTextView.setText(countText);
        }

        // The sum is halved in integer arithmetic before clamping. Example: scrollY 146 gives
        // -(326)/2 = -163, which is then held between minHeaderTranslation and 0.
        float hiddenTranslationY = ScrollUtils.getFloat(-(scrollY + sideOffset) / 2, minHeaderTranslation, 0);
        ViewHelper.setTranslationY(parallaxView, hiddenTranslationY);

        if(useTranslucentStatus) {
            if(headerFraction >= 0)
                getWindow().setStatusBarColor(ScrollUtils.getColorWithAlpha(headerFraction, statusBarColor));
        }

        // The avatar and the card only start moving after half of the scroll range
        float fraction = (scrollY - midScroll) / midScroll;
        float avatarScale = ScrollUtils.getFloat(fraction, 0.0f, 1.0f);
        scrollFraction = avatarScale;
        float cardLayoutTranslation = ScrollUtils.getFloat(avatarOffset * avatarScale, 0.0f, avatarOffset);

        // The right margin and the X translation both take the same shift, cut to whole pixels for
        // the margin.
        cardLayoutParams.setMargins(cardLayoutParams.leftMargin, cardLayoutParams.topMargin, (int) cardLayoutTranslation, cardLayoutParams.bottomMargin);

        ViewHelper.setTranslationX(cardLayout, cardLayoutTranslation);

        ViewHelper.setScaleX(avatarView, avatarScale);
        ViewHelper.setScaleY(avatarView, avatarScale);

        // Pivots at the left edge and the vertical middle, so the avatar grows rightward from its
        // left side.
        ViewHelper.setPivotX(avatarView, 0);
        ViewHelper.setPivotY(avatarView, avatarView.getHeight() / 2);

        // Below full opacity, the stats row and bottom panel stay hidden and the toolbar is
        // transparent. Texts and the nav icon blend from white at fraction 0 toward black as the
        // fraction rises.
        if (headerFraction < 1.0f) {
            bottomPanel.setVisibility(View.GONE);
            statsContainer.setVisibility(View.GONE);
            toolbar.setBackgroundColor(0);
            ViewHelper.setAlpha(overlayView, (1.0f - headerFraction));

            int clr = ScrollUtils.mixColors(Color.WHITE, Color.BLACK, headerFraction);

            countTextView.setTextColor(clr);
            nameTextView.setTextColor(clr);

            // MULTIPLY tints the nav icon with the same blended colour as the texts.
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(clr, PorterDuff.Mode.MULTIPLY);
            Drawable btnIcon = navButton.getDrawable();
            btnIcon.setColorFilter(colorFilter);

            navButton.invalidate();

            responseRateView.setTextColor(clr);
            responseTimeView.setTextColor(clr);

            connectionsAdapter.setHeaderTextColor(clr);
        } else {
            statsContainer.setVisibility(View.VISIBLE);
            bottomPanel.setVisibility(View.VISIBLE);

            ViewHelper.setAlpha(overlayView, 0);

            countTextView.setTextColor(Color.BLACK);
            nameTextView.setTextColor(Color.BLACK);
            responseRateView.setTextColor(Color.BLACK);
            responseTimeView.setTextColor(Color.BLACK);

            connectionsAdapter.setHeaderTextColor(Color.BLACK);

            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
            Drawable btnIcon = navButton.getDrawable();
            btnIcon.setColorFilter(colorFilter);
        }

        // Kept for collapseHeader, which treats any value below 1 as a header that was not fully
        // opaque.
        lastScrollFraction = headerFraction;
    }
}
