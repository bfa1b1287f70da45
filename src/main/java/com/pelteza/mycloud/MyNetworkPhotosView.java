/*
 * Drives an auto-swiping pager of people slides. Photos that need no download go straight into the
 * adapter, and the rest go through a PhotoLoader that checks the disk cache and downloads missing
 * ones in batches. onPeopleLoaded resets state before adding slides: it stops swiping, clears the
 * started flag and the slides, and builds a new loader sized to both lists. The listener set with
 * setSlidesListener then hears onSlidesReady once two or more slides exist. showSlides starts the
 * pager, swaps out the placeholder and reports the first slide; the page-change listener tracks
 * the upcoming slide and asks the loader for more photos near the end.
 */
package com.pelteza.mycloud;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.pelteza.R;
import com.pelteza.app.CheckMateApp;
import com.pelteza.controls.photosview.AutoSwipeViewPager;
import com.pelteza.controls.photosview.PhotoViewsAdapter;
import com.pelteza.controls.photosview.SlideInfo;
import com.pelteza.models.CloudPeopleItem;
import com.pelteza.people.CloudPeopleRepository;

import java.util.List;

/**
 * This class provides methods for interacting with AutoSwipeViewPager.
 * Starts downloading of missing images in background.
 **/
public class MyNetworkPhotosView implements CloudPeopleRepository.OnPeopleReadListener {

    private Activity activity;
    private AutoSwipeViewPager viewPager;
    private ImageView placeholder;
    /**
     * Holds the slides; every slide count and index in this class is read from it.
     */
    PhotoViewsAdapter adapter;
    /**
     * Calls to onSlideShown and onSlideChanged do not check for null, so a listener must be set
     * before slides are shown or a swipe settles.
     */
    MyNetworkPhotosView.SlidesListener slidesListener;

    /**
     * Null until the first onPeopleLoaded, then replaced by a fresh loader on every load.
     */
    PhotoLoader photoLoader;
    /**
     * Slide expected after the current one, set by showSlides and onPageSelected and reported when
     * a swipe settles.
     */
    SlideInfo nextSlide;

    /**
     * True from showSlides until the next onPeopleLoaded; it stops showSlides from running twice
     * and notifyIfReady from repeating onSlidesReady.
     */
    private boolean started = false;

    public MyNetworkPhotosView(Activity activity, View contentView) {
        this.activity = activity;
        placeholder = (ImageView) contentView.findViewById(R.id.placeholderImage);

        AutoSwipeViewPager pager = (AutoSwipeViewPager) contentView.findViewById(R.id.auto_cycle_viewpager);
        initPager(pager);
    }

    /**
     * Each call builds a new adapter, so the pager shows only slides added after this call.
     */
    public void initPager(AutoSwipeViewPager viewPager) {

        adapter = new PhotoViewsAdapter(activity);

        this.viewPager = viewPager;
        this.viewPager.setAdapter(adapter);

        ViewPager.OnPageChangeListener onPageChangeListener;

        onPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int newPage) {

                try {

                    if (adapter.getSlideCount() == 0)
                        return;

                    // The page number can exceed the slide count, so both indexes wrap; with 5
                    // slides, page 7 gives current index 2 and next index 3.
                    int newIndex = (newPage + 1) % adapter.getSlideCount();
                    nextSlide = adapter.getSlide(newIndex);

                    int currentIndex = newPage % adapter.getSlideCount();

                    // When the next index wraps to 0 (5 slides, page 9: current 4, next 0), the
                    // adapter's last slide replaces the first unless the current slide is already
                    // the last one. In that case the first slide is kept unless it has the same
                    // photo URL as the current slide.
                    if(newIndex == 0) {
                        SlideInfo currentSlide = adapter.getSlide(currentIndex);

                        if(!adapter.isLastSlide(currentSlide)) {
                            nextSlide = adapter.lastSlide();
                        }
                        else {
                            newIndex = (newPage + 1) % adapter.getSlideCount();
                            nextSlide = adapter.getSlide(newIndex);
                            if(nextSlide.photoUrl.equals(currentSlide.photoUrl))
                                nextSlide = adapter.lastSlide();
                        }
                    }

                    // True on the second-to-last slide, e.g. index 3 of 5, which is where the
                    // loader is asked for its next batch.
                    boolean lastSlide = currentIndex == (adapter.getSlideCount() - 2);

                    if (lastSlide)
                        photoLoader.loadNextIfIdle();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

                // For one swipe, SETTLING arrives before onPageSelected, so the slide reported is
                // the nextSlide worked out at the previous selection or by showSlides.
                if (i == ViewPager.SCROLL_STATE_SETTLING) {
                    slidesListener.onSlideChanged(nextSlide);
                }
            }
        };
        this.viewPager.addOnPageChangeListener(onPageChangeListener);
    }

    /**
     * onSlidesReady fires once at least two slides exist, onSlideShown carries the first slide
     * from showSlides, and onSlideChanged carries the upcoming slide on each settle.
     */
    public interface SlidesListener {
        void onSlidesReady();

        void onSlideShown(SlideInfo ci);

        void onSlideChanged(SlideInfo ci);
    }

    public void setSlidesListener(MyNetworkPhotosView.SlidesListener listener) {
        this.slidesListener = listener;
    }

    /**
     * Called by PhotoLoader once every photo is checked; unlike notifyIfReady, it ignores started
     * and the global updating state.
     */
    public void notifyIfEnough() {
        if ((adapter.getSlideCount() >= 2) && this.slidesListener != null)
            this.slidesListener.onSlidesReady();
    }

    /**
     * Runs once per load and needs at least one slide; forceShow decides whether auto-swiping
     * starts now or waits for resumeSlides.
     */
    public void showSlides(boolean forceShow) {

        if (started || adapter.getSlideCount() == 0)
            return;

        started = true;

        SlideInfo currentSlide = adapter.getSlide(0);
        nextSlide = adapter.getSlide(1);

        if (forceShow)
            viewPager.start();

        slidesListener.onSlideShown(currentSlide);

        this.viewPager.setVisibility(View.VISIBLE);
        this.placeholder.setVisibility(View.GONE);
    }

    /**
     * Notifies only before showSlides has run and while the global presenter is not updating.
     */
    private void notifyIfReady() {
        if (!started) {
            if (!CheckMateApp.getInstance().getGlobalPresenter().isUpdating())
                if (adapter.getSlideCount() >= 2 && this.slidesListener != null) {
                    this.slidesListener.onSlidesReady();
                }
        }
    }

    public boolean hasMultipleSlides() {
        return adapter.getSlideCount() >= 2;
    }

    public void loadPeople() {
        CloudPeopleRepository.loadPeople(this);
    }

    /**
     * index is the item's position in the list and travels with each photo request, so a later
     * download can be inserted at that position; it advances even for items that get no slide.
     */
    private void addSlides(List<CloudPeopleItem> peopleData) {

        if (peopleData.size() == 0)
            return;

        int index = 0;
        for (CloudPeopleItem peopleItem : peopleData) {

            SlideInfo slideInfo = new SlideInfo(activity, peopleItem, index);

            //do we have cached photo?
            //if yes - then show immediately
            if (slideInfo.avatar && slideInfo.hasContactPhoto) {
                adapter.addSlide(slideInfo);
                photoLoader.onPhotoChecked();
            }
            //otherwise - check if we can load the photo
            else if (slideInfo.hasProfileImage) {
                // Profile images go through the loader's disk-cache check, which adds the slide
                // now or queues a download.
                photoLoader.requestPhoto(index, slideInfo);
            } else if (slideInfo.hasContactPhoto) {
                adapter.addSlide(slideInfo);
                photoLoader.onPhotoChecked();
            }

            index++;
        }
    }

    /**
     * Same as addSlides without the cached-avatar shortcut; positions start at start, so they
     * continue after the first list, e.g. 4 items then 2 give positions 4 and 5.
     */
    private void addSlidesFrom(int start, List<CloudPeopleItem> peopleData) {

        if (peopleData.size() == 0)
            return;

        int index = start;
        for (CloudPeopleItem peopleItem : peopleData) {

            SlideInfo slideInfo = new SlideInfo(activity, peopleItem, index);

            //check if we can load the photo
            if (slideInfo.hasProfileImage) {
                photoLoader.requestPhoto(index, slideInfo);
            } else if (slideInfo.hasContactPhoto) {
                adapter.addSlide(slideInfo);
                photoLoader.onPhotoChecked();
            }

            index++;
        }

        notifyIfReadySafely();
    }

    public void showPlaceholder() {
        viewPager.setVisibility(View.GONE);
        placeholder.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPeopleLoaded(List<CloudPeopleItem> peopleData, List<CloudPeopleItem> peopleDataToAdd) {

        int totalCount = peopleData.size() + peopleDataToAdd.size();

        if (totalCount == 0) {
            showPlaceholder();
            return;
        }

        stopAutoSwipe();

        started = false;

        adapter.clearSlides();

        // Must exist before addSlides, which calls it for each item; the batch size is 3
        // downloads.
        photoLoader = new PhotoLoader(this, totalCount, 3);

        addSlides(peopleData);

        addSlidesFrom(peopleData.size(), peopleDataToAdd);

        if ((adapter.getSlideCount() >= 2) && this.slidesListener != null) {
            this.slidesListener.onSlidesReady();
        }
    }

    @Override
    public void onPeopleLoadFailed() {
        showPlaceholder();
    }

    public void stopAutoSwipe() {
        viewPager.stop();
    }

    /**
     * Restarts swiping only if showSlides already ran; the loader resumes from the head of its
     * queue.
     */
    public void resumeSlides() {
        try {

            if (started)
                viewPager.start();

            if (photoLoader != null)
                photoLoader.resumeLoading();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void pauseSlides() {
        try {
            stopAutoSwipe();

            if (photoLoader != null)
                photoLoader.pauseLoading();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Used by the loader for photos found in the disk cache; appends without notifying.
     */
    public void addSlide(SlideInfo slideInfo) {
        adapter.addSlide(slideInfo);
    }

    /**
     * Puts a downloaded photo at its list position; the loader calls this from its executor
     * thread.
     */
    public void insertSlide(SlideInfo slideInfo, int index) {
        try {
            adapter.insertSlide(slideInfo, index);
            notifyIfReady();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void notifyIfReadySafely() {
        try {
            notifyIfReady();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
