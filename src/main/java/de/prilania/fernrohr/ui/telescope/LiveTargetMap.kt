package de.prilania.fernrohr.ui.telescope

import android.graphics.Color
import androidx.compose.runtime.Composable
import androidx.lifecycle.LifecycleOwner
import de.prilania.fernrohr.ui.route.LifecycleMapView
import de.prilania.fernrohr.ui.route.fitTo
import org.maplibre.android.annotations.MarkerOptions
import org.maplibre.android.annotations.PolylineOptions
import org.maplibre.android.geometry.LatLng

/**
 * The result panel's map: the user's position, the target's position and the line of sight
 * between them.
 */
@Composable
fun LiveTargetMap(
    userLatitude: Double,
    userLongitude: Double,
    targetLatitude: Double,
    targetLongitude: Double,
    targetLabel: String,
    lifecycleOwner: LifecycleOwner,
) {
    LifecycleMapView(lifecycleOwner) { map ->
        val user = LatLng(userLatitude, userLongitude)
        val target = LatLng(targetLatitude, targetLongitude)
        map.clear()
        map.addPolyline(PolylineOptions().addAll(listOf(user, target)).color(Color.rgb(90, 212, 230)).width(3f))
        map.addMarker(MarkerOptions().position(user).title("Standort"))
        map.addMarker(MarkerOptions().position(target).title(targetLabel))
        map.fitTo(listOf(user, target))
    }
}
