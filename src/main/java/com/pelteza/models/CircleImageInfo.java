/*
 * Draws round placeholder avatars: a filled circle in one of eight colors picked from an id, with
 * up to two uppercase initials in white. The two lookup overloads choose the name to show from a
 * phone-book lookup, a stored name, or the phone-book name of the contact this person is a friend
 * of, then pass it to the drawing overload. Instances store the color and initials computed by the
 * same static helpers.
 */
package com.pelteza.models;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;

import com.pelteza.app.PhoneResolver;
import com.pelteza.localization.TX;

import java.util.StringTokenizer;

public class CircleImageInfo {
	
	/**
	 * Palette indexed by getColorForUser; its length is the modulus, so adding or removing a color
	 * changes the color of most ids.
	 */
	private static final int[] colors = {Color.parseColor("#FA8606"), Color.parseColor("#1CB569"), Color.parseColor("#7431C4"), Color.parseColor("#78CCD7"),Color.parseColor("#58A2BD"), Color.parseColor("#C5087E"), Color.parseColor("#E4C72E"), Color.parseColor("#F26463")};

	private String nameInitials;
	private int color;
	private boolean isFriend;

	/**
	 * A non-null contactPhone wins and its lookup result replaces contactName, even when the
	 * lookup finds nothing. Otherwise a non-empty contactName is kept as passed. Otherwise
	 * friendPhone's phone-book name is used and the friend label is turned on. If every step
	 * fails, the name stays as passed.
	 */
	public static Bitmap getImage(int size, long lcontactId, String contactName, String contactPhone, String friendPhone) {
		boolean isFriend = false;
		boolean hasContactName = !TextUtils.isEmpty(contactName);
		if (contactPhone != null) {
			String name = PhoneResolver.lookupName(contactPhone);
			contactName = name;
		} else if (hasContactName) {
			// the passed contact name is used as it is
		} else {
			if (friendPhone != null) {
				String name = PhoneResolver.lookupName(friendPhone);
				if (name != null) {
					contactName = name;
					isFriend = true;
				}
			}
		}
		return getImage(size, lcontactId, contactName, isFriend);
	}
	
	/**
	 * Follows the same order as the phone overload but reads from UserInfo, whose foundInContacts
	 * is unboxed and so must not be null. Here the name starts as null, so when nothing matches
	 * the circle has no initials.
	 */
	public static Bitmap getImage(int size, UserInfo ui) {
		boolean isFriend = false;
		String contactName = null;
		boolean hasContactName = !TextUtils.isEmpty(ui.contactName);
		if (ui.foundInContacts.booleanValue()) {
			String name = PhoneResolver.lookupName(ui.contact);
			contactName = name;
		} else if (hasContactName) {
			contactName = ui.contactName;
		} else {
			if (ui.friendOf != null) {
				String name = PhoneResolver.lookupName(ui.friendOf);
				if (name != null) {
					contactName = name;
					isFriend = true;
				}
			}
		}
		return getImage(size, ui.contactId, contactName, isFriend);
	}
	public CircleImageInfo(UserInfo ui) {
	}
	
	/**
	 * Uses the same helpers as getImage, so a stored instance matches the bitmap drawn for the
	 * same id and name.
	 */
	public CircleImageInfo(long id, String initialName, boolean isFriend) {
		color = getColorForUser(id);
		nameInitials = getInitialByName(initialName);
		this.isFriend = isFriend;
	}
	
	/**
	 * Returns null instead of throwing when any step fails; for example, a size of zero makes
	 * createBitmap throw.
	 */
	public static Bitmap getImage(int size, long customId,  String initialName, boolean isFriend) {
		Bitmap b = null;
		try {
			b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);
			Paint p = new Paint();
			p.setAntiAlias(true);
			Paint textPaint = new Paint();
			textPaint.setColor(Color.WHITE);
			// Text size scales with the bitmap: a size of 100 gives 40-pixel initials.
			textPaint.setTextSize(c.getHeight() * 0.4F);
			p.setColor(getColorForUser(customId));
			c.drawCircle((float) c.getWidth() / 2, (float) c.getHeight() / 2, (float) Math.min(c.getWidth(), c.getHeight()) / 2, p);
			String text = getInitialByName(initialName);
            Log.v("CIRCLE_INFO", "initial name: " + text);
			Rect bounds = new Rect();
			// Horizontal centering uses the advance width from measureText. Vertical centering
			// uses the glyph bounds height because drawText's y is the baseline.
			textPaint.getTextBounds(text, 0, text.length(), bounds);
			float textWidth = textPaint.measureText(text);
			float textHeight = bounds.height();
			if(isFriend) {
				// For friends the initials move down by a tenth of the height (10 px at size 100)
				// to make room for a label drawn at 16% size with its baseline at 35% of the
				// height.
				c.drawText(text,(float) c.getWidth()/2 - textWidth/2, c.getHeight()/2 + textHeight/2 + (c.getHeight() * 0.10f), textPaint);
				textPaint.setTextSize(c.getHeight() * 0.16F);
				// small label drawn above the initials of a friend's contact
				textPaint.getTextBounds(TX.getString(2131427382), 0, 1, bounds);
				float friendStrW = textPaint.measureText(TX.getString(2131427382));
				c.drawText(TX.getString(2131427382), (c.getWidth() - friendStrW) / 2, c.getHeight() * 0.35F, textPaint);
			} else
				c.drawText(text,(float) c.getWidth()/2 - textWidth/2, (float) c.getHeight()/2 + textHeight/2, textPaint);
		} catch (Exception e) {
			e.printStackTrace();
			b = null;
		}
		return b;
	}
	public static int getColorForUser(long userId) {
		int color = colors[0];
		try {
			// The id is cut to int before the remainder: id 13 gives 13 % 8 = 5, the sixth color.
			// A negative id gives a negative index, which throws and is caught, leaving the first
			// color.
			int colorNumber = (int)userId % colors.length;
			color = colors[colorNumber];
		} catch (Exception e) {}
		return color;
	}
	/**
	 * Takes the first letter of at most the first two space-separated words and uppercases them:
	 * "mary ann lee" gives "MA", "anna" gives "A", and null or only spaces gives "". Runs of
	 * spaces count as one separator.
	 */
	public static String getInitialByName(String name) {
		StringBuffer sb = new StringBuffer();
		if (name != null) {
			StringTokenizer st = new StringTokenizer(name, " ");
			if(st.countTokens() > 0) {
				String firstName = st.nextToken();
				if(firstName.length() > 0)
					sb.append(firstName.substring(0, 1));
				if(st.countTokens() >= 1) {
					String secondName = st.nextToken();
					if(secondName.length() > 0)
						sb.append(secondName.substring(0, 1));
				}
			}
		}
		return sb.toString().toUpperCase();
	}
	public int getColor() {
		return color;
	}
	public boolean isFriend() {
		return isFriend;
	}
	public String getNameInitials() {
		return nameInitials;
	}
}
