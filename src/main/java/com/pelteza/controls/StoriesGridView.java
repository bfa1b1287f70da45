/*
 * Builds a vertical grid of rounded square thumbnails, one per story, in rows of at most count
 * tiles. Each tile's image URL is built from the v query parameter of the story url. A click
 * passes the story id, that video id and the tile view to the listener. setStories appends rows to
 * whatever is already there.
 */
package com.pelteza.controls;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelteza.models.PeopleStory;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.lang.reflect.Array;
import java.util.List;

public class StoriesGridView extends LinearLayout {
	private LinearLayout contentLayout;
	private SimpleDraweeView[][] photoViews;
	private boolean hasContent = false; 
    public StoriesGridView(Context context) {
        super(context);
        init(context);
    }
    public StoriesGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public StoriesGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    private void init(Context paramContext){
    	this.setOrientation(LinearLayout.VERTICAL);
    	// The background color comes from a resource id.
    	this.setBackgroundColor(ContextCompat.getColor(getContext(), 2131755097));
    	LayoutParams params;
    	int padding = dpToPx(paramContext,8);
    	contentLayout = new LinearLayout(paramContext);
    	params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	contentLayout.setLayoutParams(params);
    	contentLayout.setPadding(padding,padding,padding,padding);
    	int[] arrayOfInt = new int[2];
    	arrayOfInt[0] = 4;
    	arrayOfInt[1] = 2;
    	// Allocates a 4 by 2 array of empty slots.
    	this.photoViews = ((SimpleDraweeView[][])Array.newInstance(SimpleDraweeView.class, arrayOfInt));
    }
    public void setStories(List<PeopleStory> images, int count, final StoriesGridView.PhotoClickListener listener){
    	// A null list adds nothing; an empty list still adds one empty row.
    	if(images!=null){
    		hasContent = true;
    		int padding = dpToPx(getContext(),8);
    		LinearLayout localLinearLayout = newRow(padding);
    		this.addView(localLinearLayout);
    		int imageRadius = dpToPx(getContext(),12);
    		// Tiles are square; e.g. a 1080px wide screen at density 3 gives padding 24, so each
    		// side is (1080 - 120)/4 = 240px.
    		int sideSize = (getResources().getDisplayMetrics().widthPixels - padding *  5)/4;
    		for(int i=0,j=0;;){
    			if(i >= images.size()) break;
    			PeopleStory localPeopleStory = images.get(i);
    			// j counts the tiles in the current row; with count 4 and 6 stories this makes
    			// rows of 4 and 2. With count 0 or less, every story starts a new row and the
    			// first row stays empty.
    			j += 1;
    			if (j > count)
    			{
    				// the current story is the first one of the new row
    				j = 1;
    				localLinearLayout = newRow(padding);
    				this.addView(localLinearLayout);
    			}
    			final SimpleDraweeView  localImageView = new SimpleDraweeView(getContext());
    			RoundingParams roundingParams = new RoundingParams();
    			roundingParams.setCornersRadii(imageRadius, imageRadius, imageRadius, imageRadius);
    			localImageView.getHierarchy().setRoundingParams(roundingParams);
    			LayoutParams  photoLinearLayout = new LayoutParams(sideSize, sideSize);
    			// Right and bottom margins space the tiles apart, while the row supplies the left
    			// and top padding.
    			photoLinearLayout.setMargins(0, 0, padding, padding);
    			localImageView.setLayoutParams(photoLinearLayout);
    			String videoId = null;
				try {
					Log.v("StoriesGridView", "Setting photo url: "+localPeopleStory.url);
					// If the url is missing or has no v parameter, videoId stays null and the
					// listener receives null.
					videoId = Uri.parse(localPeopleStory.url).getQueryParameter("v");
				} catch (Exception e) {
					e.printStackTrace();
				}
				localImageView.setImageURI("https://img.youtube.com/vi/" + videoId + "/mqdefault.jpg");
    			localLinearLayout.addView(localImageView);
    			final long storyId = localPeopleStory.id;
				// A final copy is needed because videoId is reassigned inside the try, so the
				// anonymous listener cannot capture it directly.
				final String capturedVideoId = videoId;
				localImageView.setOnClickListener(new View.OnClickListener()
    			{
    				@Override
    				public void onClick(View paramView)
    				{
    					// With a null listener, clicks do nothing.
    					if(listener!=null)
    						listener.onPhotoClick(storyId, capturedVideoId, localImageView);
    				}
    			});
    			i += 1;
    		}
    	}
    }
    private LinearLayout newRow(int padding)
    {
      LinearLayout localLinearLayout = new LinearLayout(getContext());
      LayoutParams localLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      localLinearLayout.setLayoutParams(localLayoutParams);
      // There is no bottom padding because each tile's bottom margin already provides that gap.
      localLinearLayout.setPadding(padding, padding, padding, 0);
      return localLinearLayout;
    }
    
    private static int dpToPx(Context context, int paramInt)
    {
      // Adding 0.5 before truncating rounds to nearest, e.g. 8dp at density 1.33 gives 10.64 +
      // 0.5, truncated to 11.
      return (int)(paramInt * context.getResources().getDisplayMetrics().density + 0.5D);
    }

    

	public abstract interface PhotoClickListener
	{
	  public abstract void onPhotoClick(long storyId, String photoUrl, View photoView);
	}
}
