/*
 * Shows keyword suggestions for a search view, each row with the keyword, its category and
 * subcategory, and an icon. updateResults replaces the adapter's list and query, then refreshes.
 * Binding colors the first occurrence of the query inside each keyword. When a SearchController
 * with a listener has been set, tapping a row passes that keyword to the controller's
 * selectKeyword.
 */
package com.pelteza.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelteza.R;
import com.pelteza.controls.searchview.SearchController;
import com.pelteza.data.ResourcesStorage;
import com.pelteza.models.Keyword;
import com.pelteza.search.SearchViewAdapter;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class SuggestionsAdapter extends SearchViewAdapter
{
	public static interface OnDeleteListener
	{
	}
	//----------------------------------------------------------------------------------------

	List<Keyword> keywords;
	/**
	 * Text last passed to updateResults. Null, as set by the constructor, turns highlighting off.
	 */
	public String query;

	private LongSparseArray<Uri> imageUris;
	/**
	 * One span instance, built in init, is attached to every highlighted title.
	 */
	private ForegroundColorSpan highlightSpan;
	private int highlightColor;
	private boolean resultsStale = false;
	private Context context;


	//--------------------------------------------------------------------------------------------------------------------------------
	
	public class SuggestionsHolder extends RecyclerView.ViewHolder
	{
		public TextView titleView;
		public TextView categoryView;
		public SimpleDraweeView imageView;
		public View divider;

		
		//-----------------------------------------------------------------------------------------
		
		public SuggestionsHolder(View itemView)
		{
			super(itemView);
			
			titleView = (TextView)itemView.findViewById(R.id.nameView);			
			categoryView = (TextView)itemView.findViewById(R.id.catView);
			divider = itemView.findViewById(R.id.dividerView);
			imageView = (SimpleDraweeView)itemView.findViewById(R.id.avatarView);
		}
		//-----------------------------------------------------------------------------------------
		
	}
	
   /**
    * viewType is ignored, since every row uses the same suggestion layout.
    */
   @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createHolder(parent, viewType);
    }
    
//-----------------------------------------------------------------------------------------
	
	public SuggestionsAdapter(Context context)
	{
		// Starts with no query and an empty list owned by the adapter, which updateResults fills.
		init(context, null, new ArrayList<Keyword>());
	}
	
	@Override
	public void setSearchController(SearchController controller){
        // searchController is inherited. Set it before rows are bound, because onBindViewHolder
        // only attaches click handlers when the controller and its listener both exist.
        this.searchController = controller;
    }
    //-----------------------------------------------------------------------------------------
    
    public SuggestionsHolder createHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_suggestion, parent, false);
        SuggestionsHolder holder = new SuggestionsHolder(v);
        return holder;
    }
    //-----------------------------------------------------------------------------------------

    private void init(Context context, String query, List<Keyword> keywords)
	{	
	    this.context = context;
		this.keywords = keywords;
		this.query = query;
		this.highlightColor = ContextCompat.getColor(context, R.color.my_green);
		this.highlightSpan = new ForegroundColorSpan(this.highlightColor);
		this.imageUris = ResourcesStorage.getNoCircleLowIcons();
	}
	//----------------------------------------------------------------------------------------------
	
	@Override
	public int getItemCount()
	{
		return this.keywords.size();
	}
	//----------------------------------------------------------------------------------------
	
	@Override
	public void updateResults(String query, List results)
	{
		// Copies results into the adapter's own list, so later changes to the caller's list do not
		// show. Each element must be a Keyword, or onBindViewHolder fails on the cast.
		this.keywords.clear();
		this.keywords.addAll(results);
		this.resultsStale = false;
		
		this.query = query;
		notifyDataSetChanged();
	}
	//-----------------------------------------------------------------------------------------
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holderGeneric, final int position)
	{
		SuggestionsHolder holder = (SuggestionsHolder)holderGeneric;
		Keyword keyword = keywords.get(position);
		
		
		if(this.query != null)
		{
			// Matching is case-sensitive and only the first occurrence is colored. Example: query
			// "ele" in "electrician" gives start 0 and a span from 0 to 3.
			if(keyword.keyword.indexOf(this.query) != -1)
			{
				SpannableString highlightedText = new SpannableString(keyword.keyword);
				if(this.query.length()<=highlightedText.length()){
					int start = keyword.keyword.indexOf(this.query);
					highlightedText.setSpan(this.highlightSpan, start, start + this.query.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}				
				holder.titleView.setText(highlightedText);
			}
			else
			{
				holder.titleView.setText(keyword.keyword);
			}			
		}
		else
		{
			holder.titleView.setText(keyword.keyword);			
		}
	
		holder.categoryView.setText(keyword.categoryName + " - " + keyword.subcategoryName);
		
		// Hides the divider above the first row only.
		holder.divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
		
		// Falls back to a bundled icon when the image id has no URI.
		Uri imageUri = this.imageUris.get(keyword.imgId);
		if(imageUri != null)
		{
			holder.imageView.setImageURI(imageUri);
		}
		else
		{
			holder.imageView.setImageResource(R.drawable.anon_prof_icon_med);
		}
        if(searchController != null && searchController.getListener() != null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks up the keyword at click time, using the position captured when the row
                    // was bound.
                    searchController.selectKeyword(keywords.get(position));
                }
            });
        }
	}
	
	//-----------------------------------------------------------------------------------------
	
}
