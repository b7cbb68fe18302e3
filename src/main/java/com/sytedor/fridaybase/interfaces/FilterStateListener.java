package com.sytedor.fridaybase.interfaces;

import com.sytedor.fridaybase.data.QueryFilter;

/**
 * filter is null when all filters were removed at once.
 */
public interface FilterStateListener {
	void onFilterChanged(QueryFilter filter, boolean added);
}
