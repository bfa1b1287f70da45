package com.pelteza.app;

import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.InitResponse;
import com.pelteza.localization.TX;

class CheckMateApp$4 extends BaseCallback<InitResponse> {

    final CheckMateApp app;
    final String language;

    CheckMateApp$4(CheckMateApp app, String language) {
        this.app = app;
        this.language = language;
    }

    @Override
    public void onResult(InitResponse locale) {
        if (locale.getLangPackProfile() != null) {
            TX.downloadStrings(app.getApplicationContext(), locale.getLangPackProfile(), language, new CheckMateApp$4$1(this));
        }
    }

    @Override
    public void onError(ApiError error) {
    }
}
