/*
 * Binds the home card of people stories. A grid shows the stories four per row, and a button lets
 * the user add a story. Taps on a story or on the button are passed to the adapter's
 * ButtonsListener. For a story tap, the holder looks up that story's URL in the list it was bound
 * with. With no stories the grid is hidden, but the add button stays.
 */
package com.pelteza.home.dashboard;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelteza.R;
import com.pelteza.controls.StoriesGridView;
import com.pelteza.home.HomeContentAdapter;
import com.pelteza.localization.TX;
import com.pelteza.models.PeopleStory;

import java.util.List;

/** Home card with the people stories (video thumbnails) and the "add your story" button. */
public class PeopleStoriesHolder extends RecyclerView.ViewHolder {

    /**
     * Number of story thumbnails the grid places in one row.
     */
    private static final int STORIES_PER_ROW = 4;

    public TextView titleView;
    private final StoriesGridView storiesGrid;
    private final TextView addStoryButton;

    public PeopleStoriesHolder(View view) {
        super(view);
        titleView = (TextView) view.findViewById(R.id.title);
        storiesGrid = (StoriesGridView) view.findViewById(R.id.photos_container);
        addStoryButton = (TextView) view.findViewById(R.id.action_button);
    }

    /**
     * Rebinds the grid and the add button on every call. A null listener turns both kinds of tap
     * into no-ops.
     */
    public void bindStories(final List<PeopleStory> stories, final HomeContentAdapter.ButtonsListener listener) {
        // The recycled grid is emptied before it is filled again, so thumbnails from an earlier
        // bind do not remain.
        storiesGrid.removeAllViews();
        // Null and empty lists hide only the grid; the add button below it is still shown.
        if (stories == null || stories.isEmpty()) {
            storiesGrid.setVisibility(View.GONE);
        } else {
            storiesGrid.setVisibility(View.VISIBLE);
            storiesGrid.setStories(stories, STORIES_PER_ROW, new StoriesGridView.PhotoClickListener() {
                @Override
                public void onPhotoClick(long storyId, String videoId, View photoView) {
                    if (listener != null) {
                        // The grid reports the id of the tapped story. Its URL is taken from the
                        // list captured by this bind and may be null when no story with that id is
                        // in the list.
                        listener.onStoryClicked(storyId, findStoryUrl(stories, storyId), photoView);
                    }
                }
            });
        }

        // The button's text and listener are set on every bind, so it always follows the latest
        // listener.
        addStoryButton.setText(TX.getString(R.string.home_add_story));
        addStoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAddStoryClicked();
                }
            }
        });
    }

    /**
     * Linear search over the bound list. On duplicate ids the first match wins; with no match the
     * result is null.
     */
    private static String findStoryUrl(List<PeopleStory> stories, long storyId) {
        for (PeopleStory story : stories) {
            if (story.id == storyId) {
                return story.url;
            }
        }
        return null;
    }
}
