package common.utils;

import com.melrabex.chatroulette.structs.MyLocation;

/**
 * A post's coordinates with a name and an address, or (-1, -1) when none is known.
 */
public class GeoLocation extends MyLocation {

    public GeoLocation(double latitude, double longitude, String name, String address) {
        super(latitude, longitude, name, address, "");
    }
}
