/*
 * Declares the calls that TimelineAdapterBase makes to its subclasses: inflating rows, building
 * the holder for a layout, binding each kind of row, and choosing layouts and backgrounds. getView
 * picks a layout with getLayoutResId and creates the holder through findAndCacheViews. The bind
 * method that matches that holder then fills the row.
 */
package com.sytedor.trail.ui.assist;

import android.view.LayoutInflater;
import android.view.View;

import com.sytedor.fridaybase.snaps.ImageSnap;
import com.sytedor.fridaybase.snaps.NoteSnap;
import com.sytedor.fridaybase.snaps.WrapperBase;
import com.sytedor.fridaybase.snaps.WrapperGroup;
import com.sytedor.trail.bases.ViewHolder;

public interface TimelineViewHelper {
	
	public void bindBasicSingleView(TimelineItemCallTypeViews holder,View view,WrapperBase snap);
	public void bindNoteView(TimelineItemNoteViews holder,View view, NoteSnap snap);
	public void bindImageSingleView(TimelineitemImageViews holder,View view,ImageSnap snap);
	public void bindImageGroupView(TimelineitemImageGroupViews holder,View view,WrapperGroup snap);
	public void bindBasicGroupView(TimelineItemGroupViews holder,View view,WrapperGroup snap);
	public LayoutInflater getLayoutInflater();
	/**
	 * Must return the holder class that matches layoutId, because getView reuses a row only when
	 * its tag is that class, and bindView casts to it.
	 */
	public ViewHolder findAndCacheViews(View view, int layoutId);
	
	/**
	 * The base adapter returns -1 when no layout fits.
	 */
	int getLayoutResId(boolean isgroup, int type);
	
	int getBgResourceId(int type);
	
	public View.OnClickListener getDetailedClick();
	/**
	 * The base adapter ignores snapParentId and opens the detail screen for the snap.
	 */
	public void showDetailedSnap(String snapParentId,WrapperBase snap);
	int getImageHieght();
}
