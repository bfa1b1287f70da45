/*
 * Runs a slide-up panel inside an activity's layout that offers avatar choices, camera and gallery
 * pickers and a delete option, and reports the user's choice to an AvatarDialogListener. The
 * constructor wires the views, sizes the grid container, builds the show and hide animators and
 * starts building the adapter on a background thread. Avatars passed to onAvatarsLoaded before
 * that adapter exists wait in pendingAvatars until it arrives. Picking a camera or gallery app
 * launches it with request code 2042, and the host activity must forward onActivityResult here.
 * That result goes to Crop, and the cropped file is then decoded into a Bitmap for the listener.
 */
package com.pelteza.avatarsdialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelteza.R;
import com.pelteza.activities.CheckMateActivity;
import com.pelteza.api.response.GetAvatarListResponse;
import com.pelteza.app.CheckMateApp;
import com.pelteza.app.Utils;
import com.pelteza.localization.TX;
import com.pelteza.models.Avatar;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import android.annotation.TargetApi;

public class UserPhotoDialog implements FillProfileDialogAdapter.AvatarsButtonClickListener{
    private TextView retryButton;
    private TextView messageText;
    LinearLayout retryLayout;
    ProgressBar progressBar;

    public interface AvatarDialogListener {

        void onDismissed();
        void onAvatarSelected(long avatarId, Uri uri);
        void onPhotoSelected(Bitmap bitmap);
    }

    View closeButton;
    RecyclerView avatarsList;
    FillProfileDialogAdapter adapter;
    /**
     * Where the camera app is told to write its full-size photo, and also the image handed to Crop
     * when a camera result carries no data URI.
     */
    private Uri cameraImageUri;
    /**
     * Set only while adapter is still null and cleared once the adapter has taken it, so the list
     * is filled exactly once either way.
     */
    List<Avatar> pendingAvatars; //avatars arrived, before adapter created, to be showed after adapter is created
    View rootView;
    /**
     * Held weakly, and used as the target of startActivityForResult both for the picker and for
     * Crop.
     */
    private WeakReference<CheckMateActivity> activityRef;

    private ValueAnimator showAnimator,hideAnimator;
    RelativeLayout gridContainer;
    int containerHeight;
    /**
     * Guards show and hide so a repeated call does not restart an animation that is already
     * running; it flips at the call, not when the animation ends.
     */
    boolean showing=false;
    boolean allowCamera;
    private AvatarDialogListener listener;
    private int accentColor;
    private boolean hasStatusBarColor;
    private int originalStatusBarColor;
    private boolean disabled=false;

    /**
     * Reads the current status bar color and the accent color only on Lollipop and later, because
     * Window.getStatusBarColor does not exist on earlier APIs.
     */
    public UserPhotoDialog(final CheckMateActivity activity, View rootView) {
        this.rootView = rootView;
        activityRef=new WeakReference<>(activity);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            hasStatusBarColor = true;
            originalStatusBarColor=activityRef.get().getWindow().getStatusBarColor();
            accentColor = ContextCompat.getColor(activity,R.color.colorAccent);
        }
        initViews(activity,rootView);
    }
    private void initViews(final CheckMateActivity activity,View rootView){
        //set elevation for lollipop dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            rootView.setElevation(Utils.dpToPx(activity,2));
        }
        closeButton= rootView.findViewById(R.id.button_cancel);



        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        avatarsList= (RecyclerView) rootView.findViewById(R.id.avatars_recycler_view);
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        int deviceHeight = displayMetrics.heightPixels;
        int deviceWidth = displayMetrics.widthPixels;
        // Three quarters of the screen height; integer division means a 1920 px screen gives 1920
        // - 480 = 1440. The same value is the slide distance the animators use.
        containerHeight=(deviceHeight-deviceHeight/4);
        gridContainer= (RelativeLayout) rootView.findViewById(R.id.dialog_background);
        ViewGroup.LayoutParams gridContainerLayoutParams=gridContainer.getLayoutParams();
        gridContainerLayoutParams.height=containerHeight;

        TextView header= (TextView) rootView.findViewById(R.id.header);
        header.setText(TX.getString(R.string.userpicture_fill_your_profile));
        header.setTypeface(CheckMateApp.getInstance().getTypeface(Typeface.BOLD));
        progressBar= (ProgressBar) rootView.findViewById(R.id.progressBar);
        GridLayoutManager layoutManager= new GridLayoutManager(activity,3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                //full-width items span all 3 columns
                return  adapter.isPlaceholder(position)?3:1;
            }
        });

        avatarsList.setLayoutManager(layoutManager);
        // Resolved once up front so the URI sent with the camera intent and the one read back in
        // openImageCropActivity are the same.
        cameraImageUri= Utils.getAvatarTempUri(this.rootView.getContext());

        setupAnimators();
        rootView.setDrawingCacheEnabled(true);
        retryLayout=(LinearLayout) this.rootView.findViewById(R.id.layout_retry);
        retryButton=(TextView) this.rootView.findViewById(R.id.button_retry);
        messageText=(TextView) this.rootView.findViewById(R.id.text_error);
        // Must run last, because its onPostExecute touches avatarsList, which has to be found and
        // given its layout manager first.
        loadAvatars(activity);

    }

    private void loadAvatars(final CheckMateActivity activity){
        // Read before the task starts. setAllowCamera can overwrite it while the adapter is still
        // being built, and onPostExecute reads the field, so the latest value wins.
        allowCamera = !activity.getApp().getSettings().isCameraRestricted();
        new AsyncTask<Void, Void, FillProfileDialogAdapter>() {
            @Override
            protected FillProfileDialogAdapter doInBackground(Void... params) {
                // Only the adapter construction runs on the thread pool. Everything touching views
                // waits for onPostExecute on the main thread.
                return new FillProfileDialogAdapter(activity, UserPhotoDialog.this);
            }

            @Override
            protected void onPostExecute(FillProfileDialogAdapter adapter) {
                UserPhotoDialog.this.adapter = adapter;

                //avatars that arrived before the adapter was created
                if(pendingAvatars!=null){
                    // Avatars are applied before setAdapter so the list's first layout already
                    // contains them.
                    adapter.setAvatars(pendingAvatars);
                    pendingAvatars=null;
                }
                avatarsList.setAdapter(adapter);
                if(allowCamera)
                adapter.addDeletePhotoButton(activity);

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public View getRootView() {
        return rootView;
    }



    private void setupAnimators() {
        // Runs from 1 to 0, and translation is containerHeight times the value. With
        // containerHeight 1440, the container starts 1440 px below its place, is 720 px down
        // halfway and ends at 0, while the close button fades from 0 to 1.
        showAnimator = ValueAnimator.ofFloat(1.0F,0.0F);
        showAnimator.setInterpolator(new LinearInterpolator());
        showAnimator.setDuration(300L);
        showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();

                ViewHelper.setTranslationY(gridContainer,containerHeight*value);
                ViewHelper.setAlpha(closeButton,1-value);
            }
        });
        showAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                showing =true;

            }


        });
        // Also runs from 1 to 0, but the update uses 1 - value, so it mirrors the show animation:
        // it slides the container down by containerHeight and fades the close button out.
        hideAnimator =ValueAnimator.ofFloat(1.0F,0.0F);
        hideAnimator.setDuration(300L);
        hideAnimator.setInterpolator(new LinearInterpolator());
        hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                ViewHelper.setTranslationY(gridContainer,containerHeight*(1-value));
                ViewHelper.setAlpha(closeButton,value);

            }
        });
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);


                // The root view is hidden only after the slide finishes, and the list is scrolled
                // back to the top so the next show starts at the first item.
                rootView.setVisibility(View.GONE);
                avatarsList.scrollToPosition(0);
            }
        });



    }
    public void show(){
        if(showing||disabled)return;
        showing=true;
        showAnimator.start();
        // Visibility is set right after start, while the first frame still has the container
        // offset by its full height, so it never flashes in place.
        rootView.setVisibility(View.VISIBLE);

    }
    /**
     * Returns true only when a hide animation was actually started, and false when the panel was
     * already hidden.
     */
    public boolean hide(){
        if(!showing||disabled)return false;
        showing=false;
        hideAnimator.start();
        return true;
    }
    public boolean isShowing(){
        return showing;
    }
    public void setAllowCamera(Activity activity,boolean b){
        allowCamera=b;
        // When the adapter is already built, the camera and delete entries are added or removed
        // immediately. Otherwise loadAvatars applies the flag once the adapter exists.
        if(adapter!=null){
            if(allowCamera) {
                adapter.addDeletePhotoButton(activity);
            }else{
                adapter.removeDeletePhotoButton(activity);
            }
        }

    }

    @Override
    public void onDeleteSelected() {
        if(listener!=null) {
            listener.onDismissed();
        }
        hide();
    }

    public void onActivityResult(int requestCode,int resultCode,Intent data){
        Log.e("UserPhotoDialog","onActivityResult requestCode: "+requestCode);
        // On devices where isXiaomi() is true, a non-OK result still goes on. This lets a 2042
        // result reach the crop step whatever its result code, while a crop result still needs
        // RESULT_OK below.
        if(resultCode != Activity.RESULT_OK && !isXiaomi()){
            Log.e("UserPhotoDialog","onActivityResult resultCode was not Activity.RESULT_OK: "+resultCode);
            return;
        }
        if (requestCode == Crop.REQUEST_CROP && resultCode==Activity.RESULT_OK) {
            Uri cropped= Crop.getOutput(data);
            handleCroppedImage(cropped);

        }else if(requestCode==2042){
            openImageCropActivity(data);
        }
    }

    private static boolean isXiaomi() {
        return Build.MANUFACTURER.equals("Xiaomi");
    }

    private void openImageCropActivity(Intent data) {

        // without a returned data uri the camera has written to cameraImageUri
        boolean isCamera=data==null||data.getData()==null||(data.getAction()!=null&&
                data.getAction().equals(MediaStore.ACTION_IMAGE_CAPTURE));
        Log.v("UserPhotoDialog","openImageCropActivity isCamera: "+isCamera);
        Uri selectedImageUri=isCamera?cameraImageUri:data.getData();
        Log.v("UserPhotoDialog","openImageCropActivity selectedImageUri: "+selectedImageUri.toString());
        File croppedFile=new File(rootView.getContext().getCacheDir(),"cropped");
        // Any earlier crop output is removed so Crop writes a fresh file at the same fixed cache
        // path.
        if (croppedFile.isFile())
            croppedFile.delete();
        Uri destination= Uri.fromFile(croppedFile);
        if (isXiaomi()) {
            // Only when isXiaomi() is true, the thumbnail bitmap from the intent extras is written
            // out before cropping starts.
            saveBitmapFromIntent(data, selectedImageUri.toString());
        }
        if(selectedImageUri!=null)
        Crop.of(selectedImageUri, destination).withMaxSize(800, 800).asSquare().start(activityRef.get());
    }

    private void saveBitmapFromIntent(Intent data, String fileUri) {

        Bitmap bitmap = null;
        if (data != null) {
            FileOutputStream out = null;
            try {

                Bundle extras = data.getExtras();
                if (extras != null) {
                    bitmap = (Bitmap) extras.get("data");
                    File file = new File(fileUri);
                    out = new FileOutputStream(file);
                    // PNG ignores the quality argument, so 100 only satisfies the signature.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The stream is closed whether or not writing failed, and any exception is only
                // printed, so cropping still starts afterwards.
                if (out != null)
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }

        }

    }

    private void handleCroppedImage(Uri cropped) {
        if(listener!=null) {

            Bitmap bitmap=null;
            try {
                // A decode failure is printed and leaves bitmap null. The listener then hears
                // nothing, but the panel still hides.
                bitmap=Utils.loadScaledBitmap(rootView.getContext(),cropped);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(bitmap!=null) {
                listener.onPhotoSelected(bitmap);
            }
        }
        hide();

    }

    public void onAvatarsLoaded(GetAvatarListResponse response) {
        // The spinner is hidden in both branches, because the avatars will appear as soon as the
        // adapter exists.
        progressBar.setVisibility(View.GONE);
        if(adapter!=null){
            adapter.setAvatars(response.getAvatars());
        }else{
            pendingAvatars=response.getAvatars();
        }
    }

    public void setListener(AvatarDialogListener listener) {
        this.listener = listener;
    }
    public void refreshAdapter(){

        try {
            // Wrapped in try so a call made before the adapter is built only prints the exception
            // instead of throwing.
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onAvatarSelected(long avatarId, Uri imageUri) {

        if(listener!=null) {

            listener.onAvatarSelected(avatarId, imageUri);
        }
        hide();
    }

    @Override
    public void onActivitySelected(String packageName,boolean isCamera) {
        Intent intent ;
        if(isCamera){
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // With EXTRA_OUTPUT the camera app saves the full image to cameraImageUri instead of
            // returning only a thumbnail.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        }else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        }
        // Limits the intent to the app the user tapped in the grid, so no system chooser appears.
        intent.setPackage(packageName);
        hide();
        // 2042 is the code onActivityResult checks to route this result into
        // openImageCropActivity.
        activityRef.get().startActivityForResult(intent, 2042);
    }

    public void showRetry(String errorText,final View.OnClickListener listener){
        try{
            messageText.setText(errorText);
            // The caller's action runs first, then the spinner replaces the retry row until
            // onAvatarsLoaded or another showRetry call changes it.
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(v);
                    progressBar.setVisibility(View.VISIBLE);
                    retryLayout.setVisibility(View.GONE);
                }
            });
            progressBar.setVisibility(View.GONE);
            retryLayout.setVisibility(View.VISIBLE);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
