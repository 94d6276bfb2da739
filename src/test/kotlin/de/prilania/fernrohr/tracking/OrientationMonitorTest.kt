/*
 * Drives OrientationMonitor through Robolectric's shadow SensorManager. rotation() builds a
 * rotation-vector reading for a heading and pitch, send() delivers it to every registered
 * listener, and each DeviceOrientation the monitor reports is collected in seen. The sensor has to
 * be added before start(), since a monitor that finds no sensor on start only reports itself
 * unavailable.
 */
package de.prilania.fernrohr.tracking

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import androidx.test.core.app.ApplicationProvider
import kotlin.math.cos
import kotlin.math.sin
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
class OrientationMonitorTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val sensors = shadowOf(context.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
    private val seen = mutableListOf<DeviceOrientation>()

    // upright device, rear camera at heading, tilted up by pitch
    private fun rotation(heading: Double, pitch: Double): FloatArray {
        // This is the quaternion Rz(-heading)·Rx(90°+pitch), given as x, y, z, w in the order the
        // rotation-vector sensor reports. The 90° about x stands the device upright and the extra
        // pitch tilts it up. Heading is negated because azimuth runs clockwise seen from above.
        val x = Math.toRadians(90.0 + pitch) / 2
        val z = Math.toRadians(-heading) / 2
        return floatArrayOf((cos(z) * sin(x)).toFloat(), (sin(z) * sin(x)).toFloat(),
            (cos(x) * sin(z)).toFloat(), (cos(z) * cos(x)).toFloat())
    }
    private fun send(sensor: Sensor, heading: Double, pitch: Double) =
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, rotation(heading, pitch)).build())

    @Test
    fun rotationVectorGivesSmoothedHeadingAndPitch() {
        val sensor = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR)
        sensors.addSensor(sensor)
        val monitor = OrientationMonitor(context) { seen += it }
        monitor.start()
        send(sensor, 90.0, 30.0)
        // The first reading is taken as it is, with nothing to smooth against.
        assertEquals(90.0, seen.last().azimuthDegrees, 0.1)
        assertEquals(30.0, seen.last().pitchDegrees, 0.1)
        // the next reading moves 22 % of the way, across north the short way round
        send(sensor, 350.0, 10.0)
        // From 90° the short way to 350° is -100°, so 90 + 0.22·(-100) = 68. Pitch goes 30 +
        // 0.22·(10 - 30) = 25.6.
        assertEquals(68.0, seen.last().azimuthDegrees, 0.1)
        assertEquals(25.6, seen.last().pitchDegrees, 0.1)
        assertEquals(true, seen.last().available)
        monitor.stop()
        assertFalse(sensors.hasListener(monitor))
    }

    @Test
    fun missingSensorReportsUnavailable() {
        OrientationMonitor(context) { seen += it }.start()
        // Without a rotation-vector sensor, start() reports one unavailable orientation and
        // registers no listener.
        assertEquals(listOf(DeviceOrientation(available = false)), seen)
        assertEquals(emptyList<Any>(), sensors.listeners)
    }
}
