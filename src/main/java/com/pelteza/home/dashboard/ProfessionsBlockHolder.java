/*
 * Binds the home card that lists the professions the user has chosen, with a button to change
 * them. The title, the button text and the click listener are set on every bind. The list rows are
 * rebuilt only when needed: on the first bind, when the caller reports a change, or when a
 * different list object is passed. An empty or null list shows a hint instead of the rows.
 */
package com.pelteza.home.dashboard;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelteza.R;
import com.pelteza.app.Utils;
import com.pelteza.localization.TX;
import com.pelteza.models.SelectedProfession;

import java.util.List;

/** Home card "my professions": the professions the user knows and the button to change them. */
public class ProfessionsBlockHolder extends RecyclerView.ViewHolder {

    private final TextView titleView;
    private final TextView hintView;
    private final LinearLayout professionsContainer;
    private final TextView changeButton;
    /**
     * Tells whether rows were ever built, so the first bind always builds them.
     */
    private boolean bound;
    /**
     * List last drawn. It is compared by reference, so an equal but new list object still causes a
     * rebuild.
     */
    private List<SelectedProfession> shown;

    public ProfessionsBlockHolder(View view) {
        super(view);
        titleView = (TextView) view.findViewById(R.id.title);
        hintView = (TextView) view.findViewById(R.id.hint_text);
        professionsContainer = (LinearLayout) view.findViewById(R.id.list_container);
        changeButton = (TextView) view.findViewById(R.id.btn_change_prof);
    }

    /**
     * professionsUpdated forces a rebuild even when the same list object is passed again, for a
     * list that was changed in place.
     */
    public void bindProfessions(boolean professionsUpdated, List<SelectedProfession> professions,
                                View.OnClickListener clickListener) {
        // These run before the early return, so texts and the listener follow every bind even when
        // the rows are kept.
        titleView.setText(TX.getString(R.string.my_profession));
        changeButton.setText(TX.getString(R.string.change_professions));
        changeButton.setOnClickListener(clickListener);

        // the list is rebuilt on the first bind and when the professions changed or other ones came
        if (bound && !professionsUpdated && professions == shown) {
            return;
        }
        // The state is updated before the empty check, so an empty list is also remembered and a
        // repeated bind with it returns early.
        bound = true;
        shown = professions;

        professionsContainer.removeAllViews();
        // With no professions, the hint replaces the list; the change button stays active.
        if (professions == null || professions.isEmpty()) {
            hintView.setText(TX.getString(R.string.member_profession_hint));
            hintView.setVisibility(View.VISIBLE);
            professionsContainer.setVisibility(View.GONE);
            return;
        }
        hintView.setVisibility(View.GONE);
        professionsContainer.setVisibility(View.VISIBLE);

        Context context = itemView.getContext();
        int padding = Utils.dpToPx(context, 4);
        for (SelectedProfession profession : professions) {
            TextView professionView = new TextView(context);
            professionView.setPadding(0, padding, 0, padding);
            // The title is shown when present, and the keyword otherwise. For example, an empty
            // title with keyword "plumber" shows "plumber".
            professionView.setText(TextUtils.isEmpty(profession.title) ? profession.keyword : profession.title);
            professionsContainer.addView(professionView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }
}
