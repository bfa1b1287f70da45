/*
 * Checks each requested slide photo against Fresco's disk cache: cached ones go to the photos view
 * at once, missing ones are queued. Every finished check, and every onPhotoChecked call, adds one
 * to completedCount. When that reaches totalCount, onAllChecked starts the first download and asks
 * the view to notify. Each download that succeeds removes the queue head, inserts the slide at its
 * list position and chains to the next request, until batchSize downloads finish. Loading then
 * waits for loadNextIfIdle or resumeLoading. Callbacks run on a cached thread pool, and the queue
 * is a synchronized list.
 */
package com.pelteza.mycloud;

import android.net.Uri;
import android.util.Log;

import com.pelteza.app.CheckMateApp;
import com.pelteza.controls.photosview.PendingImageRequest;
import com.pelteza.controls.photosview.SlideInfo;
import com.facebook.common.internal.Closeables;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.memory.PooledByteBuffer;
import com.facebook.imagepipeline.memory.PooledByteBufferInputStream;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

//This class checks which photos of MyNetworkPhotosView are already in the disk cache
//and downloads the missing ones in batches.

public class PhotoLoader {

    MyNetworkPhotosView photosView;
    /**
     * Photos resolved in any way, cached, queued or counted by the view; compared against
     * totalCount.
     */
    AtomicInteger completedCount = new AtomicInteger();

    /**
     * Download queue; its head is the photo being fetched or the next one to fetch.
     */
    List<PendingImageRequest> pendingRequests;
    private Executor executor;

    private int totalCount;
    /**
     * Cleared by pauseLoading; while false, a finished download does not chain to the next one.
     */
    boolean active = false;
    /**
     * Set by the first startLoading and not cleared afterwards; once true, checks no longer call
     * onAllChecked.
     */
    boolean started = false;

    int batchSize = 0;
    /**
     * Downloads finished in the current batch; set back to 0 when it reaches batchSize.
     */
    int batchCount = 0;

    public PhotoLoader(MyNetworkPhotosView photosView, int totalCount, int batchSize) {
        this.photosView = photosView;
        this.executor = Executors.newCachedThreadPool();
        this.pendingRequests = Collections.synchronizedList(new ArrayList<PendingImageRequest>());
        this.totalCount = totalCount;
        this.batchSize = batchSize;
    }

    public void onPhotoChecked() {
        completedCount.addAndGet(1);
    }

    /**
     * Asynchronous cache lookup; index is the slide's position in the people list and is kept for
     * the later insert.
     */
    public void requestPhoto(final int index, final SlideInfo slideInfo) {
        Uri imageUri = Uri.parse(slideInfo.photoUrl);
        DataSource<Boolean> dataSource = Fresco.getImagePipeline().isInDiskCache(imageUri);

        dataSource.subscribe(new BaseDataSubscriber<Boolean>() {
            @Override
            protected void onNewResultImpl(DataSource<Boolean> dataSource) {

                try {

                    // Intermediate results are skipped; only the final answer is used.
                    if (!dataSource.isFinished()) {
                        return;
                    }

                    Boolean result = dataSource.getResult();
                    // A null result is treated as not cached, so the photo is queued for download.
                    boolean isInDiskCache = result == null ? false : result;

                    //add photo to download queue
                    if (!isInDiskCache) {
                        pendingRequests.add(new PendingImageRequest(index, slideInfo.photoUrl, slideInfo));
                    }
                    //otherwise, add to slides list without download
                    else {
                        photosView.addSlide(slideInfo);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Counted even when the try block failed, so the total can still be reached.
                completedCount.addAndGet(1);

                if (!started) {
                    onAllChecked();
                }
            }

            @Override
            protected void onFailureImpl(DataSource<Boolean> dataSource) {

                PendingImageRequest imageRequest = new PendingImageRequest(index, slideInfo.photoUrl, slideInfo);

                pendingRequests.add(imageRequest);

                completedCount.addAndGet(1);

                if (!started) {
                    onAllChecked();
                }
            }
        }, this.executor);
    }

    /**
     * Several executor threads can finish checks at once. With totalCount 6, the sixth check and
     * any later one pass the test, and the started flag in startLoading keeps a single download
     * chain.
     */
    final synchronized void onAllChecked() {
        //once all photos are checked - start async download

        if (completedCount.get() >= totalCount) {
            Log.v("PhotoLoader", "All photos checked! Start loading missing photos...");
            startLoading();
            // Runs even when nothing was queued, e.g. every photo was cached.
            photosView.notifyIfEnough();
        }
    }

    private void startLoading() {
        if (started || pendingRequests.size() == 0)
            return;

        started = true;

        active = true;

        // The head stays in the queue until its download succeeds.
        loadPhoto(pendingRequests.get(0));
    }

    final void loadPhoto(PendingImageRequest firstRequest) {

        if (firstRequest == null)
            return;

        Log.v("PhotoLoader", "Loading photo: " + firstRequest.getKey());

        fetchImage(buildImageRequest(firstRequest), firstRequest);
    }

    private void fetchImage(ImageRequest imageRequest, final PendingImageRequest pendingRequest) {

        DataSource<CloseableReference<PooledByteBuffer>> dataSource = Fresco.getImagePipeline().fetchEncodedImage(imageRequest, null);

        dataSource.subscribe(new BaseDataSubscriber<CloseableReference<PooledByteBuffer>>() {

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {

                try {
                    // With a network connection and something after the head, the failed head is
                    // dropped and the next photo loaded. Otherwise the failed request stays at the
                    // head, where resumeLoading or loadNextIfIdle retry it.
                    if (CheckMateApp.getInstance().isNetworkConnected() && pendingRequests.size() > 1) {
                        PendingImageRequest nextRequest = pendingRequests.get(1);
                        pendingRequests.remove(0);

                        if (nextRequest != null) {
                            loadPhoto(nextRequest);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                if (!dataSource.isFinished()) {
                    return;
                }

                CloseableReference<PooledByteBuffer> imageReference = dataSource.getResult();

                if (imageReference != null) {

                    PooledByteBufferInputStream imageStream = new PooledByteBufferInputStream(imageReference.get());

                    try {

                        // Read before the head is removed, so it becomes the new head afterwards.
                        PendingImageRequest nextRequest = null;

                        if (pendingRequests.size() > 1)
                            nextRequest = pendingRequests.get(1);

                        if (imageStream != null) {
                            if (pendingRequests.size() > 0)
                                pendingRequests.remove(0); //keep queue fresh

                            showLoadedPhoto(pendingRequest);
                        }

                        batchCount++;

                        if (nextRequest == null)
                            return;

                        // With batchSize 3, the third success resets the count and ends the chain;
                        // loadNextIfIdle then sees 0 and starts the next batch.
                        if (batchCount >= batchSize) {
                            batchCount = 0;
                            return;
                        }

                        // A paused loader stops here; resumeLoading restarts from the queue head.
                        if (active) {
                            loadPhoto(nextRequest);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Fresco's pooled buffer must be released after each result; closing both
                        // the stream and the reference in finally also covers the early returns.
                        Closeables.closeQuietly(imageStream);
                        CloseableReference.closeSafely(imageReference);
                    }
                }
            }
        }, this.executor);
    }

    final void showLoadedPhoto(PendingImageRequest pendingRequest) {
        SlideInfo slideInfo = pendingRequest.getSlideInfo();
        photosView.insertSlide(slideInfo, pendingRequest.position);
    }

    /**
     * FULL_FETCH lets the pipeline go to the network, and non-progressive loading delivers only
     * the complete image.
     */
    private ImageRequest buildImageRequest(PendingImageRequest pendingImageRequest) {
        Uri uri = Uri.parse(pendingImageRequest.getKey());

        ImageRequestBuilder request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setAutoRotateEnabled(true)
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                .setProgressiveRenderingEnabled(false);

        return request.build();
    }

    /**
     * Affects only chaining; a fetch already running still finishes and inserts its slide.
     */
    public void pauseLoading() {
        if (started)
            active = false;
    }

    public void resumeLoading() {
        if (started && pendingRequests.size() != 0) {
            active = true;

            loadPhoto(pendingRequests.get(0));
        }
    }

    /**
     * Starts a download only between batches, when batchCount is 0; during a batch the running
     * chain continues by itself.
     */
    public void loadNextIfIdle() {

        if (pendingRequests != null && pendingRequests.size() > 0) {

            if(batchCount == 0)
                loadPhoto(pendingRequests.get(0));
        }
    }
}
