/*
 * Callback that receives a location response plus an action code; the four codes run consecutively
 * from 333 to 336.
 */
package com.sytedor.trail.utils;

import com.sytedor.fridaybase.response.LocationResponse;

public interface ResultListener {
    public final int ACTION_SHOW = 333;
    public final int ACTION_LOGOUT = ACTION_SHOW + 1;
    public final int ACTION_RETRY = ACTION_SHOW + 2;
    public final int ACTION_CANCEl = ACTION_SHOW + 3;
    
    public void onResult(LocationResponse mLocationResponse, int cmd);
}
