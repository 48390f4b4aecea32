/*
 * Holds the package-scoped C2D_MESSAGE permission name as a string constant.
 */
package co.lorlalin.myparagongadget;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "co.lorlalin.myparagongadget.permission.C2D_MESSAGE";
    }
}
