/*
 * Feeds slides to the auto-swiping pager as an endless loop. It reports a page count of
 * Integer.MAX_VALUE and maps each requested position onto the slide list with a modulo. Each page
 * is inflated fresh and shows either a remote profile image in a SimpleDraweeView or a contact
 * photo decoded into a plain ImageView, with the other view hidden. On teardown the drawee's
 * controller is cleared, and POSITION_NONE makes the pager rebuild every page when the data
 * changes.
 */
package com.pelteza.controls.photosview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelteza.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PhotoViewsAdapter extends PagerAdapter {
    private android.view.View currentView;
    private LayoutInflater inflater;

    private List<SlideInfo> slides = new ArrayList<SlideInfo>();

    public PhotoViewsAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Integer.MAX_VALUE lets the pager advance almost without end, while instantiateItem wraps
        // each position back into the real slide list.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == (View)o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.strip_slide_item, container, false);
        // With 3 slides, position 7 binds slide 1. An empty list makes the modulo throw
        // ArithmeticException, so slides must be added before any page is created.
        view = bindSlide((RelativeLayout)view, position % slides.size());
        // Index 0 inserts the new page first among the container's children.
        container.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        releaseController(view);
        container.removeView(view);
        System.gc();
    }
    /**
     * Any exception while clearing the controller is printed and ignored, so destroyItem always
     * goes on to removeView.
     */
    private void releaseController(View view) {
        try {
            View imageView = view.findViewById(R.id.photo_view);
            if (imageView != null && imageView instanceof SimpleDraweeView) {
                ((SimpleDraweeView) imageView).setController(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addSlide(SlideInfo slideInfo) {
        slides.add(slideInfo);
    }

    public void clearSlides() {
        slides.clear();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        currentView = (View) object;
    }

    @Override
    public int getItemPosition(Object object)   {
        // POSITION_NONE marks every existing page as stale, so notifyDataSetChanged recreates all
        // pages instead of keeping old views.
        return PagerAdapter.POSITION_NONE;
    }

    public void insertSlide (SlideInfo mNewContactInfo, int position) {
        // A position at or past the end appends instead; for example, inserting at 10 into 4
        // slides makes the new slide the fifth.
        if (position < slides.size()) {
            slides.add(position, mNewContactInfo);
        }
        else {
            slides.add(mNewContactInfo);
        }
    }

    public boolean isLastSlide(SlideInfo slide) {
        // indexOf compares with equals. A slide that is not in the list gives -1, which equals
        // size minus 1 only when the list is empty.
        return slides.indexOf(slide) == (slides.size() - 1);
    }

    public SlideInfo lastSlide(){
        // Throws IndexOutOfBoundsException when no slides exist.
        return slides.get(slides.size() - 1);
    }

    public int getSlideCount() {
        return slides.size();
    }

    public SlideInfo getSlide (int position) {
        // Positions past the end are clamped to the last slide; an empty list or a negative
        // position still throws.
        return (position < slides.size())
                ? slides.get(position)
                : slides.get(slides.size() - 1);
    }

    private View bindSlide(RelativeLayout view, int position) {
        SlideInfo slideInfo = slides.get(position);
        SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.photo_view);
        ImageView othImageView = (ImageView) view.findViewById(R.id.contact_view);

        // The branches are tried in priority order: own contact photo, then a remote profile
        // image, then another person's contact photo. If none applies, both views keep the
        // visibility they were inflated with.
        if(slideInfo.avatar && slideInfo.hasContactPhoto){ // Own contact photo.
            othImageView.setVisibility(View.VISIBLE);
            // Detaches any earlier bitmap before the new photo is decoded into the same view.
            releaseImage(othImageView);
            Bitmap photo = loadContactPhoto(view.getContext(), slideInfo.contactPhotoUri);
            othImageView.setImageBitmap(photo);
            imageView.getHierarchy().reset();
            imageView.setVisibility(View.GONE);
        }
        else if (slideInfo.hasProfileImage) { // other's profile photo.
            imageView.setVisibility(View.VISIBLE);
            // The drawee view fetches and shows the remote URL itself; the plain ImageView is
            // emptied and hidden.
            imageView.setImageURI(Uri.parse(slideInfo.photoUrl));
            releaseImage(othImageView);
            othImageView.setVisibility(View.GONE);
        }
        else if (slideInfo.hasContactPhoto) { // other's contact photo.
            othImageView.setVisibility(View.VISIBLE);
            // loadContactPhoto can return null, and then the image view shows nothing.
            Bitmap photo = loadContactPhoto(view.getContext(), slideInfo.contactPhotoUri);
            othImageView.setImageBitmap(photo);
            imageView.getHierarchy().reset();
            imageView.setVisibility(View.GONE);
        }

        return view;
    }

    private void releaseImage(ImageView othImageView) {
        Drawable bmp = othImageView.getDrawable();
        if (bmp != null) {
            BitmapDrawable bmpDrawable = (BitmapDrawable) bmp;
            // The view is cleared first, and then the old drawable's callback is dropped so it no
            // longer refers to the view.
            othImageView.setImageBitmap(null);
            bmp.setCallback(null);
        }
    }

    /**
     * Opens the contact's photo stream, with true asking for the high-resolution image, and
     * decodes it into a Bitmap. An IOException is printed and gives null.
     */
    public static Bitmap loadContactPhoto(Context ctx, Uri contactUri) {
        Bitmap photo = null;
        try {
            InputStream inputStream = ContactsContract.Contacts
                    .openContactPhotoInputStream(ctx.getContentResolver(), contactUri, true);
            if (inputStream == null) {
                return null;
            }
            BufferedInputStream bis = new BufferedInputStream(inputStream);
            photo = BitmapFactory.decodeStream(bis);

            inputStream.close();
            bis.close();
        } catch (IOException e) {
            e.printStackTrace();
            photo = null;
        }
        return photo;
    }

}
