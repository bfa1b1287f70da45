/*
 * Turns a bitmap into a JPEG in the app cache directory on a background thread, then, on the main
 * thread, either stores it as a local demo avatar or uploads it as multipart form data. The
 * background step yields a TypedFile, or null when writing fails. onPostExecute hands that result
 * to uploadAvatar, which does nothing on null. A real upload is finished by AvatarUploadCallback,
 * which reaches the app through this task.
 */
package com.pelteza.presenters;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.pelteza.api.response.UpdateProfileResponse;
import com.pelteza.app.CheckMateApp;
import com.pelteza.events.UserPhotoUploadedEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import retrofit.mime.TypedFile;

class AvatarUploadTask extends AsyncTask<Bitmap, Void, TypedFile> {
    final AppGlobalPresenter presenter;
    final CheckMateApp app;
    final Bitmap bitmap;

    AvatarUploadTask(AppGlobalPresenter presenter, CheckMateApp app, Bitmap bitmap) {
        this.presenter = presenter;
        this.app = app;
        this.bitmap = bitmap;
    }

    @Override
    protected TypedFile doInBackground(Bitmap... bitmaps) {
        return saveAvatarToFile(bitmaps);
    }

    @Override
    protected void onPostExecute(TypedFile avatarFile) {
        uploadAvatar(avatarFile);
    }

    protected TypedFile saveAvatarToFile(Bitmap... bitmaps) {
        TypedFile avatarFile = null;
        try {
            // The path is fixed, so each run overwrites the previous cached avatar file.
            final String path = app.getCacheDir().getAbsolutePath() + "/user_avatar";
            File file = new File(path);
            FileOutputStream out = new FileOutputStream(file);
            // Encodes the bitmap held by this task at JPEG quality 90 out of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            // Only reached when opening, writing and closing raised no IOException; otherwise null
            // is returned.
            avatarFile = new TypedFile("multipart/form-data", file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return avatarFile;
    }

    protected void uploadAvatar(TypedFile avatarFile) {
        if (avatarFile != null) {
            final String authToken = CheckMateApp.getInstance().getSettings().getAuthToken();
            final long userId = CheckMateApp.getInstance().getSettings().getUserIdAsLong();
            final File file = avatarFile.file();
            // In preview mode nothing goes to the server: the file URI is saved as the demo
            // avatar, and an event with an empty response is posted so listeners react as they
            // would to an upload.
            if (presenter.isDemo()) {
                String uri = Uri.fromFile(file).toString();
                Log.v("AppGlobalPresenter", "Saving demo photo: " + uri);
                presenter.getSettings().saveDemoAvatar(0L, uri);
                EventBus.getDefault().post(new UserPhotoUploadedEvent(new UpdateProfileResponse()));
            } else {
                app.getApiInterface().uploadProfileImage(
                        authToken,
                        userId,
                        avatarFile,
                        new AvatarUploadCallback(this, file));
            }
        }
    }
}
