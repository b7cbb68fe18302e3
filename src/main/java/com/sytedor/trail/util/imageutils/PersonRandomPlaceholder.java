package com.sytedor.trail.util.imageutils;

import android.content.Context;

import com.sytedor.trail.R;

import java.util.Random;

/**
 * Picks one of the empty-person pictures for a contact without a photo.
 */
public class PersonRandomPlaceholder {

	private static final int[] PLACEHOLDERS = { R.drawable.emptyperson0, R.drawable.emptyperson1,
			R.drawable.emptyperson2, R.drawable.emptyperson3, R.drawable.emptyperson4 };

	private final Random mRandom = new Random();

	public PersonRandomPlaceholder(Context context) {
	}

	public int getRandomEmptyPersonResource() {
		return PLACEHOLDERS[mRandom.nextInt(PLACEHOLDERS.length)];
	}
}
