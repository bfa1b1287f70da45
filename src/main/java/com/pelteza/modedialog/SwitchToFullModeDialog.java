/*
 * Runs a phone-verification and account-switch flow as four pages inside a MaterialDialog whose
 * pager cannot be swiped. Page 0 takes the phone number, page 1 the SMS code, page 2 checks
 * registration status through the profile page, and page 3 submits professions. The adapter is
 * given this object, and the pages report back through the SwitchModeCallbacks methods, which move
 * the pager, retitle the header and rebind the action buttons. The host activity calls show, hears
 * about progress through the optional SwitchProcessCallback, and forwards activity results, picked
 * images and incoming SMS codes into the matching public methods.
 */
package com.pelteza.modedialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.pelteza.R;
import com.pelteza.account.professions.ProfessionsCategoriesActivity;
import com.pelteza.controls.CheckMateViewPager;
import com.pelteza.controls.photosview.FixedSpeedScroller;
import com.pelteza.localization.TX;
import com.pelteza.modedialog.pages.BasePage;
import com.pelteza.modedialog.pages.SmsView;
import com.pelteza.modedialog.pages.ProfessionsView;
import com.pelteza.modedialog.pages.verifyphone.PhoneView;
import com.ugurtekbas.fadingindicatorlibrary.FadingIndicator;

import java.lang.reflect.Field;

public class SwitchToFullModeDialog implements BasePage.SwitchModeCallbacks {


    private CheckMateViewPager viewPager;
    SwitchModePagerAdapter pagerAdapter;
    MaterialDialog dialog;
    private SwitchModeDialogHeader header;
    /**
     * Optional listener from the host; every use below is null-checked, so passing null just
     * silences the notifications.
     */
    SwitchProcessCallback processCallback;

    SwitchModeAwareActivity activity;


    /**
     * Built once in the constructor and reapplied in show; showFinalStep later changes its height
     * to wrap content and applies it again.
     */
    private WindowManager.LayoutParams layoutParams;
    private int screenHeight;
    private int dialogHeight;

    public SwitchToFullModeDialog(SwitchModeAwareActivity activity, SwitchProcessCallback callback) {

        this.activity = activity;
        this.processCallback = callback;
        View dialogContainer = LayoutInflater.from(activity).inflate(R.layout.switch_mode_dialog_pages,
                null);

        viewPager = (CheckMateViewPager)dialogContainer.findViewById(R.id.vp_pages);
        // Swiping is turned off, so pages change only through the setCurrentItem calls in this
        // class.
        viewPager.setPagingEnabled(false);

        // Replace the pager's scroller to control the page transition speed
        try {
            // This reaches a private ViewPager field by reflection; if the lookup or assignment
            // fails, the exception is swallowed and the pager keeps its default scroller.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext(),
                    new AccelerateDecelerateInterpolator());
            field.set(viewPager, scroller);
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }

        header = new SwitchModeDialogHeader(dialogContainer.findViewById(R.id.header));
        header.setTitle(TX.getString(R.string.verify_phone));


        pagerAdapter = new SwitchModePagerAdapter(activity, this);
        viewPager.setAdapter(pagerAdapter);
        FadingIndicator indicator = (FadingIndicator) dialogContainer.findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);

        // With autoDismiss(false), pressing an action button leaves the dialog open, so the click
        // listeners set later decide when it closes; with canceledOnTouchOutside(false), a tap
        // outside does not cancel it either.
        dialog = new MaterialDialog.Builder(activity)
                .theme(Theme.LIGHT)
                .positiveColorRes(2131755073)
                .negativeColorRes(2131755072)
                .titleColorRes(2131755074)
                .contentColorRes(2131755071)
                .canceledOnTouchOutside(false)
                .autoDismiss(false)
                .customView(dialogContainer, false)
                .build();

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The back key is the only cancel path here: the host is told first, then the
                // dialog is dismissed.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (processCallback != null) {
                        processCallback.onCancelled();
                    }
                    dialog.dismiss();
                }
                // Returning false leaves the key event unconsumed, so the dialog's default back
                // handling still runs.
                return false;
            }
        });


        screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        // Small screens get three quarters of their height and larger ones about 57 percent, e.g.
        // 800 px gives 800 - 200 = 600, while 1920 px gives (int)(1920 - 834.78) = 1085.
        dialogHeight = screenHeight <= 860 ? screenHeight - screenHeight/4 : (int) (screenHeight - screenHeight/2.3f);
        layoutParams = new WindowManager.LayoutParams();
        // Starting from the window's current attributes keeps every other window setting, so only
        // width and height change.
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = dialogHeight;
    }


    /**
     * Called by the SMS page's resend button: it goes back to the phone page and clears the number
     * so it can be entered again.
     */
    public void resetPage() {
        viewPager.setCurrentItem(0);
        pagerAdapter.getPhoneView().getPhoneInput().setText("");
    }


    public void show() {


        if (dialog == null) {
            return;
        }

        // The host is notified before the dialog appears, not after.
        if (processCallback != null) {
            processCallback.onShowing();
        }

        dialog.show();
        // The size is applied after show so the window that is actually shown gets the computed
        // height.
        dialog.getWindow().setAttributes(layoutParams);

        // The keyboard is opened for the phone field; hideKeyboard and showFinalStep close it
        // through the dialog's window token.
        PhoneView phonePageView  = pagerAdapter.getPhoneView();
        if (phonePageView != null) {
            activity.showKeyboard(phonePageView.getPhoneInput());
        }

    }


    public void hideKeyboard() {
        if (dialog == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager)activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(dialog.getWindow().getDecorView().getWindowToken(), 0);
    }

    public void dismiss() {

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Returns true only when the result was consumed, which takes an open dialog, RESULT_OK and
     * request code 678; any other case returns false and the host handles the result itself.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

        if (dialog == null || !dialog.isShowing()) {
            return false;
        }

        if (Activity.RESULT_OK == resultCode) {

            switch (requestCode) {

                // country selection result
                case 678: {
                    applyCountryResult(data);
                    return true;
                }
            }
        }

        return false;
    }




    /**
     * If data or the phone view is null, the resulting exception is caught and printed and the
     * country is left unchanged.
     */
    public void applyCountryResult(Intent data) {
        try {
            String countryCode = data.getStringExtra("countryCode");
            final String name = data.getStringExtra("name");
            final String phoneCode = data.getStringExtra("phoneCode");
            pagerAdapter.getPhoneView().setCountry(phoneCode, countryCode, name);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    


    /**
     * SwitchModeCallbacks interface methods   
     */
    

    @Override
    public void showSmsPage() {

            // Fills in the SMS page's text with the phone number stored in settings before
            // switching to page 1, so the page never appears without it.
            pagerAdapter.getSmsView()
                    .setInfoText(activity.getApp().getSettings().getPhone());
            viewPager.setCurrentItem(1);

        if (processCallback != null) {
            processCallback.onSmsPageShown();
        }
    }


    @Override
    public void onSwitchDecision(boolean valid) {

        if (processCallback != null) {
            processCallback.onSwitchProgress(valid);
        }
        // A true decision only notifies the host; false moves to page 2, where the positive button
        // now saves the profile page.
        if (!valid) {
            viewPager.setCurrentItem(2);
            header.setTitle(TX.getString(R.string.registration_status_checking));
            dialog.setActionButton(DialogAction.POSITIVE,TX.getString(R.string.check_status));

            dialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pagerAdapter.getProfilePageView().saveProfile();
                }
            });

        }
    }

    public void showFinalStep() {

        // The profile is marked filled in settings before any UI change, so the flag is set even
        // if a later step throws.
        activity.getApp().getSettings().markProfileFilled();

        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                    Context.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(dialog.getWindow().getDecorView().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The final page sizes the window to its content instead of the fixed height computed in
        // the constructor.
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);
        viewPager.setCurrentItem(3);
        header.setTitle(TX.getString(R.string.account_successfully_registered));
        dialog.setActionButton(DialogAction.POSITIVE,TX.getString(R.string.professional_info));
        dialog.setActionButton(DialogAction.NEGATIVE,TX.getString(R.string.cancel));

        // The negative button opens the profession category screen, flagged as coming from this
        // dialog, and then closes the dialog.
        dialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ProfessionsCategoriesActivity.class);

                intent.putExtra("from_switch_mode_dialog", true);

                activity.startActivity(intent);

                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        // The positive button shows the activity's progress indicator first;
        // ProfessionsView.submitProfessions hides it when it fails or has nothing to upload.
        dialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfessionsView professionsView = pagerAdapter.getProfessionsView();
                activity.showProgress();
                if (professionsView != null) {
                    professionsView.submitProfessions();
                }
            }
        });

    }


    @Override
    public void closeActivity() {
        activity.finish();
    }

    @Override
    public void onAvatarClicked() {
        activity.showAvatarsDialog();
    }

    public void onImageUriPicked(long requestId, Uri imageUri) {
        pagerAdapter.getProfilePageView().setAvatarUri(requestId, imageUri);
    }

    public void onImagePicked(Bitmap imageBitmap) {
        pagerAdapter.getProfilePageView().setAvatarBitmap(imageBitmap);
    }

    public SwitchModeDialogHeader getHeader() {
        return header;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void setSmsCode(String code) {

        SmsView smsView = pagerAdapter.getSmsView();
        if (smsView == null) {
            return;
        }

        // A code is applied only while page 1 is on screen, so an SMS that arrives on another page
        // is ignored.
        if (viewPager.getCurrentItem() == 1) {
            smsView.setCodeFromSms(code);
        }
    }


    /**
     * Implemented by the host: onShowing fires just before the dialog appears, onSmsPageShown
     * after the move to page 1, onSwitchProgress with the decision from the SMS page, and
     * onCancelled when back is pressed.
     */
    public interface SwitchProcessCallback {

        void onSwitchProgress(boolean inProgress);
        void onSmsPageShown();
        void onCancelled();
        void onShowing();
    }
}
