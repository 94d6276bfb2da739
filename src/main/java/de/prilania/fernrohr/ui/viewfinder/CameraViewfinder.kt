/*
 * Shows the back camera's live preview through a two-circle binocular cutout and reports
 * zoom-dependent field-of-view telemetry. A disposable effect waits for the CameraX provider on
 * the main thread, binds a preview use case, and reads the lens's base field of view. It then
 * observes zoom state, copying each update into UI state and into a CameraTelemetry callback. A
 * second effect hands a volume-key zoom handler to the controller while a camera is bound. Each
 * zoom step shows a ratio badge, which a counter-keyed timer hides again, and startup or error
 * states are covered by a message card.
 */
package de.prilania.fernrohr.ui.viewfinder

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import androidx.camera.camera2.interop.Camera2CameraInfo
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.core.ZoomState
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathOperation
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import de.prilania.fernrohr.tracking.CameraTelemetry
import de.prilania.fernrohr.tracking.TrackingGeometry
import kotlinx.coroutines.delay
import java.util.Locale
import kotlin.math.atan

/**
 * Horizontal and vertical field of view in degrees, used whenever readBaseFov yields null;
 * telemetry then carries fovSource "fallback".
 */
private val FALLBACK_FOV = 55.0 to 35.0

@Composable
fun CameraViewfinder(
    lifecycleOwner: LifecycleOwner,
    modifier: Modifier = Modifier,
    lockLabel: String? = null,
    volumeZoomController: VolumeZoomController,
    onTelemetryChanged: (CameraTelemetry) -> Unit = {},
) {
    val context = LocalContext.current
    // Remembered per context so recomposition keeps the same view, which both the AndroidView
    // factory and the binding effect's key rely on.
    val previewView = remember(context) {
        PreviewView(context).apply {
            scaleType = PreviewView.ScaleType.FILL_CENTER
            // COMPATIBLE uses a TextureView, which draws inside the normal view hierarchy, so the
            // lens-shape clip below applies to the camera image.
            implementationMode = PreviewView.ImplementationMode.COMPATIBLE
        }
    }
    var camera by remember { mutableStateOf<Camera?>(null) }
    var zoomState by remember { mutableStateOf(CameraZoomUiState()) }
    var cameraError by remember { mutableStateOf<String?>(null) }
    var starting by remember { mutableStateOf(true) }
    var detectedBaseFov by remember { mutableStateOf<Pair<Double, Double>?>(null) }
    var fovSource by remember { mutableStateOf("fallback") }
    // Incremented on every volume zoom step; each new value restarts the hide timer, so repeated
    // presses keep the badge visible.
    val overlayTriggerToken = remember { mutableIntStateOf(0) }
    var zoomOverlayVisible by remember { mutableStateOf(false) }

    DisposableEffect(context, lifecycleOwner, previewView) {
        val mainExecutor = ContextCompat.getMainExecutor(context)
        val providerFuture = ProcessCameraProvider.getInstance(context)
        // These locals are shared between the async listener and onDispose, so cleanup can undo
        // exactly what this run bound.
        var observer: Observer<ZoomState>? = null
        var observedCamera: Camera? = null
        var boundProvider: ProcessCameraProvider? = null
        var boundPreview: Preview? = null
        var disposed = false
        // Resets the UI state each time the keys change, so a stale camera or error from the
        // previous run is not shown.
        camera = null
        cameraError = null
        starting = true

        providerFuture.addListener({
            // The provider may resolve after the composable left or the keys changed; binding then
            // would leak a use case past disposal.
            if (disposed) return@addListener
            try {
                val cameraProvider = providerFuture.get()
                boundProvider = cameraProvider
                if (!cameraProvider.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA)) {
                    starting = false
                    cameraError = "Auf diesem Gerät ist keine rückseitige Kamera verfügbar."
                    return@addListener
                }

                val preview = Preview.Builder().build().also { useCase ->
                    useCase.setSurfaceProvider(previewView.surfaceProvider)
                }
                boundPreview = preview
                // The provider is process-wide, so this clears every use case bound to it before
                // binding the single preview.
                cameraProvider.unbindAll()
                val boundCamera = cameraProvider.bindToLifecycle(
                    lifecycleOwner,
                    CameraSelector.DEFAULT_BACK_CAMERA,
                    preview,
                )
                observedCamera = boundCamera
                camera = boundCamera
                // Null when characteristics are unreadable or incomplete; fovSource is derived
                // from it right after.
                detectedBaseFov = readBaseFov(context, boundCamera)
                fovSource = if (detectedBaseFov != null) "camera-characteristics" else "fallback"

                val zoomObserver = Observer<ZoomState> { state ->
                    zoomState = CameraZoomUiState(
                        zoomRatio = state.zoomRatio,
                        linearZoom = state.linearZoom,
                        minZoomRatio = state.minZoomRatio,
                        maxZoomRatio = state.maxZoomRatio,
                    )
                    // The base field of view comes from the sensor when known, otherwise from the
                    // fallback; TrackingGeometry scales it by the current zoom ratio.
                    val (baseHorizontal, baseVertical) = detectedBaseFov ?: FALLBACK_FOV
                    onTelemetryChanged(
                        CameraTelemetry(
                            zoomRatio = state.zoomRatio,
                            horizontalFovDegrees = TrackingGeometry.effectiveFovDegrees(baseHorizontal, state.zoomRatio.toDouble()),
                            verticalFovDegrees = TrackingGeometry.effectiveFovDegrees(baseVertical, state.zoomRatio.toDouble()),
                            fovSource = fovSource,
                        ),
                    )
                }
                observer = zoomObserver
                // LiveData delivers the current zoom state once the owner is active, so telemetry
                // is emitted without waiting for a zoom change.
                boundCamera.cameraInfo.zoomState.observe(lifecycleOwner, zoomObserver)
                cameraError = null
                starting = false
            } catch (exception: Exception) {
                // Covers failures from the future's get and from binding, which leave no usable
                // camera.
                camera = null
                starting = false
                cameraError = "Die Kamera konnte nicht gestartet werden: ${exception.readableMessage()}"
            }
        }, mainExecutor)

        // Removes only this run's observer and unbinds only its preview, leaving other use cases
        // on the provider alone.
        onDispose {
            disposed = true
            observer?.let { zoomObserver ->
                observedCamera?.cameraInfo?.zoomState?.removeObserver(zoomObserver)
            }
            boundPreview?.let { preview ->
                boundProvider?.unbind(preview)
            }
        }
    }

    // Keyed on linearZoom, so the handler is unbound and bound again after every zoom change.
    DisposableEffect(camera, volumeZoomController, zoomState.linearZoom) {
        val currentCamera = camera
        // Without a camera, or after an error, nothing is bound and disposal has nothing to undo.
        if (currentCamera != null && cameraError == null) {
            val handler: (Float) -> Boolean = { direction ->
                if (!zoomState.hasVariableZoom) {
                    // Returns false when the camera has no variable zoom, and true once a zoom
                    // change is issued.
                    false
                } else {
                    // The step is added in linear zoom space and clamped; for example, 0.95 plus a
                    // step of 0.1 becomes 1.0.
                    val newZoom = (zoomState.linearZoom + direction).coerceIn(0f, 1f)
                    currentCamera.cameraControl.setLinearZoom(newZoom)
                    zoomOverlayVisible = true
                    overlayTriggerToken.intValue += 1
                    true
                }
            }
            volumeZoomController.bind(handler)
            onDispose { volumeZoomController.unbind(handler) }
        } else onDispose {}
    }

    // A new token value cancels any pending delay and starts a fresh 1.2 s wait; the initial 0
    // never hides anything.
    LaunchedEffect(overlayTriggerToken.intValue) {
        if (overlayTriggerToken.intValue > 0) {
            delay(1_200)
            zoomOverlayVisible = false
        }
    }

    // clipToBounds keeps the preview and mask from painting outside the given layout bounds.
    Box(modifier = modifier.background(Color.Black).clipToBounds()) {
        AndroidView(
            factory = { previewView },
            modifier = Modifier.fillMaxSize().clip(BinocularLensShape),
        )
        // Drawn above the preview: everything outside the lenses becomes black, and the lenses get
        // a grey rim.
        BinocularMask(modifier = Modifier.fillMaxSize())

        // A fixed 150×96 dp green frame centered on the view, with the label pinned to its top
        // edge.
        if (lockLabel != null) {
            Box(
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(width = 150.dp, height = 96.dp)
                    .border(width = 3.dp, color = Color.Green, shape = RoundedCornerShape(12.dp)),
                contentAlignment = Alignment.TopCenter,
            ) {
                Surface(shape = RoundedCornerShape(8.dp), color = Color.Black.copy(alpha = 0.7f), contentColor = Color.Green) {
                    Text(text = lockLabel, modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp), fontWeight = FontWeight.Bold)
                }
            }
        }

        if (zoomOverlayVisible) {
            Surface(
                modifier = Modifier.align(Alignment.TopCenter).padding(top = 10.dp),
                shape = RoundedCornerShape(18.dp),
                color = Color.Black.copy(alpha = 0.72f),
                contentColor = Color.White,
            ) {
                Text(zoomState.zoomRatio.asZoomLabel(), modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp), style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.Bold)
            }
        }

        when {
            // An error takes precedence over the starting message, since the failure paths also
            // clear starting.
            cameraError != null -> CameraMessage("Kamera nicht verfügbar", cameraError.orEmpty(), modifier = Modifier.align(Alignment.Center))
            starting -> CameraMessage("Kamera wird gestartet", "CameraX verbindet die rückseitige Hauptkamera mit der Fernrohransicht.", modifier = Modifier.align(Alignment.Center))
        }
    }
}

/**
 * Uses the pinhole relation fov = 2·atan(sensor / (2·focal)) with the first listed focal length;
 * for example, a 6.4 mm width at 4.0 mm gives 2·atan(0.8) ≈ 77.3°. Any exception, including a
 * failed Camera2 lookup, yields null.
 */
private fun readBaseFov(context: Context, camera: Camera): Pair<Double, Double>? = runCatching {
    val camera2Info = Camera2CameraInfo.from(camera.cameraInfo)
    val cameraId = camera2Info.cameraId
    val characteristics = (context.getSystemService(Context.CAMERA_SERVICE) as CameraManager)
        .getCameraCharacteristics(cameraId)
    val sensorSize = characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE)
    val focalLength = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)?.firstOrNull()
    if (sensorSize == null || focalLength == null) {
        null
    } else {
        val width = 2.0 * atan(sensorSize.width / (2.0 * focalLength))
        val height = 2.0 * atan(sensorSize.height / (2.0 * focalLength))
        Math.toDegrees(width) to Math.toDegrees(height)
    }
}.getOrNull()

/**
 * For a 1000×500 area, the radius is min(215, 240) = 215 and the pair is centered at x = 455. The
 * centers are 333.25 apart (288.4 and 621.6), so the circles overlap because that distance is less
 * than two radii.
 */
fun binocularLensPath(width: Float, height: Float): Path {
    val radius = minOf(height * 0.43f, width * 0.24f)
    val center = width * 0.455f
    val centerY = height * 0.5f
    val separation = radius * 1.55f
    val leftCenter = center - separation / 2f
    val rightCenter = center + separation / 2f
    val left = Path().apply {
        addOval(Rect(leftCenter - radius, centerY - radius, leftCenter + radius, centerY + radius))
    }
    val right = Path().apply {
        addOval(Rect(rightCenter - radius, centerY - radius, rightCenter + radius, centerY + radius))
    }
    // The union gives one outline for the two overlapping circles, used both as the preview clip
    // and as the mask hole.
    return Path.combine(PathOperation.Union, left, right)
}

@Composable
private fun BinocularMask(modifier: Modifier = Modifier) {
    Canvas(modifier = modifier) {
        val lenses = binocularLensPath(size.width, size.height)
        val overlay = Path().apply {
            addRect(Rect(0f, 0f, size.width, size.height))
        }
        // Subtracting the lenses from the full rectangle leaves a frame that blacks out everything
        // outside the eyepieces.
        drawPath(
            path = Path.combine(PathOperation.Difference, overlay, lenses),
            color = Color.Black,
        )
        // Outlines the lens union with a 3 dp grey stroke centered on its edge.
        drawPath(
            path = lenses,
            color = Color(0xFF4E4E4E),
            style = Stroke(width = 3.dp.toPx()),
        )
    }
}

@Composable
private fun CameraMessage(title: String, message: String, modifier: Modifier = Modifier) {
    // Horizontal padding and a 300 dp maximum width keep the card narrower than the viewfinder.
    Surface(
        modifier = modifier.padding(horizontal = 44.dp).widthIn(max = 300.dp),
        shape = RoundedCornerShape(16.dp),
        color = Color.Black.copy(alpha = 0.82f),
        contentColor = Color.White,
    ) {
        Column(modifier = Modifier.padding(14.dp)) {
            Text(title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
            Text(message, modifier = Modifier.padding(top = 4.dp), style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * One decimal place in the default locale, so the separator follows the user's locale, as in 2.5×
 * or 2,5×.
 */
private fun Float.asZoomLabel(): String = "%.1f×".format(Locale.getDefault(), this)

/**
 * Falls back to the exception's simple class name when its message is null or blank, so the error
 * text is never empty.
 */
private fun Exception.readableMessage(): String = message?.takeIf { it.isNotBlank() } ?: javaClass.simpleName
