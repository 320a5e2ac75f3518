/*
 * Holds the name of the app's custom JPush message permission.
 */
package com.hf.csyxzs;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE=
                "com.hf.csyxzs.permission.JPUSH_MESSAGE";
    }
}
