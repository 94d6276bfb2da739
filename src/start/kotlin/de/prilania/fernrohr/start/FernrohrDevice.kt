// The device that the start command and the flow tests run Fernrohr on: Robolectric's shadows with
// camera and location permission granted, a GPS fix, a back camera and a rotation-vector sensor,
// and the stubs/ server standing in for the outside services.
package de.prilania.fernrohr.start

import android.Manifest
import android.content.Context
import android.graphics.ImageFormat
import android.hardware.Sensor
import android.hardware.SensorManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.util.Range
import android.util.Size
import android.util.SizeF
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.test.core.app.ApplicationProvider
import de.prilania.fernrohr.tracking.TrackingGeometry
import fernrohr.stubs.StubServer
import java.time.Duration
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.StreamConfigurationMapBuilder

object FernrohrDevice {
    /** Where the user stands: at Frankfurt airport, near the server's aircraft. */
    const val USER_LATITUDE = 50.0379
    const val USER_LONGITUDE = 8.5622
    const val USER_ALTITUDE_METERS = 111.0

    private val context: Context get() = ApplicationProvider.getApplicationContext()
    private var rotationSensor: Sensor? = null

    /** Starts the stubs/ server, points the app at it and sets up the device before the app starts. */
    fun prepare(withCamera: Boolean = true): StubServer {
        val server = StubServer().start().also { it.pointAppHere() }
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).grantPermissions(
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
        )
        val locationManager = context.getSystemService(LocationManager::class.java)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        gpsFix()
        val sensorManager = context.getSystemService(SensorManager::class.java)
        rotationSensor = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR).also { shadowOf(sensorManager).addSensor(it) }
        if (withCamera) registerBackCamera()
        return server
    }

    fun gpsFix() {
        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = USER_LATITUDE
            longitude = USER_LONGITUDE
            altitude = USER_ALTITUDE_METERS
            accuracy = 4f
            time = System.currentTimeMillis()
        }
        shadowOf(context.getSystemService(LocationManager::class.java)).simulateLocation(fix)
    }

    /**
     * Turns the phone so that its rear camera looks at the given point, through one
     * rotation-vector event: the camera axis is the device's -Z axis, its top points upwards.
     */
    fun aimAt(latitude: Double, longitude: Double, altitudeMeters: Double, jitterDegrees: Double = 0.0) {
        val distance = TrackingGeometry.distanceMeters(USER_LATITUDE, USER_LONGITUDE, latitude, longitude)
        val azimuth = Math.toRadians(TrackingGeometry.bearingDegrees(USER_LATITUDE, USER_LONGITUDE, latitude, longitude) + jitterDegrees)
        val elevation = Math.toRadians(TrackingGeometry.elevationDegrees(distance, altitudeMeters, USER_ALTITUDE_METERS))
        val camera = doubleArrayOf(sin(azimuth) * cos(elevation), cos(azimuth) * cos(elevation), sin(elevation))
        val z = camera.map { -it }.toDoubleArray()
        // The top of the phone: world up without its part along z.
        val upAlongZ = z[2]
        val y = normalized(doubleArrayOf(-upAlongZ * z[0], -upAlongZ * z[1], 1.0 - upAlongZ * z[2]))
        val x = doubleArrayOf(y[1] * z[2] - y[2] * z[1], y[2] * z[0] - y[0] * z[2], y[0] * z[1] - y[1] * z[0])
        // Rows are world east, north, up; columns the device's x, y and z axes.
        val m = arrayOf(doubleArrayOf(x[0], y[0], z[0]), doubleArrayOf(x[1], y[1], z[1]), doubleArrayOf(x[2], y[2], z[2]))
        val w = sqrt(maxOf(0.0, 1.0 + m[0][0] + m[1][1] + m[2][2])) / 2.0
        val quaternion = floatArrayOf(
            ((m[2][1] - m[1][2]) / (4 * w)).toFloat(),
            ((m[0][2] - m[2][0]) / (4 * w)).toFloat(),
            ((m[1][0] - m[0][1]) / (4 * w)).toFloat(),
            w.toFloat(),
        )
        val event = SensorEventBuilder.newBuilder()
            .setSensor(checkNotNull(rotationSensor))
            .setValues(quaternion)
            .setTimestamp(System.nanoTime())
            .build()
        shadowOf(context.getSystemService(SensorManager::class.java)).sendSensorEventToListeners(event)
    }

    private fun normalized(v: DoubleArray): DoubleArray {
        val length = sqrt(v.sumOf { it * it })
        return DoubleArray(3) { v[it] / length }
    }

    /** A back camera with a zoom range and a stream map, without which CameraX's start hangs. */
    private fun registerBackCamera() {
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        val shadow: ShadowCameraCharacteristics = Shadow.extract(characteristics)
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED)
        shadow.set(
            CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
            intArrayOf(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE),
        )
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90)
        shadow.set(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, SizeF(6.4f, 4.8f))
        shadow.set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, floatArrayOf(4.7f))
        shadow.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 8f)
        shadow.set(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE, Range(1f, 8f))
        val map = StreamConfigurationMapBuilder.newBuilder()
        listOf(Size(1920, 1080), Size(640, 480), Size(320, 240)).forEach { size ->
            map.addOutputSize(ImageFormat.PRIVATE, size).addOutputSize(ImageFormat.YUV_420_888, size)
        }
        // HAL format BLOB (0x21) is JPEG.
        map.addOutputSize(0x21, Size(1920, 1080))
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map.build())
        shadowOf(context.getSystemService(CameraManager::class.java)).addCamera("0", characteristics)
    }

    /** Runs the main looper and Robolectric's clock until [done] holds or [timeoutMillis] passed. */
    fun awaitMain(timeoutMillis: Long = 20_000, done: () -> Boolean): Boolean {
        val start = System.currentTimeMillis()
        while (!done()) {
            if (System.currentTimeMillis() - start > timeoutMillis) return false
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        return true
    }

    /** ProcessCameraProvider is a process singleton, so each run shuts it down at its end. */
    fun shutdownCamera() {
        runCatching {
            val provider = ProcessCameraProvider.getInstance(context)
            awaitMain(10_000) { provider.isDone }
            val shutdown = provider.get().shutdownAsync()
            awaitMain(10_000) { shutdown.isDone }
        }
    }
}
