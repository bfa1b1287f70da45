/*
 * Shows the network screen: a three-column grid of categories under a full-width header row, over
 * a square photo slideshow that moves at half speed when the list is pulled down. On view creation
 * it builds the views, binds a presenter to this view and asks it for categories. When the
 * presenter returns raw categories, the loader animation starts. When that animation finishes or
 * times out, loadCategories reads categories from the local database and shows them with slides,
 * or else asks the presenter to refresh. Event bus updates change the loader total, reload
 * categories or reload people, and slide callbacks pass slide text to the adapter's header row.
 */
package com.pelteza.mycloud;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelteza.R;
import com.pelteza.api.error.ApiError;
import com.pelteza.app.Utils;
import com.pelteza.controls.GridDividerDecoration;
import com.pelteza.controls.MyNetworkLoader;
import com.pelteza.controls.photosview.SlideInfo;
import com.pelteza.data.DataBaseManager;
import com.pelteza.data.MyNetworkStorage;
import com.pelteza.events.CloudUpdatedEvent;
import com.pelteza.events.PeopleUpdatedEvent;
import com.pelteza.fragments.MainBaseFragment;
import com.pelteza.localization.TX;
import com.pelteza.models.Category;
import com.pelteza.models.MyNetworkCategory;
import com.pelteza.mycloud.professions.MyNetworkProfessionsActivity;
import com.pelteza.uiutils.BounceTouchListener;
import com.pelteza.uiutils.UiUtils;
import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.nineoldandroids.view.ViewHelper;

import java.util.List;

public class MainMyNetworkFragment extends MainBaseFragment implements MyNetworkLoader.OnAnimationEndListener, MyNetworkCategoriesAdapter.OnCategorySelectListener, MyNetworkPhotosView.SlidesListener, MyNetworkView {
    private ObservableRecyclerView recyclerView;

    MyNetworkPhotosView photosView;
    MyNetworkLoader networkLoader;
    MyNetworkCategoriesAdapter categoriesAdapter;
    FrameLayout photosContainer;
    private LinearLayout categoryHeader;
    private ImageView headerImage;

    /**
     * Static so the decoded header image is shared across fragment instances and decoded only
     * once. onDestroy clears it, so the next view creation decodes it again.
     */
    private static Bitmap cachedHeaderBitmap;

    /**
     * Cell height and width, computed in initViews and handed to every new adapter.
     */
    private int itemHeight;
    private int itemWidth;

    MyNetworkPresenter presenter;

    /**
     * Holds either the error stub or, after showError inflates it, the inflated error view.
     * onTimeout checks its visibility before reloading.
     */
    View errorView;
    /**
     * Equals the scroll range (screen width minus logo size), which the parallax listener
     * subtracts from the pull distance.
     */
    int headerOffset;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mynetwork, container, false);
        // Views must exist before the presenter is asked for data, because its callbacks use
        // recyclerView, photosView and networkLoader.
        initViews(view);
        presenter = new MyNetworkPresenter(this);

        // Registered before the load starts so that update events raised during the load reach
        // this fragment.
        registerEventBus();
        presenter.loadCategories();

        return view;
    }

    private void initViews(View view) {
        recyclerView = (ObservableRecyclerView) view.findViewById(R.id.recycler);
        GridLayoutManager layoutManager = new GridLayoutManager(view.getContext(), 3);
        // the header row spans all three columns
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                return i == 0 ? 3 : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridDividerDecoration(getActivity(), false));

        categoryHeader = (LinearLayout) view.findViewById(R.id.category_header);

        UiUtils.findProgressBar(view, R.id.loader);
        // The loader starts from the stored specialists count as its total.
        networkLoader = new MyNetworkLoader(view, getApp().getSettings().getInt("specialists_count"));
        networkLoader.setOnAnimationEndListener(this);

        photosContainer = (FrameLayout) view.findViewById(R.id.photos_container);
        int logoHeight = getResources().getDimensionPixelSize(R.dimen.professions_header_logo_size);
        photosView = new MyNetworkPhotosView(getActivity(), photosContainer);
        photosView.setSlidesListener(MainMyNetworkFragment.this);
        // The placeholder is prepared while the container stays hidden; it becomes visible only
        // once categories are shown.
        photosView.showPlaceholder();
        photosContainer.setVisibility(View.GONE);

        headerImage = (ImageView) view.findViewById(R.id.header_image);
        int headerDrawableId = Utils.getDrawableId(getActivity(), "my_cloud_header");
        if (cachedHeaderBitmap == null)
        {
            cachedHeaderBitmap = BitmapFactory.decodeResource(getResources(), headerDrawableId);
        }
        headerImage.setImageBitmap(cachedHeaderBitmap);

        // Using the screen width as the height makes the photo area square.
        int containerHeight = getApp().getScreenWidth();
        int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        int margin = Utils.dpToPx(getActivity(), 20);

        // Usable height is the screen minus the status bar and 50dp.
        int headerContentHeight = screenHeight - Utils.getStatusBarHeight(getActivity()) - Utils.dpToPx(getActivity(), 50);
        int scrollRange = containerHeight - logoHeight;
        headerOffset = scrollRange;
        // Four rows fill the space below the logo. For example, 1920px screen − 75px status −
        // 150px gives 1695; minus a 200px logo gives 1495, and 1495 / 4 = 373px per cell.
        itemHeight = (headerContentHeight - logoHeight) / 4;
        // Three columns share the width minus a 20dp margin. For example, (1080 − 60) / 3 = 340px.
        itemWidth = (containerHeight - margin) / 3;

        RelativeLayout.LayoutParams photosLayoutParams = (RelativeLayout.LayoutParams) photosContainer.getLayoutParams();
        photosLayoutParams.height = containerHeight;
        photosContainer.setLayoutParams(photosLayoutParams);

        // The photos start half the scroll range above their place, which matches the parallax
        // formula at zero pull.
        ViewHelper.setTranslationY(photosContainer, -scrollRange / 2);

        BounceTouchListener touchListener = new BounceTouchListener(recyclerView);
        // Capping the pull at the scroll range means a full pull brings the photos exactly to 0.
        touchListener.setMaxTranslation(scrollRange);
        recyclerView.setOnTouchListener(touchListener);
        // moves the photos at half the speed of the list for a parallax effect
        touchListener.setOnTranslateListener(new BounceTouchListener.OnTranslateListener() {
            @Override
            public void onTranslate(float translationY) {
                // Only downward pulls move the photos. Example with range 880: a pull of 0 gives
                // −440, 440 gives −220 and 880 gives 0.
                if (translationY > 0) {
                    float photosPosition = (translationY - headerOffset) / 2;
                    ViewHelper.setTranslationY(photosContainer, photosPosition);
                }
            }
        });
    }

    final void showCategories(List<MyNetworkCategory> categories, LongSparseArray<Uri> imageUris)
    {
        // Callbacks can arrive after the fragment is detached, when there is no activity or
        // resources to use.
        if(getActivity() == null)
            return;
        int logoHeight = getResources().getDimensionPixelSize(R.dimen.professions_header_logo_size);
        int bottomMargin = Utils.dpToPx(getActivity(), 34);
        // Becomes the top margin of the header's slide text: logo height minus 34dp.
        int totalOffset = logoHeight - bottomMargin;
        // A fresh adapter replaces any previous one on each call.
        categoriesAdapter = new MyNetworkCategoriesAdapter(categories, itemHeight, itemWidth, totalOffset, imageUris, this);
        recyclerView.setAdapter(categoriesAdapter);
        recyclerView.scrollToPosition(0);
    }

    @Override
    public void onSequenceFinished() {
        // Reloads only when no global update is running and the slideshow has more than one slide.
        // Otherwise onSlidesReady or a CloudUpdatedEvent triggers the reload later.
        if ((!getApp().getGlobalPresenter().isUpdating()) && (photosView.hasMultipleSlides())) {
            loadCategories();
        }
    }

    @Override
    public void onTimeout() {
        // The error view is looked up lazily. The reload is skipped while an error is on screen,
        // so the error is not covered by a reload.
        if (errorView == null) {
            View v = getView();
            if(v != null)
                errorView = v.findViewById(R.id.viewstub_error);
        }
        if ((errorView == null) || (errorView.getVisibility() != View.VISIBLE)) {
            loadCategories();
        }
    }

    /**
     * Reads stored categories from the database and shows them, or falls back to a presenter
     * refresh when none are stored.
     */
    final void loadCategories() {
        MyNetworkStorage.loadCategories(DataBaseManager.getOrCreate(getActivity()).getDatabase(),
                new MyNetworkStorage.OnCategoriesReadListener() {
                    @Override
                    public void onCategoriesRead(List<MyNetworkCategory> categories, LongSparseArray<Uri> imageUris) {
                        // Null means nothing is stored yet, so the photos are hidden and the
                        // presenter fetches again.
                        if (categories == null) {
                            hidePhotosContainer();
                            presenter.refresh();
                        } else {
                            showCategories(categories, imageUris);
                            showPhotosContainer(true);
                            if (errorView != null)
                                errorView.setVisibility(View.GONE);
                            networkLoader.stop();
                            photosView.showSlides(dataLoaded);
                        }
                    }
                });

        // The category header fades out as soon as the read is issued, whatever its result.
        UiUtils.fadeOut(categoryHeader, 300);
    }

    /**
     * Sets the loader total from the event offset. When no more data is coming, the slideshow is
     * notified. Otherwise, and only while the loader is idle or finished, the screen either loads
     * categories (if only the header row exists) or reloads them (if the event carries items).
     */
    @SuppressWarnings("unused")
    public void onEvent(CloudUpdatedEvent event) {
        try {
            networkLoader.setTotalCount(event.offset);
            if (!event.hasMore) {
                photosView.notifyIfReadySafely();
            } else {
                if ((!networkLoader.isStarted()) || (networkLoader.isFinished())) {
                    // Item count includes the header row, so more than 1 means at least one real
                    // category. For example, header plus 5 categories gives 6.
                    boolean presentSpecialistsAvailable = (categoriesAdapter != null) && (categoriesAdapter.getItemCount() > 1);
                    if (!presentSpecialistsAvailable) {
                        presenter.loadCategories();
                        photosView.showSlides(dataLoaded);
                        categoryHeader.setVisibility(View.GONE);
                        networkLoader.stop();
                    } else if (event.items != null) {
                        presenter.reloadCategories();
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unused")
    public void onEvent(PeopleUpdatedEvent event)
    {
        if (event.changed) {
            // A zero count hides the header's slide text. People are reloaded on any change.
            if (event.count == 0 && categoriesAdapter != null) {
                categoriesAdapter.hideSlideText2();
            }
            photosView.loadPeople();
        }
    }

    @Override
    public void onSlidesReady() {
        if (getActivity() != null) {
            try {
                // Posted to the UI thread because it touches views and the adapter.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean presentSpecialistsAvailable = ((categoriesAdapter != null) && (categoriesAdapter.getItemCount() > 1));
                        // With no categories and the loader done, stored categories are read. With
                        // categories present, slides start. With no categories and the loader
                        // still running, nothing happens until the sequence ends.
                        if ((!presentSpecialistsAvailable) && (networkLoader.isFinished())) {
                            loadCategories();
                        } else if (presentSpecialistsAvailable) {
                            photosView.showSlides(dataLoaded);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSlideShown(SlideInfo slideInfo) {
        // The first slide sets the header text directly; later slides go through the fade-out and
        // fade-in swap below.
        if (categoriesAdapter != null) {
            categoriesAdapter.showSlideText(slideInfo.description, slideInfo.subtitle, slideInfo.displayName);
        }
    }

    @Override
    public void onSlideChanged(SlideInfo slideInfo) {
        if (categoriesAdapter != null) {
            categoriesAdapter.animateSlideText(slideInfo.description, slideInfo.subtitle, slideInfo.displayName);
        }
    }

    @SuppressLint("NewApi")
    private void showPhotosContainer(boolean animate) {
        if (animate) {
            UiUtils.fadeIn(photosContainer, 300, new LinearInterpolator());
        }
        photosContainer.setVisibility(View.VISIBLE);
    }

    @SuppressLint("NewApi")
    final void hidePhotosContainer() {
        photosContainer.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops events from reaching a destroyed fragment.
        unregisterEventBus();
        try {
            Drawable d = headerImage.getDrawable();
            if (d != null) {
                // Detaching the drawable and dropping the static cache releases the shared bitmap;
                // clearing the callback unlinks the drawable from the view.
                headerImage.setImageDrawable(null);
                if (cachedHeaderBitmap != null) {
                    cachedHeaderBitmap = null;
                }
                d.setCallback(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The slideshow is paused whenever the fragment pauses; resumePhotos is the public way to
        // restart it.
        pausePhotos();
    }

    public void resumePhotos() {
        if (photosView != null) {
            photosView.resumeSlides();
        }
    }

    public void pausePhotos() {
        if (photosView != null) {
            photosView.pauseSlides();
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Marks the data as loaded. A global update starts only once the network flag set by
        // showCategories(List<Category>) is present.
        dataLoaded = true;
        if (getApp().getSettings().getBoolean("network_loaded"))
        {
            getApp().getGlobalPresenter().startUpdate();
        }
    }

    @Override
    public void onDataChanged() {
        super.onDataChanged();
        // Resetting the flag changes how the next showSlides call behaves.
        dataLoaded = false;
    }

    @Override
    public void onCategorySelected(long categoryId, String categoryTitle, int count) {
        // Opens the professions screen for the chosen category, passing its id, title and count,
        // with a fade transition.
        Intent intent = new Intent(getActivity(), MyNetworkProfessionsActivity.class);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("category_title", categoryTitle);
        intent.putExtra("category_count", count);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /*Presenter interface implementation*/
    //region Presenter methods
    @Override
    public void showEmpty() {
        hidePhotosContainer();
    }

    @Override
    public void showCategoriesWithImages(List<MyNetworkCategory> categories, LongSparseArray<Uri> imageUris) {
        showCategories(categories, imageUris);
        showPhotosContainer(true);
        photosView.loadPeople();
    }

    @Override
    public void showCategories(List<Category> categories) {
        // Records that the network has loaded, then feeds the raw categories to the loader
        // animation. The animation's end leads to onSequenceFinished.
        getApp().getSettings().putBoolean("network_loaded", true);
        photosView.loadPeople();
        networkLoader.setCategories(categories, getApp().getSettings().getInt("specialists_count"));
        networkLoader.start();
    }


    @Override
    public void showError(ApiError e) {
        try {
            // The stub is inflated on first use, including when onTimeout stored the stub itself.
            // Later calls reuse the inflated view.
            if (errorView == null || errorView instanceof ViewStub) {
                errorView = ((ViewStub) getView().findViewById(R.id.viewstub_error)).inflate();
            }
            errorView.setVisibility(View.VISIBLE);
            TextView errorDesc = (TextView) errorView.findViewById(R.id.error_description);
            if (e.isNetworkError()) {
                errorDesc.setText(TX.getString(R.string.professions_error_internet));
            } else {
                errorDesc.setText(e.getMessage());
            }

            TextView retryBtn = (TextView) errorView.findViewById(R.id.button_retry);
            retryBtn.setText(TX.getString(R.string.error_try_again));
            retryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorView.setVisibility(View.GONE);
                    presenter.refresh();
                }
            });
            errorView.setVisibility(View.VISIBLE);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        showNoResults();
        showApiError(e);
    }

    @Override
    public void showLoading() {
        UiUtils.fadeIn(categoryHeader, 300, new AccelerateDecelerateInterpolator());
    }

    @Override
    public void showNoResults() {
        // Fades out only a visible header, so a fade does not start on a hidden one.
        if (categoryHeader.getVisibility() == View.VISIBLE) {
            UiUtils.fadeOut(categoryHeader, 300, new AccelerateDecelerateInterpolator());
        }
    }

    @Override
    public void showMoreCategories(List<MyNetworkCategory> categories) {
        categoriesAdapter.setCategories(categories);
    }
    //endregion
}
