/*
 * Base for the dialog's pages: it holds the host activity and the callbacks to the dialog, and
 * release drops all three references. The constructor stores only the activity, so each subclass
 * must inflate rootView itself.
 */
package com.pelteza.modedialog.pages;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelteza.app.CheckMateApp;
import com.pelteza.modedialog.SwitchModeAwareActivity;

public abstract class BasePage {

    protected View rootView;
    public SwitchModeAwareActivity activity;
    /**
     * Stays null until setCallbacks runs, so subclasses check it before use.
     */
    public SwitchModeCallbacks callbacks;

    public BasePage(SwitchModeAwareActivity activity, ViewGroup container, LayoutInflater inflater) {
        this.activity = activity;
    }

    public void setCallbacks(SwitchModeCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    protected CheckMateApp getApp() {
        return CheckMateApp.getInstance();
    }

    public View getView() {
        return rootView;
    }


    public void release() {

        rootView = null;
        activity = null;
        callbacks = null;
    }

    public interface SwitchModeCallbacks {

        void onSwitchDecision(boolean valid);
        void showSmsPage();
        void closeActivity();
        void onAvatarClicked();
    }


}
