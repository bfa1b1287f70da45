/*
 * Shows profession search results as suggestion rows with a keyword title, a subtitle of "category
 * - title" when the category is known, an icon, a highlighted query match and a background marking
 * whether the row is selected. updateResults replaces the list, resets the selected flags,
 * re-marks every result whose id appears in the stored selectedProfessions, and stores the query
 * used for highlighting. setSelectedProfessions stores that list and marks matches in the current
 * results. Tapping a row toggles its flag, swaps its background, shows a centered toast and
 * reports the change through OnSuggestionClick. Category titles, icons and the highlight colour
 * are loaded once in the constructor.
 */
package com.pelteza.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelteza.R;
import com.pelteza.app.CheckMateApp;
import com.pelteza.data.ProfessionsStorage;
import com.pelteza.data.ResourcesStorage;
import com.pelteza.localization.TX;
import com.pelteza.models.Category;
import com.pelteza.models.Profession;
import com.pelteza.models.SelectedProfession;
import com.pelteza.search.SearchViewAdapter;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProfessionsSuggestionsAdapter extends SearchViewAdapter {

    private List<Profession> professions;

    ProfessionsSuggestionsAdapter.OnSuggestionClick suggestionClickListener;
    private Context context;
    private LongSparseArray<Uri> imageUris;
    private List<SelectedProfession> selectedProfessions;
    /**
     * Selected flag per row, parallel to professions and reallocated on every updateResults call.
     */
    boolean[] selected;
    /**
     * Matched against lowercased keyword and subtitle text as given, without being lowercased
     * itself.
     */
    private String query;
    private HashMap<Long, String> categoryTitles;
    private ForegroundColorSpan highlightSpan;
    private int highlightColor;

    public ProfessionsSuggestionsAdapter(Context context) {
        this.context = context;
        this.professions = new ArrayList<>();
        loadResources(context);
    }

    /**
     * Category titles are keyed by Category.id and later looked up with a profession's fieldId.
     */
    private void loadResources(Context context) {
        categoryTitles = new HashMap<>();
        List<Category> categories = ProfessionsStorage.getCategories();
        if (categories!=null && categories.size()>0) {
            for (Category c : categories) {
                categoryTitles.put(c.id, c.title);
            }
        }
        imageUris = ResourcesStorage.getNoCircleLowIcons();
        highlightColor = ContextCompat.getColor(context, R.color.book_profile_a);
        highlightSpan = new ForegroundColorSpan(highlightColor);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profession_suggestion,parent, false);
        return new ViewHolder(view) ;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder)holder;
        final Profession profession = professions.get(position);

        final String keyword = profession.keyword;
        // Example: category "Home" and title "Plumbing" give the subtitle "Home - Plumbing".
        String categoryTitle = categoryTitles.get(profession.fieldId);
        String subtitle;
        if (categoryTitle!=null) {
            subtitle = categoryTitle + " - " + profession.title;
        } else {
            subtitle = profession.title;
        }

        // highlight the query: word start in keyword, then word start in subtitle, then anywhere in keyword
        boolean result = false;
        // Example: keyword "Hot Water" with query "wat" gives index 3 for " wat" in "hot water",
        // so the span runs from 4 to 7 and colours "Wat".
        int i = keyword.toLowerCase().indexOf(" "+query);
        if (i!=-1) {
            SpannableString highlilght = new SpannableString(keyword);
            highlilght.setSpan(highlightSpan, i+1, i+1+query.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.titleView.setText(highlilght);
            viewHolder.subtitleView.setText(subtitle);
            result = true;
        }

        if (!result) {
            int j = subtitle.toLowerCase().indexOf(" "+query);
            if (j != -1) {
                SpannableString highlilght = new SpannableString(subtitle);
                highlilght.setSpan(highlightSpan, j+1, j+1+query.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.subtitleView.setText(highlilght);
                viewHolder.titleView.setText(keyword);
                result = true;
            }
        }

        if (!result) {
            // Last fallback matches inside a word: keyword "Plumber" with query "umb" gives index
            // 2 and a span from 2 to 5.
            int i1 = keyword.toLowerCase().indexOf(query);
            if (i1 != -1) {
                SpannableString highlilght = new SpannableString(keyword);
                highlilght.setSpan(highlightSpan, i1, i1+query.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.titleView.setText(highlilght);
                viewHolder.subtitleView.setText(subtitle);
                result = true;
            }
        }
        if (!result) {
            viewHolder.titleView.setText(keyword);
            viewHolder.subtitleView.setText(subtitle);
        }

        // Bind-time background depends only on the stored flag.
        viewHolder.itemLayout.setBackgroundResource(selected[position] ? R.drawable.selector_profession_select
                :R.drawable.selector_profession_not_select);

        Uri uri = imageUris.get(profession.imgId);
        if (uri!=null) {
            viewHolder.imageView.setImageURI(uri);
        } else {
            viewHolder.imageView.setImageResource(R.drawable.no_image);
        }

        // Rows bound before a listener is set get no tap handler until they are bound again.
        if (suggestionClickListener!=null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selected[position] = !selected[position];
                    if (selected[position]) {
                        viewHolder.itemLayout.setBackgroundResource(R.drawable.selector_profession_select);
                        showToast(TX.getString(R.string.prof_added));
                        suggestionClickListener.onSuggestionClick(position, profession, true);
                    } else {
                        // Deselecting by tap uses a separate deselect drawable, while a later
                        // rebind shows the plain not-selected one.
                        viewHolder.itemLayout.setBackgroundResource(R.drawable.selector_profession_deselect);
                        showToast(TX.getString(R.string.prof_deleted));
                        suggestionClickListener.onSuggestionClick(position, profession, false);
                    }
                }
            });
        }
        // The last row hides its divider.
        viewHolder.divider.setVisibility(position == professions.size() - 1? View.GONE:View.VISIBLE);
    }

    /**
     * Only sets flags to true and never clears them; a null or empty list changes no flags and
     * triggers no refresh. The list is kept so the next updateResults reapplies it.
     */
    public void setSelectedProfessions(List<SelectedProfession> selectedProfessions) {
        this.selectedProfessions = selectedProfessions;

        if (selectedProfessions!=null && selectedProfessions.size() > 0) {
            int countSelectedIds = selectedProfessions.size();
            int countSuggestionIds = professions.size();

            for (int i = 0; i < countSelectedIds; i++) {
                for (int j = 0; j < countSuggestionIds; j++) {
                    if (selectedProfessions.get(i).id == professions.get(j).id) {
                        selected [j] = true;
                    }
                }
            }
            notifyDataSetChanged();
        }
    }


    /**
     * Shows a short toast centered on screen.
     */
    private void showToast(String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public int getItemCount() {
        return professions.size();

    }

    @Override
    public void updateResults(String query, List list) {
        professions.clear();
        professions.addAll(list);
        selected = new boolean[list.size()];

        if (selectedProfessions!=null && selectedProfessions.size() > 0) {
            int countSelectedIds = selectedProfessions.size();
            int countSuggestionIds = professions.size();

            for (int i = 0; i < countSelectedIds; i++) {
                for (int j = 0; j < countSuggestionIds; j++) {
                    if (selectedProfessions.get(i).id == professions.get(j).id) {
                        selected[j] = true;
                    }
                }
            }
        }

        this.query = query;
        notifyDataSetChanged();
    }


    /**
     * Caches the views of item_profession_suggestion and sets the title typeface once when the
     * holder is created.
     */
    static class ViewHolder extends RecyclerView.ViewHolder{
        public TextView subtitleView;
        public TextView titleView;
        public View divider;
        public RelativeLayout itemLayout;
        public SimpleDraweeView imageView;

        public ViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView)itemView.findViewById(R.id.title);
            subtitleView = (TextView)itemView.findViewById(R.id.professionTitle);
            divider = itemView.findViewById(R.id.divider);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.itemLayout);
            imageView = (SimpleDraweeView)itemView.findViewById(R.id.imgProfession);

            CheckMateApp.getInstance().applyTypeface(titleView, 3);
        }
    }

    public interface OnSuggestionClick {
        /**
         * add is true when the tap selected the row and false when it deselected it.
         */
        void onSuggestionClick(int position, Profession profession, boolean add);
    }

    public void setOnSuggestionClick(OnSuggestionClick listener) {
        this.suggestionClickListener = listener;
    }
}
