/*
 * Shows a scrolling list of cloud connections beneath one header row, and reports button taps to a
 * caller-supplied listener. The backing list always starts with a null placeholder, so adapter
 * position 0 is the header and position n is connection n-1 of the supplied list. Category titles,
 * colours and the votes format are read once in the constructor and reused on every bind. The
 * header's title and subtitle views are stored on the adapter by the header holder, which lets
 * setHeaderTextColor reach them. The listener must be set before rows are created, because click
 * handlers are attached only when a holder is built.
 */
package com.pelteza.people.connections;

import android.graphics.Color;
import android.net.Uri;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelteza.R;
import com.pelteza.app.CheckMateApp;
import com.pelteza.data.ProfessionsStorage;
import com.pelteza.data.ResourcesStorage;
import com.pelteza.localization.TX;
import com.pelteza.models.Category;
import com.pelteza.models.CloudConnection;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Cloud connections go here
 */

public class CloudConnectionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private static final int TYPE_HEADER = 1;
	private static final int TYPE_CONNECTION = 2;

	/**
	 * Index 0 holds null for the header row, so getItemCount counts the header and positions map
	 * directly to indexes.
	 */
	List<CloudConnection> connections = new ArrayList<>();

	/**
	 * Read only in onCreateViewHolder; holders built while it is null get no click handlers, even
	 * if a listener is set later.
	 */
	CloudConnectionListAdapter.ButtonListener buttonListener;

	/**
	 * Keyed by a connection's imgId; may be null, in which case every photo is cleared.
	 */
	private LongSparseArray<Uri> imageUris;
	/**
	 * Filled once from ProfessionsStorage in the constructor, so categories loaded later are not
	 * shown.
	 */
	private LongSparseArray<String> categoryTitles;
	private String votesFormat;
	private int activeColor; // status text color
	private int inactiveColor; // status text color
	private String lineSeparator;
	private int headerTopMargin;

	private String titleText;
	private String subtitleText;
	/**
	 * Assigned by HeaderViewHolder, not by this class; null until the header row has been created.
	 */
	TextView titleView;
	TextView subtitleView;

	public CloudConnectionListAdapter(int headerTopMargin, String title, String subtitle)
	{
		this(null, headerTopMargin, title, subtitle);
	}

	public CloudConnectionListAdapter(List<CloudConnection> connections, int headerTopMargin, String title, String subtitle)
	{
		// Reserve position 0 for the header before adding any connections.
		this.connections.add(null);
		if(connections != null)
			this.connections.addAll(connections);

		votesFormat = TX.getString(R.string.people_votes_format);
		activeColor = Color.parseColor("#02AAF1");
		inactiveColor = Color.parseColor("#A3AAB0");
		// Falls back to a space when the property is absent; used to turn literal backslash-n
		// sequences in the status text into real breaks.
		lineSeparator = System.getProperty("line.separator", " ");
		imageUris = ResourcesStorage.getNoCircleHighIcons();
		categoryTitles = new LongSparseArray<>();
		List<Category> categories = ProfessionsStorage.getCategories();
		if(categories != null && categories.size() > 0)
		{
			for (Category category: categories)
			{
				categoryTitles.put(category.id, category.title);
			}
		}
		this.headerTopMargin = headerTopMargin;
		this.titleText = title;
		this.subtitleText = subtitle;
	}

	public void setHeaderTextColor(int color)
	{
		// If the header has not been inflated yet, titleView is null; the resulting exception is
		// caught and only printed, so the colour is not applied.
		try
		{
			titleView.setTextColor(color);
			subtitleView.setTextColor(color);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// mark connection as already requested, resulting in disabled button
	public void markRequested(long id)
	{
		// Scans from index 0 and skips the null header; only the first connection with a matching
		// id is flagged, then the whole list is rebound.
		for (int i = 0; i < connections.size(); i++) {
			CloudConnection connection = connections.get(i);
			if(connection != null && connection.id == id) {
				this.connections.get(i).alreadyRequested = true;
				notifyDataSetChanged();
				break;
			}
		}
	}

	public void setButtonListener(CloudConnectionListAdapter.ButtonListener listener)
	{
		this.buttonListener = listener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent, int viewType)
	{
		if(viewType == TYPE_HEADER)
		{
			View headerView = LayoutInflater.from(parent.getContext()).
					inflate(R.layout.view_cloud_service_header_with_labels, parent, false);

			return new HeaderViewHolder(headerView);
		}

		View itemView = LayoutInflater.from(parent.getContext()).
				inflate(R.layout.view_people_cloud_service, parent, false);

		final CloudConnectionListAdapter.ConnectionViewHolder holder = new CloudConnectionListAdapter.ConnectionViewHolder(itemView);

		if(buttonListener != null) {
			holder.detailsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the position at click time rather than at creation, because recycled
					// holders move; NO_POSITION means the row is being removed or not laid out.
					int pos = holder.getAdapterPosition();
					if (pos == RecyclerView.NO_POSITION)
						return;
					CloudConnection connection = connections.get(pos);
					// The listener's third parameter is named votesCount but receives the review
					// count.
					buttonListener.onConnectionDetailsClicked(connection.id, connection.keyword, connection.reviews);
				}
			});

			holder.requestButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = holder.getAdapterPosition();
					if (pos == RecyclerView.NO_POSITION)
						return;
					CloudConnection connection = connections.get(pos);
					buttonListener.onConnectionSelected(connection.id, connection.categoryId, connection.title, connection.keyword, connection.imgId);
				}
			});
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		if(position == 0)
		{
			HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
			// Writes through the adapter fields, which point at the most recently created header's
			// views.
			titleView.setText(String.format(TX.getString(R.string.f_roles_title), titleText));
			subtitleView.setText(String.format(TX.getString(R.string.f_roles_subtitle), subtitleText));
			// Changes the existing layout params in place; the cast assumes the container sits in
			// a LinearLayout.
			LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams)headerHolder.container.getLayoutParams();
			mParams.setMargins(0, headerTopMargin, 0, 0);
		}
		else
		{
			CloudConnectionListAdapter.ConnectionViewHolder connectionHolder = (CloudConnectionListAdapter.ConnectionViewHolder) holder;
			// Position maps straight to the list index because of the header placeholder at index
			// 0.
			CloudConnection connection = connections.get(position);
			connectionHolder.ratingBar.setRating((float) connection.rating);
			if (connection.votesCount > 0)
			{
				// Puts an opening bold tag before the count and closes it at the end, so
				// everything after %s is bold; e.g. a format of "%s votes" with 12 votes gives
				// "<b>12 votes</b>". Literal backslash-n sequences become spaces.
				Spanned spanned = Html.fromHtml((votesFormat.replace("%s", "<b>"+connection.votesCount)).replace("\\n", " ") + "</b>");
				connectionHolder.votesView.setText(spanned);
			}
			else
			{
				connectionHolder.votesView.setText(TX.getString(R.string.people_no_rating));
			}
			connectionHolder.reviewsView.setText(String.format(TX.getString(R.string.person_profile_reviews), String.valueOf(connection.reviews)));

			// Both branches set icon, text, colour and button state, so a recycled row never keeps
			// the previous connection's status.
			if (connection.alreadyRequested)
			{
				connectionHolder.statusIcon.setImageResource(R.drawable.ic_checked);
				connectionHolder.statusView.setText(TX.getString(R.string.connection_status_requested).replace("\\n", lineSeparator));
				connectionHolder.statusView.setTextColor(inactiveColor);
				connectionHolder.requestButton.setEnabled(false);
			}
			else
			{
				connectionHolder.statusIcon.setImageResource(R.drawable.ic_msg);
				connectionHolder.statusView.setText(TX.getString(R.string.connection_status_available));
				connectionHolder.statusView.setTextColor(activeColor);
				connectionHolder.requestButton.setEnabled(true);
			}

			// Clears the drawee's previous image so a recycled row does not briefly show another
			// connection's photo.
			connectionHolder.photoView.getHierarchy().reset();

			connectionHolder.photoView.setImageURI(imageUris != null? imageUris.get(connection.imgId) : null);
			connectionHolder.keywordView.setText(connection.keyword);
			// A missing category leaves the text blank rather than stale; otherwise it reads as
			// "Category - title".
			String mCategory = categoryTitles.get(connection.categoryId);
			if(mCategory != null)
			{
				mCategory = mCategory + " - " + connection.title;
				connectionHolder.categoryView.setText(mCategory);
			}
			else
			{
				connectionHolder.categoryView.setText("");
			}
		}
	}

	@Override
	public int getItemViewType(int position) {
		// Only position 0 is the header; every other position is a connection row.
		return position == 0 ? TYPE_HEADER : TYPE_CONNECTION;
	}

	@Override
	public int getItemCount() { return this.connections.size();	}

	//region view holders
	static class ConnectionViewHolder extends RecyclerView.ViewHolder {
		RelativeLayout rootLayout;
		TextView keywordView;
		TextView votesView;
		LinearLayout requestButton;
		LinearLayout detailsButton;
		RatingBar ratingBar;
		TextView reviewsView;
		ImageView statusIcon;
		TextView statusView;
		SimpleDraweeView photoView;
		TextView categoryView;

		public ConnectionViewHolder(View v) {
			super(v);

			keywordView = (TextView)v.findViewById(R.id.conn_keyword);
			votesView = (TextView)v.findViewById(R.id.people_votes);
			requestButton = (LinearLayout)v.findViewById(R.id.connection_request);
			detailsButton = (LinearLayout)v.findViewById(R.id.connection_details);
			ratingBar = (RatingBar)v.findViewById(R.id.review_rate);
			reviewsView = (TextView)v.findViewById(R.id.review_votes);
			statusIcon = (ImageView)v.findViewById(R.id.conn_status_icon);
			statusView = (TextView)v.findViewById(R.id.conn_status);
			rootLayout = (RelativeLayout)v.findViewById(R.id.root_layout);
			photoView = (SimpleDraweeView)v.findViewById(R.id.pp_image);
			categoryView = (TextView)v.findViewById(R.id.page_number);

			CheckMateApp.getInstance().applyTypeface(keywordView, 3);
			CheckMateApp.getInstance().applyTypeface(votesView, 3);
			CheckMateApp.getInstance().applyTypeface(requestButton, 3);
			CheckMateApp.getInstance().applyTypeface(detailsButton, 3);
			CheckMateApp.getInstance().applyTypeface(reviewsView, 3);
			CheckMateApp.getInstance().applyTypeface(statusView, 3);
		}
	}

	/**
	 * Non-static so its constructor can store the header's title and subtitle views in the
	 * adapter's own fields.
	 */
	class HeaderViewHolder extends RecyclerView.ViewHolder {
		View container;
		public HeaderViewHolder(View v) {
			super(v);
			titleView = (TextView)v.findViewById(R.id.header_title);
			subtitleView = (TextView)v.findViewById(R.id.header_subtitle);
			container = v.findViewById(R.id.header_container);
			CheckMateApp.getInstance().applyTypeface(titleView, 1);
			CheckMateApp.getInstance().applyTypeface(subtitleView, 1);
		}
	}
	//endregion

	//region callbacks
	public interface ButtonListener
	{
		void onConnectionSelected(long id, long categoryId, String professionTitle, String professionKeyword, long imgId);
		void onConnectionDetailsClicked(long id, String keyword, int votesCount);
	}
	//endregion
}
