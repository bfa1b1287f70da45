/*
 * Drives a RecyclerView chat screen from an in-memory list of Message objects, followed by footer
 * rows. It picks a row layout from Message.type (0 message_in, 1 message_out, 2 system, 3 contact,
 * 4 rating, 20 footer) and from an adapter-wide outgoing flag. The constructor measures a sample
 * formatted time once and derives the paddings, width limits and no-break-space suffixes that the
 * text binders use to place the timestamp beside or below a bubble. Binders compare each row's
 * header with the previous message's header to hide repeated headers and to choose sequence
 * bubbles with tighter margins. Contact and rating rows are tracked by pendingPosition and
 * ratingPosition, and the mark methods set their status (1, 2 or 3), patch the row on screen
 * through the layout manager, then rebind.
 */
package com.pelteza.chat;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelteza.R;
import com.pelteza.app.Utils;
import com.pelteza.localization.TX;
import com.pelteza.models.Message;
import com.pelteza.uiutils.HtmlTagHandler;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Applies to the whole adapter, not to a single message: it chooses the layout inflated for
     * types 2, 3 and 4, and it flips the bubble drawables and the sequence rules in the binders.
     */
    private boolean outgoing = false;

    /**
     * Index in messages of the rating row appended by addPendingMessage. The rating mark methods
     * do nothing while it is NO_POSITION.
     */
    private int ratingPosition = RecyclerView.NO_POSITION;
    /**
     * Index in messages of the contact row from addContactMessage, reset only by removePending.
     * Other insertions and removals do not shift it.
     */
    private int pendingPosition = RecyclerView.NO_POSITION;
    /**
     * Stored by addPendingMessage together with pendingIndex. Neither value is read within this
     * class.
     */
    String pendingTag;
    int pendingIndex;

    Context context;
    /**
     * Backing list for the message rows. Footer rows are not stored here; they follow its last
     * index in adapter positions.
     */
    List<Message> messages;

    /**
     * May be null. bindContact attaches its resend listeners only when it is set.
     */
    ChatAdapterListener listener;
    /**
     * Passed to every prepareDate call. It stays null until setDateFormat is called.
     */
    private DateFormat dateFormat;

    /**
     * These four values are set by setContactInfo and are not read within this class.
     */
    String contactName;
    String contactPhone;
    String contactEmail;
    boolean contactSaved;

    /**
     * Controls the confirmation label on incoming contact rows. It is set from addContactMessage's
     * persist argument and forced to true by showContactAfterRating.
     */
    private boolean showContactNote;
    /**
     * Both titles are adapter-wide. contactTitleExtra, when non-empty, appears in statusView of
     * each bound contact row; contactTitle is stored but not read here.
     */
    private String contactTitle;
    private String contactTitleExtra;

    /**
     * Shared by the HtmlTagHandler built in the constructor and by the handlers bindContact
     * creates on each bind.
     */
    private HtmlTagHandler.TagClickListener tagClickListener;

    /**
     * Copies of the message_pane layout params from freshly inflated incoming and outgoing
     * layouts. The copies get a small side margin added.
     */
    private RelativeLayout.LayoutParams inParams;
    private RelativeLayout.LayoutParams inParamsWithMargin;

    private RelativeLayout.LayoutParams outParams;
    private RelativeLayout.LayoutParams outParamsWithMargin;

    /**
     * Used only in the constructor, to measure the width of the sample time string.
     */
    private Paint textPaint;

    /**
     * Overflow threshold (70dp). A text whose single-line width overflows its limit by less than
     * this gets the time on its own line below; a larger overflow gets a suffix and the time
     * overlaid on the last line.
     */
    private int wrapWidth;

    /**
     * Right padding reserved for the time inside a short incoming bubble. The Long variant is
     * chosen when a message's own time string is longer than 7 characters.
     */
    private int inTimePadding;
    private int inTimePaddingLong;

    /**
     * Outgoing counterparts of the incoming time paddings, chosen by the same
     * more-than-7-characters test in layoutOutText.
     */
    private int outTimePadding;
    private int outTimePaddingLong;

    /**
     * Small right padding (4dp) used when a long text may fill the bubble width.
     */
    private int textPadding;

    /**
     * Single shared label for system rows on the outgoing layout. Each addSystemMessage call
     * replaces it, so every such row shows the latest value at its next bind.
     */
    private String systemText;

    /**
     * Width budgets: screen width minus the time padding, the avatar size and textPadding.
     */
    private int outMaxWidth;
    private int inMaxWidth;
    /**
     * Strings of no-break spaces appended to long texts so that their last line leaves room for
     * the time overlaid on it.
     */
    private String inSuffix;
    private String outSuffix;

    /**
     * A run of no-break-space HTML entities appended after the HTML bodies of contact, rating and
     * system rows.
     */
    private String spacerHtml;

    /**
     * Shared by rating and system rows. Contact rows build their own getter and handler on every
     * bind.
     */
    private Html.ImageGetter imageGetter;
    private HtmlTagHandler tagHandler;

    /**
     * View types of the footer rows, in display order. The footer at adapter position p reads
     * index p minus messages.size().
     */
    List<Integer> footerTypes;

    /**
     * Taken from the RecyclerView at construction. The mark methods use it to reach views on
     * screen for immediate updates.
     */
    private LinearLayoutManager layoutManager;

    private int colorAccent;
    private int colorSecondary;

    /**
     * Top margins: marginSmall (5dp) separates distinct bubbles and marginTiny (2dp) is used
     * inside a sequence. A bubble under a visible header gets 0.
     */
    private int marginSmall;
    private int marginTiny;

    /**
     * rView must already have its layout manager set, because it is cast to LinearLayoutManager at
     * the end. Every width, padding and suffix is computed once here, from the screen width and
     * time format at that moment.
     */
    public ChatAdapter(Context context, RecyclerView rView, ChatAdapterListener listener) {
        this.context = context;
        messages = new ArrayList<>();
        tagClickListener = new ChatAdapterRateTagClickListener(this);
        this.listener = listener;

        // Small side margin added to the WithMargin copies of the params below.
        int dpMargin = context.getResources().getDimensionPixelOffset(R.dimen.rel_margin_small);

        LayoutInflater lInflater = LayoutInflater.from(context);
        // Get default params for incoming chat views.
        RelativeLayout inView = (RelativeLayout) lInflater.inflate(R.layout.message_in, rView, false);
        ViewGroup inPane = (LinearLayout) inView.findViewById(R.id.message_pane);
        inParams = (RelativeLayout.LayoutParams) inPane.getLayoutParams();
        // The margins are set explicitly after the copy. Left and top come from the copy, the
        // right margin is replaced by dpMargin, and the bottom is taken from inParams.
        inParamsWithMargin = new RelativeLayout.LayoutParams((ViewGroup.LayoutParams) inParams);
        inParamsWithMargin.setMargins(inParamsWithMargin.leftMargin, inParamsWithMargin.topMargin, dpMargin, inParams.bottomMargin);

        // Get default params for outgoing chat views.
        RelativeLayout outView = (RelativeLayout) lInflater.inflate(R.layout.message_out, rView, false);
        ViewGroup outPane = (LinearLayout) outView.findViewById(R.id.message_pane);
        outParams = (RelativeLayout.LayoutParams) outPane.getLayoutParams();
        outParamsWithMargin = new RelativeLayout.LayoutParams((ViewGroup.LayoutParams) outParams);
        // The outgoing copy is pinned to the parent's right edge and gets the small margin on its
        // left side instead.
        outParamsWithMargin.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        outParamsWithMargin.setMargins(dpMargin, outParams.topMargin, outParams.rightMargin, outParams.bottomMargin);

        // Measure the widths of time elements in the current format.
        Calendar c = Calendar.getInstance();
        // Setting hour and minute to 10 gives two digits for each. The sample's length and width
        // then depend on the time format (for example an AM/PM marker) rather than on the current
        // clock.
        c.set(Calendar.HOUR, 10);
        c.set(Calendar.MINUTE, 10);
        String time = DateUtils.formatDateTime(this.context, c.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME);

        // timeLen drives the branches below. For example, an 8-character sample takes the
        // longer-format branches, while a 5-character one takes the shorter paddings.
        int timeLen = time.length();

        textPaint = new Paint();
        textPaint.setTextSize(context.getResources().getDimension(R.dimen.font_secondary_size));

        Resources res = context.getResources();
        wrapWidth = Utils.dpToPx(context, 70);
        int timeWidth = (int) textPaint.measureText(time);

        // Longer formats get a 7dp gap plus a Long variant 7dp wider. Shorter formats get a 14dp
        // gap, and inTimePaddingLong is not assigned in that branch.
        if (timeLen > 7) {
            inTimePadding = timeWidth + Utils.dpToPx(context, 7);
            inTimePaddingLong = inTimePadding + Utils.dpToPx(context, 7);
        } else {
            inTimePadding = timeWidth + Utils.dpToPx(context, 14);
        }

        // The outgoing padding adds the message_time_padding_out dimension to the incoming one.
        // Its Long variant adds 6dp more when timeLen is at least 7, so a 7-character sample gets
        // it here even though the incoming branch above needs more than 7.
        outTimePadding = (int) (inTimePadding + res.getDimension(R.dimen.message_time_padding_out));
        if (timeLen >= 7) {
            outTimePaddingLong = outTimePadding + Utils.dpToPx(context, 6);
        } else {
            outTimePaddingLong = outTimePadding;
        }

        int iconWidth = (int) res.getDimension(R.dimen.chat_avatar_size);
        textPadding = Utils.dpToPx(context, 4);

        int screenWidth = res.getDisplayMetrics().widthPixels;

        // Example: a 1080px screen with outTimePadding 150, avatar 96 and textPadding 8 gives an
        // outMaxWidth of 826. bindMessageOut subtracts outTimePadding again, so texts up to 676px
        // wide keep the simple layout.
        outMaxWidth = screenWidth - (outTimePadding + iconWidth + textPadding);
        inMaxWidth = screenWidth - (inTimePadding + iconWidth + textPadding);

        // The suffix base holds one no-break space per time character plus one, so it grows with
        // the time format.
        StringBuilder builder = new StringBuilder();
        builder.append("\u00A0");
        for (int i= 0; i < timeLen; i++) {
            builder.append("\u00A0");
        }

        if (timeLen >= 7) {
            // inSuffix must be read before the append on the next line, which changes builder
            // itself. Example: timeLen 8 gives a 9-space base, so inSuffix has 12 spaces and
            // outSuffix 13; timeLen 5 gives a 6-space base, so 10 and 11.
            inSuffix = builder.toString() + "\u00A0\u00A0\u00A0";
            outSuffix = builder.append("\u00A0\u00A0\u00A0\u00A0").toString();
        } else {
            inSuffix = builder.toString() + "\u00A0\u00A0\u00A0\u00A0";
            outSuffix = builder.append("\u00A0\u00A0\u00A0\u00A0\u00A0").toString();
        }

        spacerHtml = "&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;";
        imageGetter = new ChatAdapterMessageImageGetter(this);

        tagHandler = new HtmlTagHandler(tagClickListener);
        footerTypes = new ArrayList<>();
        // A manager that is not a LinearLayoutManager throws ClassCastException here, while a null
        // one passes the cast.
        layoutManager = (LinearLayoutManager) rView.getLayoutManager();
        colorAccent = ContextCompat.getColor(context, R.color.colorAccent);
        colorSecondary = ContextCompat.getColor(context, R.color.colorPrimaryDark);
        marginSmall = Utils.dpToPx(context, 5);
        marginTiny = Utils.dpToPx(context, 2);
    }

    /**
     * Only stores the format. Messages already prepared keep their formatted date until
     * refreshDates runs.
     */
    public void setDateFormat(DateFormat format) {
        dateFormat = format;
    }


    /**
     * Inserts a type 4 message with status 2 at pos, appending when pos is at or past the end. A
     * negative pos makes add throw; the exception is caught and printed. ratingPosition is left
     * unchanged.
     */
    public void insertMessage(String msg, int pos, long ts) {
        try {
            Message message = new Message(4, msg);
            message.ts = ts;
            message.setStatus(2);
            message.prepareDate(this.context, dateFormat);
            if (pos < messages.size()) {
                messages.add(pos, message);
            } else {
                messages.add(message);
            }
            // A full rebind also redraws the neighbouring rows, whose header and sequence styling
            // depend on the message before them.
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setContactInfo(String name, String phone, String email, boolean isSaved) {
        // Set contact info to be sent when adding a new contact message to the chat.
        contactName = name;
        contactPhone = phone;
        contactEmail = email;
        contactSaved = isSaved;
    }

    /**
     * Adds a contact message to the chat and remembers its position as the pending one.
     */
    public void addContactMessage(String msg, String titleInfo, String titleOutgoing,
                                  long timestamp, int pos, boolean persist, boolean animate) {
        // These values are adapter-wide, so a later call changes the title and note of every
        // contact row at its next bind.
        contactTitleExtra = titleInfo;
        contactTitle = titleOutgoing;
        showContactNote = persist;

        try {
            Message message = new Message(3, msg);
            message.setStatus(2);
            message.ts = timestamp;
            message.prepareDate(context, dateFormat);

            // pendingPosition always ends up as the index where the message actually sits.
            // Example: with 5 messages and pos 9, the message is appended and pendingPosition
            // becomes 4.
            if (pos < messages.size()) {
                pendingPosition = pos;
                messages.add(pos, message);
            } else {
                messages.add(message);
                pendingPosition = messages.size() - 1;
            }

            //  Attempt to animate a new message if requested.
            if(animate) {
                notifyItemInserted(pendingPosition);
            } else {
                notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Marks the pending contact row as sent. If the row is on screen its icon flips at once;
     * status 2 then makes bindContact show the done icon from now on. pendingPosition stays set,
     * and nothing happens while it is NO_POSITION.
     */
    public void markPendingSent() {
        if (pendingPosition != RecyclerView.NO_POSITION) {
            try {
                Message message = messages.get(pendingPosition);
                if (message != null) {
                    View pendingView = layoutManager.findViewByPosition(pendingPosition);
                    if (pendingView != null) {
                        ChatAdapterUtils.flipIcon(pendingView, R.drawable.ic_done_black_24dp);
                    }
                    message.setStatus(2);
                    notifyDataSetChanged();
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mark the pending contact message as waiting, and hides the retry label.
     */
    public void markPendingWaiting() {
        if (pendingPosition != RecyclerView.NO_POSITION) {
            try {
                Message message = messages.get(pendingPosition);

                if (message != null) {
                    View pendingView = layoutManager.findViewByPosition(pendingPosition);
                    if (pendingView != null) {
                        View retryLabel = pendingView.findViewById(R.id.send_retry_label);
                        retryLabel.setVisibility(View.GONE);
                    }
                    // Status 1 makes bindContact hide the retry prompt, drop the resend listeners
                    // and show the error icon on the outgoing layout.
                    message.setStatus(1);
                    notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds a pending contact message to the specified view holder.
     */
    private void bindContact(int position, RecyclerView.ViewHolder viewHolder) {
        ChatAdapterContactViewHolder holder = (ChatAdapterContactViewHolder) viewHolder;

        Message msg = messages.get(position);
        // Clears any listener left on a recycled row. Only the status-3 outgoing branch sets one
        // again.
        holder.rootLayout.setOnClickListener(null);
        String nameLabel =
                TX.getString(outgoing ? R.string.chat_contact_confirmed_label :
                        R.string.details_save_label);
        holder.nameView.setText(nameLabel);

        // timeView receives the HTML body and messageView receives the time further down. A new
        // contact image getter and tag handler are built for every bind.
        holder.timeView.setText(Html.fromHtml(msg.msg + " " + spacerHtml,
                new ChatAdapterContactImageGetter(this),
                new HtmlTagHandler(tagClickListener)));

        String headerLabel = msg.getHeader();
        boolean hasDetailLabel = false;
        boolean sequence = false;

        // This is the live params object of rootLayout, edited in place. Every path below sets the
        // top margin again, so recycled rows don't keep a stale margin.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.rootLayout.getLayoutParams();

        if (position > 0) {
            Message lastMessage = messages.get(position - 1);
            String lastHeader = lastMessage.getHeader();

            // The badge shows only when the previous header is non-null, differs from this one,
            // and this one is non-empty. Example: "Yesterday" followed by "Today" shows it;
            // "Today" followed by "Today" hides it; a null previous header hides it.
            if (!(lastHeader == null || (lastHeader.equals(headerLabel) || TextUtils.isEmpty(msg.getHeader())))) {
                hasDetailLabel = true;
            }

            // Continue a sequence of bubbles from the same side.
            if ((lastMessage.type == 0 && !outgoing) && !hasDetailLabel) {
                holder.rootLayout.setBackgroundResource(R.drawable.chat_bubble_in_sequence);
                params = (RelativeLayout.LayoutParams) holder.rootLayout.getLayoutParams();
                params.setMargins(params.leftMargin, marginTiny, params.rightMargin, params.bottomMargin);
                sequence = true;
            } else if ((lastMessage.type == 1 && outgoing) && !hasDetailLabel) {
                holder.rootLayout.setBackgroundResource(R.drawable.chat_bubble_out_sequence);
                params = (RelativeLayout.LayoutParams) holder.rootLayout.getLayoutParams();
                params.setMargins(params.leftMargin, marginTiny, params.rightMargin, params.bottomMargin);
                sequence = true;
            }
        } else {
            // The first row always shows its header badge.
            hasDetailLabel = true;
        }

        if (hasDetailLabel) {
            holder.badgeLayout.setVisibility(View.VISIBLE);
            holder.countView.setText(msg.getHeader());
        } else {
            holder.badgeLayout.setVisibility(View.GONE);
        }

        // Outgoing rows show a status icon. Status 3 adds the retry prompt and, when a listener
        // exists, resend listeners on the bubble and the action area. Status 2 shows the done
        // icon, and any other status shows the error icon without a prompt.
        if (outgoing) {
            if (!sequence) {
                params.setMargins(params.leftMargin, hasDetailLabel ? 0 : marginSmall, params.rightMargin, params.bottomMargin);
                holder.rootLayout.setBackgroundResource(R.drawable.chat_bubble_out);
            }

            holder.avatarView.setVisibility(View.VISIBLE);

            if (msg.getStatus() == 3) {
                holder.avatarView.setImageResource(R.drawable.ic_error_outline_black_24dp);
                holder.unreadView.setText(TX.getString(R.string.chat_send_retry_prompt));
                holder.unreadView.setVisibility(View.VISIBLE);
                if (listener != null) {
                    holder.rootLayout.setOnClickListener(new ChatAdapterContactBubbleResendListener(this));

                    holder.actionLayout.setOnClickListener(new ChatAdapterContactActionResendListener(this));
                }
            } else {
                holder.rootLayout.setOnClickListener(null);
                holder.actionLayout.setOnClickListener(null);
                holder.unreadView.setVisibility(View.GONE);
                if (msg.getStatus() == 2) {
                    // The contact message has been sent.
                    holder.avatarView.setImageResource(R.drawable.ic_done_black_24dp);
                } else {
                    holder.avatarView.setImageResource(R.drawable.ic_error_outline_black_24dp);
                }
            }
        } else {
            if (!sequence) {
                params.setMargins(params.leftMargin, hasDetailLabel ? 0 : marginSmall, params.rightMargin, params.bottomMargin);
                holder.rootLayout.setBackgroundResource(R.drawable.chat_bubble_in);
            }


            // Incoming contact rows never show the status icon or the prompt. Their confirmation
            // note depends only on showContactNote.
            holder.avatarView.setVisibility(View.GONE);
            holder.unreadView.setVisibility(View.GONE);

            if (showContactNote) {
                holder.labelView.setText(Html.fromHtml(TX.getString(R.string.chat_contact_confirmation) + " " + spacerHtml));
                holder.labelView.setVisibility(View.VISIBLE);
            } else {
                holder.labelView.setVisibility(View.GONE);
            }
        }

        //  Static label and timestamp lines.
        holder.detailView.setMovementMethod(LinkMovementMethod.getInstance());
        holder.detailView.setLinksClickable(true);
        holder.timeView.setVisibility(View.VISIBLE);
        holder.messageView.setText(msg.getTime());

        //  Bind a title if one is provided in the original save contact message.
        boolean hasTitleInfo = !TextUtils.isEmpty(contactTitleExtra);
        // contactTitleExtra is parsed with the shared tagHandler and no image getter.
        if (hasTitleInfo) {
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setText(Html.fromHtml(contactTitleExtra + " " + spacerHtml, null, tagHandler));
        } else {
            holder.statusView.setVisibility(View.GONE);
        }
    }

    /** Once the user rated the shared contact, its card shows the note to save the number. */
    public void showContactAfterRating() {
        showContactNote = true;
        notifyDataSetChanged();
    }

    public void setOutgoing(boolean out) {
        outgoing = out;
    }

    /**
     * The footer index is the adapter position minus the message count; for example, with 10
     * messages, position 11 reads footerTypes[1]. Types 1 to 5 choose a prompt string, and any
     * other value leaves the recycled text unchanged.
     */
    private void bindFooter(int pos, RecyclerView.ViewHolder vh) {
        ChatAdapterFooterViewHolder footHolder = (ChatAdapterFooterViewHolder) vh;
        int footPos = pos - messages.size();

        int feedbackType = footerTypes.get(footPos);
        switch(feedbackType) {
            case 1:
                footHolder.footerText.setText(TX.getString(R.string.chat_btn_tap_to_leave_phone_rating));
                break;
            case 2:
                footHolder.footerText.setText(TX.getString(R.string.chat_btn_tap_to_leave_store_rating));
                break;
            case 3:
                footHolder.footerText.setText(TX.getString(R.string.chat_btn_tap_to_leave_feedback));
                break;
            case 4:
                footHolder.footerText.setText(TX.getString(R.string.chat_btn_tap_to_leave_help));
                break;
            case 5:
                footHolder.footerText.setText(TX.getString(R.string.chat_btn_tap_to_leave_feature));
                break;
        }
    }

    /**
     * Uses the same header rule as bindContact, but at position 0 the header stays hidden. The
     * sequence test is mirrored: an outgoing adapter continues after a type 0 row with the
     * in-sequence drawable, and an incoming one continues after a type 1 row with the out-sequence
     * drawable.
     */
    private void bindRating(int position, RecyclerView.ViewHolder viewHolder) {
        ChatAdapterRatingViewHolder holder = (ChatAdapterRatingViewHolder) viewHolder;

        Message msg = messages.get(position);

        // The resend listener on divider is cleared first. It is set again only for status 3 rows
        // on the incoming layout.
        holder.divider.setOnClickListener(null);

        String headerLabel = msg.getHeader();
        RelativeLayout.LayoutParams params;
        boolean hasHeader = false;
        boolean applyMargin = false;

        // Live params of bubbleLayout, edited in place. Each path below sets the top margin.
        params = (RelativeLayout.LayoutParams) holder.bubbleLayout.getLayoutParams();

        if (position > 0) {
            Message lastMessage = messages.get(position - 1);
            String lastHeader = lastMessage.getHeader();

            if (!(lastHeader == null || (lastHeader.equals(headerLabel) || TextUtils.isEmpty(msg.getHeader())))) {
                hasHeader = true;
            }
            // Continue a sequence of bubbles from the same side.
            if ((lastMessage.type == 0 && outgoing) && !hasHeader) {
                holder.bubbleLayout.setBackgroundResource(R.drawable.chat_bubble_in_sequence);
                params.setMargins(params.leftMargin, marginTiny, params.rightMargin, params.bottomMargin);
                applyMargin = true;
            } else if ((lastMessage.type == 1 && !outgoing) && !hasHeader) {
                holder.bubbleLayout.setBackgroundResource(R.drawable.chat_bubble_out_sequence);
                params.setMargins(params.leftMargin, marginTiny, params.rightMargin, params.bottomMargin);
                applyMargin = true;
            }
        }

        if (hasHeader) {
            holder.containerLayout.setVisibility(View.VISIBLE);
            holder.labelText.setText(msg.getHeader());
        } else {
            holder.containerLayout.setVisibility(View.GONE);
        }

        // On the outgoing layout the icon and detail text are hidden and the bubble uses
        // chat_bubble_in. The incoming layout uses chat_bubble_out and shows the status icon.
        if (outgoing) {
            holder.iconView.setVisibility(View.GONE);
            holder.detailText.setVisibility(View.GONE);

            if (!applyMargin) {
                holder.bubbleLayout.setBackgroundResource(R.drawable.chat_bubble_in);
                params.setMargins(params.leftMargin, hasHeader ? 0 : marginSmall, params.rightMargin, params.bottomMargin);
            }
        } else {
            if (!applyMargin) {
                holder.bubbleLayout.setBackgroundResource(R.drawable.chat_bubble_out);
                params.setMargins(params.leftMargin, hasHeader ? 0 : marginSmall, params.rightMargin, params.bottomMargin);
            }

            // Status 2 shows the done icon. Status 3 shows the error icon, the retry text and a
            // resend listener on divider. Any other status shows the error icon only.
            if (msg.getStatus() == 2) {
                holder.iconView.setImageResource(R.drawable.ic_done_black_24dp);
                holder.detailText.setVisibility(View.GONE);
            } else {
                holder.iconView.setImageResource(R.drawable.ic_error_outline_black_24dp);
                if (msg.getStatus() == 3) {
                    holder.detailText.setText(TX.getString(R.string.rating_send_retry_prompt));
                    holder.detailText.setVisibility(View.VISIBLE);
                    holder.divider.setOnClickListener(new ChatAdapterRatingResendListener(this));
                } else {
                    holder.detailText.setVisibility(View.GONE);
                }
            }

            holder.iconView.setVisibility(View.VISIBLE);
        }

        // Title and inner message values.
        holder.titleText.setText(TX.getString(outgoing ?
                R.string.chat_rating_title_confirmed : R.string.chat_rating_title_snack));


        // The body is HTML followed by the spacer, parsed with the shared getter and handler.
        String msgBody = msg.msg + " " + spacerHtml;

        holder.subtitleText.setText(Html.fromHtml(msgBody, imageGetter, tagHandler));
        holder.subtitleText.setVisibility(View.VISIBLE);

        holder.valueText.setText(msg.getTime());
    }

    /**
     * systemText is shared, so every system row on the outgoing layout shows the label from the
     * latest addSystemMessage. Links inside the body are made clickable.
     */
    private void bindSystem(int pos, RecyclerView.ViewHolder vh) {
        ChatAdapterSystemViewHolder holder = (ChatAdapterSystemViewHolder) vh;
        Message msg = messages.get(pos);

        holder.messageText.setText(Html.fromHtml(msg.msg + " " + spacerHtml, imageGetter, tagHandler));
        holder.messageText.setMovementMethod(LinkMovementMethod.getInstance());
        holder.messageText.setLinksClickable(true);
        holder.messageText.setVisibility(View.VISIBLE);

        holder.timeText.setText(msg.getTime());
        if (outgoing ) {
            holder.labelText.setText(Html.fromHtml(systemText + spacerHtml));
        } else {
            holder.iconView.setVisibility(View.VISIBLE);
        }

        String newHeader = msg.getHeader();
        String oldHeader = null;

        if (pos > 0) {
            Message lastMessage = messages.get(pos - 1);
            oldHeader = lastMessage.getHeader();
        }

        // Collapse header label and show it depending on the previous message.
        if (oldHeader != null && (oldHeader.equals(newHeader) || TextUtils.isEmpty(msg.getHeader()))) {
            holder.containerLayout.setVisibility(View.GONE);
            if (pos > 0) {
                Message lastMessage = messages.get(pos - 1);
                boolean sequence = ((lastMessage.type == 0 && outgoing) || (lastMessage.type == 1 && !outgoing));
                if (sequence) {
                }
            }
        } else {
            holder.containerLayout.setVisibility(View.VISIBLE);
            holder.nameText.setText(msg.getHeader());
        }
    }

    /**
     * Status and header are bound first, then the text is laid out by width, and finally the
     * failure label and bubble listener are set. Both are reset on every bind, so recycled rows
     * lose stale listeners.
     */
    private void bindMessageOut(int pos, RecyclerView.ViewHolder vh) {
        ChatAdapterMessageOutViewHolder holder = (ChatAdapterMessageOutViewHolder) vh;
        Message msg = messages.get(pos);

        bindOutStatus(holder, msg, pos);
        bindOutHeader(holder, pos, msg);

        // space is how far the single-line text width exceeds outMaxWidth minus outTimePadding.
        // Example with a 676px limit and a 140px wrapWidth: a 500px text gives -176 and the simple
        // layout; 700px gives 24, so the time drops below the text; 900px gives 224, so outSuffix
        // is appended.
        int space = (int) holder.messageText.getPaint().measureText(msg.msg) - (outMaxWidth - outTimePadding);
        boolean simpleLayout = space < 0;

        if (simpleLayout) {
            // Passes the length of this message's own time string. More than 7 characters selects
            // outTimePaddingLong.
            layoutOutText(holder, msg.msg, msg.getTime().length());
        } else {
            layoutOutTextCompact(holder, msg.msg, space);
        }

        if(msg.getStatus() == 3) {
            holder.statusText.setText(TX.getString(R.string.message_failed_check_label));
            holder.statusText.setVisibility(View.VISIBLE);
            holder.bubbleLayout.setOnClickListener(new ChatAdapterMessageBubbleResendListener(this, msg, pos));

        } else {
            holder.statusText.setVisibility(View.GONE);
            holder.bubbleLayout.setOnClickListener(null);
        }
    }

    /**
     * Status 3 sets the status icon and leaves the time color unchanged. Other statuses reset the
     * time color first. Status 2 then shows the done icon, status 1 the status icon, and anything
     * else hides the icon with INVISIBLE, which still keeps its space.
     */
    private void bindOutStatus(ChatAdapterMessageOutViewHolder holder, Message msg, int pos) {
        holder.timeText.setText(msg.getTime());
        holder.statusIcon.setVisibility(View.VISIBLE);
        if(msg.getStatus() == 3) {
            holder.statusIcon.setImageResource(R.drawable.ic_message_status);
        } else {
            holder.timeText.setTextColor(colorSecondary);
            if(msg.getStatus() == 2) {
                holder.statusIcon.setImageResource(R.drawable.ic_done_black_24dp);
            } else if (msg.getStatus() == 1) {
                holder.statusIcon.setImageResource(R.drawable.ic_message_status);
            } else {
                holder.statusIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The header collapses only when the previous header is non-null and equal to this one; an
     * empty header gets no special case here. When it collapses, the sequence rule chooses between
     * the 2dp in-sequence bubble and a normal bubble with a 5dp gap.
     */
    private void bindInHeader(ChatAdapterMessageInViewHolder holder, int pos, Message msg) {
        boolean hasOldHeader  = pos > 0;
        String oldHeader = hasOldHeader ? messages.get(pos - 1).getHeader() : null;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.bubbleLayout.getLayoutParams();

        // Collapse header label and show it depending on the previous message.
        if (oldHeader != null && (oldHeader.equals(msg.getHeader()))) {
            holder.containerLayout.setVisibility(View.GONE);
            if (pos > 0) {
                Message lastMessage = messages.get(pos - 1);

                boolean sequence = ((lastMessage.type == 0 ||
                        (lastMessage.type == 3 && !outgoing) ||
                        (lastMessage.type == 4 && outgoing)));
                // At index 1 the general rule is replaced: only a system row before it, with an
                // outgoing adapter, counts. Example: type 0 rows with header "Today" at indices 0
                // and 1 give false, so the second row gets a normal bubble; the same pair at
                // indices 5 and 6 gives true.
                if (pos == 1) { // The previous message is the first one in the list.
                    sequence = ((lastMessage.type == 2 && outgoing));
                }

                if (sequence) {
                    holder.bubbleLayout.setBackgroundResource(R.drawable.chat_bubble_in_sequence);
                    params.setMargins(params.leftMargin, marginTiny, params.rightMargin, params.bottomMargin);
                } else {
                    holder.bubbleLayout.setBackgroundResource(R.drawable.chat_bubble_in);
                    params.setMargins(params.leftMargin, marginSmall, params.rightMargin, params.bottomMargin);
                }
            } else {
                holder.bubbleLayout.setBackgroundResource(R.drawable.chat_bubble_in);
                params.setMargins(params.leftMargin, 0, params.rightMargin, params.bottomMargin);
            }
        } else {
            // A visible header always resets the bubble to the normal drawable with a zero top
            // margin.
            holder.containerLayout.setVisibility(View.VISIBLE);
            holder.nameText.setText(msg.getHeader());
            holder.bubbleLayout.setBackgroundResource(R.drawable.chat_bubble_in);
            params.setMargins(params.leftMargin, 0, params.rightMargin, params.bottomMargin);
        }
    }

    /**
     * Mirrors bindInHeader for outgoing bubbles, except that an empty previous header never
     * merges. A sequence follows a type 1 row, a contact row on an outgoing adapter, or a rating
     * row on an incoming one.
     */
    private void bindOutHeader(ChatAdapterMessageOutViewHolder holder, int pos, Message msg) {
        boolean hasOldHeader  = pos > 0;
        String oldHeader = hasOldHeader ? messages.get(pos - 1).getHeader() : null;
        boolean mergedHeader = (oldHeader != null && oldHeader.length() > 0 && oldHeader.equals(msg.getHeader()));

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.bubbleLayout.getLayoutParams();

        // Collapse header label and show it depending on the previous message.
        if (oldHeader != null && mergedHeader) {
            if (hasOldHeader) {
                Message lastMessage = messages.get(pos - 1);
                boolean sequence = ((lastMessage.type == 1) ||
                        (lastMessage.type == 3 && outgoing) ||
                        (lastMessage.type == 4 && !outgoing));
                // At index 1 only a system row before it, on an incoming adapter, starts a
                // sequence.
                if (pos == 1) {
                    // The previous message is the first one in the list.
                    sequence = lastMessage.type == 2 && !outgoing;
                }
                if (sequence) {
                    holder.bubbleLayout.setBackgroundResource(R.drawable.chat_bubble_out_sequence);
                    params.setMargins(params.leftMargin, marginTiny, params.rightMargin, params.bottomMargin);
                } else {
                    params.setMargins(params.leftMargin, marginSmall, params.rightMargin, params.bottomMargin);
                    holder.bubbleLayout.setBackgroundResource(R.drawable.chat_bubble_out);
                }
            } else {
                holder.bubbleLayout.setBackgroundResource(R.drawable.chat_bubble_out);
                params.setMargins(params.leftMargin, 0, params.rightMargin, params.bottomMargin);
            }

            holder.containerLayout.setVisibility(View.GONE);
        } else {
            holder.containerLayout.setVisibility(View.VISIBLE);
            holder.nameText.setText(msg.getHeader());
            holder.bubbleLayout.setBackgroundResource(R.drawable.chat_bubble_out);
            params.setMargins(params.leftMargin, 0, params.rightMargin, params.bottomMargin);
        }
    }

    /**
     * Short text: reserves right padding for the time and overlays the footer on the bottom of the
     * text. BELOW is cleared with 0 because recycled params may still carry it from the compact
     * layout.
     */
    private void layoutOutText(ChatAdapterMessageOutViewHolder holder, String message, int timeLen) {
        holder.messageText.setPadding(holder.messageText.getPaddingLeft(), holder.messageText.getPaddingTop(),
                (timeLen > 7) ? outTimePaddingLong : outTimePadding, holder.messageText.getPaddingBottom());

        holder.messageText.setText(message);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.footerLayout.getLayoutParams();
        params.addRule(RelativeLayout.BELOW, 0);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.message_text);
        holder.footerLayout.setLayoutParams(params);
    }

    /**
     * Long text fills the bubble width, with only textPadding on the right. space decides whether
     * the footer drops below the text or overlays it, with outSuffix keeping the last line clear.
     */
    private void layoutOutTextCompact(ChatAdapterMessageOutViewHolder holder, String message, int space) {
        holder.messageText.setPadding(holder.messageText.getPaddingLeft(), holder.messageText.getPaddingTop(),
                textPadding, holder.messageText.getPaddingBottom());

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.footerLayout.getLayoutParams();

        if (space < wrapWidth) {
            // If the text is closer to wrap size than width, put the timestamp on a new line.
            params.addRule(RelativeLayout.BELOW, R.id.message_text);
            params.addRule(RelativeLayout.ALIGN_BOTTOM, 0);

            holder.messageText.setText(message);
        } else {
            // Push the text until it matches the timestamp width from the bottom of the container.
            params.addRule(RelativeLayout.BELOW, 0);
            params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.message_text);

            // Align the text to the bottom and pad with a spacer out of sight.
            String msg = message + " " + outSuffix;
            holder.messageText.setText(msg);
        }

        holder.footerLayout.setLayoutParams(params);
    }
    
    /**
     * Copies the entries into the existing list. It sends no notify and leaves pendingPosition and
     * ratingPosition untouched.
     */
    public void setMessages(List<Message> msgs) {
        messages.clear();
        messages.addAll(msgs);
    }

    /**
     * Appends at the current size. No notify is sent here.
     */
    public void addMessage(Message msg) {
        int position = messages.size();
        addMessageAt(msg, position);
    }

    /**
     * pos must be between 0 and the list size inclusive, or add throws. The caller must notify the
     * RecyclerView.
     */
    public void addMessageAt(Message msg, int pos) {
        messages.add(pos, msg);
    }
    
    /**
     * Appends a rating row with status 1 and a timestamp in seconds. ratingPosition is read before
     * the add, so it equals the new row's index; for example, with 7 messages it is 7. Only that
     * item is notified.
     */
    public void addPendingMessage(String msg, int msgPos, String action) {
        pendingTag = action;
        pendingIndex = msgPos;

        ratingPosition = getMessageCount();
        Message message = new Message(4, msg);
        message.ts = System.currentTimeMillis() / 1000;
        message.prepareDate(context, dateFormat);
        message.setStatus(1);
        
        messages.add(message);
        
        notifyItemInserted(ratingPosition);
    }

    /**
     * Status 3 makes bindRating on the incoming layout show the retry text and attach the resend
     * listener. A retry label on a visible row is shown at once as well.
     */
    public void markRatingRetry() {
        if (ratingPosition != RecyclerView.NO_POSITION) {
            try {
                Message message = messages.get(ratingPosition);
                if (message != null) {
                    View pendingView = layoutManager.findViewByPosition(ratingPosition);
                    if (pendingView != null) {
                        View retryView = pendingView.findViewById(R.id.send_retry_label);

                        if (retryView != null) {
                            retryView.setVisibility(View.VISIBLE);
                        }
                    }
                    message.setStatus(3);
                    notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the rating row to status 1 and hides its retry label if it is on screen. Nothing
     * happens while ratingPosition is NO_POSITION.
     */
    public void showRatingResend() {
        Log.v("ChatAdapter", "showRatingResend() was called");
        if (ratingPosition != RecyclerView.NO_POSITION) {
            try {
                Message message = messages.get(ratingPosition);
                if (message != null) {
                    View pendingView = layoutManager.findViewByPosition(ratingPosition);
                    if (pendingView != null) {
                        View retryView = pendingView.findViewById(R.id.send_retry_label);

                        if (retryView != null) {
                            Log.v("ChatAdapter", "Hiding retry label");
                            retryView.setVisibility(View.GONE);
                        }
                    }
                    message.setStatus(1);
                    notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hides the retry label and flips the icon on a visible rating row, then stores status 2 so
     * later binds show the done icon.
     */
    public void markRatingSent() {
        if (ratingPosition != RecyclerView.NO_POSITION) {
            try {
                Message message = messages.get(ratingPosition);
                if (message != null) {
                    View pendingView = layoutManager.findViewByPosition(ratingPosition);
                    if (pendingView != null) {
                        View retryView = pendingView.findViewById(R.id.send_retry_label);

                        if (retryView != null) {
                            retryView.setVisibility(View.GONE);
                        }

                        ChatAdapterUtils.flipIcon(pendingView, R.drawable.ic_done_black_24dp);
                    }
                    message.setStatus(2);
                    notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inserts a type 2 row at msgPos, appending when msgPos is at or past the end. No status is
     * set here, and systemText is replaced for all system rows.
     */
    public void addSystemMessage(String userMessage, String systemMessage, int msgPos, long ts) {
        try {
            Message message = new Message(2, userMessage);
            message.ts = ts;
            message.prepareDate(context, dateFormat);
            // Keep the system text for the labels of system messages.
            systemText = systemMessage;
            if (msgPos < messages.size()) {
                messages.add(msgPos, message);
            } else {
                messages.add(message);
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses getTimeString and passes its length to the padding choice. The simple case calls
     * layoutInTextCompact; the overflow case calls layoutInText with the space value.
     */
    private void bindIncoming(int position, RecyclerView.ViewHolder viewHolder) {
        ChatAdapterMessageInViewHolder holder = (ChatAdapterMessageInViewHolder) viewHolder;
        Message msg = messages.get(position);

        String time = msg.getTimeString();
        holder.timeText.setText(time);
        bindInHeader(holder, position, msg);

        // Same measure as the outgoing side. Example: with inMaxWidth minus inTimePadding at
        // 700px, a 650px text gives -50 and the time padding; 780px gives 80, which is compared
        // with wrapWidth in layoutInText.
        int space = (int) holder.messageText.getPaint().measureText(msg.msg) - (inMaxWidth - inTimePadding);
        boolean simpleLayout = space < 0;

        if (simpleLayout) {
            layoutInTextCompact(holder, msg.msg, time.length());
        } else {
            layoutInText(holder, msg.msg, space);
        }
    }

    /**
     * The len parameter receives the overflow width from bindIncoming and is compared with
     * wrapWidth, as in layoutOutTextCompact.
     */
    private void layoutInText(ChatAdapterMessageInViewHolder holder, String message, int len) {
        holder.messageText.setPadding(holder.messageText.getPaddingLeft(), holder.messageText.getPaddingTop(),
                textPadding, holder.messageText.getPaddingBottom());

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.timeText.getLayoutParams();

        if (len < wrapWidth) {
            // If the text is closer to wrap size than width, put the timestamp on a new line.
            params.addRule(RelativeLayout.BELOW, R.id.message_text);
            params.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
            holder.messageText.setText(message);
        } else {
            // Push the text until it matches the timestamp width from the bottom of the container.
            params.addRule(RelativeLayout.BELOW, 0);
            params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.message_text);
            // Align the text to the bottom and pad with a spacer out of sight.
            String msg = message + " " + inSuffix;
            holder.messageText.setText(msg);
        }

        holder.timeText.setLayoutParams(params);
    }

    /**
     * Incoming version of layoutOutText. It positions timeText itself instead of a footer layout,
     * and clears BELOW for recycled params.
     */
    private void layoutInTextCompact(ChatAdapterMessageInViewHolder holder, String message, int timeLen) {
        holder.messageText.setPadding(holder.messageText.getPaddingLeft(), holder.messageText.getPaddingTop(),
                (timeLen > 7) ? inTimePaddingLong : inTimePadding, holder.messageText.getPaddingBottom());

        holder.messageText.setText(message);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.timeText.getLayoutParams();
        params.addRule(RelativeLayout.BELOW, 0);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.message_text);
        holder.timeText.setLayoutParams(params);
    }

    /**
     * Re-formats every message with the current dateFormat and rebinds the whole list. This is
     * what applies a new format from setDateFormat.
     */
    public void refreshDates() {
        for (Message msg : messages) {
            msg.prepareDate(context, dateFormat);
        }

        notifyDataSetChanged();
    }

    /**
     * Scans from the end for the newest type 0 or 1 row, skipping system, contact and rating rows.
     * Returns null for an empty list or when no such row exists.
     */
    public Message getLastTextMessage() {
        for (int i = messages.size() - 1; i >= 0; i--) {
            int type = messages.get(i).type;
            if (type == 1 || type == 0) {
                return messages.get(i);
            }
        }

        return null;
    }

    /**
     * The layout for types 2, 3 and 4 depends on outgoing at creation time, so recycled holders
     * keep that layout if outgoing changes later. Footer holders get their click listener once,
     * here. An unknown type returns null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 20:
                // Footer row.
                LinearLayout view = (LinearLayout) inflater.inflate(R.layout.list_item_footer, parent, false);
                final ChatAdapterFooterViewHolder footHolder = new ChatAdapterFooterViewHolder(view);
                footHolder.footerText.setOnClickListener(new ChatAdapterFooterClickListener(this, footHolder));
                holder = footHolder;
                break;
            case 0:
                View inView = inflater.inflate(R.layout.message_in, parent, false);
                holder = new ChatAdapterMessageInViewHolder(inView);
                break;
            case 1:
                View outView = inflater.inflate(R.layout.message_out, parent, false);
                holder = new ChatAdapterMessageOutViewHolder(outView);
                break;
            case 4:
                int ratingLayout = outgoing ? R.layout.list_item_rating_out : R.layout.list_item_rating_in;
                View ratingView = inflater.inflate(ratingLayout, parent, false);
                holder = new ChatAdapterRatingViewHolder(ratingView);
                break;
            case 2:
                int systemLayout = outgoing ? R.layout.list_item_system_out : R.layout.list_item_system_in;
                View systemView = inflater.inflate(systemLayout, parent, false);
                holder = new ChatAdapterSystemViewHolder(systemView);
                break;
            case 3:
                int layout = outgoing ? R.layout.list_item_contact_out : R.layout.list_item_contact_in;
                View contactView = inflater.inflate(layout, parent, false);
                holder = new ChatAdapterContactViewHolder(contactView);
                break;
            default:
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        // Get message and bind it to layout.
        int type = 20;
        // Positions past the last message are footers. Unknown types are bound as incoming rows.
        if (pos > messages.size() - 1) {
            type = 20;
        } else {
            type = messages.get(pos).type;
        }

        switch (type) {
            case 1:
                bindMessageOut(pos, holder);
                break;
            case 0:
                bindIncoming(pos, holder);
                break;
            case 4:
                bindRating(pos, holder);
                break;
            case 2:
                bindSystem(pos, holder);
                break;
            case 3:
                bindContact(pos, holder);
                break;
            case 20:
                bindFooter(pos, holder);
                break;
            default:
                bindIncoming(pos, holder);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Must use the same position test as onBindViewHolder, so each holder reaches the binder
        // that matches the type it was created for.
        if (position > messages.size() - 1) {
            // This is a footer.
            return 20;
        } else {
            return messages.get(position).type;
        }
    }

    @Override
    public int getItemCount() {
        // Footers are counted after all the messages.
        return messages.size() + footerTypes.size();
    }

    /**
     * Counts messages only, without footers. addPendingMessage uses it as the index of the row it
     * appends next.
     */
    public int getMessageCount() {
        return messages.size();
    }

    /**
     * The view looked up here is null when the row is off screen, and it is passed to
     * hideUnreadBadge as it is. Status 1 and a full rebind follow.
     */
    public void markMessagePending(int msgPos) {
        Message msg = messages.get(msgPos);
        if (msg != null ) {
            View v = layoutManager.findViewByPosition(msgPos);

            ChatAdapterUtils.hideUnreadBadge(v, colorSecondary);
            msg.setStatus(1);
            notifyDataSetChanged();
        }
    }

    /**
     * Updates a visible row at once and gives its message_pane a resend listener. Status 3 then
     * makes bindMessageOut show the failed label and the bubble listener at the next bind.
     */
    public void markMessageFailed(int msgPos) {
        Message msg = messages.get(msgPos);
        if (msg != null) {
            final View v = layoutManager.findViewByPosition(msgPos);
            if (v != null) {
                ChatAdapterUtils.showRatingPrompt(v, colorAccent, R.drawable.ic_send_failed);

                View contentWrapper = v.findViewById(R.id.message_pane);
                contentWrapper.setOnClickListener(new ChatAdapterFailedMessagePaneResendListener(this, msg, msgPos));
            }
            msg.setStatus(3);
            notifyDataSetChanged();
        }
    }

    public void markPendingFailed() {
        try {
            // With no pending row, get(-1) throws; the catch prints the trace and nothing else
            // changes.
            Message message = messages.get(pendingPosition);

            if (message != null) {
                View pendingView = layoutManager.findViewByPosition(pendingPosition);
                if (pendingView != null) {
                    View retryView = pendingView.findViewById(R.id.send_retry_label);
                    if (retryView != null) {
                        retryView.setVisibility(View.VISIBLE);
                    }
                }
                message.setStatus(3);
                notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The position is saved before it is cleared so that the removal can be notified. Rows after
     * it move down one index, and ratingPosition is not adjusted.
     */
    public void removePending() {
        if (pendingPosition != RecyclerView.NO_POSITION) {
            int removedPosition = pendingPosition;
            messages.remove(pendingPosition);
            pendingPosition = RecyclerView.NO_POSITION;
            notifyItemRemoved(removedPosition);
        }
    }

    public boolean hasPending() {
        return pendingPosition != RecyclerView.NO_POSITION;
    }

    /**
     * Rebinds the whole list. pendingPosition and ratingPosition are not adjusted for the removal.
     */
    public void removeMessage(int position) {
        messages.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Sends no notify, keeps the footer types, and leaves the pending and rating indexes as they
     * were.
     */
    public void clearMessages() {
        messages.clear();
    }

    /**
     * Flips the icon on the row on screen and sets status 2 without a notify. Rows that are not on
     * screen show the new status at their next bind.
     */
    public void markMessageSent(int pos) {
        Message msg = messages.get(pos);
        View v = layoutManager.findViewByPosition(pos);
        Log.v("ChatAdapter", "setMessageSent with position " + pos);
        ChatAdapterUtils.flipIcon(v, R.drawable.ic_done_black_24dp);
        msg.setStatus(2);
    }

}
