/*
 * Shows one stored scan by its id and lets the user toggle a single-entry map or delete the scan.
 * A keyed effect loads the entry from the repository once per scanId. Until that finishes the
 * screen shows a loading line, and a null result shows a not-found line instead of details. Detail
 * fields are chosen by object type, and null or blank values are left out. Deleting goes through a
 * confirmation dialog, then calls the repository and returns through onBack.
 */
package de.prilania.fernrohr.ui.log

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner
import de.prilania.fernrohr.data.scan.ScanEntryEntity
import de.prilania.fernrohr.data.scan.ScanObjectType
import de.prilania.fernrohr.data.scan.ScanRepository
import kotlinx.coroutines.launch

@Composable
fun LogDetailScreen(
    repository: ScanRepository,
    scanId: Long,
    lifecycleOwner: LifecycleOwner,
    onBack: () -> Unit,
) {
    // Keyed on scanId, so a new id starts again from an empty, not-loaded state. The dialog and
    // map toggles below are not keyed and keep their values across id changes.
    var entry by remember(scanId) { mutableStateOf<ScanEntryEntity?>(null) }
    var loaded by remember(scanId) { mutableStateOf(false) }
    var showDeleteDialog by remember { mutableStateOf(false) }
    var showMap by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // Restarts whenever scanId changes, cancelling any earlier load. loaded is set even when
    // getById yields null, which is how a missing scan is told apart from one still loading.
    LaunchedEffect(scanId) {
        entry = repository.getById(scanId)
        loaded = true
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        TextButton(onClick = onBack, content = ComposableSingletonsLogDetailScreen.backToLog)

        // Returning from the Column lambda skips everything below it, including the delete button,
        // until the load has finished.
        if (!loaded) {
            Text("Scan wird geladen \u2026")
            return@Column
        }

        val scan = entry ?: run {
            Text("Dieser Scan ist nicht mehr vorhanden.")
            return@Column
        }

        Text(
            text = scan.displayName(),
            style = MaterialTheme.typography.headlineMedium,
            fontWeight = FontWeight.Bold,
        )

        // Because this when is used as an expression, it must cover every ScanObjectType value.
        // The same split picks the type-specific field block further down.
        Text(
            text = when (scan.objectTypeValue()) {
                ScanObjectType.AIRCRAFT -> "Flugzeug"
                ScanObjectType.VESSEL -> "Schiff"
            },
            style = MaterialTheme.typography.titleMedium,
        )

        Text("Datum / Uhrzeit: ${scan.scannedAtEpochMillis.formatScanTimestamp()}")
        // The distance and bearing lines appear only when the stored value is non-null.
        scan.distanceMeters?.let { Text("Entfernung: ${it.formatDistance()}") }
        scan.bearingDegrees?.let { Text("Richtung: ${it.formatBearing()}") }

        when (scan.objectTypeValue()) {
            ScanObjectType.AIRCRAFT -> {
                // takeIf drops empty or whitespace-only strings, so a field stored as "" or "  "
                // shows no line at all. The same rule applies to every type-specific field below.
                scan.callsign?.takeIf { it.isNotBlank() }?.let { Text("Callsign: $it") }
                scan.registration?.takeIf { it.isNotBlank() }?.let { Text("Registrierung: $it") }
                scan.icao24?.takeIf { it.isNotBlank() }?.let {
                    Text("Technische Daten \u00b7 ICAO24 / Mode-S: $it", style = MaterialTheme.typography.bodySmall)
                }
            }

            ScanObjectType.VESSEL -> {
                scan.shipName?.takeIf { it.isNotBlank() }?.let { Text("Schiffsname: $it") }
                scan.imo?.takeIf { it.isNotBlank() }?.let { Text("IMO: $it") }
                scan.mmsi?.takeIf { it.isNotBlank() }?.let {
                    Text("Technische Daten \u00b7 MMSI: $it", style = MaterialTheme.typography.bodySmall)
                }
            }

        }

        // Toggles the map on each press. The label flips with it, so the same button both shows
        // and hides the map.
        Button(
            modifier = Modifier.fillMaxWidth(),
            onClick = { showMap = !showMap },
        ) {
            Text(if (showMap) "Karte ausblenden" else "Auf Karte zeigen")
        }

        if (showMap) {
            // This map shows only this scan, without the "open details" part: the details are
            // already on this screen.
            ScanMap(
                entries = listOf(scan),
                lifecycleOwner = lifecycleOwner,
                onOpenDetail = {},
                showSelectedDetails = false,
            )
        }


        Button(
            modifier = Modifier.fillMaxWidth(),
            onClick = { showDeleteDialog = true },
            content = ComposableSingletonsLogDetailScreen.deleteEntry,
        )
    }

    // The dialog is declared outside the Column, so it is drawn over the whole screen rather than
    // as a scrolled item.
    if (showDeleteDialog) {
        AlertDialog(
            onDismissRequest = { showDeleteDialog = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        showDeleteDialog = false
                        scope.launch {
                            // The dialog is already closed before the delete starts. onBack runs
                            // only after repository.delete returns, inside a scope that is
                            // cancelled if this screen leaves composition.
                            repository.delete(scanId)
                            onBack()
                        }
                    },
                    content = ComposableSingletonsLogDetailScreen.deleteConfirm,
                )
            },
            dismissButton = {
                TextButton(
                    onClick = { showDeleteDialog = false },
                    content = ComposableSingletonsLogDetailScreen.deleteCancel,
                )
            },
            title = { Text("Scan löschen?") },
            text = { Text("Dieser Scan wird dauerhaft entfernt.") },
        )
    }
}
