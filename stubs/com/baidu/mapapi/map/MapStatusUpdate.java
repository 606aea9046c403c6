// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map.MapStatusUpdate), which no registry serves: a camera move.
package com.baidu.mapapi.map;

/** A pending change of the map's status, applied by BaiduMap.setMapStatus. */
public class MapStatusUpdate {
    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
