/*
 * Draws one line of text made from appended pieces laid end to end, each with its own typeface and
 * optional color. The constructor reads size, color and alignment from styled attributes, then
 * init builds the paints. onMeasure runs setWidth to total the piece widths and to cut the first
 * piece that no longer fits. onDraw repeats that walk to draw the pieces and ends a cut piece with
 * an ellipsis. getTextX uses the width found during measure to offset the line for right or center
 * alignment, so a measure pass must come before drawing.
 */
package com.sytedor.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.sytedor.trail.R;

import java.util.ArrayList;

/**
 * this view is useful if u want text of various typefaces be showen side by side
 */
public class MultiFaceTextView extends View {
	Context mContext;
	public static final int TEXTALIGN_LEFT = 0;
	public static final int TEXTALIGN_RIGHT = 1;
	public static final int TEXTALIGN_CENTER = 2;

	/**
	 * Used only when no attributes are given; init passes it straight to Paint.setTextSize, so it
	 * counts as pixels.
	 */
	private final int DEFAULT_TEXT_SIZE = 14;
	private final int DEFAULT_TEXT_COLOR = Color.argb(0xFF, 0xA0, 0xA0, 0xA0);

	Paint mTextPaint, mTempTextPaint;
	/**
	 * Pieces in drawing order; created in init and only ever appended to or cleared.
	 */
	ArrayList<TextTypeface> mTextList;
	float mTextSize = DEFAULT_TEXT_SIZE;
	int mTextColor = DEFAULT_TEXT_COLOR;
	int mTextAlign = TEXTALIGN_LEFT;
	/**
	 * Desired size including padding, recomputed by setWidth on every measure; getTextX reads
	 * mWidth to align the line.
	 */
	int mWidth = 0;
	int mHeight = 0;

	protected class TextTypeface {
		String mText;
		Typeface mTypeface;
		/**
		 * A color of 0 means "use the view's text color", so onDraw never applies 0 as a piece
		 * color.
		 */
		int mColor;

		public TextTypeface(String text, Typeface typeface) {
			this(text, typeface, 0);
		}

		public TextTypeface(String text, Typeface typeface, int color) {
			mText = text;
			mTypeface = typeface;
			mColor = color;
		}
	}

	public MultiFaceTextView(Context context) {
		this(context, null);
	}

	public MultiFaceTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MultiFaceTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		if (attrs != null) {
			// Attributes are read by position 0, 1 and 2 (size, color, alignment); missing ones
			// fall back to the small text dimen, the default grey and left alignment.
			final TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.MultiFaceTextView, defStyle, 0);

			mTextSize = a.getDimension(0, context.getResources().getDimension(R.dimen.text_size_small));
			mTextColor = a.getColor(1, DEFAULT_TEXT_COLOR);
			mTextAlign = a.getInteger(2, TEXTALIGN_LEFT);
			a.recycle();
		}
		// Runs after the attributes are read so the paints start with the size and color found
		// there.
		init();
	}

	/**
	 * must be called after reading the custom attrs
	 * */
	private void init() {
		mTextList = new ArrayList<MultiFaceTextView.TextTypeface>(1);

		mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setColor(mTextColor);
		mTextPaint.setTextAlign(Align.LEFT);
		mTextPaint.setSubpixelText(true);
		mTextPaint.setTextSize(mTextSize);

		mTempTextPaint = new Paint();
		mTempTextPaint.setAntiAlias(true);
		mTempTextPaint.setColor(Color.BLACK);
		mTempTextPaint.setTextAlign(Align.LEFT);
		mTempTextPaint.setSubpixelText(true);
		mTempTextPaint.setTextSize(mTextSize);
		setWillNotDraw(false);
	}

	public int getTextAlign() {
		return mTextAlign;
	}

	/**
	 * Expects one of the TEXTALIGN constants; getTextX treats any value other than left or right
	 * as center.
	 */
	public void setTextAlign(int textAlign) {
		mTextAlign = textAlign;
		invalidate();
	}

	public float getTextSize() {
		return mTextSize;
	}

	public void setTextSize(float textSize) {
		mTextSize = textSize;
		if (mTextPaint != null) {
			mTextPaint.setTextSize(mTextSize);
			mTempTextPaint.setTextSize(mTextSize);
		}
		invalidate();
	}

	public int getTextColor() {
		return mTextColor;
	}

	/**
	 * Pieces appended with their own non-zero color keep it; only pieces with color 0 follow this
	 * value when drawn.
	 */
	public void setTextColor(int textColor) {
		mTextColor = textColor;
		if (mTextPaint != null)
			mTextPaint.setColor(mTextColor);
		invalidate();
	}

	/**
	 * Requests layout as well as a redraw because the measured width depends on the pieces.
	 */
	public void append(String text, Typeface font) {
		mTextList.add(new TextTypeface(text, font));
		requestLayout();
		invalidate();
	}

	public void append(String text, Typeface font, int color) {
		mTextList.add(new TextTypeface(text, font, color));
		requestLayout();
		invalidate();
	}

	/**
	 * Once the list is empty, onDraw returns before drawing anything.
	 */
	public void clear() {
		if (mTextList != null && mTextList.size() > 0)
			mTextList.clear();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The spec's size is used as the available width for cutting text, whatever the spec mode.
		final int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		setWidth(measuredWidth);
		setMeasuredDimension(measureDimension(mWidth, widthMeasureSpec), measureDimension(mHeight, heightMeasureSpec));
	}

	/**
	 * Walks the pieces with a running width. Example: available 100 with pieces of 40, 50 and 30
	 * keeps 40 and 90, then hits 120 and cuts the third piece to fit the 10 left, less the
	 * ellipsis width.
	 */
	private void setWidth(int measuredWidth) {
		int availableWidth = measuredWidth - getPaddingRight() - getPaddingLeft();
		int measuredText = 0;
		int requestedWidth = 0;

		for (int i = 0; i < mTextList.size(); i++) {
			mTextPaint.setTypeface(mTextList.get(i).mTypeface);
			// if word's width is greater than remaining space then break the
			// text and add "..." to it.
			measuredText += mTextPaint.measureText(mTextList.get(i).mText);
			// Strict less-than: a piece that ends exactly at the edge is treated as overflowing
			// and gets cut.
			if (measuredText < availableWidth) {
				requestedWidth += mTextPaint.measureText(mTextList.get(i).mText);
			} else {
				float ellipsize = mTextPaint.measureText("...");
				availableWidth -= requestedWidth;
				int subStringLength = getStringIndex(mTextList.get(i).mText, availableWidth - ellipsize);
				requestedWidth += mTextPaint.measureText(mTextList.get(i).mText, 0, subStringLength + 1) + ellipsize;
				break;
			}
		}
		// One line tall: padding plus the negated ascent and the descent, taken from whichever
		// typeface the loop last set on the paint.
		int requestedHeight = (int) (getPaddingTop() + getPaddingBottom() + -mTextPaint.ascent() + mTextPaint.descent());
		mWidth = getPaddingLeft() + requestedWidth + getPaddingRight();
		mHeight = requestedHeight;
	}

	/**
	 * EXACTLY returns the spec size, AT_MOST caps the desired length, and UNSPECIFIED returns it
	 * unchanged. Example: desired 120 with AT_MOST 100 gives 100.
	 */
	private int measureDimension(int desiredlength, int desiredMeasureSpec) {
		int specMode = MeasureSpec.getMode(desiredMeasureSpec);
		int specSize = MeasureSpec.getSize(desiredMeasureSpec);
		int result;
		if (specMode == MeasureSpec.EXACTLY) {
			/* We were told how big to be */
			result = specSize;
		} else {
			/* Measure the text */
			result = desiredlength;
			if (specMode == MeasureSpec.AT_MOST) {
				/*
				 * Respect AT_MOST value if that was what is called for by
				 * measureSpec
				 */
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	/**
	 * Prefers to break at a space. If the text before the last space fits, that space's index is
	 * returned; otherwise it recurses on that shorter prefix. Text with no space falls back to
	 * breakText, which counts how many leading characters fit. Example: for "one two three", if
	 * "one two" fits, it returns 7.
	 */
	private int getStringIndex(String text, float availableWidth) {
		if (text.contains(" ")) {
			if (mTextPaint.measureText(text.substring(0, text.lastIndexOf(" "))) <= availableWidth) {
				return text.lastIndexOf(" ");
			} else {
				return getStringIndex(text.substring(0, text.lastIndexOf(" ")), availableWidth);
			}
		} else {
			return mTextPaint.breakText(text, true, availableWidth, null);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		if (mTextList.size() == 0)
			return;

		int availableWidth = getWidth() - getPaddingRight() - getPaddingLeft();
		int measuredText = 0;
		// The starting x depends on alignment and on mWidth from the last measure.
		int xPos = getTextX();

		int yPos = 0;
		if (mTextList.size() > 0) {
			mTextPaint.setTypeface(mTextList.get(0).mTypeface);
			// Ascent is negative, so the baseline lands at top padding plus the first typeface's
			// ascent height. Example: ascent -20 and padding 4 give yPos 24.
			final float textAscent = mTextPaint.ascent() - getPaddingTop();
			yPos = (int) (-textAscent);
		} else {
			yPos = getPaddingTop();
		}

		for (int i = 0; i < mTextList.size(); i++) {
			// The shared paint is reset for every piece, so one piece's color never leaks into the
			// next.
			if (mTextList.get(i).mColor != 0) {
				mTextPaint.setColor(mTextList.get(i).mColor);
			} else
				mTextPaint.setColor(mTextColor);

			mTextPaint.setTypeface(mTextList.get(i).mTypeface);

			// if word's width is greater than remaining space then break the
			// text and add "..." to it.
			measuredText += mTextPaint.measureText(mTextList.get(i).mText);
			// Uses the same running-width test as setWidth, so drawing stops at the same piece
			// that was cut during measure.
			if (measuredText < availableWidth) {
				canvas.drawText(mTextList.get(i).mText, xPos, yPos, mTextPaint);
				xPos += mTextPaint.measureText(mTextList.get(i).mText);
			} else {
				// The space left is measured from the current x to the right padding edge, so the
				// alignment offset is included.
				availableWidth = getWidth() - getPaddingRight() - xPos;
				float ellipsize = mTextPaint.measureText("...");
				int subStringLength = getStringIndex(mTextList.get(i).mText, availableWidth - ellipsize);

				// Draws characters up to the break index, advances past them, then draws the
				// ellipsis right after.
				canvas.drawText(mTextList.get(i).mText, 0, subStringLength, xPos, yPos, mTextPaint);
				xPos += mTextPaint.measureText(mTextList.get(i).mText, 0, subStringLength);
				canvas.drawText("...", xPos, yPos, mTextPaint);
				xPos = (int) (xPos + ellipsize);
				break;
			}
		}
	}

	/**
	 * Right alignment shifts by the spare content width, and center by half of it. Example: width
	 * 300, paddings of 10 and mWidth 200 leave a spare of 80, giving x 90 for right and 50 for
	 * center.
	 */
	private int getTextX() {
		if (mTextAlign == TEXTALIGN_LEFT)
			return getPaddingLeft();
		else if (mTextAlign == TEXTALIGN_RIGHT)
			return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - mWidth);
		else
			return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - mWidth) / 2;
	}

}
