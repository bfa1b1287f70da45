/*
 * TextView that passes every text it receives through CustomEmojiconHandler.addEmojis. The emoji
 * size comes from the Emojicon styleable and defaults to the text size.
 */
package com.pelteza.controls.emoji;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelteza.R;

public class CustomEmojiconTextView extends TextView
{
	private int emojiSize;

	public CustomEmojiconTextView(Context context)
	{
		super(context);
		initAttributes(null);
	}

	public CustomEmojiconTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initAttributes(attrs);
	}

	public CustomEmojiconTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initAttributes(attrs);
	}

	private void initAttributes(AttributeSet attrs)
	{

		// With no attributes, the emoji size equals the text size in pixels, truncated.
		if (attrs == null)
		{
			emojiSize = (int) getTextSize();
		}
		else
		{
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Emojicon);
			emojiSize = (int) a.getDimension(0, getTextSize());
			a.recycle();
		}
		// Setting the current text again reruns the emoji pass now that emojiSize is known.
		setText(getText());
	}

	@Override
	public void setText(CharSequence text, BufferType type)
	{
		// Copies the text into a spannable builder so spans can be added before TextView stores
		// it.
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		CustomEmojiconHandler.addEmojis(getContext(), builder, emojiSize);
		super.setText(builder, type);
	}

}
