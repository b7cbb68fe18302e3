package com.sytedor.trail.utils;

import android.graphics.Typeface;

/**
 * The app's typefaces in six weights, from the sans-serif families the system has. getInstance
 * returns null until CreateInstance has run.
 */
public class LoadFonts {

	private static LoadFonts mInstance;

	private final Typeface mRegular = Typeface.create("sans-serif", Typeface.NORMAL);
	private final Typeface mLight = Typeface.create("sans-serif-light", Typeface.NORMAL);
	private final Typeface mMedium = Typeface.create("sans-serif-medium", Typeface.NORMAL);
	private final Typeface mBold = Typeface.create("sans-serif", Typeface.BOLD);
	private final Typeface mBlack = Typeface.create("sans-serif-black", Typeface.NORMAL);
	private final Typeface mMediumItalic = Typeface.create("sans-serif-medium", Typeface.ITALIC);

	public static LoadFonts getInstance() {
		return mInstance;
	}

	public static void CreateInstance() {
		mInstance = new LoadFonts();
	}

	public Typeface getRegular() {
		return mRegular;
	}

	public Typeface getLight() {
		return mLight;
	}

	public Typeface getMedium() {
		return mMedium;
	}

	public Typeface getBold() {
		return mBold;
	}

	public Typeface getBlack() {
		return mBlack;
	}

	public Typeface getMediumItalic() {
		return mMediumItalic;
	}
}
