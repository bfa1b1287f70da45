/*
 * Builds the profile page of the mode dialog, which shows a level summary, an editable name and an
 * avatar, and acts as the view side of SwitchModeProfilePresenter. The constructor inflates the
 * layout and fills the views before it creates the presenter, so initViews must not touch the
 * presenter. Picking an avatar calls setAvatarUri or setAvatarBitmap, which show the image at once
 * and start an avatar save that does not also save the name. saveProfile runs the full submit. The
 * presenter reports back through the SwitchModeProfileView callbacks, which show or hide the
 * dialog header and move the dialog to its final step.
 */
package com.pelteza.modedialog.pages.profile;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelteza.R;
import com.pelteza.api.DefaultApiImpl;
import com.pelteza.api.error.ApiError;
import com.pelteza.app.CheckMateApp;
import com.pelteza.localization.TX;
import com.pelteza.modedialog.SwitchModeAwareActivity;
import com.pelteza.modedialog.pages.BasePage;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class ProfilePageView extends BasePage implements SwitchModeProfileView {

    /**
     * Created in the constructor after the views exist; every save on this page goes through it.
     */
    private SwitchModeProfilePresenter presenter;

    private EditText nameEditText;

    private SimpleDraweeView avatarView;

    public ProfilePageView(SwitchModeAwareActivity activity, ViewGroup container, LayoutInflater layoutInflater) {
        super(activity, container, layoutInflater);

        rootView = layoutInflater.inflate(R.layout.include_switch_mode_profile_page, container, false);

        initViews(rootView);

        presenter = new SwitchModeProfilePresenter(this);
        presenter.setApi(DefaultApiImpl.getInstance(activity.getApp()));
    }

    private void initViews(View rootView) {
        TextView levelText = (TextView) rootView.findViewById(R.id.level_info_text);

        int friendsCount = CheckMateApp.getInstance().getSettings().getInt("total_friends");
        int questionsCount = CheckMateApp.getInstance().getSettings().getInt("total_professions");

        // Placeholders are swapped by plain string replacement, not by formatting. For example,
        // with 12 friends and 5 professions, "%1$s" becomes "12" and "%2$s" becomes "5", and each
        // literal backslash-n pair in the resource becomes a real line break.
        levelText.setText(TX.getString(R.string.level_info).
                replace("%1$s", String.valueOf(friendsCount)).
                replace("%2$s", String.valueOf(questionsCount)).
                replace("\\n", "\n"));

        levelText.setTypeface(getApp().getTypeface(3));

        nameEditText = (EditText) rootView.findViewById(R.id.name);
        
        String userName = getApp().getSettings().getStringOrNull("user_name");
        // Puts the cursor after a stored name; a null or empty stored name leaves the field empty.
        if (!TextUtils.isEmpty(userName)) {
            nameEditText.setText(userName);
            nameEditText.setSelection(userName.length());
        } else {
            nameEditText.setText("");
        }

        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // mutate gives this EditText its own drawable state, so the red filter does not spread
            // to other views that share the same background. The tint is applied only below
            // Lollipop.
            Drawable underline = nameEditText.getBackground();
            underline.mutate();
            underline.setColorFilter(ContextCompat.getColor(activity, R.color.red), PorterDuff.Mode.SRC_ATOP);
        }

        nameEditText.clearFocus();

        // re-measure the text view once its text is set
        levelText.requestLayout();

        avatarView = (SimpleDraweeView) rootView.findViewById(R.id.avatarView);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // callbacks may be null, and then taps do nothing.
                if (callbacks != null) callbacks.onAvatarClicked();
            }
        });

        String uri = getApp().getSettings().getDemoPhotoUri();
        // A stored demo photo takes priority over the account avatar. The account images load only
        // when an avatar CRC is stored.
        if (uri != null) {
            avatarView.setImageURI(uri);
        } else {
            String backgroundAvatarUrl = getApp().getAccountAvatarFullUrl();
            String avatarCrc32 = getApp().getSettings().getAvatarCrc();

            if (!TextUtils.isEmpty(avatarCrc32)) {
                // Requests the full-size avatar with progressive rendering and uses the smaller
                // account avatar URL as the low-resolution image, reusing the view's previous
                // controller.
                AbstractDraweeController accountBgController = ((PipelineDraweeControllerBuilder)Fresco.newDraweeControllerBuilder()
                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(backgroundAvatarUrl)).setProgressiveRenderingEnabled(true).build()))
                        .setOldController(avatarView.getController())
                        .setLowResImageRequest(ImageRequest.fromUri(CheckMateApp.getInstance().getAccountAvatarUrl()))
                        .build();

                avatarView.setController(accountBgController);
            }
        }
    }

    public void setAvatarUri(long id, Uri contentUri) {
        avatarView.setImageURI(contentUri);
        // Passes false, so only the avatar is saved here; the name is saved later through
        // saveProfile.
        presenter.setAvatarFromUri(id, contentUri, false);
    }

    public void setAvatarBitmap(Bitmap mainBitmap) {
        avatarView.setImageBitmap(mainBitmap);
        presenter.uploadAvatarBitmap(mainBitmap, false);
    }

    @Override
    public void showSaving() {
        activity.getModeDialog().getHeader().show();
    }

    @Override
    public void onNameSaved(long time) {
        // Keeps the saving header visible for about one second in total. A 300 ms request waits
        // 700 ms more; a 1500 ms request gives -500, which is clamped to 1 ms.
        long diff = 1000 - time;
        if (diff <= 0) diff = 1;

        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.getModeDialog().getHeader().hide();
                activity.getModeDialog().showFinalStep();
            }
        }, diff);
    }

    @Override
    public void onNameError(ApiError error) {
        activity.getModeDialog().getHeader().hide();
        activity.handleApiError(error);
    }

    @Override
    public void showNameRequired() {
        activity.showMessage(TX.getString(R.string.name_required));
    }

    @Override
    public void onSaveSuccess() {
        // Any exception from showing the message or moving the dialog on is printed and swallowed.
        try {
            activity.showMessage(TX.getString(R.string.profile_info_saved));
            activity.getModeDialog().showFinalStep();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAvatarSaved(long time) {
        // Uses the same one-second minimum as onNameSaved, but only hides the header and leaves
        // the dialog on this page.
        long diff = 1000 - time;
        if (diff <= 0) diff = 1;

        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.getModeDialog().getHeader().hide();
            }
        }, diff);
    }

    @Override
    public void onAvatarError(ApiError error) {
        activity.getModeDialog().getHeader().hide();
        activity.handleApiError(error);
    }

    @Override
    public void showUploading() {
        activity.getModeDialog().getHeader().show();
    }

    @Override
    public String getUserName() {
        // Returns the raw text without trimming, so spaces count toward the presenter's empty-name
        // check.
        return nameEditText.getText().toString();
    }

    public void saveProfile() {
        presenter.submitProfile();
    }
}
