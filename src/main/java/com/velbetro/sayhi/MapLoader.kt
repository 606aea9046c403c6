package com.velbetro.sayhi

import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.SupportMapFragment

/**
 * Loads the maps engine off the UI thread when the location screen's map did not come at once,
 * then asks the map fragment again; a map that arrives is bound with ViewLocationActivity.attachMap.
 * The last int is how many more times to try.
 */
internal class MapLoader(
    private val activity: ViewLocationActivity,
    private val taskId: Int,
    private val tries: Int
) : Runnable {

    override fun run() {
        try {
            MapsInitializer.initialize(activity.applicationContext)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        activity.runOnUiThread {
            val f = activity.supportFragmentManager.findFragmentById(android.R.id.summary)
            if (f !is SupportMapFragment || activity.isFinishing) return@runOnUiThread
            f.getMapAsync { map ->
                if (map != null) {
                    ViewLocationActivity.attachMap(activity, taskId, map)
                } else if (tries > 1) {
                    Thread(MapLoader(activity, taskId, tries - 1)).start()
                }
            }
        }
    }
}
