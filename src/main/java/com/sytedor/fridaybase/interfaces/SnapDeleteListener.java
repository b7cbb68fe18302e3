package com.sytedor.fridaybase.interfaces;

import com.sytedor.fridaybase.snaps.WrapperBase;

public interface SnapDeleteListener {
	void onSnapDelete(WrapperBase deletedSnap);
}
