/*
 * Adds an abstract destroy method that every concrete adapter extending it must implement.
 */
package com.sytedor.trail.ui.assist;

import android.widget.BaseAdapter;

public abstract class CustomBaseAdapter extends BaseAdapter{
	public abstract void destroy();
}
