/*
 * Routes the app's user-action events to three analytics libraries: Appsee, Google Analytics and
 * AppsFlyer. initialize reads a set of service codes ("GA", "AS", "AF") from the app settings, and
 * applyConsent later re-applies a list of the same codes. A present code takes the branch that
 * passes the settings' user id to that library; an absent code takes the other branch. The static
 * tracker field is shared by all methods, and getTracker creates it on demand, so event methods
 * still work if initialize never assigned it. Most track methods send one event to each library
 * inside a single try block.
 */
package com.pelteza.analytics;

import android.content.Context;
import android.util.Log;

import com.appsee.Appsee;
import com.appsflyer.AppsFlyerLib;
import com.pelteza.app.CheckMateApp;
import com.pelteza.models.DetailsRequest;
import com.pelteza.models.SelectedProfession;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class AnalyticsWrapper {

    /**
     * Shared Google Analytics tracker. initialize assigns it only when the settings return a
     * non-null service set, applyConsent replaces it on every call, and getTracker creates it
     * lazily while it is still null. Event methods read it only through getTracker.
     */
    private static Tracker tracker;

    /**
     * A null service set calls GA a and AppsFlyer c with true, the values the consent path
     * replaces with false. It then starts Appsee with opt-out status true and leaves the tracker
     * unassigned. Only this method and applyConsent set "&uid", so a tracker made later by
     * getTracker carries no user id.
     */
    public static void initialize(CheckMateApp app) {
        // Start time for the duration logged at the end of the non-null branch; the null branch
        // logs nothing.
        long t0 = System.currentTimeMillis();
        Set<String> services = app.getSettings().getSupportedAnalytics();
        if (services == null) {
            AppsFlyerLib.getInstance().c(true);
            GoogleAnalytics.getInstance(app).a(true);
            Appsee.start("YOUR_APPSEE_API_KEY");
            Appsee.setOptOutStatus(true);
        } else {
            GoogleAnalytics ga = GoogleAnalytics.getInstance(app);
            // tracker configuration resource
            tracker = ga.newTracker(2131230720);
            // GA absent calls a(true) and attaches no user id. GA present calls a(false) and
            // stores the user id under "&uid", so later hits from this tracker carry it.
            if (!services.contains("GA")) {
                ga.a(true);
            } else {
                ga.a(false);
                tracker.set("&uid", app.getSettings().getUserId());
            }

            // Appsee is started here only when "AS" is present. When it is absent, only the
            // opt-out status is set.
            if (!services.contains("AS")) {
                Appsee.setOptOutStatus(true);
            } else {
                Appsee.start("YOUR_APPSEE_API_KEY");
                Appsee.setOptOutStatus(false);
                Appsee.setUserId(app.getSettings().getUserId());
            }

            // Unlike applyConsent, an absent "AF" calls no AppsFlyer method here.
            if (services.contains("AF")) {
                // The sender id and dev key are passed before c(false) and the user-id call b;
                // applyConsent keeps the same order after the first two calls.
                AppsFlyerLib.getInstance().b(false);
                AppsFlyerLib.getInstance().a(false);
                AppsFlyerLib.getInstance().a("YOUR_GCM_SENDER_ID");
                AppsFlyerLib.getInstance().a(app, "YOUR_APPSFLYER_DEV_KEY");
                AppsFlyerLib.getInstance().c(false);
                AppsFlyerLib.getInstance().b(app.getSettings().getUserId());
            }

            Log.v("AnalyticsWrapper", "initialize returned after " + (System.currentTimeMillis() - t0) + " ms");
        }
    }

    /**
     * A null list is treated as empty, so every service takes its absent branch. For example, null
     * gives GA a(true), Appsee opt-out true and AppsFlyer c(true).
     */
    public static void applyConsent(CheckMateApp app, List<String> services) {
        if (services == null)
            services = new ArrayList<>();

        // Both GA branches build a fresh tracker from the same configuration resource and set
        // "&uid". They differ only in the boolean passed to a, so the user id is attached even
        // when "GA" is absent, unlike in initialize.
        if (!services.contains("GA")) {
            GoogleAnalytics.getInstance(app).a(true);
            tracker = GoogleAnalytics.getInstance(app).newTracker(2131230720);
            tracker.set("&uid", app.getSettings().getUserId());
        } else {
            GoogleAnalytics.getInstance(app).a(false);
            tracker = GoogleAnalytics.getInstance(app).newTracker(2131230720);
            tracker.set("&uid", app.getSettings().getUserId());
        }

        // Same Appsee handling as initialize: start, opt-out false and user id only when "AS" is
        // listed.
        if (!services.contains("AS")) {
            Appsee.setOptOutStatus(true);
        } else {
            Appsee.start("YOUR_APPSEE_API_KEY");
            Appsee.setOptOutStatus(false);
            Appsee.setUserId(app.getSettings().getUserId());
        }

        // An absent "AF" calls c(true). A present "AF" repeats the initialize setup without the
        // b(false) and a(false) calls.
        if (!services.contains("AF")) {
            AppsFlyerLib.getInstance().c(true);
        } else {
            AppsFlyerLib.getInstance().a("YOUR_GCM_SENDER_ID");
            AppsFlyerLib.getInstance().a(app, "YOUR_APPSFLYER_DEV_KEY");
            AppsFlyerLib.getInstance().c(false);
            AppsFlyerLib.getInstance().b(app.getSettings().getUserId());
        }
    }

    /**
     * Synchronized so two first calls cannot each create a tracker. The context is used only for
     * that first creation and is ignored once tracker is set.
     */
    public static synchronized Tracker getTracker(Context context) {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(context).newTracker(2131230720);
        }
        return tracker;
    }

    /**
     * Has no try block, so an exception from the tracker reaches the caller, unlike the event
     * methods below. Sends only to Google Analytics, passing the name through a before sending the
     * screen-view hit.
     */
    public static void trackScreen(String name) {
        getTracker(CheckMateApp.getInstance()).a(name);
        getTracker(CheckMateApp.getInstance()).send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static void trackPhoneEntered() {
        // One try covers all three sends in the order Appsee, Google Analytics, AppsFlyer. If one
        // throws, the later ones are skipped and the stack trace is only printed. AppsFlyer gets
        // null as the value map because this event has no values.
        try {
            Appsee.addEvent("Phone entered");
            getTracker(CheckMateApp.getInstance()).send(new HitBuilders.EventBuilder()
                    .a("Phone")
                    .b("Entered").build());
            AppsFlyerLib.getInstance().trackEvent(CheckMateApp.getInstance(), "Phone entered", null);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackPhoneVerified() {
        try {
            Appsee.addEvent("Phone verified");
            getTracker(CheckMateApp.getInstance()).send(new HitBuilders.EventBuilder()
                    .a("Phone")
                    .b("Verified").build());
            AppsFlyerLib.getInstance().trackEvent(CheckMateApp.getInstance(), "Phone verified", null);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends only to Appsee and AppsFlyer, with no Google Analytics hit. The map is keyed by the
     * profession id as text, so entries sharing an id keep only the last keyword: id 3 "plumber"
     * then id 3 "electrician" gives {"3": "electrician"}. A null list throws inside the try, so
     * nothing is sent.
     */
    public static void trackProfileCreated(List<SelectedProfession> professions) {
        try {
            HashMap<String, Object> eventValue = new HashMap<>();
            for (SelectedProfession profession : professions) {
                eventValue.put(String.valueOf(profession.id), profession.keyword);
            }
            Appsee.addEvent("Profile created", eventValue);
            AppsFlyerLib.getInstance().trackEvent(CheckMateApp.getInstance(), "Profile created", eventValue);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackFullAccountCreated() {
        try {
            Appsee.addEvent("Full account created");
            getTracker(CheckMateApp.getInstance()).send(new HitBuilders.EventBuilder()
                    .a("Account")
                    .b("Full").build());
            AppsFlyerLib.getInstance().trackEvent(CheckMateApp.getInstance(), "Full account created", null);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The request id is stored as a string in both the map and the custom hit field. A null
     * request throws before any send and is only printed.
     */
    public static void trackRequestSent(DetailsRequest request) {
        try {
            HashMap<String, Object> eventValue = new HashMap<>();
            eventValue.put("requestId", String.valueOf(request.id));
            eventValue.put("professionKeyword", request.professionKeyword);
            Appsee.addEvent("Request sent", eventValue);
            getTracker(CheckMateApp.getInstance()).send(new HitBuilders.EventBuilder()
                    .a("Request")
                    .b("Sent")
                    .set("requestId", String.valueOf(request.id))
                    .set("professionKeyword", request.professionKeyword).build());
            AppsFlyerLib.getInstance().trackEvent(CheckMateApp.getInstance(), "Request sent", eventValue);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Here the map keeps request.id as it is rather than as a string, while the hit field still
     * converts it with String.valueOf.
     */
    public static void trackRequestReceived(DetailsRequest request) {
        try {
            HashMap<String, Object> eventValue = new HashMap<>();
            eventValue.put("requestId", request.id);
            eventValue.put("professionKeyword", request.professionKeyword);
            Appsee.addEvent("Request received", eventValue);
            getTracker(CheckMateApp.getInstance()).send(new HitBuilders.EventBuilder()
                    .a("Request")
                    .b("Received")
                    .set("requestId", String.valueOf(request.id))
                    .set("professionKeyword", request.professionKeyword).build());
            AppsFlyerLib.getInstance().trackEvent(CheckMateApp.getInstance(), "Request received", eventValue);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The map holds requestId as a boxed long, while the hit copies use String.valueOf because the
     * builder's set takes string values.
     */
    public static void trackResponseReceived(long requestId, String professionKeyword) {
        try {
            HashMap<String, Object> eventValue = new HashMap<>();
            eventValue.put("requestId", requestId);
            eventValue.put("professionKeyword", professionKeyword);
            Appsee.addEvent("Response received", eventValue);
            getTracker(CheckMateApp.getInstance()).send(new HitBuilders.EventBuilder()
                    .a("Response")
                    .b("Received")
                    .set("requestId", String.valueOf(requestId))
                    .set("professionKeyword", professionKeyword).build());
            AppsFlyerLib.getInstance().trackEvent(CheckMateApp.getInstance(), "Response received", eventValue);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * phoneRegistered goes into the map as a Boolean but into the hit as the text "true" or
     * "false".
     */
    public static void trackResponseSent(long requestId, boolean phoneRegistered) {
        try {
            HashMap<String, Object> eventValue = new HashMap<>();
            eventValue.put("requestId", requestId);
            eventValue.put("phoneRegistered", phoneRegistered);
            Appsee.addEvent("Response sent", eventValue);
            getTracker(CheckMateApp.getInstance()).send(new HitBuilders.EventBuilder()
                    .a("Response")
                    .b("Sent")
                    .set("requestId", String.valueOf(requestId))
                    .set("phoneRegistered", String.valueOf(phoneRegistered)).build());
            AppsFlyerLib.getInstance().trackEvent(CheckMateApp.getInstance(), "Response sent", eventValue);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Three values share the map and the hit. For requestId 7, connectionId 12 and rating 4, the
     * hit fields are "7", "12" and "4", while the map keeps the numbers.
     */
    public static void trackRatingPosted(long requestId, long connectionId, int rating) {
        try {
            HashMap<String, Object> eventValue = new HashMap<>();
            eventValue.put("requestId", requestId);
            eventValue.put("connectionId", connectionId);
            eventValue.put("rating", rating);
            Appsee.addEvent("Rating posted", eventValue);
            getTracker(CheckMateApp.getInstance()).send(new HitBuilders.EventBuilder()
                    .a("Rating")
                    .b("Posted")
                    .set("requestId", String.valueOf(requestId))
                    .set("connectionId", String.valueOf(connectionId))
                    .set("rating", String.valueOf(rating)).build());
            AppsFlyerLib.getInstance().trackEvent(CheckMateApp.getInstance(), "Rating posted", eventValue);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The review text is sent unchanged to all three libraries; a null review is stored as a null
     * map value.
     */
    public static void trackReviewPosted(long requestId, long connectionId, String review) {
        try {
            HashMap<String, Object> eventValue = new HashMap<>();
            eventValue.put("requestId", requestId);
            eventValue.put("connectionId", connectionId);
            eventValue.put("review", review);
            Appsee.addEvent("Review posted", eventValue);
            getTracker(CheckMateApp.getInstance()).send(new HitBuilders.EventBuilder()
                    .a("Review")
                    .b("Posted")
                    .set("requestId", String.valueOf(requestId))
                    .set("connectionId", String.valueOf(connectionId))
                    .set("review", review).build());
            AppsFlyerLib.getInstance().trackEvent(CheckMateApp.getInstance(), "Review posted", eventValue);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The Appsee and AppsFlyer event name is a full phrase, while the Google Analytics hit uses
     * the short labels "SMS" and "Sent".
     */
    public static void trackSmsInviteSent(long professionId, String professionKeyword) {
        try {
            HashMap<String, Object> eventValue = new HashMap<>();
            eventValue.put("professionId", professionId);
            eventValue.put("professionKeyword", professionKeyword);
            Appsee.addEvent("SMS invite sent to recommended specialist", eventValue);
            getTracker(CheckMateApp.getInstance()).send(new HitBuilders.EventBuilder()
                    .a("SMS")
                    .b("Sent")
                    .set("professionId", String.valueOf(professionId))
                    .set("professionKeyword", professionKeyword).build());
            AppsFlyerLib.getInstance().trackEvent(CheckMateApp.getInstance(), "SMS invite sent to recommended specialist", eventValue);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null list sends nothing, while an empty list still sends all three events with no
     * profession fields. Each profession id becomes both a map key and a custom hit field, so a
     * repeated id keeps only the last keyword. The Google Analytics hit goes first here, before
     * Appsee.
     */
    public static void trackProfessionsSuggested(List<SelectedProfession> professions) {
        try {
            if (professions != null) {
                HashMap<String, Object> eventValue = new HashMap<>();
                HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                        .a("Professions")
                        .b("Suggested");
                for (SelectedProfession profession : professions) {
                    String professionId = String.valueOf(profession.id);
                    eventValue.put(professionId, profession.keyword);
                    builder.set(professionId, profession.keyword);
                }
                getTracker(CheckMateApp.getInstance()).send(builder.build());
                Appsee.addEvent("Professions suggested", eventValue);
                AppsFlyerLib.getInstance().trackEvent(CheckMateApp.getInstance(), "Professions suggested", eventValue);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The raw query is sent to all three libraries unchanged under the key "query".
     */
    public static void trackSearch(String query) {
        try {
            HashMap<String, Object> eventValue = new HashMap<>();
            eventValue.put("query", query);
            Appsee.addEvent("Search", eventValue);
            getTracker(CheckMateApp.getInstance()).send(new HitBuilders.EventBuilder()
                    .a("Search")
                    .b("Started")
                    .set("query", query).build());
            AppsFlyerLib.getInstance().trackEvent(CheckMateApp.getInstance(), "Search", eventValue);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The video id is converted to a string for both the map and the hit.
     */
    public static void trackVideoClicked(long videoId) {
        try {
            HashMap<String, Object> eventValue = new HashMap<>();
            eventValue.put("videoId", String.valueOf(videoId));
            Appsee.addEvent("Video clicked", eventValue);
            getTracker(CheckMateApp.getInstance()).send(new HitBuilders.EventBuilder()
                    .a("Video")
                    .b("Clicked")
                    .set("videoId", String.valueOf(videoId)).build());
            AppsFlyerLib.getInstance().trackEvent(CheckMateApp.getInstance(), "Video clicked", eventValue);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins phone and user id into one value: phone "12345" and userId 42 give "12345 -> 42",
     * stored under "id" in each library. A null phone yields "null -> 42" through string
     * concatenation instead of throwing.
     */
    public static void trackUserConverted(String phone, long userId) {
        try {
            String id = phone + " -> " + userId;
            HashMap<String, Object> eventValue = new HashMap<>();
            eventValue.put("id", id);
            Appsee.addEvent("User converted", eventValue);
            getTracker(CheckMateApp.getInstance()).send(new HitBuilders.EventBuilder()
                    .a("User")
                    .b("Converted")
                    .set("id", id).build());
            AppsFlyerLib.getInstance().trackEvent(CheckMateApp.getInstance(), "User converted", eventValue);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No values are attached, so AppsFlyer gets a null map. The hit's second label holds the whole
     * phrase.
     */
    public static void trackPreviewModeRegistered() {
        try {
            Appsee.addEvent("User registered in preview mode");
            getTracker(CheckMateApp.getInstance()).send(new HitBuilders.EventBuilder()
                    .a("User")
                    .b("Registered in preview mode").build());
            AppsFlyerLib.getInstance().trackEvent(CheckMateApp.getInstance(), "User registered in preview mode", null);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same shape as the preview-mode event, with "full mode" labels and no values attached.
     */
    public static void trackFullModeRegistered() {
        try {
            Appsee.addEvent("User registered in full mode");
            getTracker(CheckMateApp.getInstance()).send(new HitBuilders.EventBuilder()
                    .a("User")
                    .b("Registered in full mode").build());
            AppsFlyerLib.getInstance().trackEvent(CheckMateApp.getInstance(), "User registered in full mode", null);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
