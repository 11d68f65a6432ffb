/*
 * Declares the app's custom permission name as a compile-time string constant.
 */
package com.obbelia;

public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE="com.obbelia.permission.C2D_MESSAGE";
    }
}
