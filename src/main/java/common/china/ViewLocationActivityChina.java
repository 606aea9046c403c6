/*
 * Read-only Baidu map screen showing one location passed in extra "chrl.dt8". The map centers on
 * it at zoom 15 and marks it with a cross, or shows a fixed default center at zoom 10 with no
 * marker when the location is missing or unset. The MapView is driven by the activity's resume,
 * pause and destroy callbacks.
 */
package common.china;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.melrabex.chatroulette.structs.MyLocation;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.SwipeActionBarActivity;

import common.utils.Navigator;

public class ViewLocationActivityChina extends SwipeActionBarActivity {
	
	private MapView mapView;
	private MyLocation location = null;
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            // The up button closes the screen with Navigator's transition instead of the default
            // handling.
            Navigator.finishWithTransition(this, false);
            return true;
        }
		return super.onOptionsItemSelected(item);
	}
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }
    @Override
    protected void onDestroy() {
        // The map is destroyed before super.onDestroy, the reverse of the order used in onCreate.
        mapView.onDestroy();
        super.onDestroy();
    }
	@Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState); 
        // The SDK is initialized before the layout holding the MapView is inflated.
        SDKInitializer.initialize(getApplicationContext());
        
        ThemeUtils.inflateThemedLayout(this, R.layout.view_location);
        final Intent intent = getIntent();
        // Without the extra, location stays null and the default view is shown.
        if (intent.hasExtra("chrl.dt8")){
        	
       		location= intent.getParcelableExtra("chrl.dt8");
		}
		mapView = (MapView) findViewById(R.id.locate_map_view);
		BaiduMap mapman = mapView.getMap();
		mapman.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		// Without a usable location, show a fixed default center and no marker
		if(location == null || location.isUnset()){
		    LatLng latLng = new LatLng(39.963175, 116.400244);
	    	MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(latLng,10.0f);
	    	mapman.setMapStatus(mapStatusUpdate);
	    }else{
	    	LatLng latLng = new LatLng(location.latitude, location.longitude);
	    	MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(latLng,15.0f);
	    	mapman.setMapStatus(mapStatusUpdate);
	    	// The marker uses the zlocate_cross drawable at the same coordinates as the map
	    	// center.
	    	BitmapDescriptor bitmapDescriptor =BitmapDescriptorFactory.fromResource(R.drawable.zlocate_cross);
	    	MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(location.latitude, location.longitude)).icon(bitmapDescriptor);
	    	mapman.addOverlay(markerOptions);  
	    }
        

       
    }

  
}
