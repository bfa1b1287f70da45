package com.pelteza.events;

/**
 * Posted when the user's rating of a request was accepted by the server.
 */
public class RatingSentEvent {
    public int rating;
    public int showAfter;
    public String review;
    public long ts;

    public RatingSentEvent(long requestId, int rating, int showAfter, String review, long ts, boolean active) {
        this.rating = rating;
        this.showAfter = showAfter;
        this.review = review;
        this.ts = ts;
    }
}
