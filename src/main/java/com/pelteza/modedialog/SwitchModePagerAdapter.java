/*
 * Supplies the four pages of the switch-mode pager: position 0 phone entry, 1 SMS code, 2 profile,
 * 3 professions. Each instantiateItem call builds a fresh page object, wires it to the shared
 * callbacks, adds its view to the container and stores the page in a field. destroyItem removes
 * the view and releases that page. The getters return the latest page built for a position, or
 * null before the first build.
 */
package com.pelteza.modedialog;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelteza.modedialog.pages.BasePage.SwitchModeCallbacks;
import com.pelteza.modedialog.pages.ProfessionsView;
import com.pelteza.modedialog.pages.SmsView;
import com.pelteza.modedialog.pages.profile.ProfilePageView;
import com.pelteza.modedialog.pages.verifyphone.PhoneView;

public class SwitchModePagerAdapter extends PagerAdapter
{
    private LayoutInflater inflater;
    private SwitchModeAwareActivity activity;
    private SwitchModeCallbacks callbacks;

    private PhoneView phoneView;
    private SmsView smsView;
    private ProfilePageView profilePageView;
    private ProfessionsView professionsView;

    /**
     * The activity serves as both page context and inflater source; callbacks pass unchanged to
     * every page created.
     */
    public SwitchModePagerAdapter(SwitchModeAwareActivity activity, SwitchModeCallbacks callbacks)
    {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.callbacks = callbacks;
    }

    /**
     * The page's root view is also the key object the pager hands back to isViewFromObject and
     * destroyItem.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        View view = null;
        switch(position)
        {
            case 0:
                phoneView = new PhoneView(activity, container, inflater);
                phoneView.setCallbacks(callbacks);
                view = phoneView.getView();
                break;
            case 1:
                smsView = new SmsView(activity, container, inflater);
                smsView.setCallbacks(callbacks);
                view = smsView.getView();
                break;
            case 2:
                profilePageView = new ProfilePageView(activity, container, inflater);
                profilePageView.setCallbacks(callbacks);
                view = profilePageView.getView();
                break;
            case 3:
                professionsView = new ProfessionsView(activity, container, inflater);
                professionsView.setCallbacks(callbacks);
                view = professionsView.getView();
                break;
        }
        container.addView(view);
        return view;
    }

    @Override
    public int getCount()
    {
        // A fixed count; instantiateItem and destroyItem handle exactly positions 0 to 3.
        return 4;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // Matches by identity, since instantiateItem returns the view itself as the key.
        return (View) object == view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // The fields are not cleared here, so a getter can still return a page after its release
        // ran. Release errors are logged and ignored.
        container.removeView((View) object);
        switch(position)
        {
            case 0:
                try
                {
                    phoneView.release();
                } catch(Exception e)
                {
                    e.printStackTrace();
                }
                break;

            case 1:
                try
                {
                    smsView.release();
                } catch(Exception e)
                {
                    e.printStackTrace();
                }
                break;
            case 2:
                try
                {
                    profilePageView.release();
                } catch(Exception e)
                {
                    e.printStackTrace();
                }
                break;
            case 3:
                try
                {
                    professionsView.release();
                } catch(Exception e)
                {
                    e.printStackTrace();
                }
                break;
        }
    }

    public PhoneView getPhoneView()
    {
        return phoneView;
    }

    public SmsView getSmsView()
    {
        return smsView;
    }

    public ProfilePageView getProfilePageView()
    {
        return profilePageView;
    }

    public ProfessionsView getProfessionsView()
    {
        return professionsView;
    }

}
