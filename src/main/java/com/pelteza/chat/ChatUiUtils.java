package com.pelteza.chat;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.pelteza.R;
import com.pelteza.app.PhoneResolver;
import com.pelteza.app.Utils;
import com.pelteza.localization.TX;
import com.pelteza.models.DetailsRequest;

/**
 * Texts and views of the chat screen: the window background of the request's field, the toolbar
 * with the other person and the profession, and the HTML of the request header, contact card and
 * rating rows that ChatAdapter shows (stars are drawn through its image getter).
 */
public class ChatUiUtils {
    private static final String TAG_TITLE = "chat_toolbar_title";
    private static final String TAG_SUBTITLE = "chat_toolbar_subtitle";

    /**
     * Sets the background image of the field (drawable chat_bg_<fieldId>, else chat_bg) as the
     * window background, scaled down to the screen; returns it, or null when there is none.
     */
    public static Bitmap applyBackground(ChatActivity activity, long fieldId) {
        int resourceId = Utils.getDrawableId(activity, "chat_bg_" + fieldId);
        if (resourceId == 0) {
            resourceId = Utils.getDrawableId(activity, "chat_bg");
        }
        if (resourceId == 0) {
            return null;
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        Bitmap bitmap = Utils.decodeSampledResource(activity.getResources(), resourceId,
                metrics.widthPixels, metrics.heightPixels, Bitmap.Config.RGB_565);
        if (bitmap != null) {
            activity.getWindow().setBackgroundDrawable(new BitmapDrawable(activity.getResources(), bitmap));
        }
        return bitmap;
    }

    /** The request as the first row shows it: the profession asked for and the request's title. */
    public static String buildRequestHeader(DetailsRequest request) {
        String profession = !TextUtils.isEmpty(request.professionTitle) ? request.professionTitle : request.professionKeyword;
        StringBuilder header = new StringBuilder("<b>").append(TextUtils.htmlEncode(profession != null ? profession : "")).append("</b>");
        String title = request.getTitle();
        if (!TextUtils.isEmpty(title) && !title.equals(profession)) {
            header.append("<br/>").append(TextUtils.htmlEncode(title));
        }
        return header.toString();
    }

    /** The label of the first row: a request received, or one the user sent. */
    public static String buildRequestBody(DetailsRequest request) {
        return TX.getString(request.isInbox() ? R.string.req_subtitle : R.string.request_message);
    }

    /** The rating row: one star per point, then the review on its own line. */
    public static String buildRatingMessage(ChatActivity activity, int rating, String message) {
        StringBuilder html = new StringBuilder();
        for (int i = 0; i < rating; i++) {
            html.append("<img src=\"").append(R.drawable.full_star_small).append("\"/>");
        }
        if (!TextUtils.isEmpty(message)) {
            html.append("<br/>").append(TextUtils.htmlEncode(message).replace("\n", "<br/>"));
        }
        return html.toString();
    }

    public static String buildRatingText(ChatActivity activity, DetailsRequest request) {
        return buildRatingMessage(activity, request.rating, request.review);
    }

    /** The shared number (digits with country code) in international form, as a tel: link. */
    public static String formatContactNumber(String number) {
        if (number == null) {
            return "";
        }
        String digits = number.replaceAll("[^0-9]", "");
        String shown = "+" + digits;
        try {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            shown = util.format(util.parse("+" + digits, "ZZ"), PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        } catch (Exception e) {
            // shown as digits
        }
        return "<a href=\"tel:+" + digits + "\">" + TextUtils.htmlEncode(shown) + "</a>";
    }

    /** The contact card's text: the name in bold above the number. */
    public static String formatContactHeader(String name, String numberHtml) {
        return "<b>" + TextUtils.htmlEncode(name != null ? name : "") + "</b><br/>" + numberHtml;
    }

    /** The message sent with the contact, or null when there is none. */
    public static String formatContactMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            return null;
        }
        return TextUtils.htmlEncode(message).replace("\n", "<br/>");
    }

    public static View createToolbarView(ChatActivity activity, Toolbar toolbar, DetailsRequest request) {
        View view = buildToolbarView(activity);
        updateToolbarView(activity, view, request);
        return view;
    }

    /** The toolbar while the request is not loaded yet, from the extras the chat was opened with. */
    public static View createToolbarViewFromExtras(ChatActivity activity, Toolbar toolbar, String userName, long userId,
                                                   String userNumber, String friendOf, long friendId, String keyword) {
        View view = buildToolbarView(activity);
        String name = userName;
        if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(userNumber)) {
            name = PhoneResolver.lookupName(userNumber);
        }
        if (TextUtils.isEmpty(name)) {
            name = TX.getString(R.string.txt_unknown_user);
        }
        String subtitle = keyword != null ? keyword : "";
        if (!TextUtils.isEmpty(friendOf)) {
            String friendName = PhoneResolver.lookupName(friendOf);
            subtitle += (subtitle.length() > 0 ? " \u00b7 " : "") + TX.getString(R.string.friend_of) + " "
                    + (TextUtils.isEmpty(friendName) ? friendOf : friendName);
        }
        setTexts(view, name, subtitle);
        return view;
    }

    public static void updateToolbarView(ChatActivity activity, View view, DetailsRequest request) {
        if (request == null) {
            return;
        }
        String subtitle = !TextUtils.isEmpty(request.professionKeyword) ? request.professionKeyword : request.professionTitle;
        setTexts(view, Utils.getRequestDisplayName(activity, activity.getApp().getCountryCode(), request), subtitle);
    }

    /** Back arrow (ChatActivity.onBackAction), then the name above the subtitle. */
    private static View buildToolbarView(final ChatActivity activity) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);

        ImageView backButton = new ImageView(activity);
        backButton.setImageResource(R.drawable.ic_arrow_back_white_24dp);
        int padding = Utils.dpToPx(activity, 12);
        backButton.setPadding(padding, padding, padding, padding);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackAction();
            }
        });
        layout.addView(backButton);

        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(activity);
        title.setTag(TAG_TITLE);
        title.setTextColor(0xFFFFFFFF);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(title);
        TextView subtitle = new TextView(activity);
        subtitle.setTag(TAG_SUBTITLE);
        subtitle.setTextColor(0xCCFFFFFF);
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        subtitle.setSingleLine(true);
        subtitle.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(subtitle);
        layout.addView(texts);
        return layout;
    }

    private static void setTexts(View view, String name, String subtitle) {
        TextView titleView = (TextView) view.findViewWithTag(TAG_TITLE);
        TextView subtitleView = (TextView) view.findViewWithTag(TAG_SUBTITLE);
        if (titleView != null) {
            titleView.setText(name);
        }
        if (subtitleView != null) {
            subtitleView.setText(subtitle);
            subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
        }
    }
}
