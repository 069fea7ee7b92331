/*
 * Exposes one permission name as a string constant, nested under permission.
 */
package com.pelvodor.scope_app;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.pelvodor.scope_app.permission.C2D_MESSAGE";
    }
}
