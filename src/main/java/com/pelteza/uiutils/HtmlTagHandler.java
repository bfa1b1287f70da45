/*
 * Turns the custom tags tel, rate and close, found while Html.fromHtml parses text, into clickable
 * spans that report the tag name to a TagClickListener. An opening tag leaves a zero-width span at
 * the end of output, flagged SPAN_MARK_MARK, as a marker. On the closing tag, findSpan finds the
 * latest such marker and a new span is set from its start to the current end. tel text is also
 * underlined, and other unknown tags are ignored.
 */
package com.pelteza.uiutils;

import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;

import org.xml.sax.XMLReader;

public class HtmlTagHandler implements Html.TagHandler {
    TagClickListener tagClickListener;

    /**
     * tagClickListener may be null; clicks then do nothing.
     */
    public HtmlTagHandler(TagClickListener tagClickListener) {
        this.tagClickListener = tagClickListener;
    }
    @Override
    public void handleTag(final boolean opening, String tag, Editable output, XMLReader xmlReader) {

        // Tag names match regardless of case.
        if(tag.equalsIgnoreCase("tel")) {
            // A new span is made on both the opening and the closing call. The closing one covers
            // the text, while the opening one only acts as the marker that findSpan looks for.
            final ClickableSpan mySpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    if (tagClickListener != null) {
                        tagClickListener.onTagClick("tel");
                    }
                }
            };
            UnderlineSpan uSpan = new UnderlineSpan();

            if (opening) {
                // SPAN_MARK_MARK on an empty range keeps text appended later outside the span. If
                // output holds 10 characters at <tel>, the marker stays at 10.
                output.setSpan(mySpan, output.length(), output.length(), Spannable.SPAN_MARK_MARK);
                output.setSpan(uSpan, output.length(), output.length(), Spannable.SPAN_MARK_MARK);
            } else {
                Log.d("COde Tag", "Code tag encountered");
                Object obj = findSpan(output, ClickableSpan.class);
                int where = output.getSpanStart(obj);
                // If the marker is at 10 and output is now 22 characters long, the span covers 10
                // to 22 with flags 0. That is not SPAN_MARK_MARK, so findSpan skips it on later
                // searches.
                output.setSpan(mySpan, where, output.length(), 0);

                obj = findSpan(output, UnderlineSpan.class);
                where = output.getSpanStart(obj);
                output.setSpan(uSpan, where, output.length(), 0);
            }
        } else if(tag.equalsIgnoreCase("rate")) {
            final ClickableSpan mySpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    if (tagClickListener != null) {
                        tagClickListener.onTagClick("rate");
                    }
                }
            };

            if (opening) {
                output.setSpan(mySpan, output.length(), output.length(), Spannable.SPAN_MARK_MARK);
            } else {
                Log.d("COde Tag", "Code tag encountered");
                Object obj = findSpan(output, ClickableSpan.class);
                int where = output.getSpanStart(obj);
                output.setSpan(mySpan, where, output.length(), 0);
            }
        } else if(tag.equalsIgnoreCase("close")) {
            final ClickableSpan mySpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    Log.v("DEBUG", "Tag Clicked");
                    if (tagClickListener != null) {
                        tagClickListener.onTagClick("close");
                    }
                }
            };

            if (opening) {
                output.setSpan(mySpan, output.length(), output.length(), Spannable.SPAN_MARK_MARK);
            } else {
                Log.d("COde Tag", "Code link encountered");
                Object obj = findSpan(output, ClickableSpan.class);
                int where = output.getSpanStart(obj);
                output.setSpan(mySpan, where, output.length(), 0);
            }
        }
    }

    // Returns the most recent span of the given kind still marked as an opening tag
    private Object findSpan(Editable output, Class kind) {
        // Walks the array from its last element to its first and returns the first span whose
        // flags are exactly SPAN_MARK_MARK; it returns null when no span matches.
        Object[] objs = output.getSpans(0, output.length(), kind);
        if (objs.length != 0) {
            for (int i = objs.length; i > 0; i--) {
                if (output.getSpanFlags(objs[i-1]) == Spannable.SPAN_MARK_MARK) {
                    return objs[i-1];
                }
            }
        }

        return null;
    }

    /**
     * onTagClick receives "tel", "rate" or "close" in lower case, whatever the case used in the
     * source text.
     */
    public interface TagClickListener {
        void onTagClick(String tag);
    }
}
