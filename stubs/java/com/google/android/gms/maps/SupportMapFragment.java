// Stand-in for Google Play services' SupportMapFragment: shows a plain view and hands out one
// GoogleMap that keeps its overlays and camera in memory.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private final GoogleMap mMap = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mMap.mView = new View(getActivity());
		mMap.mView.setBackgroundColor(0xffe5e3df);
		return mMap.mView;
	}

	public GoogleMap getMap() {
		return mMap;
	}
}
