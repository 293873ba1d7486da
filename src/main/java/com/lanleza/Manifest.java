/*
 * Holds the package's C2D_MESSAGE permission name as a constant.
 */
package com.lanleza;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.lanleza.permission.C2D_MESSAGE";
    }
}
