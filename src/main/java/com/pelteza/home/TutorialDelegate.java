/*
 * Runs a one-time tutorial of four tap-target prompts anchored to the custom views of tabs 1 to 4
 * in sequence; tab 0 gets no prompt. The constructor captures those views and converts the prompt
 * size and padding to pixels, and showIfNeeded starts the chain only when settings ask for it.
 * Each prompt's listener opens the next, 1 to 2 to 3 to 4, and the fourth has no listener, so the
 * chain ends there.
 */
package com.pelteza.home;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;

import com.pelteza.R;
import com.pelteza.activities.CheckMateActivity;
import com.pelteza.app.Utils;
import com.pelteza.localization.TX;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class TutorialDelegate {

    private View tab1View;
    private View tab2View;
    private View tab3View;
    private View tab4View;
    private float promptSize;
    private float promptPadding;

    public TutorialDelegate(Activity activity, TabLayout tabLayout)
    {
        // Needs at least five tabs, each with a custom view; getTabAt returns null for a missing
        // index and the call then throws.
        tab1View = tabLayout.getTabAt(1).getCustomView();
        tab2View = tabLayout.getTabAt(2).getCustomView();
        tab3View = tabLayout.getTabAt(3).getCustomView();
        tab4View = tabLayout.getTabAt(4).getCustomView();

        // Both values become pixels, so on a density-3 screen the padding is 20 × 3 = 60 px.
        promptSize = Utils.dpToPx(activity, 70);
        promptPadding = activity.getResources().getDisplayMetrics().density * 20;
    }

    public void showIfNeeded(CheckMateActivity activity)
    {
        // Nothing here clears the setting, so the chain starts on every call while it stays true.
        if (activity.getApp().getSettings().isTutorialNeeded()) {
            showFirstPrompt(activity);
        }
    }

    // Each prompt shows the next one when it is hidden.
    private void showFirstPrompt(final Activity activity) {

        createPrompt(activity, tab1View)
                .a(TX.getString(R.string.tutorial_info_1))
                .a(new MaterialTapTargetPrompt.OnHidePromptListener() {
                    @Override public void a(MotionEvent tapTarget, boolean tapped) {}
                    @Override public void a() {
                        // Failures when opening the next prompt are printed and kept inside this
                        // callback, so the chain just stops.
                        try {
                            showSecondPrompt(activity);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }).b();
    }

    final void showThirdPrompt(final Activity activity) {

        createPrompt(activity, tab3View)
                .a(TX.getString(R.string.tutorial_info_3))
                .a(new MaterialTapTargetPrompt.OnHidePromptListener() {
                    @Override public void a(MotionEvent tapTarget, boolean tapped) {}
                    @Override public void a() {
                        try {
                            showFourthPrompt(activity);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }).b();
    }

    /**
     * Builds a prompt with no listener, so the sequence ends here.
     */
    final void showFourthPrompt(Activity activity) {
        createPrompt(activity, tab4View)
                .a(TX.getString(R.string.tutorial_info_4))
                .b();
    }

    final void showSecondPrompt(final Activity activity) {

        createPrompt(activity, tab2View)
                .a(TX.getString(R.string.tutorial_info_2))
                .a(new MaterialTapTargetPrompt.OnHidePromptListener() {
                    @Override public void a(MotionEvent tapTarget, boolean tapped) {}
                    @Override public void a() {
                        try {
                            showThirdPrompt(activity);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }).b();
    }

    /**
     * Shared setup for all four prompts, anchored to the given tab view and using the padding and
     * size computed in the constructor.
     */
    private MaterialTapTargetPrompt.Builder createPrompt(Activity activity, View view) {
        return new MaterialTapTargetPrompt.Builder(activity)
                .a(view)
                .b(null)
                .a(true)
                .a(promptPadding)
                .a(220)
                .b(promptSize);
    }
}
