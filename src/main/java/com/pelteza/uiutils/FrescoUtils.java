/*
 * Loads user avatars into Fresco SimpleDraweeViews so that an older image (url) stays visible as a
 * placeholder while a newer one (uri) loads. loadAvatar first checks the memory bitmap cache for
 * the old image. On a hit it installs a copy of it and loads the new image; on a miss it calls
 * fetchOldAvatar, which decodes the old image asynchronously and does the same, or falls back to a
 * controller with a low-res and a full request. prefetchAvatars evicts the account's two avatar
 * URLs and fetches them fresh into the bitmap cache. The nested subscribers and runnable are
 * further ways to move a view to a new avatar, and the subscribers call the app's deleteAvatar
 * with their cacheId.
 */
package com.pelteza.uiutils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.pelteza.app.CheckMateApp;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import com.facebook.drawee.drawable.FadeDrawable;

public class FrescoUtils {

    /**
     * On the cache-hit path the view change is posted with view.post. The non-bitmap branch sets
     * the controller directly on the calling thread.
     */
    public static void loadAvatar(final String url, final Uri uri, final SimpleDraweeView view) {
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        // fetchImageFromBitmapCache only consults the memory cache, so getResult can be read at
        // once without waiting. A null result means a cache miss.
        DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchImageFromBitmapCache(ImageRequest.fromUri(url), view);
        try {
            CloseableReference<CloseableImage> imageReference = dataSource.getResult();
            if (imageReference != null) {
                try {
                    if(imageReference.get() instanceof CloseableBitmap) {
                        Log.v("FrescoUtils", "Received result from bitmap cache");

                        CloseableBitmap cloneBitmap = (CloseableBitmap)imageReference.get();
                        // The bitmap is copied because the cached one belongs to the reference
                        // closed in the finally below. The copy outlives that close and can be
                        // used in the posted runnable.
                        final Bitmap bitmap = cloneBitmap.getUnderlyingBitmap().copy(Bitmap.Config.ARGB_8888, false);

                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                BitmapDrawable old = new BitmapDrawable(view.getResources(), bitmap);
                                view.getHierarchy().setPlaceholderImage(old);
                                // 400 ms is the crossfade from the old-avatar placeholder to the
                                // newly loaded image.
                                view.getHierarchy().setFadeDuration(400);
                                view.setImageURI(uri);

                            }
                        });
                    } else {
                        Log.v("FrescoUtils", "Failed to receive from bitmap cache");
                        // A cached image that is not a CloseableBitmap cannot serve as a
                        // placeholder, so the new image is loaded plainly with no placeholder.
                        PipelineDraweeControllerBuilder builder = (PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder()
                            .setImageRequest(ImageRequest.fromUri(uri));

                        AbstractDraweeController mController = builder.build();
                        view.setController(mController);
                    }
                } finally {
                    // Releases this method's hold on the cached image; it sits in finally so it
                    // runs even if the copy or the post throws.
                    CloseableReference.closeSafely(imageReference);
                }
            } else {
                Log.e("FrescoUtils", "Old avatar is not in bitmap cache ");
                fetchOldAvatar(url, uri, view);
            }
        } finally {
            // The cache data source is closed on every path, including the miss path, because
            // fetchOldAvatar opens its own data source.
            dataSource.close();
        }
    }

    private static void fetchOldAvatar(final String url, final Uri uri, final SimpleDraweeView view) {
        // fetchDecodedImage may go through the disk cache or the network, so the result arrives
        // later through the subscriber rather than synchronously.
        DataSource<CloseableReference<CloseableImage>> dataSource2 = Fresco.getImagePipeline().fetchDecodedImage(ImageRequest.fromUri(url), view);
        // Callbacks run on AsyncTask's thread pool, so each view change inside them is posted to
        // the view's thread.
        dataSource2.subscribe(new BaseBitmapDataSubscriber() {

            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                Log.v("FrescoUtils", "Received old photo from disk cache");
                if(bitmap != null) {
                    // The bitmap given to onNewResultImpl is only guaranteed valid during the
                    // callback, so a copy is made before posting.
                    final Bitmap b = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            BitmapDrawable old = new BitmapDrawable(view.getResources(), b);
                            view.getHierarchy().setPlaceholderImage(old);
                            view.getHierarchy().setFadeDuration(400);
                            view.setImageURI(uri);
                        }
                    });
                } else {
                    Log.e("FrescoUtils", "Received old photo from disk cache is null");
                    ImageRequest backgroundRequest = ImageRequest.fromUri(url);
                    ImageRequest requestFull = ImageRequest.fromUri(uri);

                    // Without an old bitmap, url becomes the low-res image shown until uri loads.
                    // setOldController lets Fresco reuse the view's existing controller.
                    PipelineDraweeControllerBuilder builder =
                            (PipelineDraweeControllerBuilder) ((PipelineDraweeControllerBuilder) ((PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder()
                                    .setLowResImageRequest(backgroundRequest)).setImageRequest(requestFull))
                            .setOldController(view.getController());


                    final AbstractDraweeController mController = builder.build();

                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            view.setController(mController);
                        }
                    });
            }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                // This is the same low-res/full fallback as the null-bitmap case; any exception
                // while building it is only printed.
                try {
                    ImageRequest backgroundRequest = ImageRequest.fromUri(url);
                    ImageRequest requestFull = ImageRequest.fromUri(uri);

                    PipelineDraweeControllerBuilder builder =
                            (PipelineDraweeControllerBuilder) ((PipelineDraweeControllerBuilder) ((PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder()
                                    .setLowResImageRequest(backgroundRequest)).setImageRequest(requestFull))
                                    .setOldController(view.getController());


                    final AbstractDraweeController mController = builder.build();

                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            view.setController(mController);
                        }
                    });
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Permits a full fetch, with EXIF auto-rotation, local thumbnail previews and progressive JPEG
     * rendering turned off. avatarUrl is parsed with Uri.parse.
     */
    public static ImageRequest buildRequest(String avatarUrl) {
        return ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl))
                .setAutoRotateEnabled(true)
                .setLocalThumbnailPreviewsEnabled(true)
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                .setProgressiveRenderingEnabled(false)
                .build();
    }

    /**
     * Evicting first removes stale copies of both account avatars from the pipeline caches, so the
     * prefetches pull them anew. Passing null as the caller context is accepted, and the prefetch
     * results are not observed.
     */
    public static void prefetchAvatars() {
        Uri thumbnailUri = Uri.parse(CheckMateApp.getInstance().getAccountAvatarUrl());
        Uri fullUri = Uri.parse(CheckMateApp.getInstance().getAccountAvatarFullUrl());

        ImageRequest thumbnailRequest = ImageRequestBuilder.newBuilderWithSource(thumbnailUri).build();
        ImageRequest fullRequest = ImageRequestBuilder.newBuilderWithSource(fullUri).build();

        ImagePipeline imagePipeline = Fresco.getImagePipeline();

        imagePipeline.evictFromCache(thumbnailUri);
        imagePipeline.evictFromCache(fullUri);

        imagePipeline.prefetchToBitmapCache(thumbnailRequest, null);
        imagePipeline.prefetchToBitmapCache(fullRequest, null);

    }

    /**
     * On success it shows a copy of the decoded old bitmap as the placeholder and starts a
     * progressive load of uri, reusing the view's controller. view, uri and cacheId must be set
     * before subscribing. The view's context must be an Activity; otherwise the cast throws and
     * the exception is only printed.
     */
    static final class OldAvatarPlaceholderSubscriber extends BaseBitmapDataSubscriber {
            SimpleDraweeView view;
            Uri uri;
            long cacheId;

            @Override
            protected void onNewResultImpl(final Bitmap bitmap) {
                try {
                    final Bitmap bitmapCopy = bitmap.copy(bitmap.getConfig(), false);
                    ((Activity) view.getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.getHierarchy().setPlaceholderImage(new BitmapDrawable(view.getResources(), bitmapCopy));
                            ImageRequest requestLow = ImageRequestBuilder.newBuilderWithSource(uri)
                                    .setProgressiveRenderingEnabled(true).build();
                            AbstractDraweeController controller
                                    = ((PipelineDraweeControllerBuilder) ((PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder()
                                    .setImageRequest(requestLow)).setOldController(view.getController())).build();

                            view.setController(controller);
                            // deleteAvatar runs on the UI thread, only after the new controller is
                            // in place.
                            CheckMateApp.getInstance().deleteAvatar(cacheId);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                // On failure the cached entry is dropped and uri is loaded directly, with no
                // old-avatar placeholder.
                CheckMateApp.getInstance().deleteAvatar(cacheId);
                view.setImageURI(uri);
            }
        }

    /**
     * Crossfades the view's placeholder from the given placeholder drawable to the newly decoded
     * bitmap over 300 ms. All five fields must be set before subscribing.
     */
    static final class OldAvatarFadeSubscriber extends BaseBitmapDataSubscriber {
            Activity activity;
            Drawable placeholder;
            SimpleDraweeView view;
            Uri uri;

            long cacheId;

            @Override
            protected void onNewResultImpl(Bitmap bitmap) {

                // deleteAvatar runs before the drawable is built, so the entry is removed even if
                // building the fade fails.
                CheckMateApp.getInstance().deleteAvatar(cacheId);

                // Layer 0 is the previous placeholder and layer 1 a copy of the bitmap, which is
                // only valid during this callback. fadeToLayer(1) then fades from the first layer
                // to the second.
                final FadeDrawable drawable = new FadeDrawable(new Drawable[] {
                        placeholder,
                        new BitmapDrawable(view.getResources(), bitmap.copy(bitmap.getConfig(), false))
                });
                drawable.setTransitionDuration(300);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.getHierarchy().setPlaceholderImage(drawable);
                        drawable.fadeToLayer(1);
                    }
                });
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                CheckMateApp.getInstance().deleteAvatar(cacheId);
                view.setImageURI(uri);
            }
        }

    /**
     * Sets the view's image to uri when run, so callers can post an image change to the view's
     * thread. Both fields must be set first.
     */
    static final class SetImageUriRunnable implements Runnable {
            SimpleDraweeView view;
            Uri uri;

            @Override
            public void run() {
                view.setImageURI(uri);
            }
        }
}
