/*
 * Helpers for the requests list. One picks the subtitle text shown under a request, one turns its
 * last-update time into a short label, and one compares fresh request data with a cache to find
 * which rows need redrawing. The comparison runs as a thread-pool AsyncTask and hands its results
 * to OnDiffFoundListener on the UI thread. Positions in the ids list and the requests list are
 * taken to line up index by index.
 */
package com.pelteza.messages;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.pelteza.R;
import com.pelteza.app.CheckMateApp;
import com.pelteza.localization.TX;
import com.pelteza.models.DetailsRequest;
import com.pelteza.models.UserAvatarInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

public class RequestsAdapterUtils
{

    /**
     * Chooses the preview text in priority order: rating state first, then contact state, then
     * plain messages. The show...After fields are compared with the message count to decide
     * whether a placeholder or the real last message is shown.
     */
    public static String getLastMessagePreview(DetailsRequest request)
    {
        String lastMessagePreview = "";
        boolean hasContact = request.hasContact();
        int msgCount = request.msgCount;
        if(request.hasRating())
        {
            // With messages present, the rating label stays until the count passes
            // showRatingAfter: showRatingAfter 3 with msgCount 2 gives the rating label, and
            // msgCount 5 gives lastMessage. With no messages the rating label is always shown.
            if(request.msgCount > 0)
                lastMessagePreview = request.showRatingAfter >= msgCount
                        ? TX.getString(R.string.rating)
                        : request.lastMessage;
            else lastMessagePreview = TX.getString(R.string.rating);
        } else if(hasContact)
        {
            // showContactAfter > msgCount - 1 equals showContactAfter >= msgCount: with
            // showContactAfter 2, msgCount 2 shows the contact subtitle and msgCount 3 shows
            // lastMessage.
            lastMessagePreview = request.showContactAfter > msgCount - 1
                    ? TX.getString(R.string.req_subtitle_contact)
                    : request.lastMessage;
        } else
        {
            // With no messages, a non-empty optional message is shown, otherwise the generic
            // subtitle.
            if(msgCount == 0)
                if(!TextUtils.isEmpty(request.optionalMessage))
                    lastMessagePreview = request.optionalMessage;
                else lastMessagePreview = TX.getString(R.string.req_subtitle);
            else lastMessagePreview = request.lastMessage;
        }

        return lastMessagePreview;
    }

    /**
     * Labels request.lastUpdate with a clock time if it falls today, an upper-cased relative day
     * phrase if it falls yesterday, and otherwise a numeric date with year. The passed Calendar
     * serves as scratch space and its time is overwritten.
     */
    public static String formatLastUpdate(Context ctx, Calendar calendar, DetailsRequest request)
    {
        String time;
        // lastUpdate holds seconds: 86400 becomes 86,400,000 ms. The L suffix makes the product a
        // long.
        long timeInMillis = request.lastUpdate * 1000L;
        long currentTimeMillis = System.currentTimeMillis();
        calendar.setTimeInMillis(currentTimeMillis);
        if(DateUtils.isToday(timeInMillis))
        {
            // A timestamp later than the current moment is clamped to now, so the label never
            // shows a time still to come.
            time = DateUtils.formatDateTime
                    (
                            ctx,
                            (timeInMillis < currentTimeMillis
                                    ? timeInMillis
                                    : currentTimeMillis),
                            DateUtils.FORMAT_SHOW_TIME
                    );
        } else
        {
            // Shifting the timestamp one day forward and testing isToday detects yesterday: 22:00
            // yesterday becomes 22:00 today and matches, while two days ago lands on yesterday and
            // falls through to the numeric date.
            calendar.setTimeInMillis(timeInMillis);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            if(DateUtils.isToday(calendar.getTimeInMillis()))
            {
                // DAY_IN_MILLIS as minimum resolution makes the span whole days; the start time is
                // again capped at now.
                CharSequence timeSpanString = DateUtils.getRelativeTimeSpanString
                        (
                                timeInMillis >= currentTimeMillis
                                        ? currentTimeMillis
                                        : timeInMillis,
                                currentTimeMillis,
                                DateUtils.DAY_IN_MILLIS,
                                DateUtils.FORMAT_SHOW_DATE
                        );
                String s = timeSpanString.toString();
                time = s.toUpperCase();
            } else
            {
                time = DateUtils.formatDateTime
                        (
                                ctx,
                                timeInMillis,
                                DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_YEAR
                        );
            }
        }
        return time;
    }

    /**
     * Compares each position's new request with the cached request keyed by the id at that
     * position. The three collections are read on a worker thread after this method returns, so
     * they must stay unchanged until the listener fires.
     */
    public static void computeDiffs(
            final List<Long> ids,
            final LinkedHashMap<Long, DetailsRequest> cachedRequests,
            final List<DetailsRequest> requests,
            final OnDiffFoundListener listener)
    {
        final int size = ids.size();
        // An empty id list calls the listener synchronously on the calling thread with an empty
        // list, and no task starts.
        if(size == 0) listener.onDiffFound(new ArrayList<RequestsAdapterDataDiff>());
        else
        {
            AsyncTask<Void, Void, List<RequestsAdapterDataDiff>> task =
                    new AsyncTask<Void, Void, List<RequestsAdapterDataDiff>>()
                    {
                        @Override
                        protected List<RequestsAdapterDataDiff> doInBackground(Void... params)
                        {

                            List<RequestsAdapterDataDiff> result = new ArrayList<>();
                            final int len = requests.size();
                            int i = 0;
                            try
                            {
                                // Only indexes present in both lists are compared: with 5 ids and
                                // 3 requests, positions 3 and 4 are skipped.
                                while(i < size && i < len)
                                {
                                    DetailsRequest request = requests.get(i);
                                    DetailsRequest lastRequest = cachedRequests
                                            .get(ids.get(i));
                                    // A position whose id has no cached request produces no diff.
                                    if(lastRequest != null)
                                    {
                                        // Same id: only the picture checksum is compared, so other
                                        // field changes produce no diff. Different id: the row now
                                        // holds another request and is marked itemChanged.
                                        if(request.id == lastRequest.id)
                                        {
                                            Log.v("RequestsUtils", "Checking request " +
                                                    lastRequest.id + " for updates");
                                            String lastPictureCrc = lastRequest.userInfo.profileImageCrc32;
                                            String newPictureCrc = request.userInfo.profileImageCrc32;
                                            // Null checksums become empty so equals() cannot throw
                                            // and two missing pictures compare equal: cached "a1"
                                            // against new "b2" is a change, null against "" is
                                            // not.
                                            if(lastPictureCrc == null) lastPictureCrc = "";
                                            if(newPictureCrc == null) newPictureCrc = "";
                                            boolean pictureChanged = !lastPictureCrc
                                                    .equals(newPictureCrc);
                                            if(pictureChanged)
                                            {
                                                Log.v("RequestsUtils", "Photo was changed");
                                                RequestsAdapterDataDiff diff =
                                                        new RequestsAdapterDataDiff(i);
                                                diff.photoChanged = true;
                                                String photoUri = null;
                                                // Both URLs are built only for a non-empty checksum;
                                                // a cleared picture leaves them null.
                                                if(newPictureCrc.length() > 0)
                                                    photoUri = CheckMateApp.getInstance()
                                                            .getAvatarUrl
                                                                    (
                                                                            request.getUserId(),
                                                                            newPictureCrc
                                                                    );
                                                String fullUri = null;
                                                if(newPictureCrc.length() > 0)
                                                    fullUri = CheckMateApp.getInstance()
                                                            .getAvatarFullUrl
                                                                    (
                                                                            request
                                                                                    .getUserId(),
                                                                            newPictureCrc
                                                                    );
                                                UserAvatarInfo avatarInfo =
                                                        new UserAvatarInfo
                                                                (
                                                                        CheckMateApp.getInstance(),
                                                                        request.userInfo, photoUri,
                                                                        fullUri
                                                                );
                                                // When UserAvatarInfo asks for a local image, users
                                                // flagged isAvatar get photoChanged reset to false,
                                                // and the diff is still added with a null photoUrl.
                                                // Otherwise the remote URL is used, which is null
                                                // for a cleared picture.
                                                if(avatarInfo.shouldDisplayLocal())
                                                {
                                                    // take the photo from local storage,
                                                    // unless the user has an avatar
                                                    if(!request.userInfo.isAvatar())
                                                        diff.setPhotoUrl(
                                                                avatarInfo.getLocalPhotoUri()
                                                                        .toString()
                                                        );
                                                    else diff.photoChanged = false;
                                                } else
                                                {
                                                    // take the photo from the avatar URL
                                                    diff.setPhotoUrl(photoUri);
                                                }
                                                result.add(diff);
                                            }
                                        } else
                                        {
                                            RequestsAdapterDataDiff diff = new RequestsAdapterDataDiff
                                                    (i);
                                            diff.itemChanged = true;
                                            result.add(diff);
                                        }
                                    }
                                    i++;
                                }
                            } catch(Exception e)
                            {
                                // Any failure, such as a null userInfo, stops the scan; diffs
                                // found before it are still delivered.
                                e.printStackTrace();
                            }
                            return result;
                        }

                        @Override
                        protected void onPostExecute(List<RequestsAdapterDataDiff> objects)
                        {
                            // Runs on the UI thread, so the listener can update the adapter
                            // directly.
                            listener.onDiffFound(objects);
                        }
                    };
            // The thread-pool executor lets this task run beside other AsyncTasks instead of
            // queuing on the default serial executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
