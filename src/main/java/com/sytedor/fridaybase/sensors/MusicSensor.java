package com.sytedor.fridaybase.sensors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sytedor.fridaybase.constants.BaseConstants.MusicBaseConstants;
import com.sytedor.fridaybase.db.PreferenceServer;
import com.sytedor.fridaybase.snaps.SongSnap;
import com.sytedor.fridaybase.utils.AppUtils;

/**
 * Hears the music players' broadcasts and writes a SongSnap when a track starts playing.
 */
public class MusicSensor extends SensorBase {
	/** The track last written: its later state changes (pause, resume) write nothing. */
	private String mLastTrack;

	private BroadcastReceiver musicReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (PreferenceServer.getInstance(mContext).getInt("MusicServ", 1) == 0
					|| !(intent.getBooleanExtra(MusicBaseConstants.PLAYING, false)
							|| intent.getBooleanExtra(MusicBaseConstants.ISPLAYING, false)
							|| intent.getBooleanExtra(MusicBaseConstants.PLAYSTATE, false)))
				return;
			String track = intent.getLongExtra(MusicBaseConstants.ID, -1) + ":"
					+ intent.getStringExtra(MusicBaseConstants.TRACK);
			if (track.equals(mLastTrack))
				return;
			mLastTrack = track;
			try {
				SongSnap snap = new SongSnap(System.currentTimeMillis());
				snap.setTrack(intent.getStringExtra(MusicBaseConstants.TRACK));
				snap.setArtistname(intent.getStringExtra(MusicBaseConstants.ARTIST));
				snap.setAlbum(intent.getStringExtra(MusicBaseConstants.ALBUM));
				setSurroundings(snap);
				snap.writeChanges(mContext);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public MusicSensor(Context context) {
		super(context);
	}

	@Override
	public void startListening() {
		if (AppUtils.isUUIDSame(mContext) && mBaseApplication.getPrimaryEmail() != null) {
			IntentFilter filter = new IntentFilter();
			for (String action : new String[] { MusicBaseConstants.ANDROID_METACHANGED,
					MusicBaseConstants.ANDROID_PLAYSTATECHANGED, MusicBaseConstants.HTC_METACHANGED,
					MusicBaseConstants.HTC_PLAYSTATECHANGED, MusicBaseConstants.DOUBLETWIST_METACHANGED,
					MusicBaseConstants.DOUBLETWIST_PLAYSTATECHANGED })
				filter.addAction(action);
			mContext.registerReceiver(musicReceiver, filter);
		}
	}

	@Override
	public void stopListening() {
		try {
			mContext.unregisterReceiver(musicReceiver);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}
}
