package com.sytedor.fridaybase;

/**
 * This class defines common permissions used by the application.
 */
public final class Manifest {
    /**
     * Defines permissions available for applications to request.
     */
    public static final class permission {
        /**
         * The value is the full permission name, not a short alias.
         */
        public static final String MAPS_RECEIVE =
                "com.sytedor.trail.permission.MAPS_RECEIVE";
    }
}
