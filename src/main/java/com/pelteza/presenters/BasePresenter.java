/*
 * Gives presenters shared access to the application singleton, its settings, the SQLite database
 * and the API interface, with an optional API override.
 */
package com.pelteza.presenters;

import android.database.sqlite.SQLiteDatabase;

import com.pelteza.api.ApiInterface;
import com.pelteza.app.AppSettings;
import com.pelteza.app.CheckMateApp;
import com.pelteza.data.DataBaseManager;

public class BasePresenter {
    private ApiInterface api;

    protected boolean isDemo() {
        return CheckMateApp.getInstance().getSettings().isPreviewMode();
    }

    public ApiInterface getApi() {
        // An API set through setApi takes precedence; setting null falls back to the application's
        // own instance again.
        return api != null ? api : CheckMateApp.getInstance().getApiInterface();
    }

    public CheckMateApp getApp() {
        return CheckMateApp.getInstance();
    }

    public SQLiteDatabase getDatabase() {
        return DataBaseManager.getOrCreate(CheckMateApp.getInstance()).getDatabase();
    }

    public AppSettings getSettings() {
        return CheckMateApp.getInstance().getSettings();
    }

    public void setApi(ApiInterface api) {
        this.api = api;
    }
}
