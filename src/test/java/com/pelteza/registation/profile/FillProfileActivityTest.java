/*
 * Robolectric tests open the sign-up's profile screen against a stub server, which setUp restarts
 * before signing a fresh phone up on it through the app's own two registration calls. Each test
 * builds the screen with open, which waits until the avatar grid is filled. The test then works
 * the screen by clicks and by replaying the results of the activities it starts for result, and
 * checks both the app's settings and what the server recorded. until is the shared wait: it steps
 * the paused main looper in 50 ms slices with short real sleeps, so the looper's delayed work and
 * the app's background network calls both make progress.
 */
package com.pelteza.registation.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelteza.R;
import com.pelteza.account.professions.ProfessionsCategoriesActivity;
import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.RegisterStep1Response;
import com.pelteza.api.response.RegisterStep2Response;
import com.pelteza.app.CheckMateApp;
import com.pelteza.data.DataBaseManager;
import com.pelteza.main.MainFragmentActivity;
import com.pelteza.models.SelectedProfession;
import com.pelteza.stub.StubServer;
import com.pelteza.testing.TestBackend;
import com.soundcloud.android.crop.Crop;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * The profile screen of the sign-up, against the stub server: a photo picked in the gallery
 * and cropped is uploaded and served back at the URL the app builds; a preset avatar is set and the
 * photo removed; the name is saved, the professions uploaded, the account finalized and the main
 * screen opened; the server's refusals lead where the code sends them.
 */
@RunWith(RobolectricTestRunner.class)
public class FillProfileActivityTest {

    /**
     * The phone signed up in setUp, used to look up the account's state on the stub server.
     */
    static final String PHONE = "447700900123";
    /**
     * Package name of the fake gallery app; the pick intent must be addressed to it.
     */
    static final String GALLERY = "com.google.android.apps.photos";

    private StubServer server;
    private CheckMateApp app;

    @Before
    public void setUp() throws Exception {
        // the screen's spinners animate for ever: frames only as the test moves the clock on
        ShadowChoreographer.setPaused(true);
        // With a 16 ms frame delay, each 50 ms step of until runs about three frames.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        server = TestBackend.start();
        app = CheckMateApp.getInstance();
        // Every test starts from an account already through registration steps 1 and 2, the state
        // the profile screen expects.
        signUp(server, PHONE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void galleryPhotoThroughCropIsUploadedThenNameSavedAndMainScreenOpens() throws Exception {
        installGallery();
        // A profession is stored before opening, so saving does not fall back to the server's
        // recommended ones.
        chooseProfession(101);
        FillProfileActivity activity = open();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.avatars_recycler_view);

        activity.findViewById(R.id.me_avatar).performClick();
        // The click opens the photo sheet, and row 0 is the gallery app installed above.
        until(() -> grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();

        ShadowActivity shadow = shadowOf(activity);
        // The gallery row starts GET_CONTENT for result, addressed to the gallery package.
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals(GALLERY, pick.intent.getPackage());
        // The picked image is a real PNG file in the cache, because its URI is handed on to the
        // crop step.
        File picked = image(new File(activity.getCacheDir(), "picked.png"), Color.RED);
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // A successful pick starts the crop activity with the picked file as its data and an
        // output URI in EXTRA_OUTPUT.
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_CROP, crop.requestCode);
        assertEquals(Uri.fromFile(picked), crop.intent.getData());
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The cropped file is written where the app asked, in a different colour from the picked
        // one, so the two files differ.
        image(new File(cropped.getPath()), Color.BLUE);
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));

        // The avatar checksum is saved in settings once the upload has succeeded.
        until(() -> app.getSettings().getAvatarCrc() != null);
        String crc = app.getSettings().getAvatarCrc();
        // The app's checksum must equal the server's, the bytes served at the full URL the app
        // builds must hash to it, and the other avatar URL must serve the same bytes.
        assertEquals(crc, server.userPhotoCrc(PHONE));
        byte[] served = get(app.getAccountAvatarFullUrl());
        assertEquals(crc, StubServer.crc32(served));
        assertArrayEquals(served, get(app.getAccountAvatarUrl()));

        ((EditText) activity.findViewById(R.id.et_user_name)).setText("Anna Baker");
        // Draining the recorded starts leaves only those caused by the save click for nextStarted
        // to find.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the gallery and crop screens started above
        }
        activity.findViewById(R.id.btn_save_user_name).performClick();
        // Saving sends the name, then the app opens the main screen with just_registered set.
        Intent main = nextStarted();
        assertEquals(MainFragmentActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("just_registered", false));
        assertEquals("Anna Baker", server.userName(PHONE));
        assertEquals("Anna Baker", app.getSettings().getStringOrNull("user_name"));
        // home_loaded must already be set by the time the main screen has been started.
        assertTrue(app.getSettings().getBoolean("home_loaded"));
    }

    @Test
    public void presetAvatarIsSetThenThePhotoRemoved() throws Exception {
        installGallery();
        FillProfileActivity activity = open();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.avatars_recycler_view);
        activity.findViewById(R.id.me_avatar).performClick();
        // rows: gallery app, "remove photo", the avatars title, then the preset avatars
        until(() -> grid.findViewHolderForAdapterPosition(4) != null);
        // Position 4 is the second preset avatar, which the test pairs with preset/2.png on the
        // server.
        grid.findViewHolderForAdapterPosition(4).itemView.performClick();

        until(() -> app.getSettings().getAvatarCrc() != null);
        // The preset is fetched straight from the server's resources, and its checksum must be
        // what the server recorded as the user's photo.
        byte[] preset = get(server.baseUrl() + "/res/avatars/preset/2.png");
        assertEquals(StubServer.crc32(preset), server.userPhotoCrc(PHONE));
        assertArrayEquals(preset, get(app.getAccountAvatarFullUrl()));

        activity.findViewById(R.id.me_avatar).performClick();
        until(() -> grid.findViewHolderForAdapterPosition(1) != null);
        // Row 1 is "remove photo"; after it, both the app's checksum and the server's photo must
        // be cleared.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        until(() -> app.getSettings().getAvatarCrc() == null);
        assertNull(server.userPhotoCrc(PHONE));
    }

    @Test
    public void refusalsLeadWhereTheCodeSendsThem() throws Exception {
        // the catalogue as the start loads it; no profession chosen and no name typed:
        // the server's recommended professions are taken and uploaded, then finalize refuses the
        // missing name, which is shown, and the screen stays usable
        app.getGlobalPresenter().loadAllProfessions(false);
        // A positive professions revision is taken as the catalogue having been saved.
        until(() -> app.getSettings().getInt("professions_revision") > 0);
        FillProfileActivity activity = open();
        activity.findViewById(R.id.btn_save_user_name).performClick();
        // Finalize's refusal arrives asynchronously and is shown as a dialog.
        until(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Please enter your name.", ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        assertFalse(server.professionsOf(PHONE).isEmpty());
        // The recommended professions the app picked are stored locally, as many as the server
        // received.
        assertEquals(server.professionsOf(PHONE).size(), SelectedProfession.getAll(DataBaseManager.getOrCreate(app).getDatabase()).size());
        // An empty name on the server shows that no name was saved.
        assertEquals("", server.userName(PHONE));
        assertTrue(activity.findViewById(R.id.btn_save_user_name).isClickable());
        // No screen was started, so the user stays on the profile screen.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // a profession the server does not know: its refusal sends the user back to the professions
        SelectedProfession.removeAll(DataBaseManager.getOrCreate(app).getDatabase());
        // 999 is an id the stub server does not know, so the profession upload is refused.
        chooseProfession(999);
        ((EditText) activity.findViewById(R.id.et_user_name)).setText("Anna Baker");
        activity.findViewById(R.id.btn_save_user_name).performClick();
        assertEquals(ProfessionsCategoriesActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The name is stored on the server even though the professions were refused.
        assertEquals("Anna Baker", server.userName(PHONE));
    }

    // ---- helpers ----

    /** Signs a phone up through the app's own API calls (steps 1 and 2), as the SMS screen does. */
    static void signUp(StubServer server, String phone) throws Exception {
        CheckMateApp app = CheckMateApp.getInstance();
        // One-element arrays let the anonymous callbacks hand back their results, and until polls
        // them while running the looper that delivers them.
        final RegisterStep1Response[] step1 = {null};
        app.getApiInterface().registerStep1(phone, "en", "GB", new BaseCallback<RegisterStep1Response>() {
            @Override
            public void onResult(RegisterStep1Response result) {
                step1[0] = result;
            }

            @Override
            public void onError(ApiError error) {
                // When the callback runs on the main looper, this AssertionError propagates out of
                // until's idleFor and fails the test.
                throw new AssertionError(error.getMessage());
            }
        });
        until(() -> step1[0] != null);
        final RegisterStep2Response[] step2 = {null};
        // Step 2 needs step 1's hash and the SMS code the server generated for the phone.
        app.getApiInterface().registerStep2(phone, step1[0].hash, server.smsCode(phone), "en", app.getTelephonyDeviceId(), "GB",
                new BaseCallback<RegisterStep2Response>() {
                    @Override
                    public void onResult(RegisterStep2Response result) {
                        step2[0] = result;
                    }

                    @Override
                    public void onError(ApiError error) {
                        throw new AssertionError(error.getMessage());
                    }
                });
        until(() -> step2[0] != null);
        // onRegisterSuccess stores the step 2 result in the app, as the SMS screen does after a
        // correct code.
        app.onRegisterSuccess(step2[0]);
    }

    /** The profession the user chose on the previous screen (as ProfessionsCategoriesActivity leaves it). */
    private void chooseProfession(long id) {
        SelectedProfession profession = new SelectedProfession();
        // Only the id is set, which is all the save below is given to store.
        profession.id = id;
        SelectedProfession.save(DataBaseManager.getOrCreate(app).getDatabase(), Collections.singletonList(profession));
    }

    /** A gallery app on the device, as the photo sheet finds it. */
    private static void installGallery() {
        ResolveInfo info = new ResolveInfo();
        info.nonLocalizedLabel = "Photos";
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = GALLERY;
        info.activityInfo.name = GALLERY + ".Picker";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = GALLERY;
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(gallery, info);
    }

    private static FillProfileActivity open() throws Exception {
        FillProfileActivity activity = Robolectric.buildActivity(FillProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FillProfileActivity.class)).setup().get();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.avatars_recycler_view);
        // More than three items means the gallery row, the remove row and the title are there,
        // plus at least one preset avatar.
        until(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 3);
        return activity;
    }

    /** Runs the app and its clock (frames, the screen's minimum spinner time) until the condition holds. */
    static void until(Callable<Boolean> condition) throws Exception {
        // The wait is bounded by 30 s of real time; each round idles the main looper for 50 ms of
        // its clock, then sleeps 5 ms so background threads can deliver.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 30 s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    /** The next screen the app starts. */
    private static Intent nextStarted() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        final Intent[] next = {null};
        // The assignment inside the condition keeps the intent, because getNextStartedActivity
        // removes it from the queue.
        until(() -> (next[0] = shadowOf(application).getNextStartedActivity()) != null);
        return next[0];
    }

    private static File image(File file, int colour) throws Exception {
        // A 300x300 bitmap filled with one colour is written as lossless PNG, for which the
        // quality 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static byte[] get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Any status other than 200 fails the test, with the URL as the message.
        assertEquals(url, 200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies the body in 8 KB chunks until the read stops returning data.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
