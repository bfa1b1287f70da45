/*
 * Saves the profile from the switch-mode page in two steps, the avatar first and the user name
 * second, and reports progress, elapsed times and errors to SwitchModeProfileView. submitProfile
 * picks the avatar route from the stored demo photo: an already uploaded photo id is set through
 * setAvatarFromUri, and otherwise the local file is uploaded through uploadAvatarFile. Both routes
 * call saveUserName on success when saveNameAfter is true. The avatarSaved flag is shared by all
 * these callbacks. It decides both whether submitProfile tries the avatar again and whether
 * saveUserName sends the name request.
 */
package com.pelteza.modedialog.pages.profile;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.SaveUserNameResponse;
import com.pelteza.api.response.SetAvatarResponse;
import com.pelteza.api.response.UpdateProfileResponse;
import com.pelteza.app.CheckMateApp;
import com.pelteza.events.ApiErrorEvent;
import com.pelteza.events.UserAvatarSetEvent;
import com.pelteza.events.UserPhotoUploadedEvent;
import com.pelteza.presenters.BasePresenter;
import com.pelteza.uiutils.FrescoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import de.greenrobot.event.EventBus;
import retrofit.mime.TypedFile;

public class SwitchModeProfilePresenter extends BasePresenter {

    /**
     * The page that results are reported to; set once in the constructor.
     */
    SwitchModeProfileView view;

    boolean nameSaved = false;
    /**
     * Stays true after a successful avatar save, so a later submitProfile goes straight to the
     * name. Any avatar error sets it back to false.
     */
    boolean avatarSaved = false;

    public SwitchModeProfilePresenter(SwitchModeProfileView view) {
        this.view = view;
    }

    public void submitProfile() {
        // User name saving is performed in next order:
        // Saving an avatar then
        // Saving a user name
        // If one of 2 fails - the profile is NOT SAVED

        if (!avatarSaved) {
            String uri = getSettings().getDemoPhotoUri();

            if (uri != null) {
                Uri avatarUri = Uri.parse(uri);
                long avatarId = getSettings().getDemoAvatarId();

                // A positive id means the photo is already on the server and only needs to be set
                // as the avatar; otherwise the file at the URI's path is uploaded.
                if (avatarId > 0) {
                    setAvatarFromUri(avatarId, avatarUri, true);
                    return;
                } else {
                    try {
                        File moveFile = new File(avatarUri.getPath());
                        final TypedFile rawFile = new TypedFile("multipart/form-data", moveFile);
                        final long startTime = System.currentTimeMillis();

                        // Returns here because the name is saved from the upload callback. If
                        // building the file throws, control falls through to saveUserName with no
                        // avatar.
                        uploadAvatarFile(startTime, rawFile, true);

                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        saveUserName();
    }

    // Uploads user avatar to server
    public void uploadAvatarBitmap(Bitmap mainBitmap, final boolean saveNameAfter) {
        // Taken before compression, so the elapsed time passed to the view includes writing the
        // file.
        final long startTime = System.currentTimeMillis();

        view.showUploading();

        new AsyncTask<Bitmap, Integer, TypedFile>() {
            @Override
            protected TypedFile doInBackground(Bitmap[] params) {
                TypedFile mainFile = null;

                try {
                    Bitmap mainBitmap = params[0];

                    // Always writes to the same cache file, replacing the previous avatar image.
                    String moveFilePath = getApp().getCacheDir().getAbsolutePath() + File.separator + "user_avatar";
                    FileOutputStream out = new FileOutputStream(moveFilePath);
                    // JPEG at quality 90; if writing fails, the task returns null and no upload
                    // starts.
                    mainBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.close();

                    mainFile = new TypedFile("multipart/form-data", new File(moveFilePath));
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return mainFile;
            }

            @Override
            protected void onPostExecute(TypedFile mainFile) {
                if (mainFile != null) {
                    uploadAvatarFile(startTime, mainFile, saveNameAfter);
                }
            }
        }.execute(mainBitmap);
    }

    private void uploadAvatarFile(final long startTime, TypedFile file, final boolean saveNameAfter) {
        file.file();

        String userToken = CheckMateApp.getInstance().getSettings().getAuthToken();
        long userId = CheckMateApp.getInstance().getSettings().getUserIdAsLong();

        getApi().uploadProfileImage(userToken, userId, file, new BaseCallback<UpdateProfileResponse>() {
            @Override
            public void onResult(UpdateProfileResponse result) {
                try {
                    avatarSaved = true;

                    // Each success path records the server's CRC, refreshes the app avatar and
                    // prefetches avatars before it notifies the view.
                    getApp().getSettings().putString("avatar_crc", result.profileImageCrc32);
                    getApp().updateCurrentAvatar(result.profileImageCrc32, false);
                    FrescoUtils.prefetchAvatars();

                    EventBus.getDefault().post(new UserPhotoUploadedEvent(result));
                    // Time since the request began; ProfilePageView uses it to keep its header up
                    // for about one second.
                    long diff = System.currentTimeMillis() - startTime;
                    view.onAvatarSaved(diff);

                    // True only when started from submitProfile; avatar picks made on the page
                    // pass false.
                    if (saveNameAfter) saveUserName();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ApiError error) {
                try {
                    avatarSaved = false;

                    ApiErrorEvent event = new ApiErrorEvent(error.getCode(), error.getMessage());
                    // Tags the error event so upload failures can be told apart from set failures
                    // ("avatar_set") and from name failures, which carry no type.
                    event.type = "avatar_upload";
                    EventBus.getDefault().post(event);

                    view.onAvatarError(error);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    public void setAvatarFromUri(long uploadedPhotoId, final Uri uri, final boolean saveNameAfter) {
        final long startTime = System.currentTimeMillis();

        view.showUploading();

        // Asks the server to use an already uploaded photo id as the avatar; the uri is only
        // forwarded in UserAvatarSetEvent.
        getApi().setAvatar(getApp().getSettings().getAuthToken(), getApp().getSettings().getUserIdAsLong(), uploadedPhotoId,
                new BaseCallback<SetAvatarResponse>() {
                    @Override
                    public void onResult(SetAvatarResponse result) {
                        try {
                            avatarSaved = true;

                            getApp().getSettings().putString("avatar_crc", result.getProfileImageCrc32());
                            getApp().updateCurrentAvatar(result.getProfileImageCrc32(), true);
                            FrescoUtils.prefetchAvatars();

                            EventBus.getDefault().post(new UserAvatarSetEvent(uri));
                            long diff = System.currentTimeMillis() - startTime;
                            view.onAvatarSaved(diff);

                            if (saveNameAfter) saveUserName();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ApiError error) {
                        try {
                            avatarSaved = false;

                            ApiErrorEvent event = new ApiErrorEvent(error.getCode(), error.getMessage());
                            event.type = "avatar_set";
                            EventBus.getDefault().post(event);

                            view.onAvatarError(error);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    public void saveUserName() {
        // Without a freshly saved avatar the name request may be skipped and success reported directly
        if (avatarSaved || !getApp().getSettings().isProfileFilled()) {
            String userNameText = view.getUserName();

            // Blocks an empty name only when the settings require one; otherwise an empty string
            // is sent.
            if (userNameText.length() == 0 && getApp().getSettings().isNameRequired()) {
                view.showNameRequired();
                return;
            }

            // Shown before the request so that onNameSaved can hide it after about a second.
            view.showSaving();

            final long startTime = System.currentTimeMillis();

            getApi().saveUserName(getApp().getSettings().getAuthToken(), getApp().getSettings().getUserIdAsLong(), userNameText, new BaseCallback<SaveUserNameResponse>() {
                @Override
                public void onResult(SaveUserNameResponse response) {
                    try {
                        nameSaved = true;

                        // Stores the full name returned by the server, not the typed text;
                        // initViews reads this value back when the page is built.
                        getApp().getSettings().putString("user_name", response.fullname);
                        long diff = System.currentTimeMillis() - startTime;
                        view.onNameSaved(diff);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(ApiError error) {
                    try {
                        nameSaved = false;

                        ApiErrorEvent event = new ApiErrorEvent(error.getCode(), error.getMessage());
                        EventBus.getDefault().post(event);

                        view.onNameError(error);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            view.onSaveSuccess();
        }
    }
}
