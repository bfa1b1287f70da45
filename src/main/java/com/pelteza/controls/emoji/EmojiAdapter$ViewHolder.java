/*
 * Keeps the item's EmojiconTextView, stored in the view's tag, so recycled views skip
 * findViewById.
 */
package com.pelteza.controls.emoji;

import com.rockerhieu.emojicon.EmojiconTextView;

class EmojiAdapter$ViewHolder
{
	EmojiconTextView text;
	final EmojiAdapter adapter;

	EmojiAdapter$ViewHolder(EmojiAdapter adapter)
	{
		this.adapter = adapter;
	}
}
