/*
 * Turns rotation-vector sensor events into a smoothed device orientation: the compass heading and
 * pitch of the rear camera axis, plus roll, delivered to onChanged on every event. start registers
 * for the default rotation vector sensor at game rate, or reports an unavailable orientation once
 * if the device has none; stop unregisters. Each event computes a raw orientation and blends it
 * into the previous filtered value. The filtered value survives stop and start, so smoothing
 * resumes from the last reading.
 */
package de.prilania.fernrohr.tracking

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

class OrientationMonitor(
    context: Context,
    private val onChanged: (DeviceOrientation) -> Unit
) : SensorEventListener {
    private val sensorManager = context.applicationContext
        .getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)

    private var filtered: DeviceOrientation? = null
    private var started = false

    fun start() {
        if (started) return
        val sensor = rotationSensor
        if (sensor == null) {
            onChanged(DeviceOrientation(available = false))
            return
        }
        // If registration fails, started stays false, so a later start tries again.
        started = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME)
    }

    fun stop() {
        if (!started) return
        sensorManager.unregisterListener(this)
        started = false
    }

    override fun onSensorChanged(event: SensorEvent) {
        if (event.sensor.type != Sensor.TYPE_ROTATION_VECTOR) return

        // The 3x3 matrix is row-major, so indices 2, 5 and 8 form the column holding device Z in
        // world coordinates.
        val rotation = FloatArray(9)
        SensorManager.getRotationMatrixFromVector(rotation, event.values)

        // Rear camera axis: the device's -Z direction expressed in world coordinates (east, north, up).
        val eastCamera = -rotation[2].toDouble()
        val northCamera = -rotation[5].toDouble()
        val upCamera = -rotation[8].toDouble()

        // atan2(east, north) measures clockwise from north; for example, east 1 and north 0 give
        // 90 degrees.
        val heading = TrackingGeometry.normalize360(Math.toDegrees(Math.atan2(eastCamera, northCamera)))
        // coerceIn keeps float rounding from pushing asin outside its domain.
        val pitch = Math.toDegrees(Math.asin(upCamera.coerceIn(-1.0, 1.0)))
        val values = FloatArray(3)
        SensorManager.getOrientation(rotation, values)
        // Roll comes from getOrientation and is not derived from the camera axis.
        val roll = Math.toDegrees(values[2].toDouble())

        val raw = DeviceOrientation(heading, pitch, roll, available = true)
        // Each event moves 22% of the way toward the raw reading; for example, pitch 10 with raw
        // 20 becomes 12.2.
        val alpha = 0.22
        val current = filtered
        val smoothed = if (current == null) {
            raw
        } else {
            DeviceOrientation(
                azimuthDegrees = smoothHeading(current.azimuthDegrees, raw.azimuthDegrees, alpha),
                pitchDegrees = current.pitchDegrees + alpha * (raw.pitchDegrees - current.pitchDegrees),
                rollDegrees = current.rollDegrees + alpha * (raw.rollDegrees - current.rollDegrees),
                available = true
            )
        }
        filtered = smoothed
        onChanged(smoothed)
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit

    private fun smoothHeading(current: Double, target: Double, alpha: Double): Double {
        val delta = TrackingGeometry.signedAngleError(target, current)
        // The step follows the angular error from signedAngleError instead of plain subtraction,
        // and the result is wrapped back into 0–360.
        return TrackingGeometry.normalize360(current + alpha * delta)
    }
}
