/*
 * Feeds a RecyclerView a fixed home screen of three cards: people stories, friends around and
 * professions, each built from one list the adapter holds. setData or setProfessions stores the
 * lists by reference and calls notifyDataSetChanged, which makes the RecyclerView rebind every
 * card through onBindViewHolder. getItemViewType maps each position to a view type number,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder dispatches on
 * the holder's class. Clicks go out through a ButtonsListener and a plain View.OnClickListener,
 * both supplied by the caller.
 */
package com.pelteza.home;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelteza.R;
import com.pelteza.app.CheckMateApp;
import com.pelteza.home.dashboard.FriendsAroundHolder;
import com.pelteza.home.dashboard.PeopleStoriesHolder;
import com.pelteza.home.dashboard.ProfessionsBlockHolder;
import com.pelteza.localization.TX;
import com.pelteza.models.CloudPeopleItem;
import com.pelteza.models.PeopleStory;
import com.pelteza.models.SelectedProfession;

import java.util.List;

public class HomeContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Package-private so FriendsAroundHeaderClickListener can read it; it stays null until
     * setButtonsListener is called, which the header click checks but the stories bind passes
     * along as is.
     */
    HomeContentAdapter.ButtonsListener buttonsListener;
    private List<PeopleStory> peopleStories;
    private List<CloudPeopleItem> friends;
    private List<SelectedProfession> professions;
    private View.OnClickListener clickListener;

    /**
     * Set by setProfessions and cleared after the next professions bind, so only that one bind is
     * told the list changed; setData leaves it alone.
     */
    private boolean professionsUpdated = false;

    public HomeContentAdapter(CheckMateApp app) {
    }

    public void reset() {

    }

    /**
     * Replaces all three lists at once, so a list passed as null reaches its holder's bind method
     * as null on the next bind.
     */
    public void setData(List<PeopleStory> stories, final List<CloudPeopleItem> peopleSuggestions, List<SelectedProfession> professions) {
        friends = peopleSuggestions;
        this.professions = professions;
        peopleStories = stories;


        notifyDataSetChanged();
    }

    public void setButtonsListener(HomeContentAdapter.ButtonsListener listener) {
        buttonsListener = listener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than 5, 6, 7 or 9 leaves holder null, and that null is returned.
        RecyclerView.ViewHolder holder = null;
        View view;

        // view types: 5 people stories, 6 friends around, 7 professions, 9 footer
        switch (viewType) {
            case 5:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.home_card_people_stories, parent, false);
                holder = new PeopleStoriesHolder(view);
                break;
            case 6:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.home_card_friends_aruond, parent, false);
                final FriendsAroundHolder friendsAroundHolder = new FriendsAroundHolder(view);
                holder = friendsAroundHolder;
                // The listener keeps the holder rather than a position, so at click time it can
                // check whether the holder still has an adapter position.
                friendsAroundHolder.headerText.setOnClickListener(new FriendsAroundHeaderClickListener(this, friendsAroundHolder));
                break;
            case 7:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.home_card_professions, parent, false);

                holder = new ProfessionsBlockHolder(view);
                break;
            case 9:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.home_card_footer, parent, false);
                holder = new HomeContentAdapter.FooterHolder(this, view);
                break;
        }


        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch goes by holder class, not position; a FooterHolder matches no branch and is
        // left unbound.
        if (holder instanceof PeopleStoriesHolder) {
            PeopleStoriesHolder storiesHolder = (PeopleStoriesHolder) holder;
            storiesHolder.titleView.setText(TX.getString(R.string.section_people_stories));
            storiesHolder.bindStories(peopleStories, buttonsListener);
        } else if (holder instanceof FriendsAroundHolder) {
            FriendsAroundHolder friendsHolder = (FriendsAroundHolder) holder;
            friendsHolder.showFriends(friends);
        } else if (holder instanceof ProfessionsBlockHolder) {
            ((ProfessionsBlockHolder) holder).bindProfessions(professionsUpdated, professions, clickListener);
            // Reset right after use, so later rebinds, such as those from setData, pass false
            // until setProfessions runs again.
            professionsUpdated = false;
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Position 0 gives 5, 1 gives 6, 2 gives 7, and any larger position gives 9.
        return position == 0 ? 5 : position == 1 ? 6 :
                position == 2 ? 7 : 9;
    }

    @Override
    public int getItemCount() {
        // Always three cards, whatever the list sizes; each card's holder gets its whole list.
        return 3;
    }

    public void setProfessions(List<SelectedProfession> professions) {
        professionsUpdated = true;
        this.professions = professions;
        notifyDataSetChanged();
    }

    /**
     * Callbacks from the cards; the whole listener is handed to PeopleStoriesHolder.bindStories,
     * while onFriendsAroundClicked is called by the friends header listener.
     */
    public interface ButtonsListener{
    void onAddStoryClicked();

    void onStoryClicked(long paramLong,String paramString,View paramView);

    void onFriendsAroundClicked();
    }

    static class FooterHolder extends RecyclerView.ViewHolder
    {
      final HomeContentAdapter adapter;

      public FooterHolder(HomeContentAdapter paramHomeContentAdapter, View paramView)
      {
        super(paramView);
        adapter = paramHomeContentAdapter;
      }
    }

    static class FriendsAroundHeaderClickListener implements View.OnClickListener{
    final HomeContentAdapter adapter;
    final FriendsAroundHolder holder;
    FriendsAroundHeaderClickListener(HomeContentAdapter paramHomeContentAdapter,FriendsAroundHolder paramFriendsAroundHolder){
    adapter=paramHomeContentAdapter;
    holder=paramFriendsAroundHolder;
    }
    @Override
    public void onClick(View paramView){
    // -1 is RecyclerView.NO_POSITION, the value a holder has once it is no longer bound to a row,
    // as during removal; such clicks are dropped, as are clicks with no listener set.
    if(holder.getAdapterPosition()!=-1)
    if(adapter.buttonsListener!=null)
    adapter.buttonsListener.onFriendsAroundClicked();
    }}
}
