// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map.BitmapDescriptor), which no registry serves: a marker image.
package com.baidu.mapapi.map;

/** A marker image, held as the drawable resource id it came from. */
public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
