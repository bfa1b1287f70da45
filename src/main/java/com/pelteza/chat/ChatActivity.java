/*
 * Shows one request's chat thread: a system header built from the request, an optional opening
 * message, stored or downloaded messages, and contact and rating cards inserted at positions the
 * request specifies. ChatPresenter holds the current DetailsRequest and does the server work,
 * reporting back through the ChatView methods. ChatAdapter reports taps through the listener
 * methods, and EventBus delivers send results and connection changes. A status banner replaces the
 * input bar when the request is closed or blocked, and a side panel slides in to show reviews.
 * Arguments must be loaded before initViews because every lookup keys on requestId, and a new
 * intent for another request rebuilds presenter and adapter.
 */
package com.pelteza.chat;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelteza.R;
import com.pelteza.activities.CheckMateActivity;
import com.pelteza.adapters.ReviewsAdapter;
import com.pelteza.analytics.AnalyticsWrapper;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.CheckPhoneResponse;
import com.pelteza.api.response.GetAllMessagesResponse;
import com.pelteza.api.response.SendChatMessageResponse;
import com.pelteza.app.CheckMateApp;
import com.pelteza.app.PhoneResolver;
import com.pelteza.app.ScreenReceiver;
import com.pelteza.app.Utils;
import com.pelteza.data.ProvidedNumbersRepository;
import com.pelteza.data.RequestsRepository;
import com.pelteza.events.ApiErrorEvent;
import com.pelteza.events.ConnectionTypeChangedEvent;
import com.pelteza.events.ContactSentEvent;
import com.pelteza.events.RatingSentEvent;
import com.pelteza.events.RequestInfoUpdatedEvent;
import com.pelteza.events.UpdateEvent;
import com.pelteza.gcm.GcmListener;
import com.pelteza.localization.TX;
import com.pelteza.main.MainFragmentActivity;
import com.pelteza.models.DetailsRequest;
import com.pelteza.models.Message;
import com.pelteza.models.PushMessage;
import com.pelteza.models.Review;
import com.pelteza.uiutils.ItemsSlideUpAnimator;
import com.pelteza.uiutils.UiUtils;
import com.daasuu.bl.ArrowDirection;
import com.daasuu.bl.BubbleLayout;
import com.daasuu.bl.BubblePopupHelper;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.rockerhieu.emojicon.EmojiconEditText;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;

import me.zhanghai.android.materialprogressbar.IndeterminateHorizontalProgressDrawable;

/**
 * Implements both the adapter's listener and ChatView, so it is at once the sink for row taps and
 * the presenter's view; onDestroy detaches it from the presenter.
 */
public class ChatActivity extends CheckMateActivity implements ChatAdapterListener, ChatView {

    /**
     * Static, so it is shared by every ChatActivity instance and readable from outside; onPause
     * clears it, onResume sets it, and notifyIfVisible marks messages read only while it is true
     * and the screen is on.
     */
    public static boolean isResumed = true;
    LinearLayout ratingPanel;
    ChatAdapter adapter;
    long requestId;
    RecyclerView messagesRecycler;
    TextView emptyStateText;
    EmojiconEditText inputEditText;
    DateFormat dateFormat;
    TextView errorText;
    LinearLayout errorContainer;
    View ratingOverlay;
    private TextView mainErrorText;
    LinearLayout errorLayout;
    LinearLayout messagesLayout;
    private ProgressBar progressBar;
    View statusBannerView;
    TextView statusBannerText;
    LinearLayout inputBarLayout;
    RecyclerView.OnScrollListener scrollListener;
    PopupWindow bubblePopup;
    private int grayColor;
    View reviewHeaderView;
    private BroadcastReceiver screenReceiver;
    private BroadcastReceiver dateChangeReceiver;
    private RatingBar ratingBar;
    private TextView ratingsCountText;
    private TextView reviewsCountText;
    private TextView responseRateText;
    private TextView responseTimeText;
    /**
     * Guards the one-time inflation of the reviews header and adapter in openReviews; the rating
     * and text fields below stay null until then, so onReviewsLoaded relies on openReviews having
     * run at least once.
     */
    private boolean reviewHeaderInflated = false;
    private InputMethodManager inputMethodManager;
    private LinearLayoutManager layoutManager;
    private TextView ratingHeaderText;
    private TextView ratingSubtitleText;
    /**
     * Set once the hint bubble has been shown, so showBubbleHint shows it at most once per
     * activity instance however often the menu is rebuilt.
     */
    private boolean bubbleShown = false;
    ReviewsAdapter reviewsAdapter;
    private String keyword;
    private String userName;
    private String userNumber;
    private long userId;
    private long friendId;
    private String friendOf;
    private long categoryId;
    /**
     * Id of a notification to cancel when the rating dialog opens; 0 means there is none to
     * cancel.
     */
    private int rateNotificationId;
    /**
     * Bitmap installed as the window background by ChatUiUtils.applyBackground, kept so onDestroy
     * can detach and recycle it.
     */
    private Bitmap backgroundBitmap;
    private Toolbar toolbar;
    private boolean showRating;
    private EmojiDelegate emojiDelegate;
    /**
     * Number of leading rows placed before real messages: 1 for the request header at position 0,
     * plus 1 when an optional message sits at position 1. addRatingMessage and addContactSection
     * add it to the request's show-after counts to find insertion indexes.
     */
    private int messageOffset = 1;
    RecyclerView reviewsRecycler;
    int messagesLoadDelay;
    ChatPresenter presenter;
    /**
     * ratingOpen turns true only once the reviews panel has finished sliding in; animating stops
     * openReviews and closeReviews from starting a second slide while one is running.
     */
    boolean ratingOpen = false;
    boolean animating = false;
    /**
     * The action_rate item of requests_menu, looked up on every menu build; it stays null when
     * messages_menu was inflated, which is why onRatingDialogSubmitted checks it before use.
     */
    MenuItem contactMenuItem;
    // -1 until a banner state has been applied
    int currentStatus = -1;

    /**
     * Order matters: the layout must be set before any findViewById, and arguments come from the
     * saved state when recreating or from the launching intent otherwise, so requestId is known
     * before initViews looks the request up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TX.setActivityLayout(this, R.layout.activity_chat, getLanguageCode());
        loadArguments(savedInstanceState == null ? getIntent().getExtras() : savedInstanceState);
        registerReceivers();
        initViews();
        registerForEvents();
    }

    /**
     * The null check makes the setup run once; initViews calls this again on every new intent, and
     * the toolbar is not installed a second time.
     */
    private void initToolbar() {
        if (this.toolbar == null) {
            this.toolbar = (Toolbar) findViewById(R.id.chat_toolbar);
            toolbar.setContentInsetsAbsolute(0, 0);
            setupToolbar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowCustomEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                getSupportActionBar().setDisplayShowHomeEnabled(false);
            }
        }
    }

    /**
     * Both receivers are registered here and unregistered in onDestroy; ScreenReceiver gets screen
     * on and off broadcasts, and DateChangeReceiver redraws the list when the date changes.
     */
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        this.screenReceiver = new ScreenReceiver();
        registerReceiver(screenReceiver, filter);

        dateChangeReceiver = new DateChangeReceiver();
        registerReceiver(dateChangeReceiver, new IntentFilter(Intent.ACTION_DATE_CHANGED));
    }

    /**
     * A null bundle leaves every field at its default, so requestId stays 0; missing keys also
     * read as 0, null or false. When prepare_requests_cache is true the app's requests cache is
     * initialised before initViews reads the request.
     */
    private void loadArguments(Bundle args) {
        if (args != null) {
            requestId = args.getLong("request_id");
            keyword = args.getString("keyword");
            userName = args.getString("user_name");
            userNumber = args.getString("user_number");
            userId = args.getLong("user_id");
            categoryId = args.getLong("category_id");
            showRating = args.getBoolean("show_rating");
            friendOf = args.getString("friend_of");
            friendId = args.getLong("friend_id");
            rateNotificationId = args.getInt("rate_notification_id");
            if (args.getBoolean("prepare_requests_cache", false)) {
                getApp().initRequestsCache();
            }
        }
    }

    /**
     * Saves only the identity fields; show_rating, rate_notification_id and prepare_requests_cache
     * are not written, so after recreation loadArguments leaves showRating false and
     * rateNotificationId 0 and the rating dialog is not reopened.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong("request_id", requestId);
        outState.putString("keyword", keyword);
        outState.putString("user_name", userName);
        outState.putLong("user_id", userId);
        outState.putString("user_number", userNumber);
        outState.putLong("category_id", categoryId);
        outState.putLong("friend_id", friendId);
        outState.putString("friend_of", friendOf);
        super.onSaveInstanceState(outState);
    }

    /**
     * Picks the first matching banner: closed by the signed-in user gives 2, a blocked user gives
     * 1, closed by the other side gives 6 when also blocked or 4 otherwise, and blocked alone
     * gives 3. Example: closed with closedBy equal to the signed-in id and blocked true still
     * gives 2, because that test comes first. Returns false when no state applies, leaving the
     * input bar as it is.
     */
    private boolean updateBannerState() {
        boolean bannerShown = true;
        DetailsRequest request = presenter.getRequest();
        if (request.closed && request.closedBy == getApp().getSettings().getUserIdAsLong()) {
            setBannerState(2, false);
        }
        else if (request.isUserBlocked()) {
            showUserBlockedState(false);
        }
        else if (request.closed && request.closedBy != getApp().getSettings().getUserIdAsLong()) {
            if (request.blocked) {
                setBannerState(6, false);
            }
            else {
                setBannerState(4, false);
            }
        }
        else if (request.blocked) {
            setBannerState(3, false);
        }
        else {
            bannerShown = false;
        }
        return bannerShown;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
        reviewsRecycler.removeOnScrollListener(scrollListener);
    }

    /**
     * The reviews scroll listener is attached 400 ms after resume, posted through the messages
     * list, and the adapter is redrawn so rows reflect anything that changed while paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        messagesRecycler.postDelayed(new Runnable() {
            @Override
            public void run() {
                reviewsRecycler.removeOnScrollListener(scrollListener);
                reviewsRecycler.addOnScrollListener(scrollListener);
            }
        }, 400);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The view is detached from the presenter first so late presenter callbacks no longer reach
     * this activity, then both receivers are unregistered. The whole teardown is wrapped so a
     * failure is logged instead of crashing destroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            presenter.setView((ChatView) null);
            presenter = null;
            unregisterFromEvents();
            unregisterReceiver(screenReceiver);
            unregisterReceiver(dateChangeReceiver);
            screenReceiver = null;
            dateChangeReceiver = null;
            // The window background is cleared before recycling, because the window would
            // otherwise keep drawing a recycled bitmap.
            if (backgroundBitmap != null) {
                getWindow().setBackgroundDrawable(null);
                backgroundBitmap.recycle();
            }
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also called from onNewIntent, so every call builds a fresh presenter and adapter for the
     * current requestId. When the stored request already has userInfo its messages are shown from
     * the database; otherwise the empty/error layout fades in while presenter.loadDetails fetches
     * the request and onDetailsLoaded continues the load.
     */
    private void initViews() {
        // Can be null when the request is not stored yet; below, request is only dereferenced
        // behind null checks.
        DetailsRequest request = RequestsRepository.getRequestById(getDatabase(), requestId);
        this.presenter = new ChatPresenter(this, request);
        messagesLoadDelay = getResources().getInteger(R.integer.avatar_animation_duration) + 400;
        dateFormat = DateFormat.getDateInstance(DateFormat.FULL);
        grayColor = Color.parseColor("#646464");

        initToolbar();

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Stacking from the end keeps the newest messages at the bottom and anchors a short list
        // there.
        layoutManager.setStackFromEnd(true);
        messagesRecycler = (RecyclerView) findViewById(R.id.messages_list);
        messagesRecycler.setLayoutManager(layoutManager);

        adapter = new ChatAdapter(this, messagesRecycler, this);
        adapter.setDateFormat(dateFormat);
        messagesRecycler.setAdapter(adapter);

        mainErrorText = (TextView) findViewById(R.id.main_error_text);
        errorLayout = (LinearLayout) findViewById(R.id.main_empty_state);
        emptyStateText = (TextView) findViewById(R.id.empty_state_text);
        inputBarLayout = (LinearLayout) findViewById(R.id.input_bar_layout);
        ratingPanel = (LinearLayout) findViewById(R.id.rating_panel);
        ratingOverlay = findViewById(R.id.rating_overlay);

        errorText = (TextView) findViewById(R.id.error_text);
        errorText.setTypeface(getApp().getTypeface(3));
        errorContainer = (LinearLayout) findViewById(R.id.error_container);

        reviewsRecycler = (RecyclerView) findViewById(R.id.reviews_recycler);
        LinearLayoutManager reviewsLayoutManager = new LinearLayoutManager(this);
        reviewsLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        reviewsRecycler.setLayoutManager(reviewsLayoutManager);

        scrollListener = new RequestScrollListener(reviewsLayoutManager);
        messagesLayout = (LinearLayout) findViewById(R.id.messages_layout);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        ImageView sendButton = (ImageView) findViewById(R.id.send_button);
        inputEditText = (EmojiconEditText) findViewById(R.id.input_edit_text);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so input made only of whitespace is never sent.
                String text = inputEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    sendMessage(text);
                }
            }
        });

        ImageView emojiBtn = (ImageView) findViewById(R.id.emoji_button);
        emojiBtn.setImageResource(R.drawable.ic_emoji);
        RelativeLayout root = (RelativeLayout) findViewById(R.id.activity_chat);
        emojiDelegate = new EmojiDelegate(this, emojiBtn, inputEditText, root);
        // Both the soft keyboard and the emoji keyboard start hidden.
        inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
        emojiDelegate.hidePopup();

        statusBannerView = findViewById(R.id.state_banner);
        statusBannerText = (TextView) findViewById(R.id.state_banner_text);

        // INVISIBLE rather than GONE keeps the bar's space in the layout.
        if (!presenter.canSend()) {
            inputBarLayout.setVisibility(View.INVISIBLE);
        }
        else {
            inputBarLayout.setVisibility(View.VISIBLE);
        }

        // The background follows the stored request's field id, or the category id from the intent
        // when the request is not stored.
        backgroundBitmap = ChatUiUtils.applyBackground(this, request != null ? request.getFieldId() : categoryId);
        updateToolbar(false);

        if (request != null && request.userInfo != null) {
            loadMessages(requestId, false);
        }
        else {
            showErrorLayoutAnimated();
            presenter.loadDetails(requestId);
        }

        // showRating comes only from the launching extras, so a launch can open this screen
        // straight into the rating dialog.
        if (showRating) {
            showRatingDialog();
        }
    }

    /**
     * Reuses this activity for another request: views and presenter are rebuilt only when the
     * incoming request_id differs, and the menu is invalidated because its items depend on the
     * request. Other extras such as keyword and user name are not re-read here.
     */
    @Override
    public void onNewIntent(Intent intent) {
        setIntent(intent);
        Bundle arguments = intent.getExtras();
        setIntent(intent);
        if (arguments != null) {
            long intentRequestId = arguments.getLong("request_id");
            if (intentRequestId != requestId) {
                this.requestId = intentRequestId;
                currentStatus = -1;
                reviewHeaderInflated = false;
                statusBannerView.setVisibility(View.GONE);
                initViews();
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Creates the custom toolbar view once, from the request when known or from the intent extras
     * otherwise; later calls update that same view in place from presenter.getRequest(), and
     * animate fades it in over 400 ms.
     */
    private void updateToolbar(boolean animate) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            View actionBarView;
            if (getSupportActionBar().getCustomView() == null) {
                if (presenter.getRequest() != null) {
                    actionBarView = ChatUiUtils.createToolbarView(this, toolbar, presenter.getRequest());
                }
                else {
                    actionBarView = ChatUiUtils.createToolbarViewFromExtras(this, toolbar, userName, userId, userNumber, friendOf, friendId, keyword);
                }
                getSupportActionBar().setCustomView(actionBarView);
            }
            else {
                actionBarView = getSupportActionBar().getCustomView();
                ChatUiUtils.updateToolbarView(this, actionBarView, presenter.getRequest());
            }
            if (animate) {
                UiUtils.fadeIn(actionBarView, 400);
            }
        }
    }

    public ChatPresenter getPresenter() {
        return presenter;
    }

    /**
     * Three cases: a request with zero messages shows only the leading rows; a positive count with
     * nothing stored asks the presenter to download them, which ends in onMessagesLoaded;
     * otherwise the stored list is shown and handed to the presenter.
     */
    private void loadMessages(long requestId, boolean animate) {
        DetailsRequest request = presenter.getRequest();
        if (request != null) {
            List<Message> messages = Message.findAllByRequestId(this, dateFormat, getDatabase(), requestId);
            adapter.setOutgoing(request.isInbox());
            if (request.msgCount == 0) {
                adapter.setOutgoing(request.isInbox());
                adapter.clearMessages();
                showRequestMessages();
                presenter.setLastRead((Message) null);
                markMessagesRead();
                // Scrolls to the item count, past the last leading row, so the end of the thread
                // is in view.
                messagesRecycler.getLayoutManager().scrollToPosition(adapter.getItemCount());
                fadeOutErrorLayout();
            }
            else if (messages == null && request.msgCount > 0) {
                presenter.loadAllMessages();
            }
            else {
                adapter.setMessages(messages);
                showRequestMessages();
                // The last element is the newest stored message; a null or empty list gives null.
                Message lastMessage = messages != null && messages.size() > 0 ? messages.get(messages.size() - 1) : null;
                presenter.setLastRead(lastMessage);
                if (animate) {
                    fadeInMessages();
                }
                fadeOutErrorLayout();
                presenter.loadMissingMessages(messages);
            }
        }
    }

    private void fadeInMessages() {
        Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(600);
        messagesRecycler.startAnimation(fadeIn);
    }

    /**
     * Adds the rows that precede real messages and resets messageOffset to match them. Example:
     * with an optional message the header sits at 0, that message at 1 and messageOffset ends at
     * 2; without one it stays 1. Contact and rating rows are then inserted at their computed
     * indexes and the banner is refreshed.
     */
    final void showRequestMessages() {
        DetailsRequest request = presenter.getRequest();
        messageOffset = 1;
        adapter.addSystemMessage(ChatUiUtils.buildRequestHeader(request), ChatUiUtils.buildRequestBody(request), 0, request.created);
        if (!TextUtils.isEmpty(request.optionalMessage)) {
            // The Message type is 0 for inbox requests and 1 otherwise; in both cases it gets
            // status 2 and the request's creation time.
            if (request.isInbox()) {
                Message customerMessage = new Message(0, request.optionalMessage);
                customerMessage.ts = request.created;
                customerMessage.setStatus(2);
                customerMessage.prepareDate(this, dateFormat);
                adapter.addMessageAt(customerMessage, 1);
            }
            else {
                Message pinnerMessage = new Message(1, request.optionalMessage);
                pinnerMessage.ts = request.created;
                pinnerMessage.setStatus(2);
                pinnerMessage.prepareDate(this, dateFormat);
                adapter.addMessageAt(pinnerMessage, 1);
            }
            messageOffset++;
        }
        if (request.hasContact()) {
            addContactSection(false);
        }
        if (request.hasRating()) {
            addRatingMessage();
        }
        updateBannerState();
    }

    private void showErrorLayoutAnimated() {
        fadeInErrorLayout(null);
    }

    /**
     * The layout is made visible as the 150 ms fade starts; the optional listener lets a caller
     * act when it ends.
     */
    private void fadeInErrorLayout(Animation.AnimationListener animationListener) {
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(150);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        if (animationListener != null) {
            animation.setAnimationListener(animationListener);
        }
        errorLayout.startAnimation(animation);
        errorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE is set only when the 800 ms fade ends; setting it earlier would cut the fade off.
     */
    final void fadeOutErrorLayout() {
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(800);
        fadeOut.setInterpolator(new AccelerateDecelerateInterpolator());
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                errorLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        errorLayout.startAnimation(fadeOut);
    }

    /**
     * No menu until the request is known. Requests that are not inbox always get requests_menu;
     * inbox requests get it only when a contact exists, the request is closed, the adapter has a
     * pending item or the user is blocked, and messages_menu otherwise. Failures while building
     * are logged and the default result is returned.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            if (presenter.getRequest() == null) {
                return super.onCreateOptionsMenu(menu);
            }
            MenuInflater inflater = getMenuInflater();
            if (!presenter.getRequest().isInbox()) {
                inflater.inflate(R.menu.requests_menu, menu);
                contactMenuItem = menu.findItem(R.id.action_rate);
                updateContactMenuItem();
                return super.onCreateOptionsMenu(menu);
            }
            boolean hasPending = this.adapter != null && adapter.hasPending();
            boolean showRateMe = presenter.getRequest().hasContact() || presenter.getRequest().closed || hasPending || presenter.getRequest().isUserBlocked();
            if (showRateMe) {
                inflater.inflate(R.menu.requests_menu, menu);
                contactMenuItem = menu.findItem(R.id.action_rate);
                updateContactMenuItem();
                return super.onCreateOptionsMenu(menu);
            }
            inflater.inflate(R.menu.messages_menu, menu);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Home closes the reviews panel when it is open and only otherwise falls back to default
     * handling; the reviews item toggles the panel and still passes to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean callSuper = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                if (ratingOpen) {
                    closeReviews();
                }
                else {
                    callSuper = true;
                }
                break;
            case R.id.action_share:
                sendContact();
                break;
            case R.id.action_rate:
                showRatingDialog();
                break;
            case R.id.action_expert_reviews:
                callSuper = true;
                if (!ratingOpen) {
                    openReviews();
                }
                else {
                    closeReviews();
                }
                break;
            default:
                callSuper = true;
                break;
        }
        if (callSuper) {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * The keyboard is hidden before a dialog opens; a request with a global contact gets the
     * global-contact dialog, others the regular send-contact dialog.
     */
    private void sendContact() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
        if (presenter.getRequest().hasGlobalConact()) {
            ChatSendContactUtils.showGlobalContactDialog(this, presenter.getRequest());
        }
        else {
            ChatSendContactUtils.showSendContactDialog(this, false);
        }
    }

    /**
     * Inflates the reviews header, adapter, item animator and progress drawable only on the first
     * call. The panel then slides in from fully off-screen to the right (x from 100% of its own
     * width to 0) over 500 ms, and ratingOpen becomes true only when the slide ends.
     */
    private void openReviews() {
        if (animating) {
            return;
        }
        if (!reviewHeaderInflated) {
            reviewHeaderView = getLayoutInflater().inflate(R.layout.item_profile_header, messagesRecycler, false);
            responseRateText = (TextView) reviewHeaderView.findViewById(R.id.response_rate);
            responseTimeText = (TextView) reviewHeaderView.findViewById(R.id.response_time);
            reviewsCountText = (TextView) reviewHeaderView.findViewById(R.id.reviews_count);
            ratingsCountText = (TextView) reviewHeaderView.findViewById(R.id.ratings_count);
            ratingBar = (RatingBar) reviewHeaderView.findViewById(R.id.rating);
            ratingHeaderText = (TextView) reviewHeaderView.findViewById(R.id.profile_header_text);
            ratingSubtitleText = (TextView) reviewHeaderView.findViewById(R.id.profile_header_subtitle);
            reviewsAdapter = new ReviewsAdapter(this);
            reviewsRecycler.setAdapter(reviewsAdapter);
            reviewsAdapter.setHeaderView(reviewHeaderView);
            reviewHeaderView.setVisibility(View.GONE);

            ItemsSlideUpAnimator animator = new ItemsSlideUpAnimator();
            animator.setAddDuration(300);
            reviewsRecycler.setItemAnimator(animator);

            progressBar.setIndeterminateDrawable(new IndeterminateHorizontalProgressDrawable(this));
            reviewHeaderInflated = true;
            presenter.loadReviews(1);
        }

        errorContainer.setVisibility(View.GONE);

        Animation recyclerAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.92f, TranslateAnimation.RELATIVE_TO_SELF,
                                                             0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        recyclerAnimation.setDuration(500);

        Animation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF,
                                                     0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
                ratingOpen = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animation.setDuration(500);

        TranslateAnimation shadowAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.92f,
                                                                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                                                                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        shadowAnimation.setDuration(500);

        // The keyboard is hidden so it does not cover the panel as it slides in.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
        ratingOverlay.setVisibility(View.VISIBLE);
        ratingPanel.setVisibility(View.VISIBLE);

        animating = true;
        ratingPanel.startAnimation(animation);
    }

    /**
     * Mirror of openReviews: the panel slides from 0 to 100% of its width over 400 ms, and it and
     * the overlay are set GONE when the slide ends. Ignored while any slide is running.
     */
    private void closeReviews() {
        if (animating) {
            return;
        }
        Animation recyclerAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                                                             TranslateAnimation.ABSOLUTE, (int) (messagesRecycler.getWidth() * 0.92f),
                                                             TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        recyclerAnimation.setDuration(400);
        Animation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                                                     TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                                                     TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ratingPanel.setVisibility(View.GONE);
                ratingOverlay.setVisibility(View.GONE);
                ratingOpen = false;
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animation.setDuration(400);
        TranslateAnimation shadowAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                                                                    TranslateAnimation.RELATIVE_TO_PARENT, 0.92f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                                                                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        shadowAnimation.setDuration(400);
        animating = true;
        ratingPanel.startAnimation(animation);
    }

    /**
     * The input is cleared first. If sendContactFromText found a known contact number it opened a
     * confirmation dialog and nothing is sent as text; otherwise the message is added locally with
     * status 1 and the time now.
     */
    private void sendMessage(String messageText) {
        inputEditText.setText("");
        boolean contactSent = sendContactFromText(messageText);
        if (!contactSent) {
            Message message = new Message(1, messageText);
            message.setRequestId(presenter.getRequestId());
            message.setStatus(1);
            message.prepareDateFromMillis(this, dateFormat, System.currentTimeMillis());
            adapter.addMessage(message);
            adapter.notifyDataSetChanged();
            // The last position is used both for scrolling and as the row index passed to
            // presenter.sendMessage, which comes back in onMessageSent or onActionError to update
            // that row.
            layoutManager.scrollToPosition(adapter.getItemCount() - 1);
            presenter.sendMessage(message, adapter.getItemCount() - 1);
            EventBus.getDefault().post(new UpdateEvent(presenter.getRequest()));
        }
    }

    // Offers to send a phone number found in the text as a contact card instead of a plain message
    private boolean sendContactFromText(String messageText) {
        boolean isValid = false;
        String normalizedNumber = null;
        Phonenumber.PhoneNumber internationPhoneNumber = null;
        // Only checked for requests that are not outbox and have no contact yet.
        if (!presenter.getRequest().isOutbox() && !presenter.getRequest().hasContact()) {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            Matcher phoneMatcher = Patterns.PHONE.matcher(messageText);
            if (phoneMatcher.find()) {
                try {
                    String phoneNumber = phoneMatcher.group();
                    try {
                        // With region ZZ libphonenumber only parses numbers in international form,
                        // so a plus is prepended when missing; a parse exception leaves the number
                        // null. Example: a match of 12 345 678 is parsed as +12 345 678.
                        internationPhoneNumber = phoneUtil.parse(phoneNumber.startsWith("+") ? phoneNumber : "+" + phoneNumber, "ZZ");
                    } catch (Exception e) {
                        internationPhoneNumber = null;
                    }
                    // Fallback: if the international reading failed or is not valid, the match is
                    // read as a national number of the user's country, but only when it is a
                    // possible number there.
                    if (internationPhoneNumber == null || !phoneUtil.isValidNumber(internationPhoneNumber)) {
                        final String userCountry = getApp().getCountryCode().toUpperCase(Locale.ROOT);
                        if (phoneUtil.isPossibleNumber(phoneNumber, userCountry)) {
                            internationPhoneNumber = phoneUtil.parse(phoneNumber, userCountry);
                        }
                    }
                    if (internationPhoneNumber != null && phoneUtil.isValidNumber(internationPhoneNumber)) {
                        String formattedNumber = phoneUtil.format(internationPhoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                        // Keeps only the digits of the international format, so +12 345 678
                        // becomes 12345678; this is the form used for lookups and shown in the
                        // dialog.
                        normalizedNumber = formattedNumber.replaceAll("[^0-9]", "");
                        String phoneContactName = PhoneResolver.lookupName(normalizedNumber);
                        // The dialog opens only when PhoneResolver finds a contact name for the
                        // number; otherwise isValid stays false and the text is sent as a normal
                        // message.
                        if (!TextUtils.isEmpty(phoneContactName)) {
                            boolean isProvided = true;
                            // With a global contact, a number ending with its number takes its
                            // name, and isProvided becomes the negation of gContactProvided. A
                            // name already stored for this request and number in
                            // ProvidedNumbersRepository then overrides the name and clears
                            // isProvided.
                            if (presenter.hasContactNumber()) {
                                if (normalizedNumber.endsWith(presenter.getRequest().gContactNumber)) {
                                    phoneContactName = presenter.getRequest().gContactName;
                                }
                                isProvided = !presenter.getRequest().gContactProvided;
                            }
                            if (isProvided) {
                                String providedName = ProvidedNumbersRepository.findName(getDatabase(), presenter.getRequestId(), normalizedNumber);
                                if (providedName != null) {
                                    phoneContactName = providedName;
                                    isProvided = false;
                                }
                            }
                            ChatSendContactUtils.showConfirmContactDialog(this, phoneContactName, normalizedNumber,
                                                   formattedNumber, null, isProvided);
                            isValid = true;
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        return isValid;
    }

    /**
     * The rating row goes after showRatingAfter messages, past the leading rows. Example:
     * messageOffset 2 and showRatingAfter 3 give index 6. When rating and contact share the same
     * show-after count, the index is computed from showContactAfter, which lands one row after the
     * contact card at messageOffset plus showContactAfter.
     */
    final void addRatingMessage() {
        DetailsRequest request = presenter.getRequest();
        int ratingMessageIndex = messageOffset + request.showRatingAfter + 1;
        String ratingText = ChatUiUtils.buildRatingText(this, request);
        if (request.showRatingAfter == request.showContactAfter) {
            ratingMessageIndex = messageOffset + request.showContactAfter + 1;
        }
        adapter.insertMessage(ratingText, ratingMessageIndex, request.tsRating);
        messagesRecycler.scrollToPosition(adapter.getItemCount() - 1);
    }

    /**
     * Builds the contact card from the request's stored contact fields and inserts it at
     * messageIndex; notifyContactChange is passed through from the request.
     */
    private void addContactMessage(int messageIndex, boolean animate) {
        DetailsRequest request = presenter.getRequest();
        String contactNumberHtml = ChatUiUtils.formatContactNumber(request.contactNumber);
        String contactHeader = ChatUiUtils.formatContactHeader(request.contactName, contactNumberHtml);
        String contactMessage = ChatUiUtils.formatContactMessage(request.contactMsg);
        adapter.addContactMessage(contactHeader,
                                  contactMessage,
                                  contactNumberHtml,
                                  request.tsContact,
                                  messageIndex,
                                  request.notifyContactChange,
                                  animate);
    }

    /**
     * Shows a contact the user just submitted, appended after the last row, before the server
     * confirms it; setContactInfo keeps the raw values on the adapter.
     */
    private void addContactMessageLocal(String contactNumber, String contactName, String contactMessage, boolean isValidDevice) {
        int messageIndex = adapter.getItemCount();
        String contactNumberHtml = ChatUiUtils.formatContactNumber(contactNumber);
        String contactHeader = ChatUiUtils.formatContactHeader(contactName, contactNumberHtml);
        String contactMessageHtml = ChatUiUtils.formatContactMessage(contactMessage);
        // Divides the millisecond clock by 1000 to get a timestamp in seconds.
        long ts = System.currentTimeMillis() / 1000;
        adapter.setContactInfo(contactNumber, contactName, contactMessage, isValidDevice);
        adapter.addContactMessage(contactHeader, contactMessageHtml, contactNumberHtml, ts, messageIndex, false, true);
    }

    /**
     * Recomputes messageOffset from the request alone, since it can run after the list was built.
     * The position is messageOffset plus showContactAfter, clamped to the item count: with offset
     * 2, showContactAfter 5 and only 4 rows, the card goes at 4, the end. Nothing is added unless
     * both contact number and name are set.
     */
    private void addContactSection(boolean animate) {
        messageOffset = 1;
        if (!TextUtils.isEmpty(presenter.getRequest().optionalMessage)) {
            messageOffset++;
        }
        int contactSectionPosition = messageOffset + presenter.getRequest().showContactAfter;
        if (contactSectionPosition > adapter.getItemCount()) {
            contactSectionPosition = adapter.getItemCount();
        }
        if (!TextUtils.isEmpty(presenter.getRequest().contactNumber) && !TextUtils.isEmpty(presenter.getRequest().contactName)) {
            addContactMessage(contactSectionPosition, animate);
        }
    }

    /**
     * The request is re-read from the database for every result. Request code 2007 with RESULT_OK
     * passes the returned data URI to handlePickedContact; then the presenter gets the fresh
     * request, messages are reloaded and this request's notifications are cleared.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        DetailsRequest request = RequestsRepository.getRequestById(getDatabase(), requestId);
        if (request == null) {
            super.onActivityResult(requestCode, resultCode, intent);
            return;
        }
        if (requestCode == 2007 && resultCode == RESULT_OK) {
            ChatSendContactUtils.handlePickedContact(this, request, intent.getData());
        }
        super.onActivityResult(requestCode, resultCode, intent);
        presenter.setRequest(request);
        loadMessages(requestId, false);
        GcmListener.updatePushNotifications(this, requestId);
    }

    /**
     * Handles a rating push: copies rating, review, position and time into the current request and
     * counts one new message. The list change is posted to the UI thread so this can be called
     * from any thread.
     */
    public void onRatingReceived(PushMessage message) {
        DetailsRequest request = presenter.getRequest();
        request.rating = message.rating;
        request.review = message.review;
        request.showRatingAfter = message.showAfter;
        request.lastUpdate = message.ts;
        request.tsRating = message.ts;
        request.msgNew++;
        notifyIfVisible();
        getApp().getSettings().putBoolean("load_home", true);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                markMessagesRead();
                addRatingMessage();
            }
        });
        Message lastMessage = adapter.getLastTextMessage();
        presenter.setLastRead(lastMessage);
    }

    /**
     * Applies a contact delivered by a push through the presenter, saves the request with the new
     * connId and notifyContactChange, broadcasts an UpdateEvent, then inserts the contact card
     * animated and refreshes the presenter's last message.
     */
    public void onContactReceived(PushMessage pushMessage, long connId, boolean notifyChange) {
        presenter.onPushContact(pushMessage);
        DetailsRequest request = presenter.getRequest();
        request.notifyContactChange = notifyChange;
        request.connId = connId;
        RequestsRepository.insertRequest(request, getDatabase());
        EventBus.getDefault().post(new UpdateEvent(request));
        notifyIfVisible();
        updateResponseTime();
        addContactSection(true);
        presenter.setLastRead(adapter.getLastTextMessage());
    }

    /**
     * Marks messages read and redraws only when the chat can be seen: the settings report the
     * screen on and this screen is resumed; otherwise msgNew stays counted.
     */
    private void notifyIfVisible() {
        if (ScreenReceiver.screenOn && isResumed) {
            refreshUi();
        }
    }

    /**
     * A responseTime of 0 is treated as unknown and triggers a refreshRequestInfo call through the
     * controller.
     */
    private void updateResponseTime() {
        DetailsRequest request = presenter.getRequest();
        if (request != null && request.userInfo != null && request.userInfo.responseTime == 0) {
            getApp().getGlobalPresenter().refreshRequestInfo(requestId);
        }
    }

    /**
     * Replaces the presenter's request with the one from the event; nothing is redrawn here.
     */
    public void onEvent(RequestInfoUpdatedEvent e) {
        presenter.setRequest(e.getRequest());
    }

    /**
     * Updates the request's summary fields from an incoming message and saves it before the row is
     * added. For requests that are not inbox, expiredOn is reset to 0 and the response time is
     * refreshed. The row itself is added on the UI thread, and message must stay effectively final
     * for that runnable.
     */
    public void onNewMessage(Message message) {
        message.prepareDate(this, dateFormat);
        notifyIfVisible();
        presenter.setLastRead(message);
        presenter.getRequest().lastMessage = message.msg;
        presenter.getRequest().msgCount = presenter.getRequest().msgCount + 1;
        presenter.getRequest().messageOut = false;
        presenter.getRequest().lastUpdate = message.ts;
        if (!presenter.getRequest().isInbox()) {
            presenter.getRequest().expiredOn = 0;
            updateResponseTime();
        }
        RequestsRepository.insertRequest(presenter.getRequest(), getDatabase());
        if (adapter != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.addMessage(message);
                    adapter.notifyDataSetChanged();
                    layoutManager.scrollToPosition(adapter.getItemCount() - 1);
                }
            });
        }
    }

    public long getRequestId() {
        return requestId;
    }

    /**
     * Posted to the UI thread because callers such as push handlers may run elsewhere.
     */
    private void refreshUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                markMessagesRead();
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Fills the header views created in openReviews. Requests that are not inbox show the other
     * user's response rate and time from userInfo; inbox requests show the user's own values from
     * settings, or the unknown text when the rate is 0 or the time text is null.
     */
    @Override
    public void onReviewsLoaded(List<Review> reviews, float rating, int ratingsCount, int reviewsCount, long time, boolean empty) {
        ratingBar.setRating(rating);
        ratingsCountText.setText(String.format(TX.getString(R.string.format_review_ratings_count), ratingsCount));
        reviewsCountText.setText(String.format(TX.getString(R.string.format_expert_reviews_count), reviewsCount));
        DetailsRequest request = presenter.getRequest();
        if (!request.isInbox()) {
            if (request.userInfo != null) {
                // %.0f with Locale.ENGLISH rounds to a whole number with ASCII digits, so 87.6
                // becomes 88%.
                String responseRate = String.format(Locale.ENGLISH, "%.0f", request.userInfo.responseRate) + "%";
                responseRateText.setText(responseRate);
                this.responseTimeText.setText(Utils.formatDuration(request.userInfo.responseTime));
            }
        }
        else {
            ratingHeaderText.setText(TX.getString(R.string.drawer_rate_me));
            ratingSubtitleText.setText(TX.getString(R.string.drawer_rate_me_subtitle));
            double responseRate = getApp().getSettings().getResponseRate();
            String userResponseTime = getApp().getSettings().getResponseTime() != 0 ? Utils.formatDuration(getApp().getSettings().getResponseTime()) : null;
            responseRateText.setText(responseRate != 0 ? String.format(Locale.ENGLISH, "%.0f", responseRate) + "%" : TX.getString(R.string.unknown_value));
            this.responseTimeText.setText(userResponseTime != null ? userResponseTime : TX.getString(R.string.unknown_value));
        }
        // The content swap waits for what is left of the avatar animation: its duration minus
        // time, or 1 ms once time has reached it. Example: a 500 ms duration and time 200 give a
        // 300 ms wait.
        long delay = getResources().getInteger(R.integer.avatar_animation_duration);
        if (delay > time) {
            delay -= time;
        }
        else {
            delay = 1;
        }
        messagesLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                messagesLayout.setVisibility(View.GONE);
                progressBar.setIndeterminateDrawable(new IndeterminateHorizontalProgressDrawable(ChatActivity.this));
                // With reviews, the list gets them and fades in; with none, the adapter is cleared
                // and only the header is shown, faded in.
                if (reviews != null && reviews.size() > 0) {
                    reviewsAdapter.appendReviews(reviews);
                    Animation animation = new AlphaAnimation(0.0f, 1.0f);
                    animation.setDuration(400);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            reviewsRecycler.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    reviewsRecycler.startAnimation(animation);
                }
                else {
                    reviewsAdapter.clearReviews();
                    reviewHeaderView.setVisibility(View.VISIBLE);
                    reviewHeaderView.setAlpha(0.0f);
                    Animation headerAnimation = new AlphaAnimation(0.0f, 1.0f);
                    headerAnimation.setDuration(300);
                    headerAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            reviewHeaderView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    reviewHeaderView.setAlpha(1.0f);
                    reviewHeaderView.startAnimation(headerAnimation);
                    reviewsRecycler.setVisibility(View.VISIBLE);
                }
            }
        }, delay);
    }

    /**
     * Replaces the messages area with the error text; network errors show a generic title, others
     * the server message. A tap retries only when allowRetry is true, otherwise any earlier
     * listener is removed.
     */
    @Override
    public void onErrorWithRetry(ApiError apiError, boolean allowRetry) {
        messagesLayout.setVisibility(View.GONE);
        errorText.setText(apiError.isNetworkError() ? TX.getString(R.string.network_error_title) : apiError.getMessage());
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        errorContainer.startAnimation(animation);
        errorContainer.setVisibility(View.VISIBLE);
        if (allowRetry) {
            errorText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messagesLayout.setVisibility(View.VISIBLE);
                    errorContainer.setVisibility(View.GONE);
                    presenter.requestMoreReviews();
                }
            });
        }
        else {
            errorText.setOnClickListener(null);
        }
    }

    /**
     * A network failure keeps pending items and marks them failed so they can be retried; any
     * other error drops them and rebuilds the menu, whose items depend on pending state.
     */
    @Override
    public void onError(ApiError apiError) {
        if (apiError.isNetworkError()) {
            try {
                adapter.markPendingFailed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            adapter.removePending();
            invalidateOptionsMenu();
        }
    }

    /**
     * Rebuilds the list from downloaded messages and re-adds the leading rows; the newest item
     * becomes the presenter's last message.
     */
    @Override
    public void onMessagesReceived(List<Message> messages) {
        adapter.setMessages(messages);
        showRequestMessages();
        Message lastMessage = messages != null && messages.size() > 0 ? messages.get(messages.size() - 1) : null;
        presenter.setLastRead(lastMessage);
    }

    /**
     * Back closes the reviews panel first, then the emoji keyboard, consuming the press when it
     * was open. Otherwise it hides the keyboard, may show the rate-app prompt, opens the home
     * screen when this is the task root, and finishes.
     */
    @Override
    public void onBackPressed() {
        if (ratingOpen) {
            closeReviews();
        }
        else {
            if (bubblePopup != null && bubblePopup.isShowing()) {
                bubblePopup.dismiss();
            }
            inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
            if (emojiDelegate.hidePopup()) {
                return;
            }
            hideKeyboard(inputEditText);
            maybeShowRateUs();
            openHomeIfRoot();
            finish();
        }
    }

    /**
     * When this chat is the task's root and the main screen is not active, starts
     * MainFragmentActivity with show_messages, so finishing the chat leaves the user there rather
     * than outside the app.
     */
    private void openHomeIfRoot() {
        if (isTaskRoot() && !MainFragmentActivity.active) {
            Intent intent = new Intent(this, MainFragmentActivity.class);
            intent.putExtra("show_messages", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
    }

    /**
     * Same path as onBackPressed without the bubble and emoji checks.
     */
    public void onBackAction() {
        if (ratingOpen) {
            closeReviews();
        }
        else {
            hideKeyboard(inputEditText);
            maybeShowRateUs();
            openHomeIfRoot();
            finish();
        }
    }

    /**
     * An app rating of 0 is read as not rated yet, which triggers the controller's prompt.
     */
    private void maybeShowRateUs() {
        if (getApp().getSettings().shouldShowAppRate()) {
            getApp().getGlobalPresenter().showRateAppPrompt();
        }
    }

    /**
     * Writes only when something is unread: msgNew is reset to 0, just the read state is saved,
     * and the unread badge is refreshed.
     */
    final void markMessagesRead() {
        if (presenter.getRequest() != null && presenter.getRequest().msgNew > 0) {
            presenter.getRequest().msgNew = 0;
            RequestsRepository.saveReadState(presenter.getRequest(), getDatabase());
            getApp().updateBadgeCount();
        }
    }

    private void showUserBlockedState(boolean animate) {
        setBannerState(1, animate);
    }

    // Banner states: 1 user blocked, 2 closed by me, 3 blocked by the other side,
    // 4 closed by the other side, 5 expired, 6 closed and blocked by the other side
    private void setBannerState(int status, boolean animate) {
        // Only the first state applied after creation, or after the banner was hidden, takes
        // effect; once currentStatus is set, later calls do nothing and changes go through
        // animateBannerState. If the banner is
        // already visible at that first call, only state 6 is animated in.
        if (currentStatus == -1) {
            currentStatus = status;
            if (statusBannerView.getVisibility() == View.VISIBLE) {
                if (status == 6) {
                    animateBannerState(6);
                }
                return;
            }
            switch (status) {
                case 1:
                    statusBannerText.setText(TX.getString(R.string.user_blocked));
                    statusBannerText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            presenter.blockUser();
                        }
                    });
                    break;
                case 2:
                    statusBannerText.setText(TX.getString(R.string.request_closed_by_you));
                    statusBannerText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            presenter.closeChat();
                        }
                    });
                    break;
                case 3:
                    statusBannerText.setText(TX.getString(R.string.blocked_you));
                    statusBannerText.setOnClickListener(null);
                    break;
                case 4:
                    statusBannerText.setText(TX.getString(R.string.closed_you));
                    statusBannerText.setOnClickListener(null);
                    break;
                case 5:
                    statusBannerText.setText(TX.getString(R.string.request_closed));
                    statusBannerText.setOnClickListener(null);
                    break;
                case 6:
                    statusBannerText.setText(TX.getString(R.string.request_closed_and_blocked));
                    statusBannerText.setOnClickListener(null);
                    break;
            }
            // States 3, 4 and 6 use gray text; 1, 2 and 5 use opaque red.
            if (status == 3 || status == 4 || status == 6) {
                statusBannerText.setTextColor(grayColor);
            }
            else {
                statusBannerText.setTextColor(0xFFFF0000);
            }
            // The input bar is hidden whenever a banner is shown.
            if (inputBarLayout.getVisibility() == View.VISIBLE) {
                hideInputBar(animate);
            }
            if (animate) {
                UiUtils.fadeIn(statusBannerView, 400);
            }
            else {
                statusBannerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Chooses the banner from the request's current flags, animated: a blocked user gives 1;
     * closed gives 6 if closed by the user and blocked, 4 if closed by the user, else 2; blocked
     * alone gives 3. When none holds, the banner fades out over 300 ms, is set GONE with no state
     * recorded (so a later setBannerState applies again), and the input bar is shown.
     */
    private void updateBannerFromRequest() {
        final DetailsRequest request = presenter.getRequest();
        if (request.isUserBlocked()) {
            animateBannerState(1);
        }
        else if (request.closed) {
            if (request.isClosedByUser() && request.blocked) {
                animateBannerState(6);
            }
            else if (request.isClosedByUser()) {
                animateBannerState(4);
            }
            else {
                animateBannerState(2);
            }
        }
        else if (request.blocked) {
            animateBannerState(3);
        }
        else {
            AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
            fadeOut.setDuration(300);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    statusBannerView.setVisibility(View.GONE);
                    currentStatus = -1;
                    showInputBar(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            statusBannerView.startAnimation(fadeOut);
            showInputBar(true);
        }
    }

    /**
     * Two-step color crossfade: the current text color goes to transparent over 300 ms, then the
     * text and currentStatus switch and the color goes from 0 to the target over 300 ms. A call
     * for the state already recorded does nothing. The click listener changes at once, before the
     * text fades.
     */
    private void animateBannerState(int status) {
        if (status == currentStatus) {
            return;
        }
        String text = null;
        switch (status) {
            case 1:
                text = TX.getString(R.string.user_blocked);
                statusBannerText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.blockUser();
                    }
                });
                break;
            case 2:
                text = TX.getString(R.string.request_closed_by_you);
                statusBannerText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.closeChat();
                    }
                });
                break;
            case 3:
                statusBannerText.setOnClickListener(null);
                text = TX.getString(R.string.blocked_you);
                break;
            case 4:
                statusBannerText.setOnClickListener(null);
                text = TX.getString(R.string.closed_you);
                break;
            case 5:
                statusBannerText.setOnClickListener(null);
                text = TX.getString(R.string.request_closed);
                break;
            case 6:
                statusBannerText.setOnClickListener(null);
                text = TX.getString(R.string.request_closed_and_blocked);
                break;
        }
        final int toColor = (status == 3 || status == 4 || status == 6) ? grayColor : 0xFFFF0000;
        // fades the new text color in after the old text has faded out
        final ValueAnimator fadeInColorAnimator = ValueAnimator.ofInt(0, toColor);
        fadeInColorAnimator.setDuration(300);
        // ArgbEvaluator interpolates each color channel separately, so the in-between values are
        // proper colors rather than raw integer steps.
        fadeInColorAnimator.setEvaluator(new ArgbEvaluator());
        fadeInColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                statusBannerText.setTextColor((Integer) animation.getAnimatedValue());
            }
        });
        ValueAnimator colorAnimator = ValueAnimator.ofInt(statusBannerText.getCurrentTextColor(), 0x00000000);
        colorAnimator.setEvaluator(new ArgbEvaluator());
        colorAnimator.setDuration(300);
        final String finalText = text;
        final int finalStatus = status;
        colorAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                currentStatus = finalStatus;
                statusBannerText.setText(finalText);
                fadeInColorAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                statusBannerText.setTextColor((Integer) animation.getAnimatedValue());
            }
        });
        colorAnimator.start();
    }

    /**
     * Without animation the bar becomes INVISIBLE and keeps its space; with animation it slides
     * down by its own height over 500 ms and becomes GONE, freeing its space.
     */
    private void hideInputBar(boolean animate) {
        if (inputBarLayout.getVisibility() == View.VISIBLE) {
            if (!animate) {
                inputBarLayout.setVisibility(View.INVISIBLE);
                adapter.notifyDataSetChanged();
            }
            else {
                adapter.notifyDataSetChanged();
                Animation inputBarAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
                                                                     0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                                                                     TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
                inputBarAnimation.setDuration(500);
                inputBarAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        inputBarLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                inputBarLayout.startAnimation(inputBarAnimation);
            }
        }
    }

    /**
     * Does nothing when the bar is already visible. The animated path also places the messages
     * list above the bar again through a layout rule and clears its padding; both paths focus the
     * text field.
     */
    private void showInputBar(boolean animate) {
        if (inputBarLayout.getVisibility() != View.VISIBLE) {
            if (!animate) {
                inputBarLayout.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
                inputEditText.requestFocusFromTouch();
                inputEditText.requestFocus();
            }
            else {
                UiUtils.fadeIn(inputBarLayout, 500);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) messagesRecycler.getLayoutParams();
                params.addRule(RelativeLayout.ABOVE, R.id.input_bar_layout);
                messagesRecycler.setPadding(0, 0, 0, 0);
                adapter.notifyDataSetChanged();
                inputEditText.requestFocusFromTouch();
                inputEditText.requestFocus();
            }
        }
    }

    /**
     * Continues initViews when the request was not stored: the background comes from the request
     * only when no category id came with the intent, then the menu, messages (faded in), toolbar
     * and read state follow.
     */
    @Override
    public void onDetailsLoaded(DetailsRequest request) {
        if (request != null) {
            if (categoryId == 0) {
                backgroundBitmap = ChatUiUtils.applyBackground(this, request.getFieldId());
            }
            supportInvalidateOptionsMenu();
            loadMessages(request.id, true);
            updateToolbar(false);
            markMessagesRead();
        }
    }

    /**
     * An invalid request id ends the load: the list and the main error text are shown. Other
     * errors show a retry prompt on the empty-state layout whose tap hides it and calls
     * presenter.retry.
     */
    @Override
    public void onRequestError(ApiError error) {
        if (error.isRequestIdInvalid()) {
            showMessagesList();
            fadeOutErrorLayout();
            mainErrorText.setVisibility(View.VISIBLE);
        }
        else {
            showErrorWithRetry(error, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorLayout.setVisibility(View.INVISIBLE);
                    presenter.loadDetails(requestId);
                }
            });
        }
    }

    /**
     * Fades the layout out, sets the message when that ends, then fades it back in; the click
     * listener is attached right away.
     */
    private void showErrorWithRetry(ApiError error, View.OnClickListener onClickListener) {
        AlphaAnimation retryAnimation = new AlphaAnimation(0.0f, 1.0f);
        retryAnimation.setDuration(300);
        AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setDuration(300);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                emptyStateText.setText(error.isNetworkError() ? TX.getString(R.string.network_error_title) : error.getMessage());
                errorLayout.startAnimation(retryAnimation);
                errorLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        errorLayout.startAnimation(fadeOutAnimation);
        errorLayout.setOnClickListener(onClickListener);
    }

    /**
     * position is the row index passed in sendMessage; a toast is shown when the response says the
     * user is not active.
     */
    @Override
    public void onMessageSent(SendChatMessageResponse response, String msg, int position) {
        adapter.markMessageSent(position);
        if (!response.isUserActive()) {
            showMessage(TX.getString(R.string.added_to_home_screen));
        }
    }

    /**
     * SENDER_BLOCKED, REQUEST_CLOSED_BY_USER and REQUEST_EXPIRED remove the row at position and ask for
     * banner 3, 4 or 5; any other code marks the row at position failed and shows the error.
     */
    @Override
    public void onActionError(String s, int position, ApiError apiError) {
        switch (apiError.getCode()) {
            case "SENDER_BLOCKED":
                setBannerState(3, true);
                adapter.removeMessage(position);
                break;
            case "REQUEST_CLOSED_BY_USER":
                setBannerState(4, true);
                adapter.removeMessage(position);
                break;
            case "REQUEST_EXPIRED":
                adapter.removeMessage(position);
                setBannerState(5, true);
                break;
            default:
                adapter.markMessageFailed(position);
                handleApiError(apiError);
                break;
        }
    }

    final void showMessagesList() {
        AlphaAnimation showAnimation = new AlphaAnimation(0.0f, 1.0f);
        showAnimation.setDuration(600);
        messagesRecycler.startAnimation(showAnimation);
        messagesRecycler.setVisibility(View.VISIBLE);
    }

    /**
     * Refreshes the banner from the request and rebuilds the menu.
     */
    @Override
    public void showEmptyState() {
        updateBannerFromRequest();
        invalidateOptionsMenu();
    }

    /**
     * The flag chooses the banner: true gives 6 when the request is blocked and closed by the
     * user, else 4; false gives 2.
     */
    @Override
    public void setProgressVisible(boolean isClose) {
        if (isClose) {
            if (presenter.getRequest().blocked && presenter.getRequest().isClosedByUser()) {
                setBannerState(6, true);
            }
            else {
                setBannerState(4, true);
            }
        }
        else {
            setBannerState(2, true);
        }
    }

    /**
     * Requests banner state 1, the blocked-user banner.
     */
    @Override
    public void hideKeyboard() {
        setBannerState(1, true);
    }

    /**
     * The flag chooses the banner: true gives 6 when the request is closed by the user, else 3;
     * false gives 1.
     */
    @Override
    public void setInputEnabled(boolean isBlock) {
        DetailsRequest request = presenter.getRequest();
        if (isBlock) {
            if (request.closed && request.isClosedByUser()) {
                setBannerState(6, true);
            }
            else {
                setBannerState(3, true);
            }
        }
        else {
            setBannerState(1, true);
        }
    }

    @Override
    public void onErrorWithCode(int code, ApiError error) {
        handleApiError(error);
    }

    /**
     * Rebuilds the menu and refreshes the banner from the request's flags.
     */
    @Override
    public void showRetryPrompt() {
        supportInvalidateOptionsMenu();
        updateBannerFromRequest();
    }

    @Override
    public void clearMessages() {
        updateBannerFromRequest();
    }

    /**
     * An already-unblocked user only needs the banner refreshed; other errors are shown.
     */
    @Override
    public void onMessageError(ApiError error) {
        if (error.isUserAlreadyUnblocked()) {
            updateBannerFromRequest();
        }
        else {
            handleApiError(error);
        }
    }

    @Override
    public void onReviewError(ApiError error) {
        handleApiError(error);
    }

    /**
     * Saving the download and reading it back run in doInBackground, off the main thread;
     * onPostExecute delivers the list on the main thread, where onMessagesReceived can touch
     * views.
     */
    @Override
    public void onMessagesLoaded(GetAllMessagesResponse response, long requestId) {
        new AsyncTask<Void, Void, List<Message>>() {
            @Override
            protected List<Message> doInBackground(Void... params) {
                Message.saveAll(ChatActivity.this, getDatabase(), response, requestId);
                return Message.findAllByRequestId(ChatActivity.this, dateFormat, getDatabase(), requestId);
            }

            @Override
            protected void onPostExecute(List<Message> messages) {
                if (presenter != null) {
                    onMessagesReceived(messages);
                }
            }
        }.execute();
    }

    /**
     * Unlike onRequestError, the retry tap downloads all messages again instead of calling
     * presenter.retry.
     */
    @Override
    public void onCheckError(ApiError apiError) {
        showErrorWithRetry(apiError, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorLayout.setVisibility(View.INVISIBLE);
                presenter.loadAllMessages();
            }
        });
    }

    @Override
    public void onUpdateError(ApiError apiError) {

    }

    /**
     * Shows the messages area and hides the error container; no scrolling happens here.
     */
    @Override
    public void scrollToLatest() {
        messagesLayout.setVisibility(View.VISIBLE);
        errorContainer.setVisibility(View.GONE);
    }

    //Chat Adapter Callback
    @Override
    public void onFooterSecondaryAction() {
        getApp().getGlobalPresenter().showRateAppPrompt();
    }

    @Override
    public void onFooterPrimaryAction() {
        showRatingDialog();
    }

    @Override
    public void onRateRequested() {

    }

    /**
     * Resends the tapped message at the same position and marks that row pending until
     * onMessageSent or onActionError.
     */
    @Override
    public void onMessageClick(Message message, int position) {
        Log.v("ChatActivity", "onResendMessageClicked: " + message.msg);
        presenter.sendMessage(message, position);
        adapter.markMessagePending(position);
    }

    /**
     * Sends a contact through the controller, with whether the number is registered and whether to
     * send by SMS, then marks the pending row waiting; failures are logged.
     */
    @Override
    public void onRatingSubmit(String number, String name, String message, boolean needSendViaSms) {
        try {
            boolean numberRegistered = presenter.isPhoneRegistered(number);
            getApp().getGlobalPresenter().sendContact(requestId, number, name, message, numberRegistered, needSendViaSms, ChatActivity.this);
            adapter.markPendingWaiting();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a rating in which the adapter's position is passed as the rating value, then shows the
     * resend state.
     */
    @Override
    public void onItemAction(int position, String msg) {
        try {
            getApp().getGlobalPresenter().sendRating(presenter.getRequestId(), position, msg);
            adapter.showRatingResend();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the rating row for retry only when the error is a rate request and its rateValue
     * equals this chat's request id.
     */
    public void onEvent(ApiErrorEvent e) {
        if (e.isRateRequest() && presenter.getRequestId() == e.rateValue) {
            adapter.markRatingRetry();
        }
    }

    /**
     * On a confirmed send the presenter updates the request, the pending row is marked sent, the
     * toast depends on isActive, and the menu is rebuilt.
     */
    public void onEvent(ContactSentEvent e) {
        presenter.onContactSent(e);
        adapter.markPendingSent();
        if (!e.isActive()) {
            showMessage(TX.getString(R.string.added_to_home_screen));
        }
        else {
            showMessage(TX.getString(R.string.contact_sent));
        }
        supportInvalidateOptionsMenu();
    }

    /**
     * Mirrors onRatingReceived for a rating the user sent: stores the event's values, sets
     * messageOut and updates the adapter on the UI thread; the presenter's last message changes
     * only when one exists.
     */
    public void onEvent(RatingSentEvent e) {
        DetailsRequest request = presenter.getRequest();
        request.tsRating = e.ts;
        request.rating = e.rating;
        request.review = e.review;
        request.showRatingAfter = e.showAfter;
        request.lastUpdate = e.ts;
        request.messageOut = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.markRatingSent();
                adapter.showContactAfterRating();
            }
        });
        Message lastMessage = adapter.getLastTextMessage();
        if (lastMessage != null) {
            presenter.setLastRead(lastMessage);
        }
    }

    /**
     * While the emoji panel is open, the first key press closes it and is not passed on to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (emojiDelegate.closePopup()) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Cancels the notification that led here, if any, before opening the dialog.
     */
    public void showRatingDialog() {
        if (rateNotificationId != 0) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(rateNotificationId);
        }
        ChatRatingUtils.showRatingDialog(this, presenter.getRequest());
    }

    /**
     * The dialog is dismissed either way; the keyboard is hidden only when the dialog has a
     * focused view.
     */
    public void hideKeyboardAndDismiss(Dialog dialog) {
        View v = dialog.getCurrentFocus();
        if (v != null) {
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            dialog.dismiss();
        }
        else {
            dialog.dismiss();
        }
    }

    /**
     * A rating of 0 means no star chosen: a centered toast is shown and the dialog stays open.
     * Otherwise the rating appears as a pending row before the controller sends it, and the rate
     * menu item is hidden.
     */
    public void onRatingDialogSubmitted(Dialog dialog, int rating, String message) {
        if (rating == 0) {
            Toast toast = Toast.makeText(this, TX.getString(R.string.rate_me_dialog_not_rated), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        else {
            View currentFocus = dialog.getCurrentFocus();
            if (currentFocus != null) {
                inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            }
            String ratingText = ChatUiUtils.buildRatingMessage(this, rating, message);
            adapter.addPendingMessage(ratingText, rating, message);
            adapter.notifyDataSetChanged();
            messagesRecycler.scrollToPosition(adapter.getItemCount() - 1);
            getApp().getGlobalPresenter().sendRating(presenter.getRequestId(), rating, message);
            if (contactMenuItem != null) {
                contactMenuItem.setVisible(false);
            }
            dialog.dismiss();
        }
    }

    public void dismissDialog(Dialog dialog) {
        hideKeyboard2(dialog);
        dialog.dismiss();
    }

    /**
     * Strips the number to digits, then reads the presenter's cached phone check. The SMS
     * confirmation opens only when that check exists, the number is neither registered nor already
     * notified by SMS, and it parses for the user's country as a valid mobile number. A missing
     * check or a parse failure goes straight to sending; example: unregistered, not notified and a
     * valid landline gives a direct send with isRegistered false.
     */
    public void submitContactDialog(Dialog dialog, String number, String name, String message) {
        number = number.replaceAll("[^0-9]", "");
        CheckPhoneResponse result = presenter.getPhoneCheck(number);
        boolean isRegistered = result != null ? result.phoneRegistered : false;
        boolean showSendSmsDialog = result != null ? !(result.phoneRegistered || result.contactNotifiedBySMS) : false;
        boolean needSendConfirmation = false;
        if (showSendSmsDialog) {
            try {
                String country = getApp().getCountryCode();
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(number, country);
                if (phoneNumber == null) {
                    needSendConfirmation = false;
                }
                else if (!phoneUtil.isValidNumber(phoneNumber)) {
                    needSendConfirmation = false;
                }
                else if (phoneUtil.getNumberType(phoneNumber) != PhoneNumberUtil.PhoneNumberType.MOBILE) {
                    needSendConfirmation = false;
                }
                else {
                    needSendConfirmation = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (needSendConfirmation) {
            ChatSendContactUtils.showSmsConfirmationDialog(this, number, name, message);
        }
        else {
            addContactMessageLocal(number, name, message, false);
            messagesRecycler.scrollToPosition(adapter.getItemCount() - 1);
            supportInvalidateOptionsMenu();
            getApp().getGlobalPresenter().sendContact(presenter.getRequestId(), number, name, message, isRegistered, false, this);
            dialog.dismiss();
        }
    }

    /**
     * Sends the review SMS first, then adds the contact locally with whether the SMS went out,
     * sets messageOut, and sends the contact with that result.
     */
    public void submitMessageDialog(Dialog dialog, String number, String name, String message) {
        String cleanNumber = number.replaceAll("[^0-9]", "");
        boolean canSendSms = sendSms(presenter.getRequest().professionKeyword, cleanNumber);
        addContactMessageLocal(cleanNumber, name, message, canSendSms);
        messagesRecycler.scrollToPosition(adapter.getItemCount() - 1);
        supportInvalidateOptionsMenu();
        presenter.getRequest().messageOut = true;
        getApp().getGlobalPresenter().sendContact(presenter.getRequestId(), cleanNumber, name, message, false, canSendSms, this);
        messagesRecycler.scrollToPosition(adapter.getItemCount() - 1);
        dialog.dismiss();
    }

    /**
     * Sends without any SMS or registration check, so both flags passed to the controller are
     * false.
     */
    public void submitPlainDialog(Dialog dialog, String number, String name, String message) {
        number = number.replaceAll("[^0-9]", "");
        addContactMessageLocal(number, name, message, false);
        messagesRecycler.scrollToPosition(adapter.getItemCount() - 1);
        supportInvalidateOptionsMenu();
        getApp().getGlobalPresenter().sendContact(presenter.getRequestId(), number, name, message, false, false, this);
        dialog.dismiss();
    }

    /**
     * Prepends a plus to the digit-only number and replaces %s in the template with the keyword;
     * returns true only when sending and tracking ran without throwing.
     */
    private boolean sendSms(String keyword, String number) {
        boolean canSend = false;
        try {
            SmsManager sender = SmsManager.getDefault();
            number = "+" + number;
            String text = TX.getString(R.string.leave_review_sms_template).replace("%s", keyword);
            sender.sendTextMessage(number, null, text, null, null);
            AnalyticsWrapper.trackSmsInviteSent(presenter.getRequestId(), presenter.getRequest().professionKeyword);
            canSend = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return canSend;
    }

    /**
     * Visible only for outbox requests with a contact number, no rating yet and not closed in
     * either way; making it visible also shows the hint bubble. contactMenuItem must be assigned
     * before this is called.
     */
    private void updateContactMenuItem() {
        DetailsRequest request = presenter.getRequest();
        if (request != null) {
            boolean showContactMenu = !TextUtils.isEmpty(request.contactNumber) &&
                                      !request.hasRating() &&
                                      request.isOutbox() &&
                                      !request.closed &&
                                      !request.isClosedByUser();
            if (showContactMenu) {
                contactMenuItem.setVisible(true);
                showBubbleHint();
            }
            else {
                contactMenuItem.setVisible(false);
            }
        }
    }

    /**
     * Shown at most once per instance and never over one already showing. It is placed by absolute
     * coordinates: x is screen width minus 160 dp and y is 75 dp, so on a 1080 px screen where 160
     * dp converts to 480 px it starts at x 600. It dismisses itself after 5 seconds if still
     * showing, and failures are logged.
     */
    private void showBubbleHint() {
        if (bubbleShown || (bubblePopup != null && bubblePopup.isShowing())) {
            return;
        }
        try {
            BubbleLayout bubbleLayout = (BubbleLayout) LayoutInflater.from(this).inflate(R.layout.bubble_layout, null);
            bubblePopup = BubblePopupHelper.create(this, bubbleLayout);
            int[] location = new int[2];
            View actionViewTag = toolbar.getChildAt(1);
            actionViewTag.getLocationInWindow(location);
            bubbleLayout.setArrowDirection(ArrowDirection.TOP);
            bubbleLayout.setBubbleColor(0xFF000000);
            int deviceWidth = getApp().getScreenWidth();
            int bubbleWidth = Utils.dpToPx(this, 160);
            int xOffset = deviceWidth - bubbleWidth;
            int yOffset = Utils.dpToPx(this, 75);
            bubblePopup.showAtLocation(actionViewTag, Gravity.NO_GRAVITY, xOffset, yOffset);
            this.bubbleShown = true;
            bubbleLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (bubblePopup != null && bubblePopup.isShowing()) {
                        bubblePopup.dismiss();
                    }
                }
            }, 5000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the keyboard only when the dialog has a focused view; dismissing is left to the
     * caller.
     */
    private void hideKeyboard2(Dialog dialog) {
        View v = dialog.getCurrentFocus();
        if (v != null) {
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Pending sends are retried once the connection is back and not roaming.
     */
    public void onEvent(ConnectionTypeChangedEvent e) {
        if (e.isConnectedNotRoaming()) {
            presenter.sendNextQueued();
        }
    }

    /**
     * Attached to the reviews list in onResume; shows the reviews header once the first item is
     * fully visible, that is, when the list is at its top, and never hides it again.
     */
    private class RequestScrollListener extends RecyclerView.OnScrollListener {
        private LinearLayoutManager layoutManager;

        public RequestScrollListener(LinearLayoutManager layoutManager) {
            this.layoutManager = layoutManager;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0 && reviewHeaderView != null) {
                reviewHeaderView.setVisibility(View.VISIBLE);
            }
        }
    }

    // Refreshes the shown message dates when the day changes
    private class DateChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
