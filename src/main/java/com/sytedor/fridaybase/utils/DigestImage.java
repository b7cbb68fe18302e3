package com.sytedor.fridaybase.utils;

import com.sytedor.fridaybase.snaps.ImageSnap;

import java.util.ArrayList;

public class DigestImage extends DigestEvents {

	public ArrayList<ImageSnap> mImages = new ArrayList<ImageSnap>();
}
