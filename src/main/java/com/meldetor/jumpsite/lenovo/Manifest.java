/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package com.meldetor.jumpsite.lenovo;

public final class Manifest {
    public final static class permission {
        public final static String C2D_MESSAGE="com.meldetor.jumpsite.lenovo.permission.C2D_MESSAGE";
    }
}
