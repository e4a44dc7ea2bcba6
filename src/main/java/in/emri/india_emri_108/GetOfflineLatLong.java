/*
 * Declares an empty public class with no fields or methods.
 */
package in.emri.india_emri_108;

public class GetOfflineLatLong  {

}
