/*
 * Html.ImageGetter for message text: each img source is a drawable resource id, and images whose
 * resource entry name contains "rating" keep their natural size, while all others are scaled to 25
 * dp squares.
 */
package com.pelteza.chat;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.Gravity;

import com.pelteza.app.Utils;

class ChatAdapterMessageImageGetter implements Html.ImageGetter {
    final ChatAdapter adapter;

    ChatAdapterMessageImageGetter(ChatAdapter adapter) { this.adapter = adapter; }

    @Override
    public Drawable getDrawable(String source) {
        Drawable result = null;

        try {
            // The entry name is looked up first, so an unknown id throws
            // Resources.NotFoundException before any drawable is loaded.
            String entryName = this.adapter.context.getResources().getResourceEntryName(Integer.valueOf(source).intValue());
            // Treated as a BitmapDrawable so that setGravity can be called on it below.
            BitmapDrawable bitmap = (BitmapDrawable)ContextCompat.getDrawable(this.adapter.context, Integer.parseInt(source));
            if(entryName.contains("rating")) {
                // Rating images keep their intrinsic width and get 5 extra pixels of height; top
                // gravity pins the bitmap to the top of that taller box.
                bitmap.setBounds(0, 0, bitmap.getIntrinsicWidth(), bitmap.getIntrinsicHeight() + 5);
                bitmap.setGravity(Gravity.TOP);
            } else {
                bitmap.setBounds(0, 0, Utils.dpToPx(this.adapter.context, 25), Utils.dpToPx(this.adapter.context, 25));
            }

            result = bitmap;
        } catch (Resources.NotFoundException ignored) {
        } catch (NumberFormatException ignored) {
        }

        return result;
    }
}
