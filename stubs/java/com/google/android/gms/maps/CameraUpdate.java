/*
 * Stand-in for the Google Maps Android API (not served by any registry): only the members this app calls.
 */
package com.google.android.gms.maps;

/** A camera move, made by CameraUpdateFactory; this stand-in draws nothing, so it carries nothing. */
public final class CameraUpdate {
}
