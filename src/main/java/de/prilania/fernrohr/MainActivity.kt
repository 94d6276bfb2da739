/*
 * Hosts the Compose UI and feeds it camera-permission and location state, both held in Compose
 * mutable state so the UI recomposes when either changes. LocationMonitor pushes each new
 * LocationUiState through its callback. Camera permission is rechecked at creation, after the
 * permission dialog returns and on every resume. Location monitoring is started on resume and
 * after permission results, and stopped on pause. Volume keys go to the VolumeZoomController while
 * it reports active; otherwise they get the default handling.
 */
package de.prilania.fernrohr

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.Settings
import android.view.KeyEvent
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.ContextCompat
import de.prilania.fernrohr.data.scan.ScanDatabase
import de.prilania.fernrohr.data.scan.ScanRepository
import de.prilania.fernrohr.location.LocationMonitor
import de.prilania.fernrohr.location.LocationUiState
import de.prilania.fernrohr.prerequisite.AppPrerequisiteState
import de.prilania.fernrohr.ui.FernrohrApp
import de.prilania.fernrohr.ui.theme.FernrohrTheme
import de.prilania.fernrohr.ui.viewfinder.VolumeZoomController

class MainActivity : ComponentActivity() {
    private lateinit var locationMonitor: LocationMonitor
    /**
     * Backed by mutableStateOf, so each assignment from the LocationMonitor callback recomposes
     * every part of the setContent tree that reads it.
     */
    private var locationState by mutableStateOf(LocationUiState())
    private var cameraPermissionGranted by mutableStateOf(false)
    private val volumeZoomController = VolumeZoomController()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(android.graphics.Color.BLACK),
            navigationBarStyle = SystemBarStyle.dark(android.graphics.Color.BLACK),
        )

        // The callback only stores the new state; monitoring is started later, in onResume or
        // after a permission result, not here.
        locationMonitor = LocationMonitor(this) { state ->
            locationState = state
        }

        // Checked before setContent so the first composition already sees the current grant
        // instead of the false default.
        refreshCameraPermission()

        // One repository is built per onCreate over the process-wide database singleton, so a
        // recreated activity shares the same database.
        val scanRepository = ScanRepository(
            ScanDatabase.getInstance(applicationContext).scanEntryDao(),
        )

        setContent {
            FernrohrTheme {
                // The result map is ignored: whatever the user chose, camera permission is re-read
                // from the system and location monitoring is started again.
                val permissionLauncher = rememberLauncherForActivityResult(
                    contract = ActivityResultContracts.RequestMultiplePermissions(),
                    onResult = {
                        refreshCameraPermission()
                        locationMonitor.start()
                    },
                )
                // A fresh AppPrerequisiteState is built on every recomposition from the two state
                // fields.
                FernrohrApp(
                    prerequisiteState = AppPrerequisiteState(
                        locationState = locationState,
                        cameraPermissionGranted = cameraPermissionGranted,
                    ),
                    lifecycleOwner = this@MainActivity,
                    scanRepository = scanRepository,
                    volumeZoomController = volumeZoomController,
                    onRequestPermissions = {
                        permissionLauncher.launch(
                            arrayOf(
                                Manifest.permission.CAMERA,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                            ),
                        )
                    },
                    onOpenLocationSettings = {
                        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                    },
                )
            }
        }
    }

    /**
     * While zoom is active, volume up and down zoom in or out and return true, so the key is
     * consumed and not passed to the default handling; any other key, or any key while inactive,
     * falls through to super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (volumeZoomController.isActive) {
            when (keyCode) {
                KeyEvent.KEYCODE_VOLUME_UP -> {
                    volumeZoomController.zoomIn()
                    return true
                }
                KeyEvent.KEYCODE_VOLUME_DOWN -> {
                    volumeZoomController.zoomOut()
                    return true
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * The matching key-up of a volume key is also consumed while zoom is active, so only the
     * key-down drives zoom.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (volumeZoomController.isActive &&
            (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
        ) {
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    /**
     * Permission is re-read here because the user may have changed it in system settings while the
     * activity was paused.
     */
    override fun onResume() {
        super.onResume()
        refreshCameraPermission()
        if (::locationMonitor.isInitialized) {
            locationMonitor.start()
        }
    }

    /**
     * Monitoring stops before super.onPause so no location updates are requested while the
     * activity is not in the foreground.
     */
    override fun onPause() {
        if (::locationMonitor.isInitialized) {
            locationMonitor.stop()
        }
        super.onPause()
    }

    /**
     * Maps the platform check to a boolean; any result other than PERMISSION_GRANTED counts as not
     * granted.
     */
    private fun refreshCameraPermission() {
        cameraPermissionGranted = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.CAMERA,
        ) == PackageManager.PERMISSION_GRANTED
    }
}
