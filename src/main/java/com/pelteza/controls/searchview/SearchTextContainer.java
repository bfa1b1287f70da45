/*
 * Holds the search box's SearchEditText (id search_edit) and keeps its text and the
 * SearchController's query the same in both directions: typing sets the controller's query (the
 * flag tells whether the delete key was just pressed), and a query set on the controller is shown
 * in the field. A tap on the field or typing moves the controller into text-entry mode, and the keyboard's
 * search action submits the query through notifyQueryRefresh. Needs onFinishInflate to have run
 * before setPlaySearchController.
 */
package com.pelteza.controls.searchview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelteza.R;
import com.pelteza.models.Keyword;

public class SearchTextContainer extends FrameLayout implements SearchListener {

    /** The mode in which the user types into the field. */
    static final int MODE_TEXT_ENTRY = 3;

    private SearchController controller;
    private SearchEditText editText;
    /** True while the field is being set from the controller, so the change is not sent back. */
    private boolean updatingText;
    private boolean deleteKeyPressed;

    public SearchTextContainer(Context context) {
        super(context);
    }

    public SearchTextContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchTextContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        editText = (SearchEditText) findViewById(R.id.search_edit);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!updatingText && controller != null) {
                    // typing always happens in text entry
                    if (controller.getMode() != MODE_TEXT_ENTRY) {
                        controller.setMode(MODE_TEXT_ENTRY, false);
                    }
                    controller.setQuery(s.toString(), deleteKeyPressed);
                }
                deleteKeyPressed = false;
            }
        });

        editText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    deleteKeyPressed = true;
                }
                return false;
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH && controller != null) {
                    controller.notifyQueryRefresh(false);
                    return true;
                }
                return false;
            }
        });

        editText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && controller != null) {
                    controller.setMode(MODE_TEXT_ENTRY, false);
                }
                return false;
            }
        });
    }

    public void setPlaySearchController(SearchController c) {
        if (controller != null) {
            controller.removeListener(this);
        }
        controller = c;
        controller.addListener(this);
    }

    @Override
    public void onModeChanged(int mode, boolean bySelection) {
    }

    @Override
    public void onKeywordSelected(Keyword keyword) {
    }

    @Override
    public void onQueryChanged(String query, boolean bySelection, boolean calledFromUserEvent) {
        if (!query.equals(editText.getText().toString())) {
            updatingText = true;
            editText.setText(query);
            editText.setSelection(query.length());
            updatingText = false;
        }
    }

    @Override
    public void onQueryRefresh(String query, boolean bySelection) {
    }
}
