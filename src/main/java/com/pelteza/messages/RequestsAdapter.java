/*
 * Shows a list of request conversations in a RecyclerView, backed by an id-keyed map kept newest
 * first and a parallel list of displayed ids whose null entries stand for a trailing load-more
 * row. Data arrives through updateRequests, which diffs against the current rows and sends
 * fine-grained notifications, or through the single-item updaters, which re-sort the map by last
 * update and rebuild the id list. An active text filter rebuilds both the filtered map and the id
 * list and drives highlighting at bind time. Row clicks, load-more clicks and filter outcomes go
 * out through the three listener interfaces.
 */
package com.pelteza.messages;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.pelteza.R;
import com.pelteza.app.CheckMateApp;
import com.pelteza.app.Utils;
import com.pelteza.localization.TX;
import com.pelteza.models.DetailsRequest;
import com.pelteza.models.UserAvatarInfo;
import com.pelteza.uiutils.AdapterAvatarsUtils;
import com.pelteza.uiutils.FrescoUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map.Entry;

/**
 * Adapter for Requests List
 */
public class RequestsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	/**
	 * View types. getItemViewType returns the load-more type for a null id and the normal type
	 * otherwise.
	 */
	private static final int TYPE_NORMAL = 0;
	private static final int TYPE_LOADER = 1;
	private static final int TYPE_LOAD_MORE_BUTTON = 2;
	
	private static long sentinelId = -123L;
	
	
	/**
	 * Chooses which load-more caption is shown: 2 and 1 select their own strings, and any other
	 * value falls back to the general one.
	 */
	private int listType;

	private Calendar calendar;
	
	/**
	 * Set by updateLoadMoreState when more items exist on the server than are held in allRequests.
	 */
	private boolean hasPendingItems = false;
	private boolean loadingMore = false;

	/**
	 * Every loaded request, keyed by id, in display order; LinkedHashMap iteration follows
	 * insertion order, so re-sorting means clearing and re-inserting.
	 */
	LinkedHashMap<Long,DetailsRequest> allRequests;
	/**
	 * Rows matching the current filter, or the same map as allRequests after an unfiltered
	 * updateRequests; clearFilter sets it to null.
	 */
	LinkedHashMap<Long,DetailsRequest> filteredRequests;
	
	
	/**
	 * One entry per adapter position, holding a request id or null for the load-more row; its size
	 * is the item count.
	 */
	List<Long> displayedIds;

	OnChatSelectedListener chatSelectedListener;
	LoadMoreButtonListener loadMoreListener;
	private FilterListener filterListener;

	/**
	 * Null means no filter is active; it is matched against lower-cased text, so filtering only
	 * finds matches when this value is lower case.
	 */
	String filterText;

	private BackgroundColorSpan highlightSpan;

	/**
	 * How many items remain to load; substituted for %s in the load-more caption.
	 */
	private int pendingCount;
	private boolean footerVisible = true;

	/**
	 * Orders entries by lastUpdate descending, so the most recent request comes first.
	 */
	private Comparator<Entry<Long, DetailsRequest>> recencyComparator;

	/**
	 * Screen width minus 102dp, used as the pixel width at which descriptions are cut with an
	 * ellipsis.
	 */
	private int maxTitleWidth;
	private int defaultTextColor;
	private CheckMateApp app;
	private int loadMoreTextColor;
	/**
	 * Top margin of the new-count badge: 20dp when the name row is shown and 30dp when it is
	 * hidden.
	 */
	private int nameTopMargin;
	private int noNameTopMargin;

	/**
	 * Prepares empty storage and resolves colours, sizes and the shared highlight span once so
	 * binding does not look them up per row.
	 */
	public RequestsAdapter(Context cx, int listType, OnChatSelectedListener listener) {

		this.listType = listType;
		this.chatSelectedListener = listener;
		
		allRequests = new LinkedHashMap<>();
		displayedIds = new ArrayList<>();
		
		
		recencyComparator = new Comparator<Entry<Long, DetailsRequest>>() {
		@Override
			public int compare(Entry<Long, DetailsRequest> entry1, Entry<Long, DetailsRequest> entry2) {
				
				DetailsRequest t1 = entry1.getValue();
				DetailsRequest t2 = entry2.getValue();
				
				// Comparing instead of subtracting avoids overflow when long timestamps are
				// narrowed to an int result.
				return t1.lastUpdate > t2.lastUpdate ? -1: (t1.lastUpdate < t2.lastUpdate) ? 1:0 ;
			}
		};
		
		

		defaultTextColor = ContextCompat.getColor(cx, R.color.text_silver);
		
		highlightSpan = new BackgroundColorSpan(Color.YELLOW);
		
		
		maxTitleWidth = cx.getResources().getDisplayMetrics().widthPixels - Utils.dpToPx(cx, 102);
		
		app = CheckMateApp.getInstance();
		
		
		
		loadMoreTextColor  = ContextCompat.getColor(cx, R.color.brand_color);
		
		
		nameTopMargin = Utils.dpToPx(cx, 20);
		noNameTopMargin = Utils.dpToPx(cx, 30);
	}
	

	/**
	 * Passed to RequestsAdapterUtils.formatDate when each row's date is formatted.
	 */
	public void setCalendar(Calendar cal) {
		
		calendar = cal;
	}
	
	@Override
	public int getItemViewType(int position) {

		// A null id marks the load-more row appended by updateLoadMoreState, onNewMessage or
		// updateRequest.
		if (displayedIds.get(position) == null)
		{
			return TYPE_LOAD_MORE_BUTTON;
		}
		return TYPE_NORMAL;
	}
	
	public void setLoadMoreListener(LoadMoreButtonListener listener)
	{
		this.loadMoreListener = listener;
	}
	
	
	public void setFilterListener(FilterListener listener)
	{
		this.filterListener = listener;
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		
		RecyclerView.ViewHolder holder = null;
		
		View v;
		
		switch (viewType)
		{
			case TYPE_LOADER:
				v = LayoutInflater.from(parent.getContext()).inflate( R.layout.item_loader,parent, false);

				holder = new LoaderViewHolder(v);
				break;
    
			case TYPE_LOAD_MORE_BUTTON:
				v = LayoutInflater.from(parent.getContext()).inflate( R.layout.item_list_loadmore,parent, false);
				final LoadMoreButtonHolder holder1 = new LoadMoreButtonHolder(v);
				holder = holder1;

				// The clicked TextView is handed to the listener so it can change the button's own
				// appearance while loading.
				holder1.loadMoreButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (loadMoreListener != null)
						{
							loadMoreListener.onLoadMoreClicked(holder1.loadMoreButton);
						}
					}
				});
				break;
		
		
			case TYPE_NORMAL:
			default:
				v = LayoutInflater.from(parent.getContext()).inflate( R.layout.item_requests_list,parent, false);

				final RequestViewHolder holder2 = new RequestViewHolder(v);
				holder = holder2;
				
				holder2.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// The position is read at click time because rows can move after binding;
						// NO_POSITION means the holder is no longer attached to data.
						int position = holder2.getAdapterPosition();
						
						if (position != RecyclerView.NO_POSITION)
						{
							chatSelectedListener.onChatSelected(getRequest(position));
						}
					}
				});
				holder2.itemView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						
						// Long press only works when no filter is active; returning false
						// otherwise leaves the event unconsumed.
						if (filterText == null)
						{
							int position = holder2.getAdapterPosition();
							
							if (position != RecyclerView.NO_POSITION)
							{
								chatSelectedListener.onChatLongSelected(getRequest(position), position);
								return true;
							}
						}
						return false;
					}
				});
			break;
		}

		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {

		if (payloads != null && payloads.size() > 0)
		{
			
			String avatarUrl = (String) payloads.get(0);
			
			RequestViewHolder holder1 = (RequestViewHolder) holder;
			
			// Reads filteredRequests, which updateRequests points at allRequests when no filter is
			// active, so diff payloads resolve in both modes.
			DetailsRequest req = filteredRequests.get(displayedIds.get(position));
			
			
			UserAvatarInfo ui = CheckMateApp.getInstance().getAvatarInfo(req.getUserId());
			
			if (avatarUrl == null)
			{
				AdapterAvatarsUtils.bindAvatar(app, req, holder1.avatarView, holder1.roundedAvatar);
				
			} else {
				// A URL loads through Fresco, with the user's local or small photo URI as the
				// second image source.
				FrescoUtils.loadAvatar(avatarUrl, ui.shouldDisplayLocal() ?ui.getLocalPhotoUri() : ui.getSmallPhotoUri(), holder1.avatarView);
			}
			
		} else {
			// With no payload the full bind runs.
			onBindViewHolder(holder,position);
			
		}
		
	}

	
	
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		
		if ((holder instanceof LoaderViewHolder)) {
			
			LoaderViewHolder holder1 = (LoaderViewHolder) holder;
			holder1.loaderContainer.setVisibility(View.VISIBLE);
			
		} else if (holder instanceof LoadMoreButtonHolder)
		{
			LoadMoreButtonHolder holder1 = (LoadMoreButtonHolder) holder;
			
			
			if (filterText == null)
			{
				if (listType == 2)
				{
					// The caption's %s becomes the pending count and a literal backslash-n in the
					// string resource becomes a real line break; e.g. 30 pending items gives a
					// two-line text containing 30.
					holder1.loadMoreLabel.setText(TX.getString(R.string.loadmore_label_text_msg1_messages).replace("%s", String.valueOf(pendingCount)).replace("\\n", "\n"));
				} else if (listType == 1) {
					holder1.loadMoreLabel.setText(TX.getString(R.string.loadmore_label_text_msg1_requests_inbox).replace("%s", String.valueOf(pendingCount)).replace("\\n", "\n"));
				} else {
					holder1.loadMoreLabel.setText(TX.getString(R.string.loadmore_label_text_msg1).replace("%s", String.valueOf(pendingCount)).replace("\\n", "\n"));
				}
			} else {
				holder1.loadMoreLabel.setText(TX.getString(R.string.label_search_no_more_results).replace("\\n", "\n"));
			}
		
			// While loading, the button only stops being clickable; the not-loading branch hides
			// the progress view and restores the button text, colour and state.
			if (loadingMore)
			{
				holder1.loadMoreButton.setClickable(false);
				
			} else {
				holder1.loadMoreProgress.setVisibility(View.GONE);
				
				holder1.loadMoreButton.setTextColor(loadMoreTextColor);
				holder1.loadMoreButton.setText(TX.getString(R.string.loadmore_btn_text));
				
				holder1.loadMoreButton.setEnabled(true);
				holder1.loadMoreButton.setClickable(true);
			}
			
			
		} else {
			
			
			
			long id = displayedIds.get(position);
			
			DetailsRequest request;
			// Uses the filtered map when one exists, otherwise the full map.
			if (filteredRequests != null)
			{
				request = filteredRequests.get(id);
			} else {
				request = allRequests.get(id);
			}
			
			
			final RequestViewHolder holder2 = (RequestViewHolder) holder;
			
			
			bindExpiry(holder2, request);
			
			// The badge's top margin is changed in place on its existing layout params, depending
			// on whether the name row is visible.
			RelativeLayout.LayoutParams params  = (RelativeLayout.LayoutParams) holder2.countView.getLayoutParams();


			// With a filter, highlightMatch sets the title and keyword text with the match
			// highlighted; without one they are set as plain text.
			if (!TextUtils.isEmpty(filterText))
			{
				
				if (request.name2 != null)
				{
					holder2.badgeView.setText( request.name2);
					holder2.badgeView.setVisibility(View.VISIBLE);
					
					params.setMargins(params.leftMargin, nameTopMargin, params.rightMargin, params.bottomMargin);
						
				} else {
					holder2.badgeView.setVisibility(View.GONE);
					
					params.setMargins(params.leftMargin, noNameTopMargin, params.rightMargin, params.bottomMargin);
				}
				
				
				highlightMatch(request, holder2);
				
			} else {
				holder2.nameView.setText(request.getTitle());
				holder2.subtitleView.setText( request.professionKeyword);
				if (request.name2 != null)
				{
					holder2.badgeView.setText( request.name2);
					holder2.badgeView.setVisibility(View.VISIBLE);
					params.setMargins(params.leftMargin, nameTopMargin, params.rightMargin, params.bottomMargin);
					
				} else {
					holder2.badgeView.setVisibility(View.GONE);
					params.setMargins(params.leftMargin, noNameTopMargin, params.rightMargin, params.bottomMargin);
				}
			}
			
			if (request.messageOut)
			{
				holder2.iconView.setImageResource(R.drawable.deliver_arr);
				holder2.iconView.setVisibility(View.VISIBLE);
			
			} else {
				holder2.iconView.setVisibility(View.GONE);
			}
						
			
			holder2.ratingBar.setVisibility(View.VISIBLE);
			holder2.ratingBar.setRating(request.rating);

			// A positive msgNew shows the count badge and turns the date text red.
			boolean hasNew =  request.msgNew > 0;
			
			holder2.timeView.setText( RequestsAdapterUtils.formatLastUpdate(holder2.timeView.getContext(), calendar, request));
			holder2.timeView.setTextColor(request.msgNew > 0 ? Color.RED : defaultTextColor);
			
			
			AdapterAvatarsUtils.bindAvatar(app, request, holder2.avatarView, holder2.roundedAvatar);


			holder2.countView.setVisibility(hasNew ? View.VISIBLE : View.GONE);
			holder2.countView.setText(String.valueOf(request.msgNew));
			
			holder2.statusView.setVisibility(View.VISIBLE);
			
			// Outbox rows show a rate or done label according to needsRating; other rows show the
			// message-count caption.
			if (request.isOutbox())
			{
				holder2.statusView.setText(request.needsRating() ? TX.getString(R.string.rate) : TX.getString(R.string.done));
			} else {
				holder2.statusView.setText(TX.getString(R.string.label_msg_count_captit));
			}
			
			
			
			// Only the last row's footer obeys footerVisible; every other row always shows it,
			// which matters when recycled views move position.
			if (position == displayedIds.size() - 1)
			{
				holder2.divider.setVisibility(footerVisible ? View.VISIBLE : View.INVISIBLE);
			} else {
				holder2.divider.setVisibility(View.VISIBLE);
			}
		}
	}
	
	
	/**
	 * Restores every loaded id in map order, drops the filtered map, refreshes all rows and then
	 * tells the filter listener.
	 */
	public void clearFilter() {

		filterText = null;
		hasPendingItems = false;
		
		filteredRequests = null;

		displayedIds.clear();
		
		for (Entry<Long, DetailsRequest> entry:allRequests.entrySet())
		{
			displayedIds.add(entry.getKey());
		}
		

		notifyDataSetChanged();
		
		if (filterListener != null)
		{
			filterListener.onFilterCleared();
		}
		
	}

	/**
	 * Counts loaded requests, not displayed rows, so a filter that hides everything still reports
	 * true.
	 */
	public boolean hasRequests() {
		return this.allRequests != null && allRequests.size() > 0;
	}

	
	/**
	 * Any exception during the loop is printed and ends the loop, so later ids are not processed.
	 */
	public void removeRequests(List<Long> ids) {
		
		try {
			
			for (long id:ids)
			{
				allRequests.remove(id);
				
				int index = displayedIds.indexOf(id);
				if (index >= 0) {
					displayedIds.remove(index);
					notifyItemRemoved(index);
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Looks for filterText in the title first, then the keyword, then the name row, and highlights
	 * only the first place found; e.g. with filter "pla", title "Garden Planning" gets characters
	 * 7 to 10 marked.
	 */
	private void highlightMatch(DetailsRequest request, RequestViewHolder holder2) {
		
		int titleFilterPos = -1;
		String title = request.getTitle();
		
		if (title != null)
		{
			titleFilterPos = request.getTitle().toLowerCase().indexOf(filterText);
		}
 		int length = filterText.length();
		
		// Lower-cased once here; when the keyword holds the match, this lower-cased form is what
		// gets displayed.
		String category = request.professionKeyword.toLowerCase();
		
		if (titleFilterPos != -1)
		{
			
			SpannableString str = new SpannableString(title);

			

			// The span length is the filter length, so it covers exactly the matched characters.
			str.setSpan(highlightSpan,titleFilterPos, titleFilterPos+length, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);

			holder2.nameView.setText(str);
			holder2.subtitleView.setText(request.professionKeyword);
		} else {
			
			
			// A missing title is shown as empty text so the recycled view does not keep an old
			// title.
			holder2.nameView.setText(title != null ? title : "");
			
			int categoryFilterPos = category.indexOf(filterText);
			
			
			if (categoryFilterPos != -1)
			{
				SpannableString str = new SpannableString(category);
				
				str.setSpan(highlightSpan,categoryFilterPos, categoryFilterPos+length, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);

				holder2.subtitleView.setText(str);
				
			} else {
				
				holder2.subtitleView.setText(request.professionKeyword);


				// The name row is searched only when neither the title nor the keyword matched.
				if (request.name2 == null)
				{
					holder2.badgeView.setVisibility(View.GONE);
				} else {
					
					holder2.badgeView.setVisibility(View.VISIBLE);
					int cityFilterPos = request.name2.toLowerCase().indexOf(filterText);
					
					
					if (cityFilterPos != -1)
					{
						SpannableString str = new SpannableString(request.name2);
						
						str.setSpan(highlightSpan,cityFilterPos, cityFilterPos+length, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
						holder2.badgeView.setText(str);
					} else {
						holder2.badgeView.setText(request.name2);
					}
				}
			}
			
		}
		
	}

	
	/**
	 * Rebinds the last row so onBindViewHolder applies the new footer state to it.
	 */
	public void setFooterVisible(boolean isVisible) {
		
		this.footerVisible = isVisible;
		
		notifyItemChanged(getItemCount()-1);
		
	}
	
	/**
	 * Changes the last row's footer view directly, without rebinding, when that row is laid out;
	 * it hides with GONE, whereas binding hides with INVISIBLE.
	 */
	public void updateFooterVisibility(boolean isVisible, RecyclerView.LayoutManager layoutManager){
		
		this.footerVisible = isVisible;
		
		try
		{
			// findViewByPosition returns null when the last row is off screen, in which case only
			// the flag changes and the next bind applies it.
			View view = layoutManager.findViewByPosition(displayedIds.size()-1);
			
			if (view != null)
			{
				
				View footer = view.findViewById(R.id.request_chatlist_leave_msg_container);
				
				if (footer != null)
				{
					footer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	/**
	 * Counts loaded requests, which updateLoadMoreState subtracts from the server total.
	 */
	public int getAllCount() {

		return (allRequests == null) ? 0 : allRequests.size();
	}

	@Override
	public int getItemCount() {
	
		return displayedIds.size();
	}

	/**
	 * A request matches when the filter starts its title, profession title or keyword, or follows
	 * a space inside its title, keyword or name row; e.g. "pla" matches "garden planning" through
	 * " pla". Any load-more null entry is dropped, because only request ids are re-added.
	 */
	public void filter(String filter) {
			
		filterText = filter;
		
		String filterWithSpace = " " + filterText;

		filteredRequests = new LinkedHashMap<>();
		
		displayedIds.clear();
		
		
		for (Entry<Long, DetailsRequest> entry:allRequests.entrySet())
		{
			
			DetailsRequest d = entry.getValue();
			
			if (d.getTitle().toLowerCase().startsWith(filterText))
			{
				filteredRequests.put(d.id, d);
				displayedIds.add(d.id);
			} else if (d.getTitle().toLowerCase().indexOf(filterWithSpace) != -1)
			{
				filteredRequests.put(d.id, d);
				displayedIds.add(d.id);
				
			} else if (d.professionTitle.toLowerCase().startsWith(filterText))
			{
				filteredRequests.put(d.id, d);
				displayedIds.add(d.id);
				
			} else if (d.professionKeyword.toLowerCase().startsWith(filterText))
			{
				filteredRequests.put(d.id, d);
				displayedIds.add(d.id);
				
			} else if (d.professionKeyword.toLowerCase().indexOf(filterWithSpace) != -1)
			{
				filteredRequests.put(d.id, d);
				displayedIds.add(d.id);
				 
			} else if (d.name2 != null && d.name2.toLowerCase().contains(filterWithSpace))
			{
				filteredRequests.put(d.id, d);
				displayedIds.add(d.id);
				
			}
		}
		
		// The whole list is redrawn, then the listener learns whether anything matched.
		notifyDataSetChanged();
		
		if (filterListener != null)
		{
			if (displayedIds.size() == 0)
			{
				filterListener.onFilterEmpty();
			} else {
				filterListener.onFilterResults();
				
			}
		}
		
	}

	
	
	/**
	 * expiredOn is in seconds, as it is compared with the current time divided by 1000; zero means
	 * no expiry, so only the description is shown.
	 */
	private void bindExpiry(RequestViewHolder holder, DetailsRequest d) {
		// Update list item expire time if necessary

		if (d != null)
		{

			if (d.expiredOn == 0)
			{
				holder.dateView.setVisibility(View.INVISIBLE);
				holder.messageView.setVisibility(View.VISIBLE);
				holder.messageView.setText(RequestsAdapterUtils.getLastMessagePreview(d));
				holder.messageView.setText(TextUtils.ellipsize(holder.messageView.getText(), holder.messageView.getPaint(), maxTitleWidth, TextUtils.TruncateAt.END, false, null));
				holder.actionsLayout.setVisibility(View.GONE);

			} else {

				long now = System.currentTimeMillis() / 1000;
				// Whole hours are truncated by long division before the 0.5 is added, so 5400
				// seconds left gives 1 + 0.5, which rounds to 2.
				long leftHours = (int) Math.round((d.expiredOn - now) / 3600 + 0.5);

				

				// When hours remain, the count is capped at 24 and fills %s in an inbox or outbox
				// caption; otherwise only the description is shown.
				if (leftHours > 0) {

					holder.messageView.setVisibility(View.VISIBLE);

					leftHours = (leftHours < 1) ? 1 : leftHours;
					leftHours = (leftHours > 24) ? 24 : leftHours;
					String expireText = d.isInbox()
							? TX.getString(R.string.match_expired_caption).replace("%s",String.valueOf(leftHours))
							: TX.getString(R.string.hours_left_caption).replace("%s",String.valueOf(leftHours));
					holder.dateView.setText(expireText);
					holder.dateView.setVisibility(View.VISIBLE);
					holder.messageView.setText(RequestsAdapterUtils.getLastMessagePreview(d));
					holder.messageView.setText(TextUtils.ellipsize(holder.messageView.getText(), holder.messageView.getPaint(), maxTitleWidth, TextUtils.TruncateAt.END, false, null));
					holder.actionsLayout.setVisibility(View.VISIBLE);

				} else {
					holder.dateView.setVisibility(View.INVISIBLE);
					holder.messageView.setVisibility(View.VISIBLE);
					holder.messageView.setText(RequestsAdapterUtils.getLastMessagePreview(d));
					holder.messageView.setText(TextUtils.ellipsize(holder.messageView.getText(), holder.messageView.getPaint(), maxTitleWidth, TextUtils.TruncateAt.END, false, null));
					holder.actionsLayout.setVisibility(View.GONE);
				}
			}
		}
	}

	
	/**
	 * Looks the id up in allRequests, whichever map is used for binding.
	 */
	public DetailsRequest getRequest(int position) {
		return allRequests.get(displayedIds.get(position));
	}
	
	
	public void updateRequests(final List<DetailsRequest> list){
		
		// Find differences and call the matching notify methods instead of notifyDataSetChanged()
		
		final int expectedCount = displayedIds.size();
		
		// RequestsAdapterUtils.findDiff receives the old ids, old map and new list, and reports
		// changes through this callback; the callback replaces the stored data before any notify
		// call so rebinding reads the new rows.
		OnDiffFoundListener diffListener = new OnDiffFoundListener() {
			
			@Override
			public void onDiffFound(List<RequestsAdapterDataDiff> diff) {
				
				// Clear map and displayedIds
				
				displayedIds.clear();
				allRequests.clear();
				
				// Fill allRequests and displayedIds
				for (DetailsRequest o : list)
				{
					// The new list's order becomes the display order.
					allRequests.put(o.id, o);
					displayedIds.add(o.id);
					
				}
				
				
				// With a filter active, filter rebuilds the visible rows and refreshes everything,
				// so the diff is not used.
				if (filterText != null)
				{
					// If there was a filter, fill map and displayedIds again with filtered values.
					filter(filterText);
					
					
				} else {
					filteredRequests = allRequests;
					
					if(diff != null && diff.size() > 0){
						
						for (RequestsAdapterDataDiff mDiff : diff)
		            	{
		            		// A payload change triggers the avatar-only bind; a plain change
		            		// rebinds the whole row.
		            		if(mDiff.photoChanged){
		            			notifyItemChanged(mDiff.position, mDiff.photoUrl);
		            			
		            		}else{
		            			if(mDiff.itemChanged){
		            				notifyItemChanged(mDiff.position);
		            				
		            			}
		            		}
		            	}
		            
						// The row count is compared with the count before the update; e.g. 10 rows
						// before and 12 now inserts 2 rows at position 10, while 12 before and 10
						// now removes 2 from position 10.
						if(list.size() > expectedCount)
						{
			            	notifyItemRangeInserted(expectedCount, list.size() - expectedCount);
			            	
						} else if(list.size() < expectedCount){
		            	
							notifyItemRangeRemoved(list.size(), expectedCount - list.size());
		            	
						}
						
					} else if (expectedCount == 0)
					{
						// An empty list before the update inserts all new rows as one range.
						notifyItemRangeInserted(expectedCount, list.size());
						
					} else {
						
			            notifyDataSetChanged();
					}
				}
			}
		};
		
		RequestsAdapterUtils.computeDiffs(displayedIds, allRequests, list, diffListener);
		
	}


	/**
	 * The load-more row is the last position when present, so only that row is rebound.
	 */
	public void setLoadingMore(boolean loadingMore) {
		
		this.loadingMore = loadingMore;
		
		notifyItemChanged(displayedIds.size()-1);
		
		

	}
	

	/**
	 * The load-more row is added when the server total exceeds the loaded count and removed
	 * otherwise; e.g. a total of 50 with 20 loaded sets pendingCount to 30 and returns true.
	 */
	public boolean updateLoadMoreState(int filteredCount) {
		
		loadingMore = false;
		pendingCount = (filteredCount - getAllCount());
		hasPendingItems = pendingCount > 0;
		
		
		int posOfLoader = (displayedIds.size() > 0) ? displayedIds.size() -1 : 0;


		boolean showing = false;
		
		
		if (displayedIds.size() != 0)
		{
			
			if (hasPendingItems)
			{
				
				// A null is appended only when the last entry is not already null, so the row is
				// never added twice.
				if (displayedIds.get(posOfLoader) != null)
				{
					displayedIds.add(null);
					notifyItemInserted(displayedIds.size() - 1);
				}
				showing = true;
			} else if (displayedIds.size() != 0 && displayedIds.get(posOfLoader) == null)
			{
				displayedIds.remove(posOfLoader);
				// After removing, size equals the removed row's old position.
				notifyItemRemoved(displayedIds.size());
			}
			
		}
		return showing;
		
	}

	/**
	 * Every request from that user is updated, so all rows are redrawn.
	 */
	public void setUserBlocked(long userId, boolean blocked) {
		
		for (DetailsRequest request : allRequests.values())
		{
			if (request.getUserId() == userId)
			{
				request.userBlocked = blocked ? 1 : 0;
			}
		}
		
		notifyDataSetChanged();
	}

	/**
	 * Marks a new unread message on a loaded request and moves it into recency order; unknown ids
	 * are ignored.
	 */
	public void onNewMessage(long requestId, String lastMessage, long lastUpdate, int totalCount) {
		
		try {
			DetailsRequest request = allRequests.get(requestId);
			
			if (request != null)
			{
				request.msgNew++;
				request.lastMessage = lastMessage;
				request.lastUpdate = lastUpdate;
				
				// An outbox request stops showing expiry once a new message arrives, because zero
				// expiredOn means no expiry in bindExpiry.
				if (request.isOutbox())
				{
					request.expiredOn = 0;
				}
				
				allRequests.put(requestId, request);
				
				// Re-sort by most recent update
				List<Entry<Long, DetailsRequest>> entries = new ArrayList<>(allRequests.entrySet());
				Collections.sort(entries, recencyComparator);
				
				allRequests.clear();
				displayedIds.clear();
				
				for (Entry<Long, DetailsRequest> entry : entries)
				{
					allRequests.put(entry.getKey(), entry.getValue());
					displayedIds.add(entry.getValue().id);
				}
				
				if (filterText != null)
				{
					filter(filterText);
				} else if (displayedIds.size() < totalCount)
				{
					pendingCount = totalCount - displayedIds.size();
					displayedIds.add(null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores a request unless it is older than what is held; the same re-sort and load-more logic
	 * as onNewMessage follows.
	 */
	public void updateRequest(DetailsRequest request, int totalCount) {
		
		if (request != null)
		{
			DetailsRequest existing = allRequests.get(request.id);
			
			// Only apply data that is not older than what we already have
			if (existing == null || existing.lastUpdate <= request.lastUpdate && existing.msgCount <= request.msgCount)
			{
				if (existing != null)
				{
					// An existing object is updated in place; a new request is stored as a new
					// DetailsRequest built from the incoming one.
					existing.setData(request);
				} else {
					existing = new DetailsRequest(request);
				}
				
				allRequests.put(request.id, existing);
				
				// Re-sort by most recent update
				List<Entry<Long, DetailsRequest>> entries = new ArrayList<>(allRequests.entrySet());
				Collections.sort(entries, recencyComparator);
				
				allRequests.clear();
				displayedIds.clear();
				
				for (Entry<Long, DetailsRequest> entry : entries)
				{
					allRequests.put(entry.getKey(), entry.getValue());
					displayedIds.add(entry.getValue().id);
				}
				
				if (filterText != null)
				{
					filter(filterText);
				} else if (displayedIds.size() < totalCount)
				{
					pendingCount = totalCount - displayedIds.size();
					displayedIds.add(null);
				}
				if (filterText == null)
				{
					notifyDataSetChanged();
				}
			}
		}
	}

	public void removeRequest(long requestId) {
		
		boolean notifyRemoved = false;
		
		try {
			allRequests.remove(requestId);
			
			// The index is taken before removal so the removed position can be reported.
			int index = displayedIds.indexOf(requestId);
			if (index < 0) {
				return;
			}
			// Boxing to Long selects List.remove(Object); a bare long would widen to no int
			// overload but makes the intent explicit against remove(int).
			displayedIds.remove(Long.valueOf(requestId));
			
			// If only the load-more row would remain, it is dropped too and the whole list
			// refreshed; an empty list also gets a full refresh.
			if (displayedIds.size() == 1)
			{
				// Only the load more button is left
				if (displayedIds.get(displayedIds.size() - 1) == null)
				{
					displayedIds.clear();
				} else {
					notifyRemoved = true;
				}
			} else if (displayedIds.size() != 0)
			{
				notifyRemoved = true;
			}
			
			if (notifyRemoved)
			{
				notifyItemRemoved(index);
			} else {
				notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Receives row taps and long presses; long presses also carry the adapter position.
	 */
	public interface OnChatSelectedListener {
		public void onChatSelected(DetailsRequest item);
		public void onChatLongSelected(DetailsRequest item, int pos);
	}

	
	/**
	 * Receives taps on the load-more button along with the button view.
	 */
	public interface LoadMoreButtonListener
	{
		public void onLoadMoreClicked(TextView btn);
	}
	
	/**
	 * Told after each filter or clear whether results exist.
	 */
	public interface FilterListener
	{
		public void onFilterCleared();
		public void onFilterResults();
		public void onFilterEmpty();
	}

	/**
	 * Holder for the loader layout; its container is made visible on bind.
	 */
	static class LoaderViewHolder extends RecyclerView.ViewHolder {
		protected ProgressBar loaderProgress;
		protected View loaderView;
		protected LinearLayout loaderContainer;

		public LoaderViewHolder(View v) {

			super(v);

			loaderProgress = (ProgressBar)v.findViewById(R.id.item_loader_progress);
			loaderView = v.findViewById(R.id.item_loader_bg);
			loaderContainer = (LinearLayout) v.findViewById(R.id.item_loader_container);

			
		}
		
	}
	
	/**
	 * Holder for the load-more row: the button, the caption above it and its progress indicator.
	 */
	static class LoadMoreButtonHolder extends RecyclerView.ViewHolder {
		
		protected TextView loadMoreButton;
		protected TextView loadMoreLabel;
		protected CircularProgressView loadMoreProgress;


		public LoadMoreButtonHolder(View v) {

			super(v);

			loadMoreButton = (TextView) v.findViewById(R.id.item_list_loadmore_btn);
			loadMoreLabel = (TextView) v.findViewById(R.id.item_list_loadmore_msg);
			loadMoreProgress = (CircularProgressView) v.findViewById(R.id.item_list_loadmore_progress);
			

			
		}

	}
}
