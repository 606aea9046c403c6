package common.utils;

import com.melrabex.chatroulette.structs.MyLocation;

/**
 * A named place of a place search: its coordinates, name and the search's id for it; a post keeps
 * it as its location.
 */
public class Place extends MyLocation {

    public final String placeId;

    public Place(double latitude, double longitude, String name, String placeId) {
        super(latitude, longitude, name, "", "");
        this.placeId = placeId;
    }
}
