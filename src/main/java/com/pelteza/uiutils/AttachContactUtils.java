/*
 * Attaches a phone number from the device contacts through a fixed request cycle.
 * startContactPicker launches the phone picker with request code 102, the caller's result handler
 * checks isContactPickResult, and handleContactPicked reads the chosen row and normalises its
 * number with formatPhoneNumber. A number that yields no result opens showInvalidPhoneDialog,
 * where the user either edits it through InvalidPhoneDelegate or picks another contact, which
 * restarts the same cycle. In every case, the AttachNumberCallback receives the contact name and
 * the final number.
 */
package com.pelteza.uiutils;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.pelteza.R;
import com.pelteza.activities.CheckMateActivity;
import com.pelteza.app.CheckMateApp;
import com.pelteza.app.PhoneResolver;
import com.pelteza.app.Utils;
import com.pelteza.chat.InvalidPhoneDelegate;
import com.pelteza.localization.TX;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

public class AttachContactUtils {
    /**
     * Receives the contact's display name and the number, which is either the digits from
     * formatPhoneNumber or the value edited in the dialog.
     */
    public interface AttachNumberCallback {
        void onNumberAttached(String name, String numberAttached);
    }

    public static void startContactPicker(CheckMateActivity activity) {
        try {
            Intent pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            pickContactIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
            // 102 is the request code of the contact pick
            activity.startActivityForResult(pickContactIntent, 102);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing for a null uri. Only the first row of the query, sorted by display name, is
     * used; an empty result or any exception ends the method without calling back.
     */
    public static void handleContactPicked(CheckMateActivity activity, Uri uri, String defaultCountry, AttachNumberCallback callback) {
        if (uri != null) {
            Cursor c = null;
            try {
                c = CheckMateApp.getInstance().getContentResolver().query(uri,
                        new String[] {
                                ContactsContract.Contacts.DISPLAY_NAME,
                                ContactsContract.CommonDataKinds.Phone.NUMBER,
                                ContactsContract.Contacts.PHOTO_URI },
                        null, null, ContactsContract.Contacts.DISPLAY_NAME
                                + " ASC");
                if (c != null && c.moveToFirst()) {
                    final String nameAttached = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    final String numberAttached = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    final String contactPhotoUri = c.getString(c.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
                    c.close();

                    String formattedNumber = formatPhoneNumber(numberAttached, defaultCountry);
                    // A null here means the number could not be normalised, so the user is asked
                    // to correct it instead of the pick being dropped.
                    if (formattedNumber != null) {
                        callback.onNumberAttached(nameAttached, formattedNumber);
                    }
                    else {
                        showInvalidPhoneDialog(activity, nameAttached, numberAttached, contactPhotoUri, callback);
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }
        }
    }

    /**
     * Must match the request code used in startContactPicker; a cancelled pick fails the RESULT_OK
     * check.
     */
    public static boolean isContactPickResult(int requestCode, int resultCode) {
        return requestCode == 102 && resultCode == Activity.RESULT_OK;
    }

    /**
     * Returns the number as digits only, or null when no usable number comes out; exceptions are
     * printed and also give null. When the attempt with defaultCountry does not give a number that
     * passes the check, the raw text is retried with a leading plus and region "ZZ", for numbers
     * already stored with a country code.
     */
    public static String formatPhoneNumber(String numberToFormat, String defaultCountry) {
        String returnVal = null;
        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            PhoneNumber phoneNumber;
            try {
                phoneNumber = phoneUtil.parse(numberToFormat, defaultCountry);
            }
            catch (NumberParseException e) {
                phoneNumber = null;
            }
            if (phoneNumber == null) {
                //Maybe the phone number was got in e164 format. Let's try again.
                phoneNumber = phoneUtil.parse("+" + numberToFormat, "ZZ");
            }
            if (phoneNumber != null && !phoneUtil.isValidNumber(phoneNumber)) {
                phoneNumber = phoneUtil.parse("+" + numberToFormat, "ZZ");
            }
            if (phoneUtil.isValidNumber(phoneNumber)) {
                StringBuilder buf = new StringBuilder();
                // A formatted string such as "+44 20 7946 0958" becomes "442079460958" after the
                // strip below, so callers get no plus sign or separators.
                phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL, buf);
                // keep the digits only
                returnVal = buf.toString().replaceAll("[^0-9]", "");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return returnVal;
    }

    /**
     * Builds and shows the correction dialog; the number is displayed as read from the contact,
     * and the callback fires only for a number the delegate accepts.
     */
    public static void showInvalidPhoneDialog(final CheckMateActivity activity, final String nameAttached, String numberAttached, String contactPhotoUri, final AttachNumberCallback attachNumberCallback) {
        String defaultCountry = activity.getApp().getCountryCode();

        View phoneInputView = activity.getLayoutInflater().inflate(R.layout.invalid_phone_input_layout, null, false);
        TextView originalPhoneTextView = (TextView) phoneInputView.findViewById(R.id.invalid_phone_original_phone);
        originalPhoneTextView.setText(numberAttached);
        final SimpleDraweeView thumbnail = (SimpleDraweeView) phoneInputView.findViewById(R.id.invalid_phone_contact_picture);
        // Uses the contact's own photo when the picker returned one; otherwise the photo is looked
        // up by number and set when the async load reports back.
        if (contactPhotoUri != null) {
            thumbnail.setImageURI(contactPhotoUri);
        } else {
            PhoneResolver.loadPhotoAsync(activity, numberAttached, new PhoneResolver.GetPhotoAsyncListener() {
                @Override
                public void onPhotoLoaded(Uri photoUri) {
                    thumbnail.setImageURI(photoUri);
                }
            });
        }
        // The delegate owns the input field inside phoneInputView; its isValid and getNumber
        // decide what the first button callback passes on.
        final InvalidPhoneDelegate delegate = new InvalidPhoneDelegate(phoneInputView, originalPhoneTextView, numberAttached);
        delegate.setup(defaultCountry, PhoneNumberUtil.getInstance());

        final MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .theme(Theme.LIGHT)
                .positiveColorRes(2131755073)
                .negativeColorRes(2131755072)
                .title(TX.getString(R.string.invalid_phone_title))
                .customView(phoneInputView, false)
                .positiveText(TX.getString(R.string.btn_ok))
                .negativeText(TX.getString(R.string.cancel))
                .autoDismiss(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // An invalid entry shows an error and returns without dismissing, so the
                        // user can keep editing.
                        if (!delegate.isValid()) {
                            activity.showMessage(TX.getString(R.string.invalid_number));
                            return;
                        }
                        String numberAttached = delegate.getNumber();
                        // A null callback is allowed; the dialog then just closes on a valid
                        // number.
                        if (attachNumberCallback != null) {
                            attachNumberCallback.onNumberAttached(nameAttached, numberAttached);
                        }
                        dialog.dismiss();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The keyboard opened at the end of showInvalidPhoneDialog is hidden
                        // before closing, so it does not stay over the activity.
                        activity.hideKeyboard(delegate.getInputView());
                        dialog.dismiss();
                    }
                })
                .build();
        // Choosing another contact relaunches the picker with request code 102 and closes this
        // dialog; the new pick comes back through handleContactPicked.
        phoneInputView.findViewById(R.id.invalid_phone_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AttachContactUtils.startContactPicker(activity);
                dialog.dismiss();
            }
        });
        dialog.show();

        try {
            // Sets 14 dp of side padding on the parent of the view that dialog.g() returns, after
            // show(), and keeps its top and bottom padding. A failed cast or lookup is caught, so
            // only the padding is lost.
            final int horizontalPadding = Utils.dpToPx(activity, 14);
            LinearLayout contentContainer = (LinearLayout) dialog.getCustomView().getParent();
            contentContainer.setPadding(horizontalPadding, contentContainer.getPaddingTop(), horizontalPadding, contentContainer.getPaddingBottom());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Focus and keyboard come last, once the dialog is on screen, so typing goes straight into
        // the delegate's input view.
        delegate.getInputView().requestFocusFromTouch();
        activity.showKeyboard(delegate.getInputView(), 200);
    }
}
