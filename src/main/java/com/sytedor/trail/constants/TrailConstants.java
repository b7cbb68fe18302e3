package com.sytedor.trail.constants;

import com.sytedor.fridaybase.constants.BaseConstants;

import java.io.File;

public class TrailConstants {

	public static class PathConstants {
		/**
		 * Shared screenshots are written here, so other apps must be able to read it.
		 */
		public static String SHARE_PATH = BaseConstants.PathBaseConstants.TRAIL_PARENT_PATH;

		static {
			new File(SHARE_PATH).mkdirs();
		}
	}
}
