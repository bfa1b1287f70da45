/*
 * Html.ImageGetter for contact rows: each img source is read as a drawable resource id in decimal,
 * and the drawable is loaded and sized to a 25 by 25 dp square.
 */
package com.pelteza.chat;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Html;

import com.pelteza.app.Utils;

class ChatAdapterContactImageGetter implements Html.ImageGetter {
    final ChatAdapter adapter;

    ChatAdapterContactImageGetter(ChatAdapter adapter) { this.adapter = adapter; }

    @Override
    public Drawable getDrawable(String source) {
        Drawable result = null;

        try {
            Drawable drawable = ContextCompat.getDrawable(this.adapter.context, Integer.parseInt(source));
            if(drawable != null) {
                // Both sides are 25 dp converted to pixels for the current density; a drawable
                // whose bounds stay unset is empty and draws nothing inside the text.
                drawable.setBounds(0, 0, Utils.dpToPx(this.adapter.context, 25), Utils.dpToPx(this.adapter.context, 25));
                result = drawable;
            }
        } catch (Exception e) {
            // A non-numeric source or a missing resource is printed, and null goes back to Html
            // for that tag.
            e.printStackTrace();
        }

        return result;
    }
}
