/*
 * Shows a route as a dialog, picking one of three dialogs from a RouteUiState and composing
 * nothing when it is Hidden. The ready dialog puts the object name, its type and origin →
 * destination in the title, then a map, the distance, the route kind, an optional position hint, a
 * note on the map sources and buttons that open link pages in an external app. Every dialog
 * reports dismissal through the same onClose callback, so a dialog stays on screen until the
 * caller passes a different state.
 */
package de.prilania.fernrohr.ui.route

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner
import de.prilania.fernrohr.route.RouteDisplayData
import de.prilania.fernrohr.route.RouteEndpoint
import de.prilania.fernrohr.route.RouteObjectType
import de.prilania.fernrohr.route.RouteUiState

@Composable
fun RouteDialog(
    state: RouteUiState,
    lifecycleOwner: LifecycleOwner,
    onClose: () -> Unit
) {
    // Hidden emits no composable, so that state is the only way the dialog leaves the screen.
    when (state) {
        RouteUiState.Hidden -> Unit
        RouteUiState.Loading -> RouteLoadingDialog(onClose)
        is RouteUiState.Error -> RouteErrorDialog(state.message, onClose)
        is RouteUiState.Ready -> RouteReadyDialog(state.route, lifecycleOwner, onClose)
    }
}

@Composable
private fun RouteLoadingDialog(onClose: () -> Unit) {
    // Loading offers only a close button, and nothing here stops the computation. Tapping outside
    // and the button both just call onClose.
    AlertDialog(
        onDismissRequest = onClose,
        confirmButton = {
            TextButton(onClick = onClose) { Text("Schließen") }
        },
        title = { Text("Route wird berechnet") },
        text = {
            Text("Die Reiseroute wird mit der optionalen Flugroutendatenbank und verfügbaren Fallbacks berechnet.")
        }
    )
}

@Composable
private fun RouteErrorDialog(
    message: String,
    onClose: () -> Unit
) {
    // The message comes unchanged from the Error state, so its wording and language are decided
    // wherever that state is built.
    AlertDialog(
        onDismissRequest = onClose,
        confirmButton = {
            TextButton(onClick = onClose) { Text("OK") }
        },
        title = { Text("Keine Route verfügbar") },
        text = { Text(message) }
    )
}

@Composable
private fun RouteReadyDialog(
    route: RouteDisplayData,
    lifecycleOwner: LifecycleOwner,
    onClose: () -> Unit
) {
    // The context is read during composition because the onClick lambdas below are not composable
    // and cannot read LocalContext themselves.
    val context = LocalContext.current

    AlertDialog(
        onDismissRequest = onClose,
        confirmButton = {
            Button(onClick = onClose) { Text("Schließen") }
        },
        title = {
            Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
                Text(route.objectName, fontWeight = FontWeight.Bold)
                Text(route.objectType.label, style = MaterialTheme.typography.labelMedium)
                Text(
                    "${route.origin.display()} → ${route.destination.display()}",
                    style = MaterialTheme.typography.titleMedium
                )
            }
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // lifecycleOwner is only passed on to RouteMap and is used nowhere else in this
                // file.
                RouteMap(route = route, lifecycleOwner = lifecycleOwner)

                HorizontalDivider()

                // Both distance figures are read already rounded from route, so no unit conversion
                // or rounding happens here.
                RouteInfoRow(
                    label = "Entfernung",
                    value = "ca. ${route.roundedDistanceKm} km / ${route.roundedDistanceNm} NM"
                )
                RouteInfoRow(label = "Route-Art", value = route.kind.label)
                // This row only says that the position is marked. The marker itself is drawn by
                // RouteMap, and the row is skipped when currentPosition is null.
                if (route.currentPosition != null) {
                    RouteInfoRow(label = "Aktuelle Position", value = "auf Karte markiert")
                }

                // Vessels get a note about the sea-chart overlay and a computed sea route. Every
                // other object type gets the note about a great-circle line.
                Text(
                    text = if (route.objectType == RouteObjectType.VESSEL) {
                        "Karte: OpenFreeMap/OSM mit OpenSeaMap-Seekartenoverlay. Die dargestellte Linie ist eine berechnete Seeroute, kein historischer AIS-Track."
                    } else {
                        "Karte: OpenFreeMap/OSM. Die Linie zeigt die geografische Großkreisverbindung zwischen Start und Ziel."
                    },
                    style = MaterialTheme.typography.bodySmall
                )

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    // The link opens through an ACTION_VIEW intent, so whichever app the system
                    // picks for the URL handles it.
                    TextButton(
                        onClick = {
                            context.startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("https://www.openstreetmap.org/copyright")
                                )
                            )
                        }
                    ) { Text("OSM-Lizenz") }

                    // The OpenSeaMap button appears under the same vessel check as the overlay
                    // note above.
                    if (route.objectType == RouteObjectType.VESSEL) {
                        TextButton(
                            onClick = {
                                context.startActivity(
                                    Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("https://www.openseamap.org/")
                                    )
                                )
                            }
                        ) { Text("OpenSeaMap") }
                    }
                }
            }
        }
    )
}

@Composable
private fun RouteInfoRow(label: String, value: String) {
    // SpaceBetween keeps the label at the left edge and the value at the right edge of the
    // full-width row.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text(label, fontWeight = FontWeight.Medium)
        Text(value)
    }
}

private fun RouteEndpoint.display(): String {
    // With code "HAM" and name "Hamburg" this gives "HAM · Hamburg". With a null code it gives
    // just "Hamburg".
    return code?.let { "$it · $name" } ?: name
}
