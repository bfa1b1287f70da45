/*
 * Inline text span that paints one drawable resource as a square of size pixels. The drawable is
 * loaded on first use and then cached. draw moves the canvas to the span's x and centres the
 * square within the font height, raised by verticalOffset.
 */
package com.pelteza.controls.emoji;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

import com.pelteza.app.Utils;

class CustomEmojiconSpan extends DynamicDrawableSpan
{
	private final Context context;
	private final int resourceId;
	private final int size;
	private Drawable drawable;
          int verticalOffset;

	public CustomEmojiconSpan(Context context, int resourceId, int size)
	{
		// Passes 16 as the vertical alignment argument of DynamicDrawableSpan.
		super(16);
		this.context = context;
		this.resourceId = resourceId;
		this.size = size;
        // Computed by Utils.dpToPx from 1, and subtracted from the vertical position in draw.
        verticalOffset = Utils.dpToPx(context, 1);
	}

	@Override
	public Drawable getDrawable ()
	{
		// A failed load is swallowed and leaves drawable null, so the next call tries again.
		if (drawable == null)
		{
			try
			{
				drawable = context.getResources().getDrawable(resourceId);
				drawable.setBounds(0, 0, size, size);
			}
			catch (Exception e)
			{
				// swallow
			}
		}
		return drawable;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint)
	{
		Drawable b = getDrawable();
		if (b == null)
		{
			return;
		}
		canvas.save();

		int fontTop = paint.getFontMetricsInt().top;
		int fontHeight = paint.getFontMetricsInt().bottom - fontTop;

		// The vertical shift is half of the spare room when the font is taller: a font height of
		// 40 and a size of 30 give 5, minus verticalOffset. The shift is measured from the line's
		// top.
		canvas.translate(x, top + (Math.max(fontHeight, size) - size) / 2f - verticalOffset);

		b.draw(canvas);
		canvas.restore();
	}

}
