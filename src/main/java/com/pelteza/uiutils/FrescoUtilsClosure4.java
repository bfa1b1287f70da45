package com.pelteza.uiutils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.pelteza.app.CheckMateApp;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.drawable.FadeDrawable;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;

final class FrescoUtilsClosure4 extends BaseBitmapDataSubscriber {
        Activity activity;
        Drawable placeholder;
        SimpleDraweeView view;
        Uri uri;

        long cacheId;

        @Override
        protected void onNewResultImpl(Bitmap bitmap) {

            CheckMateApp.getInstance().deleteAvatar(cacheId);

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
