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

public class FrescoUtils {

    public static void loadAvatar(final String url, final Uri uri, final SimpleDraweeView view) {
        ImagePipeline imagePipeline = Fresco.c();
        DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.a(ImageRequest.a(url), view);
        try {
            CloseableReference<CloseableImage> imageReference = dataSource.d();
            if (imageReference != null) {
                try {
                    if(imageReference.a() instanceof CloseableBitmap) {
                        Log.v("FrescoUtils", "Received result from bitmap cache");

                        CloseableBitmap cloneBitmap = (CloseableBitmap)imageReference.a();
                        final Bitmap bitmap = cloneBitmap.a();

                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                BitmapDrawable old = new BitmapDrawable(view.getResources(), bitmap);
                                view.getHierarchy().b(old);
                                view.getHierarchy().a(400);
                                view.setImageURI(uri);

                            }
                        });
                    } else {
                        Log.v("FrescoUtils", "Failed to receive from bitmap cache");
                        PipelineDraweeControllerBuilder builder = (PipelineDraweeControllerBuilder) Fresco.a()
                            .b(ImageRequest.a(uri));

                        AbstractDraweeController mController = builder.k();
                        view.setController(mController);
                    }
                } finally {
                    CloseableReference.c(imageReference);
                }
            } else {
                Log.e("FrescoUtils", "Old avatar is not in bitmap cache ");
                fetchOldAvatar(url, uri, view);
            }
        } finally {
            dataSource.h();
        }
    }

    private static void fetchOldAvatar(final String url, final Uri uri, final SimpleDraweeView view) {
        DataSource<CloseableReference<CloseableImage>> dataSource2 = Fresco.c().b(ImageRequest.a(url), view);
        dataSource2.a(new BaseBitmapDataSubscriber() {

            @Override
            protected void a(Bitmap bitmap) {
                Log.v("FrescoUtils", "Received old photo from disk cache");
                if(bitmap != null) {
                    final Bitmap b = bitmap;
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            BitmapDrawable old = new BitmapDrawable(view.getResources(), b);
                            view.getHierarchy().b(old);
                            view.getHierarchy().a(400);
                            view.setImageURI(uri);
                        }
                    });
                } else {
                    Log.e("FrescoUtils", "Received old photo from disk cache is null");
                    ImageRequest backgroundRequest = ImageRequest.a(url);
                    ImageRequest requestFull = ImageRequest.a(uri);

                    PipelineDraweeControllerBuilder builder =
                            (PipelineDraweeControllerBuilder) ((PipelineDraweeControllerBuilder) ((PipelineDraweeControllerBuilder) Fresco.a()
                                    .c(backgroundRequest)).b(requestFull))
                            .a(view.getController());


                    AbstractDraweeController mController = builder.k();

                    view.setController(mController);
            }
            }

            @Override
            protected void a(DataSource<CloseableReference<CloseableImage>> dataSource) {
                try {
                    ImageRequest backgroundRequest = ImageRequest.a(url);
                    ImageRequest requestFull = ImageRequest.a(uri);

                    PipelineDraweeControllerBuilder builder =
                            (PipelineDraweeControllerBuilder) ((PipelineDraweeControllerBuilder) ((PipelineDraweeControllerBuilder) Fresco.a()
                                    .c(backgroundRequest)).b(requestFull))
                                    .a(view.getController());


                    AbstractDraweeController mController = builder.k();

                    view.setController(mController);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, AsyncTask.THREAD_POOL_EXECUTOR);

    }

    public static ImageRequest buildRequest(String avatarUrl) {
        return ImageRequestBuilder.a(Uri.parse(avatarUrl))
                .a(true)
                .c(true)
                .a(ImageRequest.RequestLevel.FULL_FETCH)
                .b(false)
                .m();
    }

    public static void prefetchAvatars() {
        Uri thumbnailUri = Uri.parse(CheckMateApp.getInstance().getAccountAvatarUrl());
        Uri fullUri = Uri.parse(CheckMateApp.getInstance().getAccountAvatarFullUrl());

        ImageRequest thumbnailRequest = ImageRequestBuilder.a(thumbnailUri).m();
        ImageRequest fullRequest = ImageRequestBuilder.a(fullUri).m();

        ImagePipeline imagePipeline = Fresco.c();

        imagePipeline.c(thumbnailUri);
        imagePipeline.c(fullUri);

        imagePipeline.d(thumbnailRequest, null);
        imagePipeline.d(fullRequest, null);

    }
}
