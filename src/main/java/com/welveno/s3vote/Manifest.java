/*
 * Exposes one permission name as a compile-time string constant, nested under a permission holder
 * class.
 */
package com.welveno.s3vote;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.welveno.s3vote.permission.C2D_MESSAGE";
    }
}
