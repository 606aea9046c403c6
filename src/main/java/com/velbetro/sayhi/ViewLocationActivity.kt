/*
 * Shows one location, passed in the intent, on a Google map. onCreate inflates the layout, picks a
 * background, reads the MyLocation extra and asks the map fragment for its map asynchronously.
 * When the callback delivers a map, it is stored in the map field and showLocation centres the
 * camera and places a marker. Otherwise a MapLoader thread is started. attachMap is a static entry
 * point that sets the map field and shows the location.
 */
package com.velbetro.sayhi

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.core.content.ContextCompat
import com.melrabex.chatroulette.structs.MyLocation
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import common.utils.AppUtils
import common.utils.NavigationUtils
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import ui.DeviceInfo
import ui.ViewHelper

open class ViewLocationActivity : SwipeActionBarActivity() {
    private var map: GoogleMap? = null
    private var location: MyLocation? = null

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppUtils.setLightStatusBar(this,  true)

        val container = ViewHelper.inflateContent(this, R.layout.view_location, true, false)
        // Uses the header colour unless a custom background is set, in which case it uses the
        // theme background. The !! throws if inflateContent returns null.
        if (!DeviceInfo.hasCustomBackground()) container!!.setBackgroundColor(ContextCompat.getColor(this, R.color.bkg_header))
        else container!!.setBackgroundColor(ViewHelper.getThemeBackgroundColor(this))

        val i = intent
        // If the extra is absent, location stays null and showLocation only zooms out, with no
        // marker.
        if (i.hasExtra("chrl.dt8")) {
            location = i.getParcelableExtra<MyLocation>("chrl.dt8")
        }

        val fragment = supportFragmentManager.findFragmentById(android.R.id.summary) as SupportMapFragment
        fragment.getMapAsync {
                map = it
                if (map != null) {
                    updateMap(this@ViewLocationActivity)
                } else {
                    startMapLoad(this@ViewLocationActivity)
                }
            }
    }


    private fun showLocation() {
        // The my-location layer is enabled only when ACCESS_COARSE_LOCATION is granted. Any
        // exception from the setter is printed rather than propagated.
        val finePermission = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
        try {
            map?.isMyLocationEnabled = finePermission
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        // Zoom 2 is the fallback world view. With a location, the camera then zooms to 13 and
        // centres on its latitude and longitude.
        map?.moveCamera(CameraUpdateFactory.zoomTo(2f))
        location?.let {
            map?.moveCamera(CameraUpdateFactory.zoomTo(13f))
            map?.moveCamera(CameraUpdateFactory.newLatLng(LatLng(it.latitude, it.longitude)))
            val options = MarkerOptions()
            options.position(LatLng(it.latitude, it.longitude))
            options.icon(BitmapDescriptorFactory.defaultMarker())
            val address = it.address
            // The marker gets a title only for a non-null, non-empty address.
            if (!address.isNullOrEmpty())
                options.title(address)

            map?.addMarker(options)
        }
    }

    /**
     * The home button navigates back and consumes the event; other items go to super.
     */
    final override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        android.R.id.home -> {
            NavigationUtils.navigateBack(this)
            true
        }

        else -> super.onOptionsItemSelected(item)
    }

    /**
     * Returning true shows the menu, but no items are added to it.
     */
    final override fun onCreateOptionsMenu(menu: Menu?) = true

    companion object {
        const val NONE: Int = 0

        /**
         * Binds a loaded map to the activity and shows the location on it.
         *
         * @param activity The activity showing the map
         * @param taskId   Not used
         * @param m        Map to bind
         */
        @JvmStatic
        fun attachMap(
            activity: ViewLocationActivity,
            taskId: Int, m: GoogleMap
        ) {
            // taskId is ignored; only the map is bound before showing the location.
            activity.map = m
            activity.showLocation()
        }

        private fun updateMap(activity: ViewLocationActivity) {
            activity.showLocation()
        }

        private fun startMapLoad(activity: ViewLocationActivity) {
            // The loader runs on a new plain thread and receives NONE as its task id.
            Thread(MapLoader(activity, NONE, 1)).start()
        }

    }
}
