/*
 * Builds the rating dialog in code instead of from a layout: a vertical panel with an optional
 * name line, a five-star bar and a review field, inside a light MaterialDialog whose buttons call
 * back into ChatActivity.
 */
package com.pelteza.chat;

import android.support.annotation.NonNull;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.pelteza.R;
import com.pelteza.app.Utils;
import com.pelteza.localization.TX;
import com.pelteza.models.DetailsRequest;

/**
 * The dialog in which the user rates the professional recommended in a request: one to five stars
 * and an optional review, under the professional's name. "Rate" hands both to
 * ChatActivity.onRatingDialogSubmitted, which keeps the dialog open while no star is chosen.
 */
public class ChatRatingUtils {

    public static void showRatingDialog(final ChatActivity activity, DetailsRequest request) {
        // 16 dp converted to pixels, used for left and right padding only; top and bottom stay 0.
        int padding = Utils.dpToPx(activity, 16);
        LinearLayout body = new LinearLayout(activity);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(padding, 0, padding, 0);

        // The name line is left out when there is no request or its contactName is null or empty,
        // so the star bar then comes first.
        if (request != null && !TextUtils.isEmpty(request.contactName)) {
            TextView nameText = new TextView(activity);
            nameText.setText(request.contactName);
            body.addView(nameText);
        }

        final RatingBar ratingBar = new RatingBar(activity);
        ratingBar.setNumStars(5);
        // With whole-star steps getRating returns 0.0 through 5.0, so the int cast at submit loses
        // nothing; 0 means no star was chosen.
        ratingBar.setStepSize(1f);
        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        body.addView(ratingBar, barParams);

        final EditText reviewText = new EditText(activity);
        reviewText.setHint(TX.getString(R.string.chat_review_hint));
        // Free text on several lines, with the first letter of each sentence capitalised; the
        // flags are OR-ed into one input type.
        reviewText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        body.addView(reviewText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // With autoDismiss(false) a button press does not close the dialog: the negative callback
        // closes it through dismissDialog, and closing after Rate is left to
        // onRatingDialogSubmitted.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                .theme(Theme.LIGHT)
                .title(TX.getString(R.string.drawer_rate_me))
                .customView(body, false)
                .positiveText(TX.getString(R.string.rate))
                .negativeText(TX.getString(R.string.rateCancel))
                .autoDismiss(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The review is trimmed, so a review made only of spaces arrives as an
                        // empty string.
                        activity.onRatingDialogSubmitted(dialog, (int) ratingBar.getRating(),
                                reviewText.getText().toString().trim());
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        activity.dismissDialog(dialog);
                    }
                });
        // Nothing keeps a reference to the dialog; later code reaches it only through the dialog
        // argument of the callbacks.
        builder.show();
    }
}
