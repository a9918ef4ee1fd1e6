/*
 * Exposes the app's custom receive permission name as a compile-time constant.
 */
package com.dalrira.qk2dgame;

public final class Manifest {

    public static final class permission {

        public static final String RECEIVE = "com.vallevan.vivo.permission.xenv.RECEIVE";
    }
}
