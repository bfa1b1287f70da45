package com.pelteza.video;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

/**
 * Plays a people story: the stories are links to hosted videos, opened in the app that shows
 * them (video player or browser).
 */
public class VideoDelegate {

    private final Activity activity;

    public VideoDelegate(Activity activity) {
        this.activity = activity;
    }

    public void playVideo(String videoUrl, View sourceView) {
        if (TextUtils.isEmpty(videoUrl) || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
