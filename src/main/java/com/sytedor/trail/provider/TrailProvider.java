package com.sytedor.trail.provider;

import com.sytedor.fridaybase.provider.BaseProvider;

/**
 * Adds no members, so every provider behaviour comes from BaseProvider.
 */
public class TrailProvider extends BaseProvider {

}
