/*
 * Base activity that walks a preview-mode user through switching to full mode. showRateDialog
 * leads to SwitchToFullModeDialog. While that dialog is open, the activity supplies its image
 * (camera or gallery pick under request code 800, then a square crop decoded and handed back),
 * toggles the SMS receiver around the SMS page and starts SwitchToFullModePresenter. The presenter
 * reports back through the SwitchToFullModeView methods: errors close the wait dialog, and a
 * loaded dashboard clears preview mode and opens the main screen. switchDialog, cameraOutputUri
 * and progressDialog are the state these steps share.
 */
package com.pelteza.modedialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.pelteza.R;
import com.pelteza.activities.CheckMateActivity;
import com.pelteza.analytics.AnalyticsWrapper;
import com.pelteza.api.DefaultApiImpl;
import com.pelteza.api.error.ApiError;
import com.pelteza.app.Utils;
import com.pelteza.avatarsdialog.AvatarsDialog;
import com.pelteza.avatarsdialog.FillProfileDialogAdapter;
import com.pelteza.localization.TX;
import com.pelteza.main.MainFragmentActivity;
import com.pelteza.presenters.SwitchToFullModePresenter;
import com.pelteza.presenters.SwitchToFullModeView;
import com.pelteza.registation.sms.SMSReceiver;
import com.pelteza.uiutils.Dialogs;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SwitchModeAwareActivity extends CheckMateActivity
        implements FillProfileDialogAdapter.AvatarsButtonClickListener,
        SwitchToFullModeDialog.SwitchProcessCallback, SwitchToFullModeView
{
    private AvatarsDialog avatarsDialog;
    private Uri cameraOutputUri;
    protected SwitchToFullModeDialog switchDialog;
    private Dialog progressDialog;
    private SwitchToFullModePresenter presenter;

    /**
     * The only place cameraOutputUri is assigned, so a camera pick gets a non-null output URI only
     * after this ran. Confirming the rate dialog opens the switch dialog.
     */
    protected void showRateDialog()
    {
        cameraOutputUri = Utils.getAvatarTempUri(getApp());
        Dialogs.showRateDialog(this, new MaterialDialog.SingleButtonCallback()
        {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
            {
                showSwitchModeDialog();
            }
        });
    }

    public void showSwitchModeDialog()
    {
        // A new dialog replaces any earlier one in switchDialog, which the result and SMS handlers
        // address.
        switchDialog = new SwitchToFullModeDialog(this, this);
        switchDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch dialog gets first chance at every result; only results it does not consume
        // fall through to the crop and pick handling here.
        if(switchDialog == null || !switchDialog.onActivityResult(requestCode, resultCode, data))
        {
            // A successful code 6709 result is read with Crop.getOutput and applied. Code 800
            // matches the pick started in onActivitySelected. Cancelled results are ignored.
            if(requestCode == 6709 && resultCode == Activity.RESULT_OK)
            {
                applyCroppedImage(Crop.getOutput(data));
            } else if(requestCode == 800 && resultCode == Activity.RESULT_OK)
            {
                handleImagePickResult(data);
            }
        }
    }

    /**
     * Enables or disables the SMS receiver component
     */
    private void setSmsReceiverEnabled(boolean enabled)
    {
        // A failure to change the component state is logged and ignored, leaving the receiver in
        // its previous state.
        try
        {
            Class<SMSReceiver> cls = SMSReceiver.class;
            ComponentName smsReceiver = new ComponentName(this, cls);
            int state = enabled
                    ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                    : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
            getPackageManager().setComponentEnabledSetting(smsReceiver, state, 1);
        } catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onSmsPageShown()
    {
        setSmsReceiverEnabled(true);
    }

    @Override
    public void onSwitchProgress(final boolean show)
    {
        // true starts the switch, with the wait dialog first and then the presenter. false only
        // turns the SMS receiver off again and leaves any wait dialog alone.
        if(show)
        {
            showProgress();
            startSwitchPresenter();
        } else setSmsReceiverEnabled(false);
    }

    @Override
    public void onCancelled()
    {
    }

    @Override
    public void onShowing()
    {

    }

    public void showAvatarsDialog()
    {
        avatarsDialog = new AvatarsDialog(this);
        avatarsDialog.show();
    }

    @Override
    public void onAvatarSelected(long requestCode, Uri uri)
    {
        switchDialog.onImageUriPicked(requestCode, uri);
    }

    @Override
    public void onActivitySelected(String packageName, boolean isCamera)
    {
        Intent pickIntent;
        // The camera writes its image to cameraOutputUri, while a gallery pick returns a content
        // URI in the result intent. setPackage restricts the intent to the app chosen in the
        // avatars dialog.
        if(isCamera)
        {
            pickIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            pickIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraOutputUri);
        } else
        {
            pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
            pickIntent.setType("image/*");
        }
        pickIntent.setPackage(packageName);
        startActivityForResult(pickIntent, 800);
    }

    @Override
    public void onDeleteSelected()
    {

    }

    private void handleImagePickResult(Intent data)
    {
        boolean isCamera;
        // A result with no data URI, or with the capture action, counts as a camera result and is
        // read from cameraOutputUri.
        isCamera = data == null || data.getData() == null;
        if(!isCamera)
        {
            String action = data.getAction();
            isCamera = action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
        }
        Uri sourceUri;
        if(isCamera) sourceUri = cameraOutputUri;
        else sourceUri = data.getData();
        File croppedFile = new File(getCacheDir(), "cropped");
        // Any earlier cropped file is removed so the crop writes a fresh file at the same fixed
        // cache path.
        if(croppedFile.isFile()) croppedFile.delete();
        Uri destination = Uri.fromFile(croppedFile);
        // On one manufacturer's devices the bitmap in the result's data extra is also written to
        // the source path before cropping.
        if(Build.MANUFACTURER.equals("Xiaomi"))
            saveCapturedBitmap(data, sourceUri.toString());
        if(sourceUri != null)
        {
            // The crop is capped at 800 by 800 pixels and forced square; its result returns
            // through onActivityResult to applyCroppedImage.
            Crop.of(sourceUri, destination).withMaxSize(800, 800).asSquare().start(this);
        }
    }

    private void saveCapturedBitmap(Intent data, String path)
    {
        // Writes the bitmap from the "data" extra to the given path
        FileOutputStream out = null;
        // Does nothing when the intent or its extras are missing. Write and close failures are
        // logged and swallowed, and the stream is closed in finally.
        try
        {
            if(data != null)
            {
                Bundle extras = data.getExtras();
                if(extras != null)
                {
                    Bitmap bitmap = (Bitmap) extras.get("data");
                    File filePhoto = new File(path);
                    out = new FileOutputStream(filePhoto);
                    if(bitmap != null)
                    {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                }
            }
        } catch(Exception e)
        {
            e.printStackTrace();
        } finally
        {
            try
            {
                if(out != null) out.close();
            } catch(IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    private void applyCroppedImage(Uri resultUri)
    {
        // Without a switch dialog the cropped image is discarded; a decode failure is logged and
        // leaves the dialog's image unchanged.
        if(switchDialog != null)
        {
            Bitmap avatar = null;
            try
            {
                avatar = Utils.loadScaledBitmap(getApplicationContext(), resultUri);
            } catch(Exception e)
            {
                e.printStackTrace();
            }
            if(avatar != null)
            {
                switchDialog.onImagePicked(avatar);
            }
        }
    }


    public SwitchToFullModeDialog getModeDialog()
    {
        return switchDialog;
    }

    public Dialog createProgressDialog(String upMsg)
    {
        View view = getLayoutInflater().inflate(R.layout.dialog_progress, null, false);

        TextView descText = (TextView) view.findViewById(R.id.tv_description);
        descText.setText(upMsg);

        // Not cancelable, so the user cannot dismiss the wait dialog while the switch runs;
        // hideProgress closes it.
        Dialog dialog = new MaterialDialog.Builder(this)
                .customView(view, false)
                .theme(Theme.LIGHT)
                .cancelable(false)
                .build();

        Window window = dialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return dialog;
    }

    public void hideAvatarsDialog()
    {
        if(avatarsDialog != null)
        {
            avatarsDialog.dismiss();
        }
    }

    public void onSmsCodeReceived(String code)
    {
        try
        {
            // A code is forwarded only while the dialog is on screen; otherwise it is dropped.
            if(switchDialog != null && switchDialog.isShowing())
                switchDialog.setSmsCode(code);
        } catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public void startSwitchPresenter()
    {
        try
        {
            // The presenter is built once with the shared API instance and reused, so later calls
            // rerun switchToFullMode on it.
            if(presenter == null)
            {
                presenter = new SwitchToFullModePresenter(this);
                DefaultApiImpl api = DefaultApiImpl.getInstance(getApp());
                presenter.setApi(api);
            }
            presenter.switchToFullMode();
            hideAvatarsDialog();
        } catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void showLocateError(ApiError error)
    {
        // Each error callback closes the wait dialog before passing the error to the inherited
        // handleApiError.
        hideProgress();
        handleApiError(error);
    }

    @Override
    public void showUpdateCityError(ApiError error)
    {
        hideProgress();
        handleApiError(error);
    }

    @Override
    public void showContactsError(ApiError error)
    {
        hideProgress();
        handleApiError(error);
    }

    @Override
    public void showProfileError(ApiError error)
    {
        hideProgress();
        handleApiError(error);
    }

    @Override
    public void showPeopleError(ApiError error)
    {
        hideProgress();
        handleApiError(error);
    }

    @Override
    public void onDashboardLoaded()
    {
        // The keyboard is hidden before the dialog is dismissed. The conversion is tracked and
        // preview mode is cleared in settings, and only then is the main activity started with the
        // from_switch_dialog extra.
        hideProgress();
        if(switchDialog != null)
        {
            switchDialog.hideKeyboard();
            switchDialog.dismiss();
        }
        AnalyticsWrapper.trackUserConverted(getApp().getSettings().getPhone(),
                getApp().getSettings().getUserIdAsLong());
        getApp().getSettings().setPreviewMode(false);
        Intent mainIntent = new Intent(this, MainFragmentActivity.class);
        mainIntent.putExtra("from_switch_dialog", true);
        startActivity(mainIntent);
    }

    public void showProgress()
    {
        // Any earlier wait dialog is dismissed first, so this activity shows at most one.
        if(progressDialog != null)
        {
            progressDialog.dismiss();
        }
        progressDialog = createProgressDialog(TX.getString(R.string.dialog_wait));
        progressDialog.show();
    }

    public void hideProgress()
    {
        // Does nothing if no wait dialog exists or it is already hidden.
        if(progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

}
