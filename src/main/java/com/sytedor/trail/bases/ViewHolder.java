package com.sytedor.trail.bases;

/**
 * Tag object caching the views of a timeline row.
 */
public abstract class ViewHolder {

	/**
	 * Resets the row before it is bound again.
	 */
	public abstract void clear();
}
