/*
 * Shows a contacts screen whose button starts a contact sync through Utils. It also builds a row
 * of icons for installed apps that accept plain-text ACTION_SEND and whose package names match a
 * localized keyword list. Tapping an icon sends the share message straight to that app's activity.
 * setupViews computes the row capacity and icon size before it calls populateShareIcons, which
 * depends on both fields.
 */
package com.pelteza.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelteza.R;
import com.pelteza.app.Utils;
import com.pelteza.localization.TX;

import java.util.ArrayList;
import java.util.List;

public class ContactsActivity extends CheckMateActivity {
    private TextView inviteButton;
    private LinearLayout iconContainer;

    private int iconsPerRow;
    private int iconSize;
    private int iconCount;
    private boolean loaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window draws no background of its own, so the layout supplies it.
        getWindow().setBackgroundDrawable(null);
        TX.setActivityLayout(this, R.layout.activity_contacts, getLanguageCode());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        getSupportActionBar().setTitle(TX.getString(R.string.TEXT_CONTACTS));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setupViews();
    }

    private void setupViews() {
        iconSize = Utils.dpToPx(this, 35);
        int padding = Utils.dpToPx(this, 80);
        // Integer division floors the row capacity. For example, if dpToPx gives 105 and 240 on a
        // screen 1080 pixels wide, (1080 − 240) / 105 = 8 icons.
        iconsPerRow = (Utils.getScreenWidth(this) - padding) / iconSize;

        inviteButton = (TextView) findViewById(R.id.invite_button);
        inviteButton.setText(TX.getString(R.string.TEXT_CONTACTS).toUpperCase());
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.syncContacts(ContactsActivity.this);
            }
        });

        TextView hintView = (TextView) findViewById(R.id.hint_view);
        // Translations contain a literal backslash followed by n, which is turned into a real line
        // break here.
        hintView.setText(TX.getString(R.string.TEXT_SYNC_CONTACTS_HELP).replace("\\n", "\n"));

        iconContainer = (LinearLayout) findViewById(R.id.main_icons_container);

        populateShareIcons();
    }

    private void populateShareIcons() {
        PackageManager packageManager = getPackageManager();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // Lists every activity that can receive a plain-text ACTION_SEND intent.
        final List<ResolveInfo> activities = packageManager.queryIntentActivities(shareIntent, 0);
        List<ResolveInfo> realActivities = new ArrayList<>();
        // This local iconSize is the 2 dp horizontal margin around each icon; the field
        // this.iconSize is the icon's width and height.
        int iconSize = Utils.dpToPx(this, 2);
        // The filter is a comma-separated list, and Utils.matchesAny tests each app's package name
        // against its parts.
        String[] keywords = TX.getString(R.string.SHARE_ICONS_SDK_FILTER).split(",");
        iconCount = 0;
        for (int i = 0; i < activities.size(); i++) {
            final ResolveInfo info = activities.get(i);
            final String packageName = info.activityInfo.packageName;
            if (Utils.matchesAny(keywords, packageName)) {
                // Matching apps beyond iconsPerRow are skipped. An app whose icon loads as null
                // takes no slot, so a later match can still appear.
                if (iconCount < iconsPerRow) {
                    // add a logo
                    Drawable drawable = info.loadIcon(packageManager);
                    if (drawable != null) {
                        ImageView image = new ImageView(this);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(this.iconSize, this.iconSize);
                        // A weight of 1 on every icon spreads them evenly across the row.
                        params.weight = 1;
                        params.setMargins(iconSize, 0, iconSize, 0);

                        image.setLayoutParams(params);
                        image.setImageDrawable(drawable);
                        image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                shareWith(packageName, info.activityInfo.name);
                            }
                        });
                        iconContainer.addView(image);
                        iconCount++;
                    }
                }
            }
        }
    }

    private void shareWith(String packageName, String name) {
        String shareBody = TX.getString(R.string.SHARE_MESSAGE_WITH_URL);
        Intent shareIntent = new Intent();
        // An explicit component sends the text straight to the chosen activity, with no system
        // chooser in between.
        shareIntent.setComponent(new ComponentName(packageName, name));
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        shareIntent.setType("text/plain");
        startActivity(shareIntent);

    }

    @Override
    public void onBackPressed() {
        // The reverse slide animation plays when the screen closes.
        finish();
        overridePendingTransition(R.anim.slide_in_right_back, R.anim.slide_out_right_back);
    }
}
