package de.prilania.fernrohr.ui.log

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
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

/**
 * The Log tab: every stored scan, newest first, on the map and as a list. Opening a scan from
 * either hands its id to [onOpenScan].
 */
@Composable
fun LogScreen(
    scanRepository: ScanRepository,
    lifecycleOwner: LifecycleOwner,
    onOpenScan: (Long) -> Unit,
) {
    // Null until the first emission, so an empty log is not announced before the database answered.
    val entries by scanRepository.entries.collectAsState(initial = null)
    var showClearDialog by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("Log", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
        val scans = entries ?: return@Column
        if (scans.isEmpty()) {
            ComposableSingletonsLogScreen.noScans(this)
            return@Column
        }

        ScanMap(entries = scans, lifecycleOwner = lifecycleOwner, onOpenDetail = onOpenScan)
        scans.forEach { scan -> ScanRow(scan, onClick = { onOpenScan(scan.id) }) }

        Button(
            modifier = Modifier.fillMaxWidth(),
            onClick = { showClearDialog = true },
            content = ComposableSingletonsLogScreen.clearAll,
        )
    }

    if (showClearDialog) {
        AlertDialog(
            onDismissRequest = { showClearDialog = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        showClearDialog = false
                        scope.launch { scanRepository.clear() }
                    },
                    content = ComposableSingletonsLogScreen.clearConfirm,
                )
            },
            dismissButton = {
                TextButton(
                    onClick = { showClearDialog = false },
                    content = ComposableSingletonsLogScreen.clearCancel,
                )
            },
            title = ComposableSingletonsLogScreen.clearTitle,
            text = ComposableSingletonsLogScreen.clearText,
        )
    }
}

@Composable
private fun ScanRow(scan: ScanEntryEntity, onClick: () -> Unit) {
    Card(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(scan.displayName(), fontWeight = FontWeight.Bold)
            Text(
                "${if (scan.objectTypeValue() == ScanObjectType.AIRCRAFT) "Flugzeug" else "Schiff"} · ${scan.primaryIdentifier()}",
                style = MaterialTheme.typography.bodySmall,
            )
            Text(scan.scannedAtEpochMillis.formatScanTimestamp(), style = MaterialTheme.typography.bodySmall)
            scan.distanceMeters?.let { Text("Entfernung: ${it.formatDistance()}", style = MaterialTheme.typography.bodySmall) }
            scan.bearingDegrees?.let { Text("Richtung: ${it.formatBearing()}", style = MaterialTheme.typography.bodySmall) }
            Text(
                "Standort: ${scan.userLatitude.formatCoordinate()}, ${scan.userLongitude.formatCoordinate()}",
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
