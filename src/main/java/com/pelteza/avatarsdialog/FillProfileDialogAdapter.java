/*
 * Backs the avatar grid with one list: app rows first, then a title row, then avatars. The
 * constructor asks the package manager for camera and image-picker activities. It keeps at most
 * two camera apps and fills up to three app rows in all, then appends a null entry that stands for
 * the title. Positions below activityItems.size() - 1 are app rows, the last activityItems index
 * is the title, and later positions index avatars offset by activityItems.size(). Clicks reach the
 * listener through the click-listener classes, and the delete-photo row can be inserted or removed
 * just before the title entry.
 */
package com.pelteza.avatarsdialog;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelteza.R;
import com.pelteza.localization.TX;
import com.pelteza.models.Avatar;

import java.util.ArrayList;
import java.util.List;

import com.facebook.drawee.view.SimpleDraweeView;
import android.net.Uri;
import android.widget.TextView;
import android.widget.ImageView;

public class FillProfileDialogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives every click; it is package-visible so the click-listener classes can reach it.
     */
    FillProfileDialogAdapter.AvatarsButtonClickListener listener;

    /**
     * App rows plus the trailing null title entry; never null after construction.
     */
    private List<AvatarActivityInfo> activityItems;
    /**
     * Null until setAvatars is called; until then getItemCount counts no avatars.
     */
    private List<Avatar> avatars;

    /**
     * Matches the 3 columns used by the grid layout manager.
     */
    private static int columns = 3;

    public FillProfileDialogAdapter(Activity context, FillProfileDialogAdapter.AvatarsButtonClickListener listener) {
        this.listener = listener;

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any image type, so gallery and file-picker apps answer the query.
        galleryIntent.setType("image/*");

        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> availableActivities = packageManager.queryIntentActivities(cameraIntent, 0);
        // The gallery query keeps only default-category activities; the camera query uses no
        // flags.
        List<ResolveInfo> galleryAppsAvailable = packageManager.queryIntentActivities(galleryIntent, PackageManager.MATCH_DEFAULT_ONLY);

        int totalAddedApps = 0;

        if (availableActivities != null) {
            totalAddedApps += availableActivities.size();
        }

        if (galleryAppsAvailable != null) {
            totalAddedApps += galleryAppsAvailable.size();
        }

        List<AvatarActivityInfo> items = new ArrayList<>();

        int position = 0;

        if (availableActivities != null) {
            // Keeps the first two camera activities, in the order the package manager returned
            // them.
            final int currentCameraLimit = 2;
            for (ResolveInfo ri : availableActivities) {
                AvatarActivityInfo info = new AvatarActivityInfo(ri.activityInfo.packageName,
                        ri.loadLabel(packageManager),
                        ri.loadIcon(packageManager),
                        true);

                // items starts empty, so this check caps camera rows at two.
                if (items.size() < currentCameraLimit) {
                    items.add(info);
                } else {
                    break;
                }
            }
        }

        String[] splittedArray = null;
        try {
            String appsList = TX.getString(R.string.galleryAppsList);
            // split never yields null, so the built-in list below is used only when getString
            // throws.
            splittedArray = appsList.split(",");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (splittedArray == null) {

            splittedArray = new String[]{
                    "com.sec.android.gallery3d", // Samsung Stock Gallery
                    "com.oneplus.gallery", // OnePlus Stock Gallery
                    "com.cyngn.gallerynext", // Cyanogen Gallery
                    "com.google.android.apps.photos", // Google Gallery / Photos
            };
        }

        // The first pass keeps resolved gallery apps whose package exactly matches a list entry,
        // until items holds three entries.
        if (galleryAppsAvailable != null) {
            boolean foundPictureApp = false;
            for (ResolveInfo galleryApp : galleryAppsAvailable) {
                String packageName = galleryApp.activityInfo.packageName;
                for (String galleryPackageName : splittedArray) {
                    if (packageName.equals(galleryPackageName)) {

                        AvatarActivityInfo info = new AvatarActivityInfo(galleryApp.activityInfo.packageName,
                                galleryApp.loadLabel(packageManager),
                                galleryApp.loadIcon(packageManager),
                                false);

                        if (items.size() < 3) {
                            items.add(info);
                            foundPictureApp = true;
                        } else {
                            break;
                        }
                    }
                }
            }

            // Reached when no listed app was added. The first resolved gallery apps are then used,
            // still within the three-row cap. For example, two camera apps and no listed gallery
            // app leave room for one fallback row.
            if (!foundPictureApp) {
                // Fall back to the first gallery apps found
                for (int i = 0; i < 3; i++) {
                    if (i < galleryAppsAvailable.size()) {
                        ResolveInfo ri = galleryAppsAvailable.get(i);

                        AvatarActivityInfo info = new AvatarActivityInfo(ri.activityInfo.packageName,
                                ri.loadLabel(packageManager),
                                ri.loadIcon(packageManager),
                                false);

                        if (items.size() < 3) {
                            items.add(info);
                        } else {
                            break;
                        }
                    }
                }
            }
        }


        int activityItemsToAdd = columns - items.size() % columns;
        if (activityItemsToAdd == columns) {
            activityItemsToAdd = 0;
        }

        // activityItems and items are the same list, so the null appended next becomes its last
        // entry.
        this.activityItems = items;
        // The last entry stands for the avatars title row
        items.add(null);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types come from getItemViewType: 0 is an app row, 1 is the title and anything else is an
        // avatar.
        if (viewType == 0) {
            View v = LayoutInflater.
                    from(parent.getContext()).
                    inflate(R.layout.item_fill_profile_option, parent, false);
            return new FillProfileDialogAdapter.HeaderHolder(v);
        } else if (viewType == 1) {
            View v = LayoutInflater.
                    from(parent.getContext()).
                    inflate(R.layout.list_item_avatars_title, parent, false);
            return new FillProfileDialogAdapter.AvatarsTitleHolder(v);
        } else {
            View v = LayoutInflater.
                    from(parent.getContext()).
                    inflate(R.layout.item_fill_avatar_option, parent, false);
            return new FillProfileDialogAdapter.AvatarHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Example: with two camera apps and one gallery app, activityItems is [c1, c2, g1, null].
        // Positions 0-2 bind app rows, 3 is the title and 4 binds avatars.get(0).
        if (position < activityItems.size() - 1) {
            FillProfileDialogAdapter.HeaderHolder headerHolder = (FillProfileDialogAdapter.HeaderHolder) holder;
            AvatarActivityInfo info = activityItems.get(position);
            if (info != null) {
                headerHolder.label.setText(info.label);
                headerHolder.icon.setImageDrawable(info.icon);

                // A new listener on each bind ties the click to this row's info, so a recycled
                // view never keeps an older row's target.
                headerHolder.itemView.setOnClickListener(new FillProfileDialogAdapter.ActivityClickListener(this, info));
            }
        } else if (position == activityItems.size() - 1) {
            // avatars title view
        } else {
            FillProfileDialogAdapter.AvatarHolder avatarHolder = (FillProfileDialogAdapter.AvatarHolder) holder;
            // The avatar index is the position minus all activity entries, the title entry
            // included.
            final Avatar avatar = avatars.get(position - activityItems.size());
            avatarHolder.image.setImageURI(avatar.getImageUri());

            avatarHolder.itemView.setOnClickListener(new FillProfileDialogAdapter.AvatarClickListener(this, avatar));
        }
    }

    public boolean isPlaceholder(int position) {
        // True only for the null title entry; the delete-photo row is non-null, so it is not a
        // placeholder.
        return position < activityItems.size() && activityItems.get(position) == null;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < activityItems.size() - 1) {
            return 0;
        } else if (position == activityItems.size() - 1) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public int getItemCount() {
        int avatarsCount = activityItems.size();
        // Before avatars arrive, the count covers the app rows and the title only.
        avatarsCount += (avatars == null) ? 0 : avatars.size();

        return avatarsCount;
    }

    public void setAvatars(List<Avatar> avatars) {
        this.avatars = avatars;
        // Refreshes the whole grid, because every avatar position may change.
        notifyDataSetChanged();
    }

    public void addDeletePhotoButton(Activity activity) {
        try {
            Log.v("ProfileDialogAdapter", "Show delete photo button");

            // Get second to last item
            AvatarActivityInfo nullOrGalleryAppItem = activityItems.get(activityItems.size() - 2);

            // Only add the button if it is not there yet (it is the one item without a package name)
            if (nullOrGalleryAppItem == null || nullOrGalleryAppItem.packageName != null) {

                // Delete button
                AvatarActivityInfo deletePhotoButton = new AvatarActivityInfo(null,
                        TX.getString(R.string.resetAvatarDialogAction),
                        ContextCompat.getDrawable(activity, R.drawable.ic_delete_photo),
                        false);

                // Inserted just before the title entry, so it stays the last app row and
                // removeDeletePhotoButton finds it at size - 2.
                activityItems.add(activityItems.size() - 1, deletePhotoButton);
                notifyItemInserted(activityItems.size() - 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeDeletePhotoButton(Activity activity) {
        Log.v("ProfileDialogAdapter", "Hiding delete photo button");
        // The delete button sits right before the avatars title entry
        int deleteButtonPosition = activityItems.size() - 2;

        // Guards a list too short to hold an entry before the title.
        AvatarActivityInfo deletePhotoButton = deleteButtonPosition >= 0 ? activityItems.get(deleteButtonPosition) : null;

        if (deletePhotoButton != null) {
            // Only a null package marks the delete row, so a camera or gallery row in that slot is
            // left alone.
            if (deletePhotoButton.packageName == null) {
                Log.v("ProfileDialogAdapter", "Hiding delete photo button");

                activityItems.remove(deleteButtonPosition);
                notifyItemRemoved(deleteButtonPosition);
            }
        }
    }

    /*
     * Handles a click on an app row. A row with a package name reports that package and its camera
     * flag, while the delete row, which has none, reports a delete request. Listener failures are
     * caught and printed.
     */

    static class ActivityClickListener implements View.OnClickListener {

        final FillProfileDialogAdapter adapter;

        final AvatarActivityInfo info;

        ActivityClickListener(FillProfileDialogAdapter adapter, AvatarActivityInfo info) {
            this.adapter = adapter;
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            try {
                if (info.packageName != null) {
                    adapter.listener.onActivitySelected(info.packageName, info.fromCamera);
                } else {
                    adapter.listener.onDeleteSelected();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*
     * Reports the chosen avatar's id and image URI to the adapter's listener when its grid cell is
     * clicked, and does nothing when no listener is set.
     */

    static class AvatarClickListener implements View.OnClickListener {

        final FillProfileDialogAdapter adapter;

        final Avatar avatar;

        AvatarClickListener(FillProfileDialogAdapter adapter, Avatar avatar) {
            this.adapter = adapter;
            this.avatar = avatar;
        }

        @Override
        public void onClick(View v) {
            if (adapter.listener != null) {
                adapter.listener.onAvatarSelected(avatar.getId(), avatar.getImageUri());
            }
        }
    }

    /*
     * Holds the image view of one avatar cell, looked up once so that binding only has to set the
     * image URI.
     */

    static class AvatarHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView image;

        public AvatarHolder(View itemView) {
            super(itemView);

            image = ((SimpleDraweeView) itemView.findViewById(R.id.avatar_image));
        }
    }

    /*
     * Receives the three picker outcomes: an avatar with its id and URI, an app to launch, or photo
     * deletion.
     */

    public interface AvatarsButtonClickListener {
        void onAvatarSelected(long id, Uri imageUri);

        void onActivitySelected(String packageName, boolean fromCamera);

        void onDeleteSelected();
    }

    /*
     * Holds the avatars title row and sets its text once when the view is created, which is why the
     * adapter binds nothing at the title position.
     */

    static class AvatarsTitleHolder extends RecyclerView.ViewHolder {

        private TextView titleText;

        public AvatarsTitleHolder(View itemView) {
            super(itemView);

            titleText = ((TextView) itemView.findViewById(R.id.titleText));

            titleText.setText(TX.getString(R.string.avatarsDialogAvatarsTitle));
        }
    }

    /*
     * Holds the label and icon views of one app row. The fields are protected so the adapter in the
     * same package can fill them with the row's label and icon when binding.
     */

    static class HeaderHolder extends RecyclerView.ViewHolder {

        protected TextView label;
        protected ImageView icon;

        public HeaderHolder(View itemView) {
            super(itemView);

            icon = ((ImageView) itemView.findViewById(R.id.icon));
            label = ((TextView) itemView.findViewById(R.id.text));
        }
    }
}
