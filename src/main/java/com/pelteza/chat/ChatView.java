/*
 * Callbacks and commands for the chat screen: the onXLoaded, onMessageSent and onMessagesReceived
 * methods carry loaded details, messages and reviews; every method named with Error takes an
 * ApiError; the last seven take at most a boolean.
 */
package com.pelteza.chat;

import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.GetAllMessagesResponse;
import com.pelteza.api.response.SendChatMessageResponse;
import com.pelteza.models.DetailsRequest;
import com.pelteza.models.Message;
import com.pelteza.models.Review;

import java.util.List;

/**
 * The chat screen as ChatPresenter (and the controller's contact callback) reports to it.
 */
public interface ChatView {

    void onDetailsLoaded(DetailsRequest request);

    void onRequestError(ApiError error);

    /**
     * Takes the same msg and position as onActionError, so either outcome of one send arrives with
     * the same pair.
     */
    void onMessageSent(SendChatMessageResponse response, String msg, int position);

    void onActionError(String msg, int position, ApiError error);

    void onMessagesLoaded(GetAllMessagesResponse response, long requestId);

    void onMessagesReceived(List<Message> messages);

    void onCheckError(ApiError error);

    /**
     * Carries the aggregate rating and counts alongside the page of reviews, plus time and the
     * more flag.
     */
    void onReviewsLoaded(List<Review> reviews, float rating, int ratingsCount, int reviewsCount, long time, boolean more);

    void onReviewError(ApiError error);

    void onErrorWithRetry(ApiError error, boolean allowRetry);

    void onErrorWithCode(int code, ApiError error);

    void onMessageError(ApiError error);

    void onUpdateError(ApiError error);

    void onError(ApiError error);

    void showEmptyState();

    void showRetryPrompt();

    void clearMessages();

    void scrollToLatest();

    void hideKeyboard();

    void setInputEnabled(boolean enabled);

    void setProgressVisible(boolean visible);
}
