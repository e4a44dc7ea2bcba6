/*
 * Holds the package's custom MAPS_RECEIVE permission name as a constant for code to reference.
 */
package in.emri.india_emri_108;

/** Stub class providing access to the manifest entries for the given application package. */
public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="in.emri.india_emri_108.permission.MAPS_RECEIVE";
    }
}
