/*
 * Grid adapter backed by its own list of emojicons rather than ArrayAdapter's internal storage;
 * getCount, getItem and add are overridden to read and write that list. Each item view shows one
 * emojicon in an EmojiconTextView and forwards clicks to the listener. add inserts at the front of
 * the list.
 */
package com.pelteza.controls.emoji;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.pelteza.R;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

 class EmojiAdapter extends ArrayAdapter<Object>
{
	EmoticonsPagerAdapter.OnEmojiconClickedListener listener;
	private List<Emojicon> emojicons;
	private boolean recentsMode=false;

	@Override
	public void add(Object object)
	{
		// Any object that is not an Emojicon fails this cast with a ClassCastException.
		addRecent((Emojicon) object);
	}

	@Override
	public Object getItem(int position)
	{
		return getEmojicon(position);
	}

	public EmojiAdapter(Context context, List<Emojicon> data, boolean useSystemDefault)
	{
		super(context, R.layout.emojicon_item);
        recentsMode=useSystemDefault;
		// Keeps the caller's own list, so the caller also sees items added through addRecent, and
		// that list must accept insertion.
		emojicons = data;
	}

	public EmojiAdapter(Context context, Emojicon[] data, boolean useSystemDefault)
	{
		super(context, R.layout.emojicon_item);
        recentsMode=useSystemDefault;
		// Copied into an ArrayList because the fixed-size Arrays.asList view would reject add.
		emojicons = new ArrayList<Emojicon>(Arrays.asList(data));
	}

	public void addRecent(Emojicon emojicon) {
		Log.v("SMILE_", "Adding icon to recents ");
		// Newest first: position 0 always holds the latest addition.
		emojicons.add(0, emojicon);
		notifyDataSetChanged();
	}

	public void setOnEmojiconClickedListener(EmoticonsPagerAdapter.OnEmojiconClickedListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount()
	{
		// A null list reports zero items.
		return emojicons != null ? emojicons.size() : 0;
	}

	public Emojicon getEmojicon(int position)
	{
		return emojicons.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		EmojiAdapter.ViewHolder holder = null;
		// Inflates a view and attaches a holder only for new views; recycled views reuse the
		// holder stored in their tag.
		if (convertView == null)
		{
			convertView = View.inflate(getContext(), R.layout.emojicon_item, null);
			holder = new EmojiAdapter.ViewHolder(this);
			holder.text = (EmojiconTextView) convertView.findViewById(R.id.emojicon_icon);
			convertView.setTag(holder);
		}

		final Emojicon emojicon = emojicons.get(position);
		holder = (EmojiAdapter.ViewHolder) convertView.getTag();
		holder.text.setText(emojicon.a());
        // A fresh listener is bound on every call, so a recycled view reports the emojicon it now
        // shows.
        holder.text.setOnClickListener(new EmojiconClickListener(this, emojicon));
		return convertView;
	}

 /*
  * Keeps the item's EmojiconTextView, stored in the view's tag, so recycled views skip
  * findViewById.
  */

 static class ViewHolder
 {
 	EmojiconTextView text;
 	final EmojiAdapter adapter;

 	ViewHolder(EmojiAdapter adapter)
 	{
 		this.adapter = adapter;
 	}
 }

 /*
  * Click listener bound to one emojicon. It reads adapter.listener at click time, so a listener set
  * after binding is still used.
  */

 static class EmojiconClickListener implements android.view.View.OnClickListener {
     final EmojiAdapter adapter;
     final Emojicon emojicon;

     EmojiconClickListener(EmojiAdapter adapter, Emojicon emojicon) {
         this.adapter = adapter;
         this.emojicon = emojicon;
     }

     @Override
     public void onClick(View view) {
         adapter.listener.onEmojiconClicked(emojicon);
     }
 }
}
