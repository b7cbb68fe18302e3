package com.sytedor.fridaybase.utils;

public class DigestSong extends DigestEvents {

	public String mAlbum;
	public String mArtist;
	public String mTrack;
}
