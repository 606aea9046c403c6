// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map.MapStatus), which no registry serves: the map's centre and zoom.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** The camera state of a stand-in map: centre point and zoom level. */
public class MapStatus {
    public final LatLng target;
    public final float zoom;

    MapStatus(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
