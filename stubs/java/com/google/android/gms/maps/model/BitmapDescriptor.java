// Stand-in for Google Play services' BitmapDescriptor. The stand-in map draws nothing, so it holds no image.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	BitmapDescriptor() {
	}
}
