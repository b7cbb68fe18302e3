package com.sytedor.trail.util.imageutils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;

/**
 * The bitmap cut to a circle of diameter size, with a border of the given width and colour
 * (none when the width is 0).
 */
public class RoundDrawable extends BitmapDrawable {

	private final int mSize;
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundDrawable(Resources res, Bitmap bitmap, int size, int borderWidth, int borderColor) {
		super(res, Bitmap.createScaledBitmap(bitmap, size, size, true));
		mSize = size;
		getPaint().setAntiAlias(true);
		getPaint().setShader(new BitmapShader(getBitmap(), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(borderWidth);
		mBorderPaint.setColor(borderColor);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		float radius = mSize / 2f;
		canvas.save();
		canvas.translate(bounds.left, bounds.top);
		canvas.scale(bounds.width() / (float) mSize, bounds.height() / (float) mSize);
		canvas.drawCircle(radius, radius, radius, getPaint());
		if (mBorderPaint.getStrokeWidth() > 0) {
			canvas.drawCircle(radius, radius, radius - mBorderPaint.getStrokeWidth() / 2, mBorderPaint);
		}
		canvas.restore();
	}

	@Override
	public int getIntrinsicWidth() {
		return mSize;
	}

	@Override
	public int getIntrinsicHeight() {
		return mSize;
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
