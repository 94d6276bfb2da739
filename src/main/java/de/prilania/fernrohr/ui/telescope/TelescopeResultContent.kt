/*
 * Renders the result panel for a tracked aircraft and builds the route data that its "Route
 * anzeigen" button hands back. AircraftResultContent stacks five parts in order: the photo,
 * AircraftDetails, the route status, the map toggle and the reset button. AircraftDetails merges
 * route-lookup values over enrichment values, and those over raw transponder data.
 * RemoteAircraftPhoto shares decoded bitmaps across compositions through RemoteImageCache, keyed
 * by URL. createAircraftRoute is a plain function; the caller's `route` argument is presumably
 * built with it from the same lookup.
 */
package de.prilania.fernrohr.ui.telescope

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import de.prilania.fernrohr.route.AircraftRouteCalculator
import de.prilania.fernrohr.route.Airport
import de.prilania.fernrohr.route.GeoPoint
import de.prilania.fernrohr.route.RouteDisplayData
import de.prilania.fernrohr.route.RouteEndpoint
import de.prilania.fernrohr.route.RouteKind
import de.prilania.fernrohr.route.RouteObjectType
import de.prilania.fernrohr.tracking.AircraftEnrichment
import de.prilania.fernrohr.tracking.AircraftRouteLookup
import de.prilania.fernrohr.tracking.AircraftRouteLookupStatus
import de.prilania.fernrohr.tracking.TrackingCandidate
import java.net.URL
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

val FernrohrBrass = Color(0xFFC9A55A)
val FernrohrBrassDark = Color(0xFF725C2C)
val FernrohrSoftWhite = Color(0xFFEAE7DF)
val FernrohrCyan = Color(0xFF5AD4E6)

/**
 * Result panel shown for a tracked aircraft: photo, identification, route status and map toggle.
 */
@Composable
fun AircraftResultContent(
    target: TrackingCandidate,
    enrichment: AircraftEnrichment?,
    photoLoading: Boolean,
    routeLookup: AircraftRouteLookup?,
    routeLookupLoading: Boolean,
    showTargetMap: Boolean,
    onToggleMap: () -> Unit,
    route: RouteDisplayData?,
    onShowRoute: (RouteDisplayData) -> Unit,
    onReset: () -> Unit,
    mapContent: @Composable () -> Unit,
) {
    // The loading flag takes precedence over any photo. Once loading ends, nothing is emitted if
    // the enrichment or its photo is null.
    when {
        photoLoading -> PhotoLoadingPlaceholder()
        else -> enrichment?.photo?.let { RemoteAircraftPhoto(it.imageUrl, it.credit) }
    }

    AircraftDetails(target, enrichment, routeLookup)

    when {
        // Branch order matters. A non-null route shows the button even when the lookup status is
        // ERROR. If the lookup is null, or has any other status without a route, no route line
        // appears at all.
        routeLookupLoading -> RouteStatusText("Route wird ermittelt …")
        route != null -> ResultButton("Route anzeigen") { onShowRoute(route) }
        routeLookup?.status == AircraftRouteLookupStatus.NO_RESULT ||
            routeLookup?.status == AircraftRouteLookupStatus.SKIPPED ->
            RouteStatusText("Start/Ziel konnten nicht ermittelt werden")
        routeLookup?.status == AircraftRouteLookupStatus.ERROR ->
            RouteStatusText("Route derzeit nicht verfügbar")
    }

    ResultButton(
        text = if (showTargetMap) "Karte ausblenden" else "Auf Karte zeigen",
        onClick = onToggleMap,
    )
    // The map is composed only while toggled on. Hiding it removes it from composition, so any
    // state it remembers is lost.
    if (showTargetMap) mapContent()

    OutlinedButton(
        onClick = onReset,
        modifier = Modifier.fillMaxWidth().height(52.dp),
        colors = ButtonDefaults.outlinedButtonColors(
            containerColor = Color.Black,
            contentColor = FernrohrBrass,
        ),
        border = BorderStroke(1.dp, FernrohrBrassDark),
    ) { Text("Neu ausrichten", fontWeight = FontWeight.Bold) }
}

/** Static shutter frame with the FERNROHR label. */
@Composable
fun MechanicalShutter() {
    // The label is centred by the Box over three stacked dividers that span the full width.
    Box(
        modifier = Modifier.fillMaxSize().background(Color(0xFF050505)),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            HorizontalDivider(color = FernrohrBrassDark.copy(alpha = 0.55f))
            HorizontalDivider(thickness = 2.dp, color = Color(0xFF242424))
            HorizontalDivider(color = FernrohrBrassDark.copy(alpha = 0.45f))
        }
        Text(
            "FERNROHR",
            color = FernrohrBrass.copy(alpha = 0.72f),
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}

@Composable
private fun AircraftDetails(
    target: TrackingCandidate,
    enrichment: AircraftEnrichment?,
    routeLookup: AircraftRouteLookup?,
) {
    val aircraft = target.aircraft
    // Surrounding whitespace is trimmed and a blank callsign counts as absent, so the headline
    // fallback below moves on to the registration.
    val callsign = aircraft.callsign?.trim()?.takeIf { it.isNotBlank() }
    // The enrichment registration is used as-is. Only the transponder registration is trimmed and
    // blank-checked.
    val registration = enrichment?.registration
        ?: aircraft.registration?.trim()?.takeIf { it.isNotBlank() }
    // Lookup values win over enrichment values whenever the lookup supplies them.
    val publicFlightNumber = routeLookup?.publicFlightNumber ?: enrichment?.publicFlightNumber
    val airlineName = routeLookup?.airlineName ?: enrichment?.airlineName
    // Headline falls back from flight number to callsign, registration and ICAO address.
    val headline = publicFlightNumber ?: callsign ?: registration ?: aircraft.icao24.uppercase()
    Text(
        headline,
        color = FernrohrSoftWhite,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.headlineMedium,
    )
    when {
        // When the flight number is the headline, the callsign gets its own labelled line.
        // Otherwise the callsign is already the headline, so only the caption "Callsign" is added
        // beneath it. For example, with no flight number and callsign "ABC123", the headline reads
        // "ABC123" and the caption follows.
        publicFlightNumber != null && callsign != null -> LabeledIdentity(callsign, "Callsign")
        callsign != null -> Text(
            "Callsign",
            color = FernrohrCyan.copy(alpha = 0.72f),
            style = MaterialTheme.typography.labelSmall,
        )
    }
    // The registration row appears whenever a registration is known, independent of which value
    // became the headline.
    registration?.let { LabeledIdentity(it, "Registrierung") }
    enrichment?.aircraftType?.let {
        Text(it, color = FernrohrSoftWhite.copy(alpha = 0.78f))
    }
    airlineName?.let {
        Text(
            it,
            color = FernrohrSoftWhite.copy(alpha = 0.58f),
            style = MaterialTheme.typography.bodyMedium,
        )
    }

    HorizontalDivider(color = Color(0xFF252525))
    FlightInfoRow("Entfernung", formatKm(target.distanceMeters))
    aircraft.altitudeMeters?.let {
        FlightInfoRow("Höhe", "${format0(it)} m")
    }
    aircraft.groundSpeedKnots?.let {
        // Knots convert to km/h by the factor 1.852, so 250 kn shows as "463 km/h".
        FlightInfoRow("Geschwindigkeit", "${format0(it * 1.852)} km/h")
    }
    aircraft.trackDegrees?.let {
        FlightInfoRow(
            "Kurs",
            "${format0(it)}° · ${compassDirection(it)}",
        )
    }

    // The route line is shown only when both airports are known.
    val origin = routeLookup?.origin ?: enrichment?.origin
    val destination = routeLookup?.destination ?: enrichment?.destination
    // Each endpoint prefers the lookup's airport over the enrichment's, chosen separately for
    // origin and destination.
    if (origin != null && destination != null) {
        HorizontalDivider(color = Color(0xFF252525))
        Text(
            "${displayName(origin)} → ${displayName(destination)}",
            color = FernrohrBrass,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleMedium,
        )
    }
}

@Composable
private fun LabeledIdentity(value: String, label: String) {
    // Value above caption with 1 dp spacing; used for the callsign and registration lines.
    Column(verticalArrangement = Arrangement.spacedBy(1.dp)) {
        Text(value, color = FernrohrSoftWhite, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
        Text(label, color = FernrohrCyan.copy(alpha = 0.66f), style = MaterialTheme.typography.labelSmall)
    }
}

/** Compact labelled value used by the flight-information panel. */
@Composable
private fun FlightInfoRow(label: String, value: String) {
    // SpaceBetween pushes the label to the left edge and the value to the right edge of the full
    // width.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Text(label, color = FernrohrSoftWhite.copy(alpha = 0.58f))
        Text(value, color = FernrohrSoftWhite, fontWeight = FontWeight.Medium)
    }
}

/** Full-width control shared by the information panel actions. */
@Composable
fun ResultButton(text: String, onClick: () -> Unit) {
    // Fixed 52 dp height, the same as the reset button in AircraftResultContent.
    Button(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().height(52.dp),
        shape = RoundedCornerShape(10.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = FernrohrBrass,
            contentColor = Color(0xFF11100D),
        ),
    ) { Text(text, fontWeight = FontWeight.Bold) }
}

@Composable
private fun PhotoLoadingPlaceholder() {
    // An empty dark box of fixed height that holds the photo slot while loading.
    Surface(
        modifier = Modifier.fillMaxWidth().height(180.dp),
        shape = RoundedCornerShape(12.dp),
        color = Color(0xFF0B0B0B),
    ) { }
}

@Composable
private fun RouteStatusText(text: String) {
    Text(text, color = FernrohrSoftWhite.copy(alpha = 0.58f), style = MaterialTheme.typography.bodySmall)
}

/** Loads the aircraft photo on the IO dispatcher and keeps decoded bitmaps in the image cache. */
@Composable
private fun RemoteAircraftPhoto(url: String, credit: String) {
    // Keying on url resets both states when the URL changes. Seeding from the cache lets a cached
    // bitmap render in the first frame without a loading placeholder.
    val image = remember(url) { mutableStateOf(RemoteImageCache.get(url)) }
    val failed = remember(url) { mutableStateOf(false) }
    LaunchedEffect(url) {
        // A cache hit needs no download, and failed keeps its false default.
        if (image.value != null) {
            return@LaunchedEffect
        }
        // The cache is checked again on the IO thread before downloading. runCatching turns stream
        // or URL exceptions into null, and a null result from decodeStream is never put into the
        // cache.
        image.value = withContext(Dispatchers.IO) {
            runCatching {
                RemoteImageCache.get(url) ?: URL(url).openStream().use { input ->
                    BitmapFactory.decodeStream(input)
                }?.also { RemoteImageCache.put(url, it) }
            }.getOrNull()
        }
        // failed is set only after an attempt has finished, so the placeholder shows during the
        // download.
        failed.value = image.value == null
    }
    // A failed load emits nothing at all, not even the dark surface.
    if (failed.value) return
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = Color(0xFF0B0B0B),
    ) {
        Column {
            val bitmap = image.value
            if (bitmap != null) {
                Image(
                    bitmap = bitmap.asImageBitmap(),
                    contentDescription = "Foto des erkannten Flugzeugs",
                    modifier = Modifier.fillMaxWidth().height(190.dp),
                    contentScale = ContentScale.Crop,
                )
                Text(
                    "Bildnachweis · $credit",
                    modifier = Modifier.padding(horizontal = 10.dp, vertical = 7.dp),
                    color = FernrohrSoftWhite.copy(alpha = 0.42f),
                    style = MaterialTheme.typography.labelSmall,
                )
            } else {
                // Shown while image is still null and failed is still false, that is, during the
                // download.
                PhotoLoadingPlaceholder()
            }
        }
    }
}

/**
 * Creates a drawable route only when the lookup has a route with both airports. Flight callsigns
 * and aircraft headings are never interpreted as geographic labels or coordinates.
 */
fun createAircraftRoute(target: TrackingCandidate?, routeLookup: AircraftRouteLookup?): RouteDisplayData? {
    // With no target there is no aircraft position or name, so no route is built.
    target ?: return null
    // hasRoute gates the build; both airports are then checked separately below.
    val lookup = routeLookup?.takeIf { it.hasRoute } ?: return null
    val origin = lookup.origin ?: return null
    val destination = lookup.destination ?: return null
    val calculator = AircraftRouteCalculator()
    // Same fallback order as the headline in AircraftDetails. Here, though, callsign and
    // registration are used untrimmed, and a blank string still counts as present.
    return RouteDisplayData(
        objectName = lookup.publicFlightNumber ?: target.aircraft.callsign ?: target.aircraft.registration ?: target.aircraft.icao24.uppercase(),
        objectType = RouteObjectType.AIRCRAFT,
        origin = RouteEndpoint(origin.municipality ?: origin.name, origin.displayCode, origin.position),
        destination = RouteEndpoint(destination.municipality ?: destination.name, destination.displayCode, destination.position),
        path = calculator.greatCirclePoints(origin.position, destination.position),
        distanceKm = calculator.distanceKm(origin.position, destination.position),
        kind = RouteKind.GREAT_CIRCLE,
        currentPosition = GeoPoint(target.aircraft.latitude, target.aircraft.longitude),
    )
}

/**
 * With a code the result reads like "ABC · Town"; without one, only the municipality or the name.
 */
private fun displayName(airport: Airport): String =
    airport.displayCode?.let { code ->
        "$code · ${airport.municipality ?: airport.name}"
    } ?: (airport.municipality ?: airport.name)

/**
 * The device locale picks the decimal separator: 12345 m shows as "12.3 km", or "12,3 km" in a
 * German locale.
 */
private fun formatKm(meters: Double): String =
    String.format(Locale.getDefault(), "%.1f km", meters / 1_000.0)

/**
 * Rounds to a whole number using the device locale.
 */
private fun format0(value: Double): String =
    String.format(Locale.getDefault(), "%.0f", value)

private fun compassDirection(degrees: Double): String {
    val labels = arrayOf("N", "NNO", "NO", "ONO", "O", "OSO", "SO", "SSO", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW")
    // The first three steps map any angle into 0..360, so -10 becomes 350. Adding 0.5 before
    // truncating centres each 22.5° sector on its label. 350 gives 15.56 + 0.5 = 16.06, truncated
    // to 16, and 16 % 16 = 0 gives "N". 100 gives 4.44 + 0.5 = 4.94, truncated to 4, which gives
    // "O".
    val index = ((((degrees % 360.0) + 360.0) % 360.0) / 22.5 + 0.5).toInt() % labels.size
    return labels[index]
}
