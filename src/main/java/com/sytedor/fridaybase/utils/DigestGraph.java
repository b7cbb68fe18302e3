package com.sytedor.fridaybase.utils;

/**
 * The day's count per kind of event against its average.
 */
public class DigestGraph extends DigestEvents {

	public int mCallCount, mCallAverageCount;
	public int mSmsCount, mSmsAverageCount;
	public int mSongCount, mSongAverageCount;
	public int mNoteCount, mNoteAverageCount;
	public int mImageCount, mImageAverageCount;
	public int mSocialCount, mSocialAverageCount;
	public int mMailCount, mMailAverageCount;
}
