package com.pelteza.app;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import java.util.Calendar;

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

    public static Bitmap scaleBitmap(Bitmap source, int width, int height, Utils$ScalingLogic logic) {
        Rect src = new Rect(0, 0, source.getWidth(), source.getHeight());
        if (logic == Utils$ScalingLogic.CROP) {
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
        return android.provider.Settings.Secure.getString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }

    /** Where the camera app writes a new profile photo. */
    public static android.net.Uri getAvatarTempUri(Context context) {
        java.io.File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        return android.net.Uri.fromFile(new java.io.File(dir, "avatar_temp.jpg"));
    }

    /** Reads a picked (cropped) image, decoded at the smallest power-of-two size still 800 px wide. */
    public static Bitmap loadScaledBitmap(Context context, android.net.Uri uri) throws java.io.IOException {
        return decodeSampledUri(context, uri, 800);
    }

    /** Asks whether to leave the sign-up; positive runs the callback. */
    public static void showConfirmDialog(com.pelteza.activities.CheckMateActivity activity,
                                         com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback onConfirm) {
        showConfirmDialogWithCancel(activity, onConfirm, null);
    }

    /** As showConfirmDialog; the negative button and back cancel the dialog (onCancel is told). */
    public static void showConfirmDialogWithCancel(com.pelteza.activities.CheckMateActivity activity,
                                                   com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback onConfirm,
                                                   android.content.DialogInterface.OnCancelListener onCancel) {
        new com.afollestad.materialdialogs.MaterialDialog.Builder(activity)
                .theme(com.afollestad.materialdialogs.Theme.LIGHT)
                .title(com.pelteza.localization.TX.getString(com.pelteza.R.string.login_attention))
                .content(com.pelteza.localization.TX.getString(com.pelteza.R.string.discard_changed_message))
                .positiveText(com.pelteza.localization.TX.getString(com.pelteza.R.string.login_close))
                .negativeText(com.pelteza.localization.TX.getString(com.pelteza.R.string.login_cancel))
                .onPositive(onConfirm)
                .onNegative(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog,
                                        com.afollestad.materialdialogs.DialogAction which) {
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
    public static String getPushSenderName(com.pelteza.models.PushMessage pushMessage) {
        if (!android.text.TextUtils.isEmpty(pushMessage.from)) {
            String name = PhoneResolver.lookupName(pushMessage.from);
            if (!android.text.TextUtils.isEmpty(name)) {
                return name;
            }
        }
        if (!android.text.TextUtils.isEmpty(pushMessage.fromName)) {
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
        paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
        int left = (source.getWidth() - size) / 2;
        int top = (source.getHeight() - size) / 2;
        canvas.drawBitmap(source, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }

    /** Decodes an image (e.g. a contact photo) at the smallest power-of-two size still covering size x size; null if there is none. */
    public static Bitmap decodeSampledUri(Context context, android.net.Uri uri, int size) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            java.io.InputStream in = context.getContentResolver().openInputStream(uri);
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
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT,
                com.pelteza.localization.TX.getString(com.pelteza.R.string.SHARE_MESSAGE_WITH_URL));
        android.content.Intent chooser = android.content.Intent.createChooser(intent,
                com.pelteza.localization.TX.getString(com.pelteza.R.string.general_invite_friends));
        if (!(context instanceof android.app.Activity)) {
            chooser.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /** Adds margin pixels to the top margin of a view inside a layout with margins. */
    public static void addTopMargin(android.view.View view, int margin) {
        android.view.ViewGroup.MarginLayoutParams params = (android.view.ViewGroup.MarginLayoutParams) view.getLayoutParams();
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
    public static boolean canScrollDown(android.support.v7.widget.RecyclerView recyclerView) {
        return recyclerView != null && recyclerView.canScrollVertically(1);
    }

    /** Whether the list's last item is not yet completely in view (read from its layout manager). */
    public static boolean canScrollDownWithManager(android.support.v7.widget.RecyclerView recyclerView,
                                                   android.support.v7.widget.LinearLayoutManager manager) {
        int count = recyclerView.getAdapter() != null ? recyclerView.getAdapter().getItemCount() : 0;
        return count > 0 && manager.findLastCompletelyVisibleItemPosition() < count - 1;
    }

    /**
     * The other person of a request as the user knows him: the phone book name for his number,
     * else the name he gave, else his number (formatted for the user's country), else "unknown user".
     */
    public static String getRequestDisplayName(Context context, String countryCode, com.pelteza.models.DetailsRequest request) {
        com.pelteza.models.UserInfo user = request.userInfo;
        if (user != null) {
            if (Boolean.TRUE.equals(user.foundInContacts)) {
                String name = PhoneResolver.lookupName(user.contact);
                if (!android.text.TextUtils.isEmpty(name)) {
                    return name;
                }
            }
            if (!android.text.TextUtils.isEmpty(user.contactName)) {
                return user.contactName;
            }
            if (!android.text.TextUtils.isEmpty(user.contact)) {
                try {
                    com.google.i18n.phonenumbers.PhoneNumberUtil util = com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance();
                    // numbers are kept as digits with their country code; a national one is read
                    // as a number of the user's country
                    String digits = user.contact.replace("+", "");
                    com.google.i18n.phonenumbers.Phonenumber.PhoneNumber number = util.parse("+" + digits, "ZZ");
                    if (!util.isValidNumber(number) && countryCode != null) {
                        number = util.parse(digits, countryCode.toUpperCase());
                    }
                    return util.format(number, com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                } catch (Exception e) {
                    return user.contact;
                }
            }
        }
        return com.pelteza.localization.TX.getString(com.pelteza.R.string.txt_unknown_user);
    }

    /**
     * Asks before a request goes to the professional of a search result: the dialog names the
     * person and the profession and takes an optional message, which the listener receives when
     * the user confirms. focusListener watches the message field; cancel and dismiss are passed on.
     */
    public static void showSearchResultDialog(Context context, com.pelteza.models.SearchResult result, int position,
                                              android.view.View.OnFocusChangeListener focusListener,
                                              Utils$RequestDialogListener listener,
                                              android.content.DialogInterface.OnCancelListener cancelListener,
                                              android.content.DialogInterface.OnDismissListener dismissListener) {
        // the library takes either a content text or a custom view, so both lines go in the view
        android.widget.LinearLayout body = new android.widget.LinearLayout(context);
        body.setOrientation(android.widget.LinearLayout.VERTICAL);
        android.widget.TextView professionText = new android.widget.TextView(context);
        professionText.setText(String.format(com.pelteza.localization.TX.getString(com.pelteza.R.string.user_card_profession),
                result.getProfessionKeyword()));
        body.addView(professionText);
        android.widget.EditText messageInput = new android.widget.EditText(context);
        messageInput.setHint(com.pelteza.localization.TX.getString(com.pelteza.R.string.ask_description));
        messageInput.setOnFocusChangeListener(focusListener);
        body.addView(messageInput);
        new com.afollestad.materialdialogs.MaterialDialog.Builder(context)
                .theme(com.afollestad.materialdialogs.Theme.LIGHT)
                .title(result.getUserName())
                .customView(body, false)
                .positiveText(com.pelteza.localization.TX.getString(com.pelteza.R.string.details_request_button_idle))
                .negativeText(com.pelteza.localization.TX.getString(com.pelteza.R.string.cancel))
                .autoDismiss(false)
                .callback(new Utils$RequestDialogButtonCallback(listener, messageInput))
                .cancelListener(cancelListener)
                .dismissListener(dismissListener)
                .show();
    }

    // ---- settings ----

    /** Whether the list's items do not all fit on the screen (it can be scrolled either way). */
    public static boolean isListScrollable(android.support.v7.widget.RecyclerView recyclerView) {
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
    public static void syncContacts(com.pelteza.activities.CheckMateActivity activity) {
        activity.getApp().getGlobalPresenter().syncContacts(true);
    }
}
