/*
 * Part of the stand-in backend (see StubServer): the app's review prompt and feedback. The dashboard
 * asks a user for a review (askReview) while he is marked for it and has sent no feedback since;
 * each feedback text (or rating status) he sends is kept, in order.
 */
package com.pelteza.stub;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class FeedbackRoutes {

    private final Store store;
    /** The users the dashboard asks for a review. */
    final Set<Long> askReview = new HashSet<>();
    /** What each user sent: feedback texts ("rated", "notliked", typed text, ...) and rating statuses. */
    final Map<Long, List<String>> feedback = new LinkedHashMap<>();

    FeedbackRoutes(StubServer server) {
        this.store = server.store;
        server.route("POST", "/app/feedback/send", this::send);
        server.route("POST", "/app/feedback/status", this::status);
    }

    boolean asksReview(Store.User user) {
        return askReview.contains(user.id);
    }

    private void keep(Store.User user, String text) {
        feedback.computeIfAbsent(user.id, k -> new ArrayList<>()).add(text);
        askReview.remove(user.id);
    }

    /** The app's feedback: authtoken, userid, text, version, platform (SendFeedbackResponse). */
    private Object send(StubServer.Call call) {
        Store.User me = store.caller(call);
        keep(me, call.require("text"));
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("success", true);
        return r;
    }

    /** The store rating's status (AppRatingResponse: success 1). */
    private Object status(StubServer.Call call) {
        Store.User me = store.caller(call);
        keep(me, "status:" + call.require("status"));
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("success", 1);
        return r;
    }
}
