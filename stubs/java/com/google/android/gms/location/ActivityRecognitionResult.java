// Stand-in for Google Play services' ActivityRecognitionResult: the detected type travels as an int
// extra under EXTRA_ACTIVITY_RESULT (the stand-in client never sends one; a test may).
package com.google.android.gms.location;

import android.content.Intent;

public class ActivityRecognitionResult {
	public static final String EXTRA_ACTIVITY_RESULT = "com.google.android.location.internal.EXTRA_ACTIVITY_RESULT";

	private final DetectedActivity mMostProbableActivity;

	private ActivityRecognitionResult(DetectedActivity mostProbableActivity) {
		mMostProbableActivity = mostProbableActivity;
	}

	public static boolean hasResult(Intent intent) {
		return intent != null && intent.hasExtra(EXTRA_ACTIVITY_RESULT);
	}

	public static ActivityRecognitionResult extractResult(Intent intent) {
		if (!hasResult(intent)) {
			return null;
		}
		return new ActivityRecognitionResult(new DetectedActivity(intent.getIntExtra(EXTRA_ACTIVITY_RESULT,
				DetectedActivity.UNKNOWN)));
	}

	public DetectedActivity getMostProbableActivity() {
		return mMostProbableActivity;
	}
}
