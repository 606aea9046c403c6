// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map.MarkerOptions), which no registry serves: a marker to add.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** Position and image of a marker, passed to BaiduMap.addOverlay. */
public class MarkerOptions {
    LatLng position;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
