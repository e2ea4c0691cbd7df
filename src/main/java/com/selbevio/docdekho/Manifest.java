/*
 * Holds a custom C2D_MESSAGE permission name, prefixed with this package, as a constant.
 */
package com.selbevio.docdekho;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.selbevio.docdekho.permission.C2D_MESSAGE";
    }
}
