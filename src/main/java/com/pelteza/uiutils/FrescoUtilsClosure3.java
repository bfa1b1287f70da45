package com.pelteza.uiutils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.pelteza.app.CheckMateApp;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

final class FrescoUtilsClosure3 extends BaseBitmapDataSubscriber {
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
                        CheckMateApp.getInstance().deleteAvatar(cacheId);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
            CheckMateApp.getInstance().deleteAvatar(cacheId);
            view.setImageURI(uri);
        }
    }
