package com.pelteza.uiutils;

import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;

final class FrescoUtilsClosure5 implements Runnable {
        SimpleDraweeView view;
        Uri uri;

        @Override
        public void run() {
            view.setImageURI(uri);
        }
    }
