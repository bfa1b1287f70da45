package com.pelteza.registation.city;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.pelteza.R;
import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.CitySuggestionsResponse;
import com.pelteza.app.CheckMateApp;
import com.pelteza.models.CitySuggestion;

/**
 * The city search inside a screen: a text field, the server's suggestions for the typed name in the
 * selected country (highlighted by {@link CitySuggestionsAdapter}) and a back button.
 */
public class CitySuggestionsView implements CitySuggestionsAdapter.OnItemClickListener {

    public interface SuggestionsViewCallbacks {
        void onBackClicked();

        void onSuggestionSelected(CitySuggestion suggestion);
    }

    private final EditText inputView;
    private final CitySuggestionsAdapter adapter;
    private SuggestionsViewCallbacks callbacks;
    private String countryCode;
    private String query;

    public CitySuggestionsView(View root) {
        inputView = (EditText) root.findViewById(R.id.input_edit_text);
        adapter = new CitySuggestionsAdapter(root.getContext(), this);
        RecyclerView list = (RecyclerView) root.findViewById(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(root.getContext()));
        list.setAdapter(adapter);
        root.findViewById(R.id.back_button_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbacks != null) {
                    callbacks.onBackClicked();
                }
            }
        });
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                loadSuggestions(s.toString().trim());
            }
        });
    }

    public void setCallbacks(SuggestionsViewCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public EditText getInputView() {
        return inputView;
    }

    final void loadSuggestions(final String keyword) {
        query = keyword;
        if (keyword.length() == 0) {
            adapter.setQuery(null);
            adapter.clearSuggestions();
            return;
        }
        CheckMateApp.getInstance().getApiInterface().getCitySuggestions(countryCode, keyword, new BaseCallback<CitySuggestionsResponse>() {
            @Override
            public void onResult(CitySuggestionsResponse response) {
                if (!keyword.equals(query)) {
                    return;
                }
                adapter.setQuery(keyword.toLowerCase());
                if (response.hasResults()) {
                    adapter.setSuggestions(response.results);
                } else {
                    adapter.clearSuggestions();
                }
            }

            @Override
            public void onError(ApiError error) {
                if (keyword.equals(query)) {
                    adapter.clearSuggestions();
                }
            }
        });
    }

    @Override
    public void onItemClick(CitySuggestion item) {
        if (callbacks != null) {
            callbacks.onSuggestionSelected(item);
        }
    }
}
