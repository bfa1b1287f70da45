/*
 * Draws a circular avatar: when setInfo supplies initials, it paints a circle filled with a
 * vertical gradient and centers the initials in it; when a drawable is set, it draws that image
 * and masks it to a rounded rect whose corner radius is half the view width. The gradient runs
 * from the info color to lighten(color, .5f). It is built in setInfo once the view has a height,
 * or on the next draw otherwise. setLocalPhotoUri loads a contact photo, scales it to fit 200 by
 * 200 and sets it as the image.
 */
package com.pelteza.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelteza.app.CheckMateApp;
import com.pelteza.app.Utils;
import com.pelteza.localization.TX;
import com.pelteza.models.CircleImageInfo;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class RoundedImage extends ImageView {

	public static float defaultRadius = 30f;

	private final Paint imagePaint = new Paint();
	private final Paint multiplyPaint = new Paint();
	private final Paint maskPaint = new Paint();
	/**
	 * Both rectangles are reused on every draw, so onDraw allocates none; they hold the canvas
	 * clip area for the layer calls.
	 */
	private final Rect clipBounds = new Rect();
	private final RectF layerBounds = new RectF();
	private boolean hasInitials = false;
	private String nameInitials;
	private int color;
	private int gradientEndColor;
	private Paint circlePaint;
	private LinearGradient gradient;
	private TextPaint textPaint;
	private int textColor;
	private Rect textBounds;
	private boolean friend;

	public RoundedImage(Context context) {
		super(context);
		init();
	}

	public RoundedImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RoundedImage(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// In the layout editor nothing below runs, so textPaint, circlePaint and textBounds stay
		// null; hasInitials is false there, so onDraw never reaches them.
		if (!isInEditMode()) {
			maskPaint.setAntiAlias(true);
			maskPaint.setColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
			imagePaint.setXfermode(new PorterDuffXfermode(
					PorterDuff.Mode.SRC_ATOP));
			multiplyPaint.setXfermode(new PorterDuffXfermode(
					PorterDuff.Mode.MULTIPLY));
			this.textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setTypeface(CheckMateApp.getInstance().getTypeface(0));
			this.textColor = Color.WHITE;
			circlePaint = new Paint();
			circlePaint.setAntiAlias(true);
			this.color = Color.RED;
			textBounds = new Rect();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if(hasInitials){
			this.textPaint.setColor(this.textColor);
			// Text size is 40% of the canvas height, e.g. 40px on a 100px view; the circle radius
			// is half the smaller side.
			this.textPaint.setTextSize(canvas.getHeight() * .4f);
			circlePaint.setColor(color);
			if (gradient == null)
				gradient = new LinearGradient(0, 0, 0, this.getHeight(), color, gradientEndColor, Shader.TileMode.MIRROR);
			// Once a shader is set it supplies the fill colors, so the color set above only
			// contributes its alpha.
			circlePaint.setShader(gradient);
			canvas.drawCircle(canvas.getWidth()/2.0f, canvas.getHeight()/2.0f , Math.min(canvas.getWidth(), canvas.getHeight())/2.0f, circlePaint);
			// The baseline is the vertical center plus half the glyph bounds height, which centers
			// the glyphs; x subtracts half the measured advance width to center them horizontally.
			this.textPaint.getTextBounds(nameInitials, 0, nameInitials.length(), textBounds);
			float textWidth = this.textPaint.measureText(nameInitials);
			float textHeight = this.textBounds.height();
			if (friend) {
				// Friend mode pushes the initials down by 10% of the height and draws a second
				// string at 16% size, centered horizontally, with its baseline at 35% of the
				// height.
				canvas.drawText(this.nameInitials, canvas.getWidth()/2.0f - textWidth/2.0f, textHeight/2.0f + canvas.getHeight()/2 + canvas.getHeight() * .1f, this.textPaint);
				this.textPaint.setTextSize(canvas.getHeight() * .16f);
				this.textPaint.getTextBounds(TX.getString(2131427382), 0, 1, textBounds);
				float textWidth2 = this.textPaint.measureText(TX.getString(2131427382));
				canvas.drawText(TX.getString(2131427382), (canvas.getWidth() - textWidth2)/2.0f, canvas.getHeight() * .35f, this.textPaint);
			}
			else
				canvas.drawText(this.nameInitials, canvas.getWidth()/2.0f - textWidth/2.0f, textHeight/2.0f + canvas.getHeight()/2.0f, this.textPaint);
		}
		if (this.getDrawable() != null) {
			// Draw the image into a layer and mask it with a circular round rect
			canvas.getClipBounds(clipBounds);

			layerBounds.set(clipBounds);
			// The image is drawn into this outer layer, which is composited back with SRC_ATOP
			// when the last restore runs.
			canvas.saveLayer(layerBounds, imagePaint, Canvas.ALL_SAVE_FLAG);

			super.onDraw(canvas);

			int radius = getWidth() / 2;

			// The mask layer merges with MULTIPLY: inside the white round rect the image keeps its
			// colors, and outside it the mask's zero alpha clears the image pixels. A view 100
			// wide gets radius 50, so a square view becomes a full circle.
			canvas.saveLayer(layerBounds, multiplyPaint, Canvas.ALL_SAVE_FLAG);

			canvas.drawARGB(0x00, 0x00, 0x00, 0x00);
			canvas.drawRoundRect(layerBounds, radius, radius, maskPaint);

			// The first restore applies the mask to the image layer and the second composites the
			// masked image onto the canvas, so this order matters.
			canvas.restore();
			canvas.restore();
		}

	}
	public void setInfo(CircleImageInfo info) {
		if (info != null) {
			this.nameInitials = info.getNameInitials();
			// Null or empty initials turn the circle and text off; a null info changes nothing and
			// keeps earlier values.
			this.hasInitials = nameInitials != null && nameInitials.length() > 0;
			this.color = info.getColor();
			this.gradientEndColor = lighten(color, .5f);
			this.friend = info.isFriend();
			// With the height still 0, the gradient is left for onDraw to create, since it spans
			// from y 0 to the view height.
			if(this.getHeight()!=0)
				this.gradient = new LinearGradient(0, 0, 0, this.getHeight(), color, gradientEndColor, Shader.TileMode.MIRROR);
		}
	}
	// Blends each color channel toward white by the given fraction
	public static int lighten(int color, float fraction) {
		// Each channel becomes c*(1-f)+255*f; for 0xFFFF0000 with f .5, red stays 255, green and
		// blue become 127, and alpha is unchanged.
		int red = (int) ((Color.red(color) * (1 - fraction) / 255f + fraction) * 255f);
		int green = (int) ((Color.green(color) * (1 - fraction) / 255f + fraction) * 255f);
		int blue = (int) ((Color.blue(color) * (1 - fraction) / 255f + fraction) * 255f);
		return Color.argb(Color.alpha(color), red, green, blue);
	}
	private float getTextPadding() {
		// Converts 18dp to pixels, e.g. 36px at density 2.
		return 18 * getResources().getDisplayMetrics().density;
	}
	public void setLocalPhotoUri(Uri uri){
		try {
			// Any exception while opening or decoding is printed and the current image is kept; a
			// photo that fails to decode also leaves it unchanged.
			final InputStream istream = ContactsContract.Contacts.openContactPhotoInputStream(
					getContext().getContentResolver(), uri, true);
			BufferedInputStream buf = new BufferedInputStream(istream);
			if(buf!=null){
				Bitmap my_btmp = BitmapFactory.decodeStream(buf);
				buf.close();
				istream.close();
				if (my_btmp != null) {
					// The decoded photo is scaled with the FIT logic against a 200 by 200 target
					// before being set.
					Bitmap scaled = Utils.scaleBitmap(my_btmp, 200, 200, Utils.ScalingLogic.FIT);
					this.setImageBitmap(scaled);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
