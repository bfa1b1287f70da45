/*
 * Shared base for the message-list fragments. It inflates fragment_messages and wires its views,
 * including a vertical LinearLayoutManager and a slide-in item animator. It registers with the
 * event bus in onActivityCreated and unregisters in onDestroy. Subclasses create the adapter after
 * super.onActivityCreated returns. isListEmpty, setLoadMoreEnabled and removeRequestsByIds accept
 * a null adapter; filterByDate and scrollToEnd use it directly. The footer doubles as the error
 * area filled by showError. The no-messages icon is a static bitmap shared by every instance and
 * dropped when a view is destroyed.
 */
package com.pelteza.messages;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelteza.R;
import com.pelteza.app.CheckMateApp;
import com.pelteza.app.Utils;
import com.pelteza.controls.KeyboardListenerRelativeLayout;
import com.pelteza.fragments.CheckMateFragment;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;

import java.util.Calendar;
import java.util.List;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

import me.zhanghai.android.materialprogressbar.IndeterminateHorizontalProgressDrawable;

public class MessagesBaseFragment extends CheckMateFragment {

    protected RecyclerView recyclerView;
    protected RequestsAdapter adapter;
    protected LinearLayoutManager layoutManager;

    protected RequestsAdapter.OnChatSelectedListener chatSelectedListener;

    /**
     * The footer is the empty_container that holds the icon and error text, and showError makes it
     * visible.
     */
    protected LinearLayout footer, listContainer;
    protected ImageView emptyIcon;
    protected RequestsAdapter.LoadMoreButtonListener loadMoreListener;
    protected TextView emptyText;
    protected ProgressBar progressBar;
    protected TextView errorText;
    /**
     * Set by a subclass when filtering and cleared when the filter is cleared.
     */
    protected String searchQuery;
    protected MessagesFragmentCallback callback;

    /**
     * Static, so it is decoded once and reused across instances until onDestroyView drops it.
     */
    private static Bitmap noMessagesBitmap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_messages, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // setupViews must run first. Subclasses create the adapter only after this method returns.
        super.onActivityCreated(savedInstanceState);

        setupViews(getView());
        registerEventBus();
    }

    private void setupViews(View view) {
        ((KeyboardListenerRelativeLayout)view).setSoftKeyboardListener(new FragmentKeyboardListener(this));
        int actionBarHeight = Utils.getActionBarHeight(getActivity());

        footer = (LinearLayout) view.findViewById(R.id.empty_container);
        emptyIcon = (ImageView) view.findViewById(R.id.empty_icon);

        listContainer = (LinearLayout) view.findViewById(R.id.list_container);
        TextView messagesText = (TextView) view.findViewById(R.id.messages_text);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);

        // Adds and removals take 300 ms. Change animations are off, so an updated row is rebound
        // in place without a cross-fade.
        SlideInUpAnimator animator = new ReuseSlideInAnimator(this);
        animator.setAddDuration(300);
        animator.setRemoveDuration(300);
        animator.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(animator);

        Typeface typeface = getApp().getTypeface(3);

        emptyText = (TextView) view.findViewById(R.id.empty_text);
        emptyText.setTypeface(typeface);

        // Example: an action bar of 112 px at density 2.0 gives 112 + 96 = 208 px of bottom
        // padding.
        int bottomPadding = actionBarHeight + Utils.dpToPx(getActivity(), 48);
        listContainer.setPadding(0, 0, 0, bottomPadding);

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        progressBar.setIndeterminateDrawable(new IndeterminateHorizontalProgressDrawable(getActivity()));
        // Starts visible. Nothing in this class hides it.
        progressBar.setVisibility(View.VISIBLE);

        errorText = (TextView) view.findViewById(R.id.error_text);
        errorText.setTypeface(typeface);

        getApp().applyTypeface(messagesText, Typeface.BOLD);
    }

    public void onKeyboardShown() {

    }

    public void onKeyboardHidden() {

    }

    public void setChatSelectedListener(RequestsAdapter.OnChatSelectedListener chatSelectedListener) {
        this.chatSelectedListener = chatSelectedListener;
    }

    /**
     * SPANNABLE keeps the spans from Html.fromHtml. The list container is hidden so only the
     * footer's icon and message show.
     */
    protected void showError(Spanned message) {
        errorText.setText(message, TextView.BufferType.SPANNABLE);
        footer.setVisibility(View.VISIBLE);
        emptyIcon.setImageBitmap(getNoMessagesBitmap());

        listContainer.setVisibility(View.GONE);
    }

    /**
     * Decoded lazily at 110 dp square, for example 330 px at density 3.0. The drawable is looked
     * up by its resource name.
     */
    private Bitmap getNoMessagesBitmap() {
        if (noMessagesBitmap == null) {
            int size = Utils.dpToPx(getActivity(), 110);
            int resourceId = Utils.getDrawableId(getActivity(), "no_messages_icon");
            noMessagesBitmap = Utils.decodeSampledResource(getResources(), resourceId, size, size, Bitmap.Config.ARGB_8888);
        }
        return noMessagesBitmap;
    }

    public boolean isListEmpty() {
        // A missing adapter counts as an empty list.
        return adapter == null || !adapter.hasRequests();
    }

    public void setLoadMoreEnabled(boolean enabled) {
        if (adapter != null) {
            adapter.setLoadingMore(enabled);
        }
    }

    public void removeRequestsByIds(List<Long> ids) {
        // Rows are removed only when the adapter holds some. Any exception is printed and
        // swallowed.
        try {
            if (adapter != null && adapter.hasRequests()) {
                adapter.removeRequests(ids);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void filterByDate(Calendar calendar) {
        adapter.setCalendar(calendar);
    }

    @Override
    protected CheckMateApp getApp() {
        return CheckMateApp.getInstance();
    }

    /**
     * Does not scroll. After the next layout, ScrollCheckRunnable adjusts the load-more button and
     * footer. It is skipped for an empty adapter, where the last position would be -1.
     */
    protected void scrollToEnd() {
        if (adapter.getItemCount() != 0) {
            ScrollUtils.addOnGlobalLayoutListener(recyclerView, new ScrollCheckRunnable(this));
        }
    }

    public void showList() {
        listContainer.setVisibility(View.VISIBLE);
    }

    public void showNoMessages() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerEventBus in onActivityCreated.
        unregisterEventBus();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Only when the icon holds a drawable is it detached and its callback cleared. The static
        // bitmap is then dropped, so the next showError decodes it again.
        try {
            Drawable d = emptyIcon.getDrawable();
            if (d != null) {
                emptyIcon.setImageDrawable(null);
                d.setCallback(null);

                if (noMessagesBitmap != null) {
                    noMessagesBitmap = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Implemented by the host to learn when the fragment's adapter is set up.
     */
    public interface MessagesFragmentCallback {
        public void onViewReady();
    }
}
