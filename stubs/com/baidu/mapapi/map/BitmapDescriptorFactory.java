// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map.BitmapDescriptorFactory), which no registry serves.
package com.baidu.mapapi.map;

/** Makes marker images for the stand-in map. */
public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
