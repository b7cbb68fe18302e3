// Stand-in for the GCM client helper (gcm.jar). The push service is gone: the device is never
// registered, so the id is "" as with the real helper before registration. Nothing leaves the machine.
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {

	public static String getRegistrationId(Context context) {
		return "";
	}

	public static void unregister(Context context) {
	}
}
