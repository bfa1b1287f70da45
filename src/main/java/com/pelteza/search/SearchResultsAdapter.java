/*
 * Adapts a list of search results for a RecyclerView. It supports an optional blank header at
 * position 0 and an optional footer after the last result, which shows either a progress bar or a
 * done message. The header is backed by a placeholder SearchResult inserted at index 0 of results,
 * so every adapter position except the footer's is also an index into that list. Clicks on a row's
 * reviews link or request button are passed to the ButtonListener with an action code. The request
 * button's state comes from each result's alreadyRequested flag, which setRequested turns on.
 */
package com.pelteza.search;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelteza.R;
import com.pelteza.app.CheckMateApp;
import com.pelteza.controls.RoundedImage;
import com.pelteza.data.ProfessionsStorage;
import com.pelteza.localization.TX;
import com.pelteza.models.Category;
import com.pelteza.models.SearchResult;
import com.pelteza.models.UserAvatarInfo;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the header placeholder at index 0 while a header is set, so bind code and click
     * handlers can call results.get(adapterPosition) directly.
     */
    List<SearchResult> results;
    ButtonListener buttonListener;
    private RecyclerView recyclerView;
    /**
     * Character count and pixel width of the longest label, both computed once in the constructor.
     */
    private int maxLabelLength;
    private int labelWidth;
    /**
     * Read only when the footer is bound, and setLoading does not notify, so a change shows only
     * after the footer is rebound.
     */
    private boolean loading;
    private View footerView;
    private ProgressBar footerProgressBar;
    private View headerView;
    /**
     * Created once and returned for every header request, so the single header view is never given
     * two holders.
     */
    private HeaderViewHolder headerViewHolder;
    private int headerHeight;
    private String requestedText;
    private Drawable requestedIcon;
    private Drawable requestIcon;
    private int enabledColor;
    private int disabledColor;

    /**
     * Maps category id to category title, filled once in the constructor, so later changes in
     * ProfessionsStorage are not picked up.
     */
    private HashMap<Long, String> professionTitles;

    private static final int ITEM_VIEW_TYPE_ITEM = 1;
    private static final int ITEM_VIEW_TYPE_FOOTER = 2;
    private static final int ITEM_VIEW_TYPE_HEADER = 3;

    /**
     * Action code 1 means the request button was clicked and 2 means the reviews link;
     * reviews_count carries the result's reviews value.
     */
    public interface ButtonListener {
        void onButtonClick(int actionCode, SearchResult result, int position, int reviews_count);
    }

    public SearchResultsAdapter(Context context, RecyclerView r, ButtonListener l) {
        recyclerView = r;
        results = new ArrayList<>();
        buttonListener = l;

        enabledColor = Color.parseColor("#02AAF1");
        disabledColor = Color.parseColor("#A3AAB0");

        String[] labels = new String[] {
                TX.getString(R.string.search_response_time_title),
                TX.getString(R.string.response_time_title),
                TX.getString(R.string.search_votes_title),
                TX.getString(R.string.search_response_rate_title),
                TX.getString(R.string.details_api_categories_title)
        };

        // Starting from this label guarantees a non-empty candidate, and the strict comparison
        // keeps the earlier label on ties. For lengths 5, 8, 12, 10, 12 the third label wins,
        // because the fifth is not strictly longer.
        String maxString = TX.getString(R.string.response_time_title);

        for (int i = 0; i < labels.length; i++) {
            for (int j = 0; j < labels.length; j++) {
                if ( labels[j].length() > maxString.length()) {
                    maxString = labels[j];
                }
            }
        }

        maxLabelLength = maxString.length();


        float density = context.getResources().getDisplayMetrics().density;
        // Converts 9dp to pixels with rounding. At density 1.5, 13.5 + 0.5 gives 14; at density
        // 2.0, 18.5 is truncated to 18.
        final int scaledPx = (int) (9 * density + 0.5f);
        Rect bounds = new Rect();
        Typeface t = CheckMateApp.getInstance().getTypeface(1);
        Paint p = new Paint();
        p.setTypeface(t);
        p.setTextSize(scaledPx);
        p.getTextBounds(maxString, 0, maxString.length(), bounds);
        // The bounds come from typeface 1 at the 9dp size, and 5 extra pixels are added as a
        // margin.
        labelWidth = bounds.width() + 5;

        // The localized text holds a literal backslash-n sequence, which is replaced by the system
        // line separator, or by a space if that property is absent.
        String line_separator = System.getProperty("line.separator", " ");
        requestedText = TX.getString(R.string.profession_info_message_idle).replace("\\n", line_separator);

        requestedIcon = ContextCompat.getDrawable(context, R.drawable.not_sure_profile_btn_icon_check);
        requestIcon = ContextCompat.getDrawable(context, R.drawable.red_box);

        professionTitles = new HashMap<>();

        List<Category> professions = ProfessionsStorage.getCategories();

        // With a null or empty list the map stays empty, and every row shows only the referred
        // profession's own title.
        if (professions != null && professions.size() > 0) {
            for (Category category: professions) {
                professionTitles.put(category.id, category.title);
            }
        }

        View layout = LayoutInflater.from(context).inflate(R.layout.search_result_item, null, false);
        // Passing 0 for both specs means MeasureSpec.UNSPECIFIED in width and height.
        layout.measure(0, 0);
    }

    /**
     * Notifies only the appended range, which starts at the old size. With a header placeholder
     * and 10 results the size is 11 and the footer sits at 11; adding 5 inserts positions 11 to 15
     * and the footer moves to 16.
     */
    public void addResults(List<SearchResult> more) {
        int current = results.size();
        results.addAll(more);

        this.notifyItemRangeInserted(current, more.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        // headerView must already be set by addHeader, since the holder wraps whatever view is
        // present when it is first created.
        if (viewType == ITEM_VIEW_TYPE_HEADER) {
            if(headerViewHolder == null) {
                headerViewHolder = new HeaderViewHolder(headerView);
            }
            holder = headerViewHolder;
        } else if (viewType == ITEM_VIEW_TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_item, parent, false);
            final ResultsViewHolder vh = new ResultsViewHolder(v);
            vh.reviewsCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is looked up at click time because a holder is rebound to other
                    // rows as it scrolls; NO_POSITION is skipped, which happens while the row is
                    // being removed or before the next layout.
                    int pos = vh.getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        SearchResult result = results.get(pos);
                        // action code 2: open the reviews
                        buttonListener.onButtonClick(2, result, pos, result.reviews);
                    }
                }
            });
            vh.requestButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = vh.getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        SearchResult result = results.get(pos);
                        // action code 1: send a request
                        buttonListener.onButtonClick(1, result, pos, result.reviews);
                    }
                }
            });

            holder = vh;
        } else {
            // Any type that is neither header nor item is the footer, so setFooter must have been
            // called before the footer position is reached.
            holder = new FooterViewHolder(footerView);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Both views are set on every bind, so a recycled footer never keeps the other state
        // visible.
        if (viewHolder.getItemViewType() == ITEM_VIEW_TYPE_FOOTER) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) viewHolder;
            if (loading) {
                footerViewHolder.doneView.setVisibility(View.GONE);
                footerViewHolder.progressBar.setVisibility(View.VISIBLE);
            } else {
                footerViewHolder.progressBar.setVisibility(View.GONE);
                footerViewHolder.doneView.setVisibility(View.VISIBLE);
            }
        } else if (viewHolder.getItemViewType() == ITEM_VIEW_TYPE_ITEM) {
            ResultsViewHolder holder = (ResultsViewHolder) viewHolder;
            SearchResult result = results.get(position);
            String cn = result.getContactNameIfShown();

            boolean hasContactName = !TextUtils.isEmpty(cn);

            // Three cases. A contact match shows only the user name, in the contact-name view. A
            // shown contact name appears above the user name. Otherwise only the user name is
            // shown.
            if (result.userInfo.foundInContacts) {
                holder.contactName.setVisibility(View.VISIBLE);
                holder.contactName.setText(result.getUserName());
                holder.userName.setVisibility(View.GONE);
            } else if (hasContactName) {
                holder.contactName.setVisibility(View.VISIBLE);
                holder.contactName.setText(cn);
                holder.userName.setVisibility(View.VISIBLE);
                holder.userName.setText(result.getUserName());
            } else {
                holder.contactName.setVisibility(View.GONE);
                holder.userName.setVisibility(View.VISIBLE);
                holder.userName.setText(result.getUserName());
            }

            holder.profession.setText(result.getProfString());
            holder.city.setText(result.getCity());
            holder.ratingBar.setRating(result.rating);
            holder.reviewsCount.setText(result.getReadReviewsString());
            // Prefixes the category title and " - " when the category id is in the map. For
            // example, category title "Plumbing" and referred title "Pipe repair" give "Plumbing -
            // Pipe repair".
            holder.professionTitle.setText(
                    (professionTitles.get(result.referredProfession.categoryId) != null
                            ? professionTitles.get(result.referredProfession.categoryId) + " - " : "") +
                    result.referredProfession.title
            );

            holder.votesValue.setText(result.getVotesCountString());
            holder.responseRateValue.setText(result.getResponseRateString());
            holder.responseTimeValue.setText(result.getResponsetimeString());

            UserAvatarInfo info = CheckMateApp.getInstance().getUserAvatarInfo(result.userInfo.contactId, Boolean.TRUE.equals(result.userInfo.foundInContacts), result.userInfo.contact, result.userInfo.profileImageCrc32, result.userInfo.isAvatar());

            // Avatar priority runs: local photo when flagged for display, then remote small photo,
            // then any local photo, then the circle image, then the default drawable. Every branch
            // sets circleImage visibility because holders are reused.
            if (info.shouldDisplayLocal()) {
                holder.circleImage.setVisibility(View.GONE);
                holder.photo.setImageURI(info.getLocalPhotoUri());
            } else if (info.hasPhoto())  {
                holder.circleImage.setVisibility(View.GONE);
                holder.photo.setImageURI(info.getSmallPhotoUri());
                holder.photo.setImageURI(info.getSmallPhotoUri());
            } else if (info.hasLocalPhoto()) {
                holder.circleImage.setVisibility(View.GONE);
                holder.photo.setImageURI(info.getLocalPhotoUri());
            } else {
                if (result.getCircleName() != null) {
                    holder.circleImage.setVisibility(View.VISIBLE);
                    holder.circleImage.setInfo(result.getCircleInfo());
                } else {
                    holder.circleImage.setVisibility(View.GONE);
                    holder.photo.setImageResource(R.drawable.default_photo_35);
                }
            }

            // Both states set the icon, text, color and enabled flag, so a recycled row never
            // keeps the previous result's button state.
            if (result.alreadyRequested) {
                holder.requestButton.setCompoundDrawablesWithIntrinsicBounds(requestedIcon, null, null, null);
                holder.requestButton.setText(requestedText);
                holder.requestButton.setTextColor(disabledColor);
                holder.requestButton.setEnabled(false);
            } else {
                holder.requestButton.setCompoundDrawablesWithIntrinsicBounds(requestIcon, null, null, null);
                holder.requestButton.setText(TX.getString(R.string.details_request_button_idle));
                holder.requestButton.setTextColor(enabledColor);
                holder.requestButton.setEnabled(true);
            }
        }
    }

    /**
     * position indexes results, which matches the adapter position because of the header
     * placeholder. The full notify rebinds every row, including this one's button.
     */
    public void setRequested(int position) {
        SearchResult result = results.get(position);
        result.alreadyRequested = true;
        notifyDataSetChanged();
    }

    public void clearResults() {
        if (results != null) {
            results.clear();
            // The list is replaced, and if a header exists a new placeholder is put back at index
            // 0 so positions stay aligned.
            results = new ArrayList<>();
            if (headerView != null) {
                results.add(0, new SearchResult());
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Does not notify; callers must trigger a rebind of the footer for the change to show.
     */
    public void setLoading(boolean l) {
        loading = l;
    }

    /**
     * Must be called before items are counted or bound, because getItemCount and getItemViewType
     * both test footerView.
     */
    public void setFooter(View footerView, ProgressBar pb) {
        this.footerView = footerView;
        footerProgressBar = pb;
    }

    @Override
    public int getItemViewType(int position) {
        // With a header and 3 results, results holds 4 entries: position 0 is the header, 1 to 3
        // are items and 4 is the footer.
        if (position == 0 && headerView != null) {
            return ITEM_VIEW_TYPE_HEADER;
        } else if (position == results.size() && footerView != null) {
            return ITEM_VIEW_TYPE_FOOTER;
        } else {
            return ITEM_VIEW_TYPE_ITEM;
        }
    }

    /**
     * Looks up the row's views and sets fixed labels and typefaces once per holder; per-result
     * content is set in onBindViewHolder.
     */
    class ResultsViewHolder extends RecyclerView.ViewHolder {
        protected TextView profession;
        protected TextView userName;
        protected TextView responseTimeHint;
        protected TextView requestButton;
        protected TextView reviewsCount;
        protected RelativeLayout container;
        protected TextView label;
        protected TextView city;
        protected RatingBar ratingBar;
        protected SimpleDraweeView photo;
        protected TextView votesValue;
        protected TextView responseRateValue;
        protected TextView responseTimeValue;
        protected TextView contactName;
        protected TextView responseRateLabel;
        protected TextView votesLabel;
        protected TextView responseTimeLabel;
        protected TextView professionTitle;
        protected RoundedImage circleImage;

        public ResultsViewHolder(View v) {
            super(v);

            profession = (TextView) v.findViewById(R.id.profession);
            userName = (TextView) v.findViewById(R.id.name);
            responseTimeHint = (TextView) v.findViewById(R.id.response_time_hint);
            requestButton = (TextView) v.findViewById(R.id.request_button);
            reviewsCount = (TextView) v.findViewById(R.id.reviews_count);
            container = (RelativeLayout) v.findViewById(R.id.info_container);
            label = (TextView) v.findViewById(R.id.searchResultNoResponseHint);
            city = (TextView) v.findViewById(R.id.city);
            ratingBar = (RatingBar) v.findViewById(R.id.rating);
            photo = (SimpleDraweeView) v.findViewById(R.id.photo);
            circleImage = (RoundedImage) v.findViewById(R.id.circleImage);
            votesValue = (TextView) v.findViewById(R.id.votes_count_label);
            responseRateValue = (TextView) v.findViewById(R.id.response_rate_label);
            responseTimeValue = (TextView) v.findViewById(R.id.category_text_2);
            contactName = (TextView) v.findViewById(R.id.real_name);
            responseRateLabel = (TextView) v.findViewById(R.id.response_rate_title);
            votesLabel = (TextView) v.findViewById(R.id.votes_count_title);
            // Uses the same id as responseTimeHint, so both fields refer to one view.
            responseTimeLabel = (TextView) v.findViewById(R.id.response_time_hint);
            professionTitle = (TextView) v.findViewById(R.id.profession_title);

            label.setText(TX.getString(R.string.no_response_yet));
            votesLabel.setText(TX.getString(R.string.details_votes_title));
            responseRateLabel.setText(TX.getString(R.string.details_response_rate_title));
            responseTimeLabel.setText(TX.getString(R.string.details_response_time_title));

            contactName.setTypeface(CheckMateApp.getInstance().getTypeface(1));
            userName.setTypeface(CheckMateApp.getInstance().getTypeface(2));

            CheckMateApp.getInstance().applyTypeface(label, 3);
            CheckMateApp.getInstance().applyTypeface(profession, 3);
            CheckMateApp.getInstance().applyTypeface(requestButton, 3);
            CheckMateApp.getInstance().applyTypeface(reviewsCount, 3);
            CheckMateApp.getInstance().applyTypeface(professionTitle, 3);
        }
    }

    /**
     * Holds the blank spacer view created by addHeader; nothing is bound into it.
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up the progress bar and done message in the footer view given to setFooter.
     */
    private static class FooterViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;
        public View doneView;

        public FooterViewHolder(View itemView) {
            super(itemView);

            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            doneView = itemView.findViewById(R.id.done_message);
        }
    }

    @Override
    public int getItemCount() {
        // The footer adds one position past the list. Three results plus a header placeholder and
        // a footer give 5; with no list the count is 0.
        return results == null ? 0 : (footerView != null) ? results.size() + 1 : results.size();
    }

    /**
     * Creates a full-width blank view of the given height and inserts a placeholder result at
     * index 0, so real results start at adapter position 1.
     */
    public void addHeader(Context context, int height) {
        headerView = new View(context);
        headerView.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                height
        ));

        results.add(0, new SearchResult());

        headerHeight = height;

        notifyDataSetChanged();
    }
}
