/*
 * Wraps the progress spinner and title of the switch-mode dialog's header. The spinner toggles
 * between visible and invisible, so its layout space is kept.
 */
package com.pelteza.modedialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.TextView;

import com.pelteza.R;
import com.pelteza.uiutils.UiUtils;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

public class SwitchModeDialogHeader
{
    private CircularProgressView progressView;
    TextView titleView;

    public SwitchModeDialogHeader(View view)
    {
        progressView = (CircularProgressView) view.findViewById(R.id.progress_view);
        titleView = (TextView) view.findViewById(R.id.tv_title);
    }

    public void show()
    {
        progressView.setVisibility(View.VISIBLE);
    }

    public void hide()
    {
        progressView.setVisibility(View.INVISIBLE);
    }

    /**
     * Fades the old title out over 300 ms, swaps the text when that animation ends, then fades in
     * over 300 ms, about 600 ms in all. setTitle changes the text at once.
     */
    public void changeTitle(final String title)
    {
        UiUtils.fadeOut(titleView, 300, new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                titleView.setText(title);
                UiUtils.fadeIn(titleView, 300);
            }
        });
    }

    public void setTitle(String title)
    {
        titleView.setText(title);
    }

    public boolean isVisible()
    {
        return progressView.getVisibility() == View.VISIBLE;
    }
}
