/*
 * Shows an emoji picker in a PopupWindow that is sized like the soft keyboard and pinned to the
 * bottom of the anchor view, so it covers the keyboard area. The constructor wires the click
 * handlers, loads a stored keyboard height, builds the pager and popup, and then registers a
 * layout listener that measures the keyboard on every layout pass. That listener and togglePanel
 * share keyboardShown, keyboardHeight and lastHeightDifference. setupEmojiPager must run before
 * addKeyboardListener because the listener dismisses popupWindow. The emoji button shows the panel
 * over an open keyboard, opens the keyboard first when it is closed, or dismisses a panel that is
 * already showing.
 */
package com.pelteza.chat;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.pelteza.R;
import com.pelteza.app.Utils;
import com.pelteza.controls.emoji.EmoticonsPagerAdapter;
import com.pelteza.controls.tabs.SlidingTabLayout;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.emoji.Emojicon;

/**
 * Responsible for handling the panel with emoji.
 */

public class EmojiDelegate {
    private ChatActivity activity;
    ImageView emojiButton;
    EmojiconEditText inputEditText;
    boolean keyboardShown;
    private View emojiPanelView;
    private InputMethodManager inputMethodManager;
    private int keyboardHeight;
    PopupWindow popupWindow;
    int selectedPage;
    View anchorView;
    /**
     * Last measured gap between the root view's bottom and the visible frame; a drop of more than
     * 50 px from this value is read as the keyboard closing.
     */
    int lastHeightDifference = 0;
    /**
     * keyboardHeightSaved is true when settings held a nonzero height; togglePanel uses it to
     * decide whether it must measure the keyboard before showing the panel.
     */
    boolean hasNavigationBar = false, keyboardHeightSaved;
    int navigationBarHeight = 0;

    public EmojiDelegate(final ChatActivity activity,
                         final ImageView emojiButton,
                         final EmojiconEditText inputEditText, final View anchorView) {

        this.activity = activity;
        this.emojiButton = emojiButton;
        this.inputEditText = inputEditText;
        this.anchorView = anchorView;

        // The navigation bar height is later subtracted from each measurement so the bar is not
        // counted as keyboard.
        hasNavigationBar = Utils.hasNavigationBar(activity);
        navigationBarHeight = hasNavigationBar ? Utils.getNavigationBarHeight(activity) : 0;

        inputEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the text field while the panel is up closes the panel so the keyboard
                // underneath can be used.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });

        this.emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Note the inversion: with the keyboard up, togglePanel(false) shows the panel at
                // once; with it down, togglePanel(true) opens the keyboard first.
                if (!popupWindow.isShowing()) {
                    if (keyboardShown)
                        togglePanel(false);
                    else
                        togglePanel(true);
                } else {
                    popupWindow.dismiss();
                    emojiButton.setImageResource(R.drawable.emoji1);
                }
            }
        });

        // Inflated without a parent because the view becomes the popup's content rather than part
        // of the activity layout.
        emojiPanelView = activity.getLayoutInflater().inflate(R.layout.view_emoji_pager, null);

        inputMethodManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        int savedHeight = activity.getApp().getSettings().getInt("keyboard_height");
        // Zero means no height has been stored yet.
        keyboardHeightSaved = savedHeight == 0 ? false : true;
        // Stored values below 200 fall back to 263 dp; for example a stored 150 is replaced, and
        // setKeyboardHeight writes the result back to settings when it exceeds 100.
        setKeyboardHeight(savedHeight < 200 ? Utils.dpToPx(activity, 263) : savedHeight);
        setupEmojiPager();
        addKeyboardListener(anchorView);
        inputEditText.setText("");
    }

    private void setupEmojiPager() {
        final ViewPager pager = (ViewPager) emojiPanelView.findViewById(R.id.pager);
        // Keeps up to three pages on each side of the current one alive, so most of the six pages
        // are not rebuilt when swiping.
        pager.setOffscreenPageLimit(3);
        final ImageView backSpaceButton = (ImageView) emojiPanelView.findViewById(R.id.delete_button);
        View.OnClickListener tabClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tab ids map to pager positions 0 to 5 in the same order as tabButtons, which
                // onPageSelected depends on.
                switch (view.getId()) {
                    case R.id.recent_tab_button:
                        pager.setCurrentItem(0, true);
                        break;
                    case R.id.panda_tab_button:
                        pager.setCurrentItem(1, true);
                        break;
                    case R.id.emoticons_tab_button:
                        pager.setCurrentItem(2, true);
                        break;
                    case R.id.symbol_tab_button:
                        pager.setCurrentItem(3, true);
                        break;
                    case R.id.nature_tab_button:
                        pager.setCurrentItem(4, true);
                        break;
                    case R.id.sport_tab_button:
                        pager.setCurrentItem(5, true);
                        break;
                }
            }
        };
        final ImageView[] tabButtons = new ImageView[]{
                (ImageView) emojiPanelView.findViewById(R.id.recent_tab_button),
                (ImageView) emojiPanelView.findViewById(R.id.panda_tab_button),
                (ImageView) emojiPanelView.findViewById(R.id.emoticons_tab_button),
                (ImageView) emojiPanelView.findViewById(R.id.symbol_tab_button),
                (ImageView) emojiPanelView.findViewById(R.id.nature_tab_button),
                (ImageView) emojiPanelView.findViewById(R.id.sport_tab_button)};
        for (ImageView tabButton : tabButtons) {
            tabButton.setOnClickListener(tabClickListener);
        }
        backSpaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends only an ACTION_DOWN for DEL with flags 6, which is FLAG_SOFT_KEYBOARD plus
                // FLAG_KEEP_TOUCH_MODE, so the field deletes one character as if the soft
                // keyboard's delete key were pressed.
                KeyEvent keyEvent = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, 6);
                inputEditText.dispatchKeyEvent(keyEvent);
            }
        });
        EmoticonsPagerAdapter emoticonsPagerAdapter = new EmoticonsPagerAdapter(
                activity, new EmoticonsPagerAdapter.OnEmojiconClickedListener() {
            @Override
            public void onEmojiconClicked(Emojicon emojicon) {
                // Appends to the end of the whole text regardless of cursor position, then moves
                // the cursor after the new emoji.
                String newValue = inputEditText.getText().toString() + emojicon.a();
                inputEditText.setText(newValue);
                inputEditText.setSelection(newValue.length());
            }
        });

        pager.setAdapter(emoticonsPagerAdapter);

        // Without recent emoji the first page is skipped
        if (!emoticonsPagerAdapter.hasRecentEmojis()) {
            pager.setCurrentItem(1);
            // selectedPage must match the highlighted tab, because onPageSelected clears the
            // highlight on tabButtons[selectedPage].
            selectedPage = 1;
            tabButtons[0].setFocusable(false);
            tabButtons[0].setSelected(false);
            tabButtons[1].setSelected(true);
            tabButtons[1].requestFocus();
        } else {
            selectedPage = 0;
            tabButtons[0].setSelected(true);
        }
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // selectedPage still holds the previous page here, so its tab is cleared before
                // the new one is highlighted.
                tabButtons[selectedPage].setSelected(false);
                tabButtons[i].setSelected(true);
                selectedPage = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        final int color = ContextCompat.getColor(activity, R.color.text_accent_material_light);
        SlidingTabLayout tabLayout = (SlidingTabLayout) emojiPanelView.findViewById(R.id.tabs_layout);
        tabLayout.setDistributeEvenly(true);

        tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                // Every tab uses the same accent color for its indicator.
                return color;
            }
        });
        tabLayout.setViewPager(pager);
        // Not focusable, so the edit text keeps input focus and the keyboard can stay open beneath
        // the panel; the height set here may be stale, so showPanel sets it again.
        popupWindow = new PopupWindow(
                emojiPanelView, LinearLayout.LayoutParams.MATCH_PARENT, keyboardHeight, false);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                emojiButton.setImageResource(R.drawable.emoji1);
            }
        });
    }

    public void setKeyboardHeight(final int height) {
        // Heights of 100 px or less are ignored as small layout shifts; accepted values are
        // written to settings immediately.
        if (height > 100) {
            this.keyboardHeight = height;
            activity.getApp().getSettings().putInt("keyboard_height",
                    this.keyboardHeight);
        }
    }

    private void addKeyboardListener(final View view) {
        final ViewTreeObserver observer = view.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                view.getWindowVisibleDisplayFrame(r);
                int screenHeight = view.getRootView().getHeight();
                // Example: root height 1920, r.bottom 1100 and a 144 px navigation bar give 1920 -
                // 144 - 1100 = 676 px of keyboard.
                int heightDifference = screenHeight - r.bottom;
                if (hasNavigationBar) {
                    heightDifference = screenHeight - navigationBarHeight - r.bottom;
                }

                // A shrink of more than 50 px, such as 676 to 0, means the keyboard closed, so the
                // panel is dismissed instead of floating over empty space.
                if (lastHeightDifference - heightDifference > 50) {
                    popupWindow.dismiss();
                }
                lastHeightDifference = heightDifference;
                // Any gap above 100 px counts as an open keyboard and becomes the new panel
                // height.
                if (heightDifference > 100) {
                    keyboardShown = true;
                    setKeyboardHeight(heightDifference);
                } else {
                    keyboardShown = false;
                }
            }
        });
    }

    /**
     * Returns true only when a showing panel was dismissed by this call.
     */
    public boolean hidePopup() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
            return true;
        } else
            return false;
    }

    /**
     * Hides the emoji keyboard if it is visible.
     *
     * @return True if the emoji keyboard was visible and was hidden, false otherwise
     */
    public boolean closePopup() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
            return true;
        }
        return false;
    }

    /**
     * Without a saved height, the panel waits for a layout pass after the keyboard opens so the
     * real keyboard height can be measured first.
     */
    private void togglePanel(boolean openKeyboard) {
        if (!openKeyboard) {
            showPanel();
        } else if (!keyboardHeightSaved) {
            ScrollUtils.addOnGlobalLayoutListener(anchorView, new Runnable() {
                public void run() {
                    Rect r = new Rect();
                    anchorView.getWindowVisibleDisplayFrame(r);
                    int screenHeight = anchorView.getRootView().getHeight();
                    // r.bottom is the position above soft keypad or device button.
                    // if keypad is shown, the r.bottom is smaller than that before.
                    int heightDifference = screenHeight - r.bottom;
                    if (hasNavigationBar) {
                        heightDifference = screenHeight - navigationBarHeight - r.bottom;
                        Log.v("EmojiDelegate", "heightDifference with navigationBar: " + heightDifference);
                    }

                    if (lastHeightDifference - heightDifference > 50) {
                        popupWindow.dismiss();
                    }
                    lastHeightDifference = heightDifference;
                    if (heightDifference > 100) {
                        keyboardShown = true;
                        // Marks the height as known so later toggles skip this measuring path.
                        keyboardHeightSaved = true;
                        Log.v("EmojiDelegate", "changeKeyboardHeight() keyboard is shown");
                        setKeyboardHeight(heightDifference);
                    } else
                        keyboardShown = false;

                    // The panel is shown even when no keyboard was detected, using the current
                    // keyboardHeight.
                    showPanel();
                }
            });

            // Focus is taken before the keyboard is requested so the keyboard attaches to this
            // field.
            inputEditText.requestFocusFromTouch();

            activity.showKeyboard(inputEditText);

        } else {
            inputEditText.requestFocusFromTouch();
            // The height is already known, so the panel is shown without waiting for the
            // keyboard's layout pass.
            inputMethodManager.showSoftInput(inputEditText, 0);
            showPanel();
        }
    }

    final void showPanel() {
        // Reapplied on every show because the layout listener may have changed keyboardHeight
        // after the popup was created.
        popupWindow.setHeight(keyboardHeight);
        popupWindow.showAtLocation(
                anchorView, Gravity.BOTTOM, 0, hasNavigationBar ? navigationBarHeight : 0);
        // While the panel is visible the button shows a keyboard icon; the dismiss listener
        // restores the emoji icon.
        emojiButton.setImageResource(R.drawable.ic_action_keyboard);
    }
}
