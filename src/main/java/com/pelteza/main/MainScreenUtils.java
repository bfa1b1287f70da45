/*
 * Builds, in code, a vertical tile with an icon above a small caption for the main screen. All
 * sizes are given in dp or sp and converted through Utils.dpToPx, so the tile keeps its
 * proportions across screen densities.
 */
package com.pelteza.main;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelteza.R;
import com.pelteza.app.Utils;

public class MainScreenUtils {
    public static View createIconLabelView(final Context context, final int iconResourceId, String text) {
        int iconMargin = Utils.dpToPx(context, 9);
        int labelMargin = Utils.dpToPx(context, 3);

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);

        // The icon gets a fixed height of 30 dp and a wrapped width. With setAdjustViewBounds on,
        // the width follows the image's aspect ratio.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                Utils.dpToPx(context, 30));
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.setMargins(0, Utils.dpToPx(context, 3), 0, 0);

        ImageView icon = new ImageView(context);
        icon.setAdjustViewBounds(true);
        icon.setLayoutParams(params);
        icon.setImageResource(iconResourceId);
        container.addView(icon);

        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        // The color is a state list, so it changes with the text view's current state instead of
        // staying fixed.
        textView.setTextColor(ContextCompat.getColorStateList(context, R.color.drawer_text_color_selector));
        textView.setText(text);

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The negative top margin pulls the caption up into the icon's area; at density 2.0, -4 dp
        // becomes -8 px. The 3 dp bottom margin adds space below the caption.
        textParams.setMargins(0, -Utils.dpToPx(context, 4), 0, Utils.dpToPx(context, 3));

        textView.setLayoutParams(textParams);
        container.addView(textView);

        return container;
    }
}
