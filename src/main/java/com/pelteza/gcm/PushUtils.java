/*
 * Builds and posts the app's system notifications for chat messages, request-rating prompts and an
 * app-rating prompt. Message notifications are rebuilt from the full list of pushes stored in the
 * local database: one stored push gives a big-text notification, and several give an inbox-style
 * summary. Both kinds post under the fixed id 1700, so each new post replaces the previous one.
 * Message and rate-request notifications go through notifyWithAvatar, which picks a large icon and
 * then calls notify, sometimes only after an asynchronous image download. Every builder reads the
 * language and sound choice from the "preferences" shared preferences and loads TX strings before
 * calling TX.getString; applySound turns the stored sound setting into either a sound or a
 * vibration.
 */
package com.pelteza.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import com.pelteza.R;
import com.pelteza.activities.CheckMateActivity;
import com.pelteza.app.CheckMateApp;
import com.pelteza.app.PhoneResolver;
import com.pelteza.app.Utils;
import com.pelteza.chat.ChatActivity;
import com.pelteza.data.DataBaseManager;
import com.pelteza.data.RequestsRepository;
import com.pelteza.data.UserAvatarsRepository;
import com.pelteza.localization.TX;
import com.pelteza.main.MainFragmentActivity;
import com.pelteza.models.CircleImageInfo;
import com.pelteza.models.CloudPeopleItem;
import com.pelteza.models.CloudPersonInfo;
import com.pelteza.models.DetailsRequest;
import com.pelteza.models.PushMessage;
import com.pelteza.models.UserAvatarInfo;
import com.pelteza.models.UserInfo;
import com.pelteza.splash.SplashActivity;
import com.pelteza.uiutils.FrescoUtils;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PushUtils {

    /**
     * Request code for the PendingIntent of a grouped notification that spans several requests; it
     * starts at 1 and grows by one each time it is used, so successive intents of that kind get
     * distinct codes.
     */
    public static int requestCounter = 1;

    /**
     * Notifies about new push message
     */
    public static void notifyPush(Context context, PushMessage pushMessage) {
        // Always asks for sound; silent re-posting goes through refreshNotifications instead.
        showPushNotification(context, pushMessage, true);
    }

    /**
     * The layout depends on how many pushes PushMessage.getAll returns, not on the new message
     * alone: for example, three stored pushes give a grouped notification of all three. A list of
     * zero or one still takes the single path with the passed pushMessage, and a null list posts
     * nothing.
     */
    public static void showPushNotification(Context context, PushMessage pushMessage,
                                            boolean playSound) {
        SQLiteDatabase database = DataBaseManager.getOrCreate(context).getDatabase();
        List<PushMessage> pushes = PushMessage.getAll(database);
        if (pushes != null) {
            if (pushes.size() > 1) {
                showGroupedMessagesNotification(context, pushes, playSound);
            } else {
                showSingleMessageNotification(context, pushMessage, playSound);
            }
        }
    }

    /**
     * Shows notification which opens the app's page in the market
     */
    public static void showRateAppNotification(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                "preferences", Context.MODE_PRIVATE);
        String appLanguage = preferences.getString("lang",
                "en");

        // TX strings must be loaded for the stored language (default "en") before the TX.getString
        // calls below.
        TX.ensureLoaded(context, appLanguage);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        // Null means no sound was ever chosen, and applySound then falls back to the default
        // notification tone.
        String storedSound = preferences.getString("notification_sound", null);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        NotificationCompat.BigTextStyle notificationStyle =
                new NotificationCompat.BigTextStyle();

        String contentTitle = TX.getString(R.string.update_app_notify_title);
        String contentText = TX.getString(R.string.update_app_notify_text);

        mBuilder.setContentTitle(contentTitle);
        mBuilder.setContentText(contentText);

        notificationStyle.setBigContentTitle(contentTitle);
        notificationStyle.bigText(contentText);

        applySound(storedSound, mBuilder);

        Intent rateAppIntent = new Intent(Intent.ACTION_VIEW);
        rateAppIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
        // With request code 0 and no flags, a later call gets back the same matching PendingIntent
        // rather than a new one.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0,
                rateAppIntent, 0);

        mBuilder.setAutoCancel(true)
                .setStyle(notificationStyle)
                .setSmallIcon(R.drawable.ic_notify)
                .setLights(Color.WHITE, 500, 1000)
                .setContentIntent(resultPendingIntent);

        // Priority and lock-screen visibility are only set on Lollipop and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setPriority(Notification.PRIORITY_HIGH);
            mBuilder.setVisibility(Notification.VISIBILITY_PRIVATE);
        }
        // This uses the same id 1700 as the message notifications, so it replaces any message
        // notification on screen, and a later message notification replaces it.
        notificationManager.notify(1700, mBuilder.build());
    }

    /**
     * Nothing is posted when no request with the push's requestId exists in the database.
     */
    public static void showSingleMessageNotification(Context context, PushMessage pushMessage,
                                                     boolean playSound) {
        SQLiteDatabase database = DataBaseManager.getOrCreate(context).getDatabase();

        DetailsRequest request = RequestsRepository.getRequestById(database,
                pushMessage.requestId);

        if (request != null) {
            Intent pushIntent;
            PendingIntent resultPendingIntent;

            SharedPreferences preferences = context.getSharedPreferences(
                    "preferences", Context.MODE_PRIVATE);
            String appLanguage = preferences.getString("lang",
                    "en");

            TX.ensureLoaded(context, appLanguage);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                    Context.NOTIFICATION_SERVICE);

            // A user with an account goes to whatever screen PushMessage.getIntent picks, carrying
            // the push itself. A user without one is sent to the splash screen.
            if (CheckMateApp.getInstance().hasAccount()) {
                pushIntent = pushMessage.getIntent(context);

                pushIntent.putExtra("push_message", pushMessage);
                // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target activity and
                // drops any activities above it, instead of stacking a new copy.
                pushIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                pushIntent.putExtra("prepare_requests_cache", true);
            } else {
                pushIntent = new Intent(context, SplashActivity.class);
            }

            // A random request code from 0 to 99999 keeps this PendingIntent apart from earlier
            // ones, so FLAG_UPDATE_CURRENT usually refreshes only its own extras; two calls can
            // still draw the same code.
            resultPendingIntent = PendingIntent.getActivity(context, new Random().nextInt(100000),
                    pushIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
            String storedSound = preferences.getString("notification_sound", null);
            NotificationCompat.BigTextStyle notificationStyle = new NotificationCompat.BigTextStyle();

            String contentTitle = Utils.getPushSenderName(pushMessage);
            String contentText = pushMessage.getText();

            mBuilder.setContentTitle(contentTitle);
            mBuilder.setContentText(contentText);
            mBuilder.setAutoCancel(false);

            notificationStyle.setBigContentTitle(contentTitle);
            notificationStyle.bigText(contentText);

            // refreshNotifications passes false here, so re-posting after a change stays silent.
            if (playSound) {
                applySound(storedSound, mBuilder);
            }

            // The notification dismisses itself when tapped.
            mBuilder.setAutoCancel(true)
                    .setStyle(notificationStyle)
                    .setSmallIcon(R.drawable.ic_notify)
                    .setLights(Color.WHITE, 500, 1000)
                    .setContentIntent(resultPendingIntent);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mBuilder.setPriority(Notification.PRIORITY_HIGH);
                mBuilder.setVisibility(Notification.VISIBILITY_PRIVATE);
            }

            try {
                String displayName;
                boolean foundInContacts;
                boolean userNameResolved;

                // Contact state and display name come from the cloud-people record for the sender
                // when one exists, and otherwise from the request's own userInfo.
                CloudPeopleItem cloudPerson = CloudPeopleItem.findById(database, pushMessage.userId);

                if (cloudPerson != null) {
                    foundInContacts = cloudPerson.foundInContacts;
                    userNameResolved = !TextUtils.isEmpty(cloudPerson.contactName);
                    displayName = new CloudPersonInfo(cloudPerson).getDisplayName();
                } else {
                    UserInfo userInfo = request.userInfo;

                    foundInContacts = userInfo.foundInContacts;
                    userNameResolved = !TextUtils.isEmpty(request.getUserProfileName());
                    displayName = new CloudPersonInfo(userInfo).getDisplayName();
                }

                // The title already holds the sender name from getPushSenderName, so the display
                // name is added as summary only when a name is known and the person is not in the
                // phone's contacts.
                if (userNameResolved && !foundInContacts) {
                    notificationStyle.setSummaryText(displayName);
                }

                // notifyWithAvatar does the actual posting, possibly later once an avatar has
                // downloaded.
                notifyWithAvatar(context, request, 1700, mBuilder,
                        notificationManager);
            } catch (Exception e) {
                // Any exception during the lookup or icon loading falls back to posting the
                // notification without a large icon.
                e.printStackTrace();
                notificationManager.notify(1700, mBuilder.build());
            }
        }
    }

    /**
     * Does nothing unless there are at least two messages. The inbox lines, title, text and tap
     * target all depend on whether the messages share one sender and one request.
     */
    public static void showGroupedMessagesNotification(Context context, List<PushMessage> messages,
                                                       boolean playSound) {
        SharedPreferences preferences = context.getSharedPreferences("preferences",
                Context.MODE_PRIVATE);
        String appLanguageCode = preferences.getString("lang",
                "en");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);

        TX.ensureLoaded(context, appLanguageCode);

        if (messages.size() > 1) {
            Intent openRequestIntent = new Intent(context, ChatActivity.class);
            openRequestIntent.putExtra("push_message", messages.get(0));

            // The first message's request id is the reference for deciding whether all messages
            // belong to one request, and it is also the request used for the avatar.
            long requestId = messages.get(0).requestId;
            boolean areRequestsTheSame = true;
            boolean areUsersTheSame = true;
            boolean areUsersTheSameList = true;
            ArrayList<CharSequence> users = new ArrayList<>();
            ArrayList<Long> requests = new ArrayList<>();
            // equalNames counts the first message plus each message whose non-null from equals the
            // previous one's. For froms A, A, B the count is 1+1+0 = 2, which differs from 3, so
            // areUsersTheSame becomes false.
            int equalNames = 0;

            PendingIntent resultIntent;

            NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(context);

            String storedSound = preferences.getString("notification_sound",
                    null);
            NotificationCompat.InboxStyle notificationStyle = new NotificationCompat.InboxStyle();

            String contentTitle;
            String contentText;

            //check if all messages from same sender
            for (int i = 0; i < messages.size(); i++) {
                PushMessage msgItem = messages.get(i);
                String sender = Utils.getPushSenderName(msgItem);

                if (users.indexOf(sender) == -1) {
                    users.add(sender);
                }

                if (i > 0) {
                    String prevFrom = messages.get(i - 1).from;
                    if (prevFrom != null && prevFrom.equals(msgItem.from)) {
                        equalNames++;
                    }
                } else {
                    equalNames++;
                }
            }

            if (equalNames != messages.size()) {
                areUsersTheSame = false;
            }

            // A second pass collects the distinct request ids and applies the same
            // consecutive-sender rule to areUsersTheSameList. It also adds each message's plain
            // text as an inbox line.
            for (int i = 0; i < messages.size(); i++) {
                PushMessage msgItem = messages.get(i);

                if (!requests.contains(msgItem.requestId)) {
                    requests.add(msgItem.requestId);
                }

                if (requestId != msgItem.requestId) {
                    areRequestsTheSame = false;
                }

                if (i > 0 && (messages.get(i - 1).from == null
                        || !messages.get(i - 1).from.equals(msgItem.from))) {
                    areUsersTheSameList = false;
                }

                notificationStyle.addLine(msgItem.text);
            }

            // Plain lines are kept only for one sender in at most one request. Otherwise the style
            // is rebuilt so that each line names its sender.
            if (areUsersTheSameList && requests.size() <= 1) {
                // use inbox style as it is
            } else {
                notificationStyle = new NotificationCompat.InboxStyle();
                for (int i = 0; i < messages.size(); i++) {
                    PushMessage msgItem = messages.get(i);

                    if (requestId != msgItem.requestId) {
                        areRequestsTheSame = false;
                    }

                    String sender = Utils.getPushSenderName(msgItem);
                    // The bold span covers the sender plus the colon, from 0 to sender.length()+1:
                    // for "Ann: hi" it bolds "Ann:".
                    Spanned text = new SpannableString(sender + ": " + msgItem.text);
                    ((SpannableString) text).setSpan(new StyleSpan(Typeface.BOLD), 0, sender.length() + 1,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    notificationStyle.addLine(text);
                }
            }

            // Messages spread over several requests open the main screen's message list with the
            // push count. Messages for one request open that request's screen, just as the single
            // notification does.
            if (!areRequestsTheSame) {
                openRequestIntent = new Intent(context, MainFragmentActivity.class);
                openRequestIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                openRequestIntent.putExtra("show_messages", true);

                openRequestIntent.putExtra("pushes_count", messages.size());

                resultIntent = PendingIntent.getActivity(context,
                        requestCounter++, openRequestIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                PushMessage pushMessage = messages.get(0);
                Intent pushIntent;

                if (CheckMateApp.getInstance().hasAccount()) {
                    pushIntent = pushMessage.getIntent(context);
                    pushIntent.putExtra("push_message", pushMessage);
                    // Unlike the single-message path, this path adds NEW_TASK and
                    // REORDER_TO_FRONT, so an existing instance of the activity is brought
                    // forward.
                    pushIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    pushIntent.putExtra("prepare_requests_cache", true);
                } else {
                    pushIntent = new Intent(context, SplashActivity.class);
                }

                resultIntent = PendingIntent.getActivity(context,
                        new Random().nextInt(100000), pushIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            if (playSound) {
                applySound(storedSound, notifyBuilder);
            }

            notifyBuilder.setContentIntent(resultIntent);
            notifyBuilder.setLights(Color.WHITE, 500, 1000);
            notifyBuilder.setVisibility(Notification.VISIBILITY_PRIVATE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                notifyBuilder.setPriority(Notification.PRIORITY_HIGH);
            }
            notifyBuilder.setAutoCancel(false);

            // For example, 5 messages across 2 requests format new_push_notification_text with 5
            // and 2, while 5 messages in 1 request format new_messages with 5.
            int newRequestsCount = requests.size();
            if (newRequestsCount > 1) {
                contentText = String.format(TX.getString(R.string.new_push_notification_text),
                        messages.size(), newRequestsCount);
            } else {
                contentText = String.format(TX.getString(R.string.new_messages),
                        messages.size());
            }

            // The title names the sender only for one sender in one request; every other case uses
            // the app name. The expanded title is only set when there is a single sender.
            if (areUsersTheSame) {
                if (newRequestsCount > 1) {
                    contentTitle = TX.getString(R.string.app_name);
                } else {
                    contentTitle = Utils.getPushSenderName(messages.get(0));
                }
                notificationStyle.setBigContentTitle(contentTitle);
            } else {
                contentTitle = TX.getString(R.string.app_name);
            }

            notifyBuilder.setSmallIcon(R.drawable.ic_notify);
            notifyBuilder.setContentTitle(contentTitle);
            notifyBuilder.setContentText(contentText);

            // The summary defaults to the count text and may be replaced by the sender's display
            // name below.
            notificationStyle.setSummaryText(contentText);
            notifyBuilder.setStyle(notificationStyle);

            try {
                // The avatar and display-name lookup runs only for a single sender, and it always
                // uses the first message's request.
                if (areUsersTheSame) {
                    SQLiteDatabase database = DataBaseManager.getOrCreate(context).getDatabase();

                    DetailsRequest request =
                            RequestsRepository.getRequestById(database, requestId);

                    if (request != null) {
                        boolean foundInContacts;
                        boolean userNameResolved;
                        String displayName;

                        CloudPeopleItem cloudPerson =
                                CloudPeopleItem.findById(database, request.getUserId());

                        if (cloudPerson != null) {
                            foundInContacts = cloudPerson.foundInContacts;

                            userNameResolved = !TextUtils.isEmpty(cloudPerson.contactName);
                            displayName = new CloudPersonInfo(cloudPerson).getDisplayName();
                        } else {
                            UserInfo userInfo = request.userInfo;

                            foundInContacts = userInfo.foundInContacts;

                            userNameResolved = !TextUtils.isEmpty(request.getUserProfileName());
                            displayName = new CloudPersonInfo(userInfo).getDisplayName();
                        }

                        if (userNameResolved && !foundInContacts) {
                            notificationStyle.setSummaryText(displayName);
                            notifyBuilder.setStyle(notificationStyle);
                        }

                        notifyWithAvatar(context, request, 1700, notifyBuilder,
                                notificationManager);
                    } else {
                        // If the request is missing, the notification is posted with no large
                        // icon.
                        notificationManager.notify(1700, notifyBuilder.build());
                    }

                } else {
                    notificationManager.notify(1700, notifyBuilder.build());
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception falls back to posting what has been built so far, without an icon.
                notificationManager.notify(1700, notifyBuilder.build());
            }
        }
    }

    /**
     * Tries to set request avatar as big icon for message notification.
     * If avatar should be displayed from contacts - we use the contact photo
     * If avatar is on the server - we load it and show the notification after it is loaded
     * Otherwise we use the contact photo or a generated icon
     *
     * @param context             Context to load contact photos
     * @param detailsRequest      Request item which icon we should load
     * @param notificationId      Identifier for notification
     * @param mBuilder            Notification builder
     * @param notificationManager Notification manager to show notification
     */
    private static void notifyWithAvatar(Context context, DetailsRequest detailsRequest,
                                         int notificationId, final NotificationCompat.Builder mBuilder,
                                         final NotificationManager notificationManager) {
        // The avatar info is looked up three ways in turn (app cache, repository, then loading it
        // from the request), and each later lookup runs only when the earlier one returned null.
        UserAvatarInfo avatarInfo =
                CheckMateApp.getInstance().getAvatarInfo(detailsRequest.getUserId());
        if (avatarInfo == null) {
            avatarInfo = UserAvatarsRepository.loadAvatar(detailsRequest.getUserId());
        }

        if (avatarInfo == null) {
            avatarInfo = CheckMateApp.getInstance().loadAvatarInfo(detailsRequest);
        }

        // The branches are checked in order, so a preferred contact photo wins over a server
        // photo. The stored local photo is used next, and a generated image is the last resort.
        if (avatarInfo.shouldDisplayLocal()) {
            // The photo is looked up by the contact's phone number. If none is found, the
            // notification is still posted, just without a large icon.
            Bitmap image = PhoneResolver.loadPhotoBitmapByPhone(context,
                    detailsRequest.userInfo.contact);
            if (image != null) {
                mBuilder.setLargeIcon(Utils.toCircleBitmap(image));
            }
            notificationManager.notify(notificationId, mBuilder.build());
        } else if (avatarInfo.hasPhoto()) {
            // The URL is built from the user id and the avatar's current CRC32 value.
            String avatarUrl = CheckMateApp.getInstance().getAvatarUrl(
                    detailsRequest.getUserId(), avatarInfo.getCurrentCrc32());

            // A final copy lets the anonymous subscriber capture the id, since the parameter
            // itself is not final.
            final int finalNotificationId = notificationId;

            // In this branch nothing is posted until the image pipeline reports a result or a
            // failure. The callbacks run on AsyncTask.THREAD_POOL_EXECUTOR, and they change the
            // builder there before building it.
            Fresco.getImagePipeline().fetchDecodedImage(FrescoUtils.buildRequest(avatarUrl), null).subscribe(new BaseBitmapDataSubscriber() {
                @Override
                public void onNewResultImpl(@Nullable Bitmap bitmap) {
                    if (bitmap != null) {
                        mBuilder.setLargeIcon(Utils.toCircleBitmap(bitmap));
                    }

                    // A null bitmap still posts the notification, only without a large icon.
                    notificationManager.notify(finalNotificationId, mBuilder.build());
                }

                @Override
                public void onFailureImpl(DataSource dataSource) {
                    notificationManager.notify(finalNotificationId, mBuilder.build());
                }
            }, AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (avatarInfo.hasLocalPhoto()) {
            Bitmap image = PhoneResolver.loadPhotoBitmapByPhone(context,
                    detailsRequest.userInfo.contact);

            if (image != null) {
                mBuilder.setLargeIcon(Utils.toCircleBitmap(image));
            }

            notificationManager.notify(notificationId, mBuilder.build());
        } else {
            // The fallback icon is a generated 200-pixel image built from the user info and made
            // circular.
            mBuilder.setLargeIcon(Utils.toCircleBitmap(CircleImageInfo.getImage(200,
                    detailsRequest.userInfo)));
            notificationManager.notify(notificationId, mBuilder.build());
        }
    }

    /**
     * Re-posts the message notification silently from the pushes now stored in the database, for
     * example when only one push is left after the others were handled. It uses the application
     * context for posting and removes the notification when the list is empty or null.
     */
    public static void refreshNotifications(Context context, SQLiteDatabase database) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);

        boolean playSound = false;
        List<PushMessage> pushes = PushMessage.getAll(database);
        boolean hasPushes = pushes != null && pushes.size() > 0;

        if (hasPushes) {
            if (pushes.size() == 1) {
                PushMessage pushMessage = pushes.get(0);

                showSingleMessageNotification(context.getApplicationContext(),
                        pushMessage, playSound);
            } else {
                showGroupedMessagesNotification(context.getApplicationContext(),
                        pushes, playSound);
            }
        } else {
            // Only id 1700 is cancelled; rate-request notifications use other ids and stay on
            // screen.
            notificationManager.cancel(1700);
        }
    }

    /**
     * Creates notification to rate request
     * Notification ID will change to have ability show several notifications instead of dismissing
     * previous
     * User must be logged in to open the chat from it
     *
     * @param context      Context to save prefs and create intents
     * @param lastMessage  Last message from user where we will take text to display
     * @param detailsToRes Request whose chat the notification opens
     */
    public static void showRateRequestNotification(Context context, PushMessage lastMessage, DetailsRequest detailsToRes) {
        // The rotating id lives in its own preference file. It starts from 1000 and is incremented
        // before use, so the first notification gets 1001. commit() writes it synchronously, so a
        // quick second call reads the new value.
        SharedPreferences ratePreference = context.getSharedPreferences(
                "rate_request_preferences", Context.MODE_PRIVATE);
        int notificationIdRes = ratePreference.getInt("rate_notification_id",
                1000);
        notificationIdRes++;
        ratePreference.edit()
                .putInt("rate_notification_id", notificationIdRes)
                .commit();

        Intent contentIntent;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);

        CheckMateApp checkMateApp = CheckMateApp.getInstance();
        // Without a stored user id and auth token, the action opens the splash screen instead of
        // the chat.
        if (checkMateApp.getSettings().getUserId() == null ||
                checkMateApp.getSettings().getAuthToken() == null) {
            contentIntent = new Intent(context, SplashActivity.class);
        } else {
            contentIntent = new Intent(context, ChatActivity.class);

            UserInfo userInfo = detailsToRes.userInfo;

            contentIntent.putExtra("request_id", detailsToRes.id);
            contentIntent.putExtra("user_name", userInfo.contactName);
            contentIntent.putExtra("user_number", userInfo.contact);
            contentIntent.putExtra("user_id", userInfo.contactId);
            contentIntent.putExtra("friend_id", userInfo.friendContactId);
            contentIntent.putExtra("friend_of", userInfo.friendOf);
            contentIntent.putExtra("profession", detailsToRes.professionTitle);
            contentIntent.putExtra("keyword", detailsToRes.professionKeyword);
            contentIntent.putExtra("user_id", userInfo.contactId);
            contentIntent.putExtra("category_id", detailsToRes.getFieldId());
            contentIntent.putExtra("show_rating", true);
            // The notification's own id goes along to the chat screen, so that screen knows which
            // notification opened it.
            contentIntent.putExtra("rate_notification_id", notificationIdRes);
            contentIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }

        SharedPreferences preferences = context.getSharedPreferences(
                "preferences", Context.MODE_PRIVATE);

        String appLanguage = preferences.getString("lang",
                "en");
        String storedSound = preferences.getString("notification_sound", null);

        TX.ensureLoaded(context, appLanguage);

        NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(context);
        // The back stack is built from ChatActivity's declared parent chain followed by the
        // content intent. Index 0 is the first parent intent, which gets the show_messages extra.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(ChatActivity.class);
        Intent parentIntent = stackBuilder.editIntentAt(0);
        parentIntent.putExtra("show_messages", true);
        parentIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        stackBuilder.addNextIntent(contentIntent);
        CheckMateActivity currentActivity = CheckMateApp.getInstance().getCurrentActivity();
        PendingIntent resultIntent;
        // The request-code-0 back-stack PendingIntent is used when no activity is current or the
        // current one is not MainFragmentActivity. When the main screen is in front, the content
        // intent is opened directly, with the notification id as its request code.
        if (currentActivity == null) {
            resultIntent = stackBuilder.getPendingIntent(0,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            if (currentActivity instanceof MainFragmentActivity) {
                resultIntent = PendingIntent.getActivity(
                        context, notificationIdRes, contentIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                resultIntent = stackBuilder.getPendingIntent(0,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }
        }

        NotificationCompat.BigTextStyle notifyStyle = new NotificationCompat.BigTextStyle();

        String separator = System.getProperty("line.separator");
        String contentTitle = Utils.getPushSenderName(lastMessage);
        // This turns the literal two-character sequence backslash-n in the text into the platform
        // line separator, so "a\nb" as stored text shows as two lines.
        String contentText = lastMessage.text.replace("\\n", separator);

        notifyBuilder.setContentTitle(contentTitle);
        notifyBuilder.setContentText(contentText);

        notifyStyle.setBigContentTitle(contentTitle);
        notifyStyle.bigText(contentText);
        // Unlike message notifications, this one always applies the stored sound; there is no flag
        // to make it silent.
        applySound(storedSound, notifyBuilder);

        // The cancel action sends a broadcast carrying this notification's id. Using that id as
        // the request code keeps each notification's cancel intent separate.
        Intent cancelIntent = new Intent(context, RateCancelButtonReceiver.class);
        cancelIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        cancelIntent.putExtra("notification_id", notificationIdRes);

        PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(
                context,
                notificationIdRes,
                cancelIntent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT
        );

        // Only the two action buttons carry intents here: one cancels through the receiver, and
        // the other opens the chat built above.
        notifyBuilder.setStyle(notifyStyle)
                .setSmallIcon(R.drawable.ic_notify)
                .setLights(Color.WHITE, 500, 1000)
                .setAutoCancel(true).addAction(0, TX.getString(R.string.rateCancel)
                        , cancelPendingIntent)
                .addAction(0, TX.getString(R.string.call),
                        resultIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notifyBuilder.setPriority(Notification.PRIORITY_HIGH);
            notifyBuilder.setVisibility(Notification.VISIBILITY_PRIVATE);
        }

        // Posting under the rotating id lets several rate prompts show at once instead of
        // replacing each other.
        notifyWithAvatar(context, detailsToRes, notificationIdRes, notifyBuilder,
                notificationManager);
    }

    /**
     * A null setting uses the default notification sound, "no_sound" disables sound, and any other
     * value is parsed as a sound URI.
     */
    public static void applySound(String storedSound, NotificationCompat.Builder mBuilder) {
        Uri soundUri;
        if (storedSound == null) {
            soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        } else {
            if (storedSound.equals("no_sound")) {
                soundUri = null;
            } else {
                soundUri = Uri.parse(storedSound);
            }
        }

        if (soundUri != null) {
            mBuilder.setSound(soundUri);
        } else {
            // Vibration replaces sound only when sound is off. In this pattern the first value is
            // a 200 ms delay and the second a 200 ms vibration.
            mBuilder.setVibrate(new long[]{200, 200});
        }
    }

}
