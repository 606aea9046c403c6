// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map.BaiduMap), which no registry serves: the map controller,
// keeping the camera state and markers in memory and telling the status listener of each move; no tiles are drawn.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/** Controller of a stand-in MapView. */
public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    /** Told when the camera starts moving, moves, and stops. */
    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    private final MapView view;
    private int mapType = MAP_TYPE_NORMAL;
    private MapStatus status = new MapStatus(new LatLng(0, 0), 12f);
    private OnMapStatusChangeListener listener;
    private final List<MarkerOptions> markers = new ArrayList<>();

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public MapStatus getMapStatus() {
        return status;
    }

    /** Moves the camera at once and reports the move as a gesture-free change (reason 3). */
    public void setMapStatus(MapStatusUpdate update) {
        status = update.status;
        final OnMapStatusChangeListener l = listener;
        if (l != null) {
            l.onMapStatusChangeStart(status);
            l.onMapStatusChangeStart(status, 3);
            l.onMapStatusChange(status);
            l.onMapStatusChangeFinish(status);
        }
        view.invalidate();
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        this.listener = listener;
    }

    public void addOverlay(MarkerOptions options) {
        markers.add(options);
        view.invalidate();
    }

    /** The markers added so far. */
    public List<MarkerOptions> getMarkers() {
        return markers;
    }
}
