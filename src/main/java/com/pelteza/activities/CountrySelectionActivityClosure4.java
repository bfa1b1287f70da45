package com.pelteza.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class CountrySelectionActivityClosure4 implements AdapterView.OnItemClickListener {
    final CountrySelectionActivity activity;

    CountrySelectionActivityClosure4(CountrySelectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        activity.selectedCountry = activity.adapter.getCountry(pos);
        Intent data = new Intent();
        data.putExtra("name", activity.selectedCountry.name);
        data.putExtra("phoneCode", activity.selectedCountry.phoneCode);
        data.putExtra("countryCode", activity.selectedCountry.countryCode);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
