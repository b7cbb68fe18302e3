/*
 * Holds one search filter: a type object, a value, a numeric basic value, a start and end
 * timestamp, display text, a voice flag and cached strings, plus UI state such as a list position
 * and a filter state. The main constructor stores String values in lowercase. The copy constructor
 * copies only the type, value, basic value, timestamps, display text and mValueWriteCache, so
 * mIsVoice, mSolrQuery, state, position and the direct-answer flag keep their defaults. Two
 * filters are equal when their values are equal and their types are the same object.
 */
package com.sytedor.fridaybase.data;

import java.util.Locale;

public class QueryFilter {

	public static final int FILTER_BASIC = 1;
	public static final int FILTER_LOCATION = 2;
	public static final int FILTER_PEOPLE = 3;
	public static final int FILTER_TIMESTAMP = 4;

	public Object mType = null;
	public Object mValue = null;
	public int mBasicValue = -1;
	public long mStartTs = -1;
	public long mEndTs = -1;
	public String mToShow = null;
	private boolean mHasDirect = true;
	private int mListPostionCache;
	public String mValueWriteCache = null;

	public QueryFilter(Object type, Object value, int basicvalue,
			long startts, long Endts, String toshow, boolean isVoice,
			String valueCacheWrite) {
		// Lowercasing uses the device's default locale, so "Paris" is stored as "paris"; values
		// that are not Strings are kept unchanged.
		if (value instanceof String)
			value = ((String) value).toLowerCase(Locale.getDefault());
		mType = type;
		mValue = value;
		mBasicValue = basicvalue;
		mStartTs = startts;
		mEndTs = Endts;
		mToShow = toshow;
		mIsVoice = isVoice;
		mValueWriteCache = valueCacheWrite;
	}

	public QueryFilter(QueryFilter mFilter) {
		mType = mFilter.mType;
		mValue = mFilter.mValue;
		mBasicValue = mFilter.mBasicValue;
		mStartTs = mFilter.mStartTs;
		mEndTs = mFilter.mEndTs;
		mToShow = mFilter.mToShow;
		mValueWriteCache = mFilter.mValueWriteCache;
	}

	public String mSolrQuery = null;
	private int mState;
	public boolean mIsVoice = false;
	public static final int FILTER_WILD = 5;

	@Override
	public boolean equals(Object mOther) {
		if (!(mOther instanceof QueryFilter))
			return false;
		if (((QueryFilter) mOther).mValue.equals(mValue)
				&& (((QueryFilter) mOther).mType == mType))
			return true;
		return false;
	}

	public boolean hasDirectAnswer() {
		return mHasDirect;
	}

	public void setHasDirectAnswer(boolean value) {
		mHasDirect = value;
	}

	public int getListPostionCache() {
		return mListPostionCache;
	}

	public void setListPostionCache(int position) {
		mListPostionCache = position;
	}

	public int getFilterState() {
		return mState;
	}

	public void setFilterState(int state) {
		mState = state;
	}
}
