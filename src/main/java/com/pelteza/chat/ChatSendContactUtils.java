/*
 * Chains the contact-sharing dialogs. The source dialog leads either to the system picker, whose
 * result returns under PICK_CONTACT_REQUEST, or to typed entry; both paths end in the confirmation
 * dialog. The global dialog offers the request's suggested contact, or reopens the source dialog
 * with the change title. The confirmation and global dialogs start a phone check through the
 * presenter as they open. They pick submitContactDialog or submitPlainDialog by whether the number
 * is new for the request.
 */
package com.pelteza.chat;

import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.pelteza.R;
import com.pelteza.app.Utils;
import com.pelteza.data.ProvidedNumbersRepository;
import com.pelteza.localization.TX;
import com.pelteza.models.DetailsRequest;
import com.pelteza.uiutils.AttachContactUtils;

/**
 * The dialogs through which the user answers a request by sharing a professional's number: where
 * the contact comes from (phone book or typed), the confirmation of the contact (while the number
 * is checked with the server), the request's own suggested contact, and the offer to tell an
 * unregistered mobile number by SMS. The sending itself is done by ChatActivity's submit methods.
 */
public class ChatSendContactUtils {

    /** Request code of the phone book pick; ChatActivity.onActivityResult passes the result back. */
    static final int PICK_CONTACT_REQUEST = 2007;

    /** Phone book or typed number; changeContact titles the dialog for replacing a suggested contact. */
    public static void showSendContactDialog(final ChatActivity activity, boolean changeContact) {
        // autoDismiss keeps its default here, unlike the other dialogs, and cancelable(true) lets
        // back or an outside tap close it without calling either button.
        new MaterialDialog.Builder(activity)
                .theme(Theme.LIGHT)
                .title(TX.getString(changeContact ? R.string.change_contact_caps : R.string.cloud_attach_contact))
                .content(TX.getString(R.string.cloud_text_to_share))
                .positiveText(TX.getString(R.string.attach_from_phonebook))
                .negativeText(TX.getString(R.string.enter_manually))
                .cancelable(true)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Picking from the phone-data URI selects a single phone number row, not a
                        // whole contact, so the returned uri points at one number.
                        Intent pickIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                        // The result arrives later in the activity's onActivityResult with request
                        // code 2007; nothing here waits for it.
                        activity.startActivityForResult(pickIntent, PICK_CONTACT_REQUEST);
                        dialog.dismiss();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Closed first so that the typed-entry dialog does not open on top of it.
                        dialog.dismiss();
                        showManualContactDialog(activity);
                    }
                })
                .show();
    }

    /** The contact picked in the phone book; a number the request already got skips the checks. */
    public static void handlePickedContact(final ChatActivity activity, final DetailsRequest request, Uri uri) {
        // The request is captured final so the callback, which receives the resolved name and
        // number, can still look it up by id.
        AttachContactUtils.handleContactPicked(activity, uri, activity.getApp().getCountryCode(),
                new AttachContactUtils.AttachNumberCallback() {
                    @Override
                    public void onNumberAttached(String name, String number) {
                        // findName returning null means this number is not stored for the
                        // request's id, which makes the contact new; any stored match makes it not
                        // new.
                        boolean isNewContact = ProvidedNumbersRepository.findName(activity.getDatabase(), request.id, number) == null;
                        // The phone book path has no message, so null is passed; the title is the
                        // picked name and the content the number in international form.
                        showConfirmContactDialog(activity, name, number, formatNumber(number), null, isNewContact);
                    }
                });
    }

    /**
     * Asks to share this contact; the number is checked with the server meanwhile. A new contact
     * goes through ChatActivity.submitContactDialog (which may offer an SMS), one the request
     * already got through submitPlainDialog.
     */
    public static void showConfirmContactDialog(final ChatActivity activity, final String name, final String number,
                                                String formattedNumber, final String message, final boolean isNewContact) {
        // The check starts as the dialog opens; this method never reads its result.
        activity.getPresenter().checkPhone(number);
        new MaterialDialog.Builder(activity)
                .theme(Theme.LIGHT)
                .title(name)
                .content(formattedNumber)
                .positiveText(TX.getString(R.string.cloud_attach_contact))
                .negativeText(TX.getString(R.string.cancel))
                .autoDismiss(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (isNewContact) {
                            activity.submitContactDialog(dialog, number, name, message);
                        } else {
                            activity.submitPlainDialog(dialog, number, name, message);
                        }
                        // The dialog always ends closed after a positive press, whatever the
                        // submit method did; isShowing skips a second dismiss when the submit
                        // method has already closed it.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        activity.dismissDialog(dialog);
                    }
                })
                .show();
    }

    /** The contact the request itself suggests (gContactName, gContactNumber), or another one. */
    public static void showGlobalContactDialog(final ChatActivity activity, final DetailsRequest request) {
        // Starts the same phone check as the confirmation dialog, here for the request's suggested
        // number.
        activity.getPresenter().checkPhone(request.gContactNumber);
        new MaterialDialog.Builder(activity)
                .theme(Theme.LIGHT)
                .title(request.gContactName)
                .content(formatNumber(request.gContactNumber))
                .positiveText(TX.getString(R.string.cloud_attach_contact))
                .negativeText(TX.getString(R.string.change_contact_caps))
                .neutralText(TX.getString(R.string.cancel))
                .autoDismiss(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Boolean.TRUE.equals treats a null gContactProvided as false, so an
                        // unknown state takes the new-contact path through submitContactDialog.
                        if (Boolean.TRUE.equals(request.gContactProvided)) {
                            activity.submitPlainDialog(dialog, request.gContactNumber, request.gContactName, null);
                        } else {
                            activity.submitContactDialog(dialog, request.gContactNumber, request.gContactName, null);
                        }
                        // As in the confirmation dialog, the dialog is closed unless the submit
                        // method has already closed it.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Here the negative button means "change contact": it reopens the source
                        // dialog with the change title, while the neutral button cancels.
                        dialog.dismiss();
                        showSendContactDialog(activity, true);
                    }
                })
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        activity.dismissDialog(dialog);
                    }
                })
                .show();
    }

    /** The number is not on CheckMate and is a mobile: tell it by SMS, or share without. */
    public static void showSmsConfirmationDialog(final ChatActivity activity, final String number, final String name,
                                                 final String message) {
        // Back and outside taps cannot close it, and buttons do not auto-close it, so whichever
        // submit call runs decides the outcome; every %s in the text becomes the name, or the
        // number when the name is null.
        new MaterialDialog.Builder(activity)
                .theme(Theme.LIGHT)
                .title(TX.getString(R.string.chat_sms_confirmation_title))
                .content(TX.getString(R.string.chat_sms_confirmation).replace("%s", name != null ? name : number))
                .positiveText(TX.getString(R.string.chat_sms_send))
                .negativeText(TX.getString(R.string.chat_sms_skip))
                .autoDismiss(false)
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // submitMessageDialog gets the same number, name and message that the skip
                        // path would pass.
                        activity.submitMessageDialog(dialog, number, name, message);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Skipping shares the contact through submitPlainDialog, the call also
                        // used for numbers the request already has.
                        activity.submitPlainDialog(dialog, number, name, message);
                    }
                })
                .show();
    }

    /** Name, number and an optional message typed by the user; an invalid number keeps it open. */
    private static void showManualContactDialog(final ChatActivity activity) {
        // 16 dp side padding; the name, number and message fields are stacked vertically in that
        // order.
        int padding = Utils.dpToPx(activity, 16);
        LinearLayout body = new LinearLayout(activity);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(padding, 0, padding, 0);
        final EditText nameText = new EditText(activity);
        nameText.setHint(TX.getString(R.string.chat_contact_name_hint));
        nameText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME
                | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        body.addView(nameText);
        final EditText numberText = new EditText(activity);
        numberText.setHint(TX.getString(R.string.enterMobileText));
        // The phone keyboard does not limit input to valid numbers, so the text is still checked
        // on OK.
        numberText.setInputType(InputType.TYPE_CLASS_PHONE);
        body.addView(numberText);
        final EditText messageText = new EditText(activity);
        messageText.setHint(TX.getString(R.string.chat_contact_message_hint));
        messageText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        body.addView(messageText);

        new MaterialDialog.Builder(activity)
                .theme(Theme.LIGHT)
                .title(TX.getString(R.string.cloud_attach_contact))
                .customView(body, false)
                .positiveText(TX.getString(R.string.btn_ok))
                .negativeText(TX.getString(R.string.cancel))
                .autoDismiss(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Formatted with the app's country code; a null result marks the typed
                        // number as invalid.
                        String number = AttachContactUtils.formatPhoneNumber(numberText.getText().toString(),
                                activity.getApp().getCountryCode());
                        if (number == null) {
                            activity.showMessage(TX.getString(R.string.invalid_number));
                            // Because autoDismiss is off, returning leaves the dialog open with
                            // what was typed, so the user can correct it.
                            return;
                        }
                        // Trimmed before the emptiness checks below, so fields holding only spaces
                        // count as empty.
                        String name = nameText.getText().toString().trim();
                        String message = messageText.getText().toString().trim();
                        // Closed before the confirmation dialog opens so the two do not overlap.
                        activity.dismissDialog(dialog);
                        // An empty name falls back to the formatted number as the title, and an
                        // empty message becomes null; isNewContact is passed as true, so
                        // confirmation goes through submitContactDialog.
                        showConfirmContactDialog(activity, TextUtils.isEmpty(name) ? formatNumber(number) : name, number,
                                formatNumber(number), TextUtils.isEmpty(message) ? null : message, true);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        activity.dismissDialog(dialog);
                    }
                })
                .show();
    }

    /** A number kept as digits with the country code, shown in international form. */
    private static String formatNumber(String digits) {
        // A null number gives an empty string, so the dialog content line shows no text.
        if (digits == null) {
            return "";
        }
        try {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            // Every + is stripped and a single one added in front, so with region ZZ
            // libphonenumber must read the country from the digits; for example "447911123456"
            // becomes "+447911123456", formatted as "+44 7911 123456".
            return util.format(util.parse("+" + digits.replace("+", ""), "ZZ"), PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        } catch (Exception e) {
            // A parse failure, or any other exception, shows the stored digits unchanged.
            return digits;
        }
    }
}
