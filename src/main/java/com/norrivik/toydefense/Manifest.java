/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package com.norrivik.toydefense;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.norrivik.toydefense.permission.C2D_MESSAGE";
    }
}
