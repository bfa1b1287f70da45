package com.pelteza.people;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelteza.R;
import com.pelteza.localization.TX;

/**
 * A page of the People tab: a list of people read from the local cloud, or a blank state.
 * Subclasses read their people in loadPeople and call this class's loadPeople once the list is
 * shown. The helper (shared avatar/name cache) is the one of the People tab.
 */
public class FriendsBaseFragment extends Fragment {

    static PeopleAdapterHelper adapterHelper;

    PeopleAdapter adapter;
    LinearLayoutManager layoutManager;
    RecyclerView recyclerView;
    View emptyContainer;
    PeopleAdapter.OnPersonSelectListener personSelectListener;
    boolean loaded;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_people_page, container, false);
        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(root.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        emptyContainer = root.findViewById(R.id.empty_container);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadPeople(false, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        recyclerView = null;
        emptyContainer = null;
        adapter = null;
    }

    public void setPersonSelectListener(PeopleAdapter.OnPersonSelectListener listener) {
        personSelectListener = listener;
        if (adapter != null) {
            adapter.setOnPersonSelectListener(listener);
        }
    }

    /** Reads the people again (after the cloud changed); the list keeps its position. */
    public void reload(boolean withServerUpdate) {
        if (recyclerView != null) {
            loadPeople(withServerUpdate, true);
        }
    }

    /** Called by the subclasses when their list is shown: the page counts as loaded. */
    protected void loadPeople(boolean force, boolean append) {
        loaded = true;
        if (adapter != null && adapter.getItemCount() == 0) {
            showBlankState();
        }
    }

    protected void showBlankState() {
        if (emptyContainer == null) {
            return;
        }
        TextView emptyText = (TextView) emptyContainer.findViewById(R.id.empty_text);
        emptyText.setText(TX.getString(R.string.people_list_empty));
        emptyContainer.setVisibility(View.VISIBLE);
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
    }

    protected void showContent() {
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }
}
