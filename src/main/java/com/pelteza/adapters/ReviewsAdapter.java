/*
 * Displays reviews in a RecyclerView, optionally preceded by a header row and followed by a
 * loading row. Both extra rows live in the reviews list as null entries. appendReviews inserts the
 * header slot at index 0 on its first call, if setHeaderView came first. setLoaderVisible adds or
 * removes a trailing null, and appendReviews also drops that null before adding the next page.
 * getItemViewType maps these nulls to header and loader types, onCreateViewHolder builds the
 * matching holder, and onBindViewHolder fills only review rows, picking the avatar source from
 * UserAvatarInfo.
 */
package com.pelteza.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelteza.R;
import com.pelteza.app.CheckMateApp;
import com.pelteza.controls.RoundedImage;
import com.pelteza.models.Review;
import com.pelteza.models.UserAvatarInfo;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

//---------------------------------------------------------------------------------------------
public class ReviewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * The three view-type codes only need to differ from each other. getItemViewType returns them
     * and onCreateViewHolder switches on them, and any value other than header or loader falls to
     * the review layout.
     */
    private static final int TYPE_HEADER = 5;
    private static final int TYPE_REVIEW = 1;
    private static final int TYPE_LOADER = 6;

	/**
	 * Indexed directly by adapter position. It holds null placeholders for the header slot at
	 * index 0 and for a loader slot at the end, so its size is the item count.
	 */
	private List<Review> reviews;
	private Context context;
	/**
	 * Token and id are read once in the constructor through loadUserSettings, so later changes to
	 * the app settings are not seen by an existing adapter.
	 */
	private String userToken;
	private long userId;

	/**
	 * Both header fields are set together, only by setHeaderView. hasHeader decides whether
	 * position 0 is treated as the header slot.
	 */
	private boolean hasHeader;
	private View headerView;


	//-----------------------------------------------------------------------------------------

	protected static class ReviewHolder extends RecyclerView.ViewHolder
	{
		protected TextView nameView;
		protected TextView secondaryNameView;
		protected TextView dateView;
		protected TextView textView;
		protected RatingBar ratingBar;
		protected SimpleDraweeView avatarView;
        protected RoundedImage circleView;

		/**
		 * Looks up each row view once so binding never searches the tree again. App typefaces are
		 * chosen by index here because they do not change from review to review.
		 */
		public ReviewHolder(View itemView)
		{
			super(itemView);

			dateView = (TextView) itemView.findViewById(R.id.dateTextView);
			ratingBar = (RatingBar) itemView.findViewById(R.id.reviewRating);
			nameView = (TextView)itemView.findViewById(R.id.userNameView);
			secondaryNameView = (TextView)itemView.findViewById(R.id.secondaryNameView);
			textView = (TextView)itemView.findViewById(R.id.reviewText);
			avatarView = (SimpleDraweeView) itemView.findViewById(R.id.userAvatarView);
            circleView = (RoundedImage) itemView.findViewById(R.id.circledView);

            nameView.setTypeface(CheckMateApp.getInstance().getTypeface(1));
            secondaryNameView.setTypeface(CheckMateApp.getInstance().getTypeface(2));
			textView.setTypeface(CheckMateApp.getInstance().getTypeface(3));
            dateView.setTypeface(CheckMateApp.getInstance().getTypeface(1));

		}
	}
	//-----------------------------------------------------------------------------------------
	
	public ReviewsAdapter(Context context)
	{
		this.context = context;
		this.reviews = new ArrayList<>();

		loadUserSettings();
	}
	//-----------------------------------------------------------------------------------------
	
	private void loadUserSettings()
	{
		userToken = CheckMateApp.getInstance().getSettings().getAuthToken();
		userId = CheckMateApp.getInstance().getSettings().getUserIdAsLong();
	}

	// Create new views (invoked by the layout manager)
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		RecyclerView.ViewHolder vHolder;
		View v;

		if(viewType == TYPE_HEADER)
		{
			// The header holder wraps the single view given to setHeaderView instead of inflating
			// a new one.
			vHolder = new HeaderHolder(this.headerView);
		}
		else if(viewType == TYPE_LOADER)
		{
			v = LayoutInflater.from(context).inflate(R.layout.row_loader, parent, false);
			vHolder = new LoaderHolder(v);
		}
		else
		{
			v = LayoutInflater.from(context).inflate(R.layout.row_review, parent, false);
			vHolder = new ReviewHolder(v);
		}

		return vHolder;
	}
	//-----------------------------------------------------------------------------------------
	
	// Replace the contents of a view (invoked by the layout manager)
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		// The header view arrives fully built, so nothing is bound for it; the cast only asserts
		// its holder type.
		if(position == 0 && hasHeader)
		{
			HeaderHolder headerHolder = (HeaderHolder) holder;
		}
		else
		{
			// Position indexes reviews directly because the header and loader rows occupy their
			// own null entries. A null here is the loader row and gets no binding.
			Review review = (Review)reviews.get(position);
			if(review != null)
			{
				ReviewHolder reviewHolder = (ReviewHolder) holder;

				reviewHolder.dateView.setText(review.getDateString());
				reviewHolder.ratingBar.setRating(review.rating);
				reviewHolder.nameView.setText(review.userName);

				// Both visibility branches are set on every bind because holders are recycled and
				// may still carry state from another review.
				if(review.userNameSecondary != null)
				{
					reviewHolder.secondaryNameView.setVisibility(View.VISIBLE);
					reviewHolder.secondaryNameView.setText(review.userNameSecondary);
				}
				else
				{
					reviewHolder.secondaryNameView.setVisibility(View.GONE);
				}

				if (!TextUtils.isEmpty(review.text))
				{
					reviewHolder.textView.setVisibility(View.VISIBLE);
					reviewHolder.textView.setText(review.text);
				}
				else
				{
					reviewHolder.textView.setVisibility(View.GONE);
				}

				// Avatar sources are tried in order: a local photo the info prefers, then the
				// remote small photo, then any local photo, then the person's circle info, and
				// finally the default drawable.
				UserAvatarInfo avatarInfo = CheckMateApp.getInstance().getUserAvatarInfo(review.postedBy.contactId, Boolean.TRUE.equals(review.postedBy.foundInContacts), review.postedBy.contact, review.postedBy.profileImageCrc32, review.postedBy.isAvatar());
				if(avatarInfo.shouldDisplayLocal())
				{
					reviewHolder.circleView.setVisibility(View.GONE);
					reviewHolder.avatarView.setImageURI(avatarInfo.getLocalPhotoUri());
				}
				else if(avatarInfo.hasPhoto())
				{
					reviewHolder.avatarView.setImageURI(avatarInfo.getSmallPhotoUri());
					reviewHolder.circleView.setVisibility(View.GONE);
				}
				else if(avatarInfo.hasLocalPhoto())
				{
					reviewHolder.avatarView.setImageURI(avatarInfo.getLocalPhotoUri());
					reviewHolder.circleView.setVisibility(View.GONE);
				}
                else if(review.personInfo.hasCircleInfo())
                {
                    reviewHolder.circleView.setVisibility(View.VISIBLE);
                    reviewHolder.circleView.setInfo(review.personInfo.getCircleInfo());
                }
				else
				{
					reviewHolder.avatarView.setImageResource(R.drawable.avatar_default);
					reviewHolder.circleView.setVisibility(View.GONE);
				}
			}

		}

	}
	//-----------------------------------------------------------------------------------------
		
	public void setHeaderView(View headerView)
	{
		// Call this before the first appendReviews, because the header slot is only inserted when
		// the list is empty at append time.
		this.hasHeader = true;
		this.headerView = headerView;
	}
	//-----------------------------------------------------------------------------------------

	@Override
	public int getItemCount()
	{
		// Null placeholders are counted too, so a header plus three reviews gives 4.
		return reviews.size() == 0 ? 0 : reviews.size();
	}
	//-----------------------------------------------------------------------------------------

	public void appendReviews(List<Review> newReviews)
	{
		// oldSize is read before the header slot is added, so on the first call the new header
		// null is not mistaken for a trailing loader and removed.
		int oldSize = this.reviews.size();

		if(hasHeader && oldSize == 0)
		{
			// insert a null object at index 0
			this.reviews.add(0, null);
			notifyItemInserted(0);
		}

		// Drops the loader placeholder left by setLoaderVisible(true) so new reviews follow the
		// last real one. Example: a header, three reviews and a loader give size 5. Appending two
		// removes index 4, then adds from start 4 for a final size of 6.
		if(oldSize > 0 && this.reviews.get(oldSize - 1) == null)
		{
			this.reviews.remove(oldSize - 1);
			notifyItemRemoved(oldSize - 1);
		}

		int start = this.reviews.size();
		this.reviews.addAll(newReviews);
		notifyItemRangeInserted(start, newReviews.size());
	}
	//----------------------------------------------------------------------------------------------

    @Override
    public int getItemViewType(int position)
    {
		if(position == 0 && hasHeader)
		{
			return TYPE_HEADER;
		}
		else
		{
			// The bounds check keeps a position past the list from throwing; such a position falls
			// back to the review type.
			if(position < reviews.size() && this.reviews.get(position) == null)
			{
				return TYPE_LOADER;
			}

		}

		return TYPE_REVIEW;
    }
    //----------------------------------------------------------------------------------------------

    public void clearReviews()
    {
        // This also removes the header placeholder. hasHeader stays true, so the next
        // appendReviews inserts it again.
        reviews.clear();
        notifyDataSetChanged();
    }
    //-----------------------------------------------------------------------------------------

    public void setLoaderVisible(boolean visible)
    {
        int oldSize = this.reviews.size();
        if (visible)
        {
            // Adds the loader only behind at least one entry and never twice, since a trailing
            // null already is a loader.
            if(oldSize > 0 && this.reviews.get(oldSize - 1) != null)
            {
                // add a null object
                this.reviews.add(null);
                notifyItemInserted(this.reviews.size() - 1);
            }
        }
        else
        {
            if(oldSize > 0 && this.reviews.get(oldSize - 1) == null)
            {
                // remove a null object
                this.reviews.remove(this.reviews.size() - 1);
                // After the removal the list size equals the index the loader had, so this
                // notifies the right position.
                notifyItemRemoved(this.reviews.size());
            }
        }
    }
    //-----------------------------------------------------------------------------------------

    protected static class HeaderHolder extends RecyclerView.ViewHolder
	{
		public HeaderHolder(View itemView)
		{
			super(itemView);
		}
	}
	//-----------------------------------------------------------------------------------------

	protected static class LoaderHolder extends RecyclerView.ViewHolder
	{
		public LoaderHolder(View itemView)
		{
			super(itemView);
		}
	}
	//-----------------------------------------------------------------------------------------
}
