/*
 * Exposes the app's cloud-to-device messaging permission name as a constant.
 */
package com.calvifen.marmiton.tablet;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.calvifen.marmiton.tablet.permission.C2D_MESSAGE";
    }
}
