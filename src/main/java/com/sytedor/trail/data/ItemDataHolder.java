/*
 * Plain data holder whose constructor copies seven values into public, mutable fields; it has no
 * logic, and three of those fields are deprecated yet still assigned.
 */
package com.sytedor.trail.data;

public class ItemDataHolder {

	@Deprecated
	public String title;

	@Deprecated
	public String content;

	public String imageUrl;

	public int snap_type;

	@Deprecated
	public long timestamp;

	public int snap_id;

	public int snap_index;

	public ItemDataHolder(String title, String content, String imageUrl,
			int snap_type, long timestamp, int snap_id, int snap_index) {

		this.title = title;
		this.content = content;
		this.imageUrl = imageUrl;
		this.snap_type = snap_type;
		this.timestamp = timestamp;
		this.snap_id = snap_id;
		this.snap_index = snap_index;
	}

}
