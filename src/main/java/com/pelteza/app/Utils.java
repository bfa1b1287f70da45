package com.pelteza.app;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.pelteza.R;
import com.pelteza.activities.CheckMateActivity;
import com.pelteza.localization.TX;
import com.pelteza.models.DetailsRequest;
import com.pelteza.models.PushMessage;
import com.pelteza.models.SearchResult;
import com.pelteza.models.UserInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Locale;

/** Small helpers shared by the screens. */
public class Utils {

    public static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** A duration in seconds as the largest whole unit: "45 sec", "12 min", "3 h", "2 d". */
    public static String formatDuration(double seconds) {
        long s = Math.round(seconds);
        if (s < 60) {
            return s + " sec";
        }
        if (s < 3600) {
            return s / 60 + " min";
        }
        if (s < 86400) {
            return s / 3600 + " h";
        }
        return s / 86400 + " d";
    }

    public static Calendar secondsToCalendar(long seconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(seconds * 1000);
        return calendar;
    }

    public static Bitmap scaleBitmap(Bitmap source, int width, int height, Utils.ScalingLogic logic) {
        Rect src = new Rect(0, 0, source.getWidth(), source.getHeight());
        if (logic == Utils.ScalingLogic.CROP) {
            float ratio = (float) width / height;
            if ((float) source.getWidth() / source.getHeight() > ratio) {
                int w = (int) (source.getHeight() * ratio);
                src = new Rect((source.getWidth() - w) / 2, 0, (source.getWidth() + w) / 2, source.getHeight());
            } else {
                int h = (int) (source.getWidth() / ratio);
                src = new Rect(0, (source.getHeight() - h) / 2, source.getWidth(), (source.getHeight() + h) / 2);
            }
        }
        Bitmap scaled = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(scaled).drawBitmap(source, src, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return scaled;
    }

    /** Decodes an image resource at the smallest power-of-two size still covering width x height. */
    public static Bitmap decodeSampledResource(Resources resources, int resId, int width, int height, Bitmap.Config config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = config;
        return BitmapFactory.decodeResource(resources, resId, options);
    }

    public static boolean hasNavigationBar(Context context) {
        return !ViewConfiguration.get(context).hasPermanentMenuKey()
                && !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    }

    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    // ---- sign-up ----

    /** The line break that replaces the "\n" written in downloaded texts. */
    public static CharSequence getLineSeparator() {
        return System.getProperty("line.separator", "\n");
    }

    /** The device's Android id, sent as "deviceid" at sign-up. */
    public static String getAndroidId(CheckMateApp app) {
        return Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Where the camera app writes a new profile photo. */
    public static Uri getAvatarTempUri(Context context) {
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        return Uri.fromFile(new File(dir, "avatar_temp.jpg"));
    }

    /** Reads a picked (cropped) image, decoded at the smallest power-of-two size still 800 px wide. */
    public static Bitmap loadScaledBitmap(Context context, Uri uri) throws IOException {
        return decodeSampledUri(context, uri, 800);
    }

    /** Asks whether to leave the sign-up; positive runs the callback. */
    public static void showConfirmDialog(CheckMateActivity activity,
                                         MaterialDialog.SingleButtonCallback onConfirm) {
        showConfirmDialogWithCancel(activity, onConfirm, null);
    }

    /** As showConfirmDialog; the negative button and back cancel the dialog (onCancel is told). */
    public static void showConfirmDialogWithCancel(CheckMateActivity activity,
                                                   MaterialDialog.SingleButtonCallback onConfirm,
                                                   DialogInterface.OnCancelListener onCancel) {
        new MaterialDialog.Builder(activity)
                .theme(Theme.LIGHT)
                .title(TX.getString(R.string.login_attention))
                .content(TX.getString(R.string.discard_changed_message))
                .positiveText(TX.getString(R.string.login_close))
                .negativeText(TX.getString(R.string.login_cancel))
                .onPositive(onConfirm)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog,
                                        DialogAction which) {
                        dialog.cancel();
                    }
                })
                .cancelListener(onCancel)
                .show();
    }

    // ---- push notifications ----

    /**
     * Compares two dotted version names ("1.2.10") part by part as numbers: negative when first is
     * older than second, 0 when equal, positive when newer. A missing version counts as the oldest.
     */
    public static int compareVersions(String first, String second) {
        if (first == null || second == null) {
            return first == null ? (second == null ? 0 : -1) : 1;
        }
        String[] a = first.split("\\.");
        String[] b = second.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? parseVersionPart(a[i]) : 0;
            int y = i < b.length ? parseVersionPart(b[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parseVersionPart(String part) {
        String digits = part.replaceAll("[^0-9].*$", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /**
     * The sender of a push as the user knows him: the name in the phone book for the sender's
     * number, else the name the server sent, else the number.
     */
    public static String getPushSenderName(PushMessage pushMessage) {
        if (!TextUtils.isEmpty(pushMessage.from)) {
            String name = PhoneResolver.lookupName(pushMessage.from);
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
        }
        if (!TextUtils.isEmpty(pushMessage.fromName)) {
            return pushMessage.fromName;
        }
        return pushMessage.from != null ? pushMessage.from : "";
    }

    /** The bitmap cut to a circle (the largest centred one), for a notification's large icon. */
    public static Bitmap toCircleBitmap(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (source.getWidth() - size) / 2;
        int top = (source.getHeight() - size) / 2;
        canvas.drawBitmap(source, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }

    /** Decodes an image (e.g. a contact photo) at the smallest power-of-two size still covering size x size; null if there is none. */
    public static Bitmap decodeSampledUri(Context context, Uri uri, int size) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            int sampleSize = 1;
            while (options.outWidth / (sampleSize * 2) >= size && options.outHeight / (sampleSize * 2) >= size) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /** Lets the user share the invitation to the app through an app of his choice. */
    public static void shareByIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT,
                TX.getString(R.string.SHARE_MESSAGE_WITH_URL));
        Intent chooser = Intent.createChooser(intent,
                TX.getString(R.string.general_invite_friends));
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /** Adds margin pixels to the top margin of a view inside a layout with margins. */
    public static void addTopMargin(View view, int margin) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.topMargin += margin;
        view.setLayoutParams(params);
    }

    /** The height of the theme's action bar. */
    public static int getActionBarHeight(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    /** The id of the app's drawable with this name, 0 when there is none. */
    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /** Whether the list can still scroll down, i.e. its end is not in view. */
    public static boolean canScrollDown(RecyclerView recyclerView) {
        return recyclerView != null && recyclerView.canScrollVertically(1);
    }

    /** Whether the list's last item is not yet completely in view (read from its layout manager). */
    public static boolean canScrollDownWithManager(RecyclerView recyclerView,
                                                   LinearLayoutManager manager) {
        int count = recyclerView.getAdapter() != null ? recyclerView.getAdapter().getItemCount() : 0;
        return count > 0 && manager.findLastCompletelyVisibleItemPosition() < count - 1;
    }

    /**
     * The other person of a request as the user knows him: the phone book name for his number,
     * else the name he gave, else his number (formatted for the user's country), else "unknown user".
     */
    public static String getRequestDisplayName(Context context, String countryCode, DetailsRequest request) {
        UserInfo user = request.userInfo;
        if (user != null) {
            if (Boolean.TRUE.equals(user.foundInContacts)) {
                String name = PhoneResolver.lookupName(user.contact);
                if (!TextUtils.isEmpty(name)) {
                    return name;
                }
            }
            if (!TextUtils.isEmpty(user.contactName)) {
                return user.contactName;
            }
            if (!TextUtils.isEmpty(user.contact)) {
                try {
                    PhoneNumberUtil util = PhoneNumberUtil.getInstance();
                    // numbers are kept as digits with their country code; a national one is read
                    // as a number of the user's country
                    String digits = user.contact.replace("+", "");
                    Phonenumber.PhoneNumber number = null;
                    try {
                        number = util.parse("+" + digits, "ZZ");
                    } catch (Exception ignored) {
                        // not a number with a country code; read below as a national one
                    }
                    if ((number == null || !util.isValidNumber(number)) && countryCode != null) {
                        number = util.parse(digits, countryCode.toUpperCase(Locale.ROOT));
                    }
                    return util.format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                } catch (Exception e) {
                    return user.contact;
                }
            }
        }
        return TX.getString(R.string.txt_unknown_user);
    }

    /**
     * Asks before a request goes to the professional of a search result: the dialog names the
     * person and the profession and takes an optional message, which the listener receives when
     * the user confirms. focusListener watches the message field; cancel and dismiss are passed on.
     */
    public static void showSearchResultDialog(Context context, SearchResult result, int position,
                                              View.OnFocusChangeListener focusListener,
                                              Utils.RequestDialogListener listener,
                                              DialogInterface.OnCancelListener cancelListener,
                                              DialogInterface.OnDismissListener dismissListener) {
        // the library takes either a content text or a custom view, so both lines go in the view
        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        TextView professionText = new TextView(context);
        professionText.setText(String.format(TX.getString(R.string.user_card_profession),
                result.getProfessionKeyword()));
        body.addView(professionText);
        EditText messageInput = new EditText(context);
        messageInput.setHint(TX.getString(R.string.ask_description));
        messageInput.setOnFocusChangeListener(focusListener);
        body.addView(messageInput);
        new MaterialDialog.Builder(context)
                .theme(Theme.LIGHT)
                .title(result.getUserName())
                .customView(body, false)
                .positiveText(TX.getString(R.string.details_request_button_idle))
                .negativeText(TX.getString(R.string.cancel))
                .autoDismiss(false)
                .callback(new Utils.RequestDialogButtonCallback(listener, messageInput))
                .cancelListener(cancelListener)
                .dismissListener(dismissListener)
                .show();
    }

    // ---- settings ----

    /** Whether the list's items do not all fit on the screen (it can be scrolled either way). */
    public static boolean isListScrollable(RecyclerView recyclerView) {
        return recyclerView.canScrollVertically(1) || recyclerView.canScrollVertically(-1);
    }

    /** The width of the screen in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Whether the text (e.g. a package name) contains one of the keywords, ignoring case and blanks. */
    public static boolean matchesAny(String[] keywords, String text) {
        if (text == null) {
            return false;
        }
        String lower = text.toLowerCase();
        for (String keyword : keywords) {
            String k = keyword.trim().toLowerCase();
            if (k.length() > 0 && lower.contains(k)) {
                return true;
            }
        }
        return false;
    }

    /** Sends the phone book to the server again; afterwards the people and the network are refreshed. */
    public static void syncContacts(CheckMateActivity activity) {
        activity.getApp().getGlobalPresenter().syncContacts(true);
    }

    /*
     * Passes a dialog's button callbacks on to a text listener: onPositive hands over the EditText contents and
     * then dismisses the dialog, while onNegative runs the superclass handling and then cancels the dialog.
     */

    static final class RequestDialogButtonCallback extends MaterialDialog.ButtonCallback {

        final EditText text;

        final Utils.RequestDialogListener listener;

        RequestDialogButtonCallback(Utils.RequestDialogListener listener, EditText text) {
            this.listener = listener;
            this.text = text;
        }

        // Hands the entered text to the listener
        @Override
        public void onPositive(MaterialDialog dialog) {
            // The text is read when the callback fires and reaches the listener before the dialog is
            // dismissed.
            listener.onTextSubmitted(text.getText().toString());
            dialog.dismiss();
        }

        @Override
        public void onNegative(MaterialDialog dialog) {
            super.onNegative(dialog);
            dialog.cancel();
        }
    }

    /*
     * Receives the string a user submitted from a text-entry dialog.
     */

    public interface RequestDialogListener {
        void onTextSubmitted(String text);
    }

    /*
     * Names two scaling choices, CROP and FIT, with no logic of their own.
     */

    public enum ScalingLogic {
        CROP, FIT
    }
}
