/*
 * Builds the app's scrollable info screen as a column of titled cards: static description, privacy
 * and attribution texts, a developer diagnostics panel, and a manual update flow. The diagnostics
 * card reads `DiagnosticLogStore` on each recomposition and can clear it. The update card is a
 * small state machine held in a `MutableState<ManualUpdateState>`. `checkUpdate` and the download
 * callbacks replace that state, and the `when` block re-renders from it. All screen state comes
 * from `remember`, so it starts over as Idle, hidden and empty whenever `InfoScreen` leaves and
 * re-enters composition.
 */
package de.prilania.fernrohr.ui.info

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import de.prilania.fernrohr.tracking.DiagnosticLogStore
import de.prilania.fernrohr.update.UpdateAvailability
import de.prilania.fernrohr.update.UpdateInfo
import de.prilania.fernrohr.update.UpdateService
import de.prilania.fernrohr.update.resolveUpdateAvailability

@Composable
fun InfoScreen() {
  val context = LocalContext.current
  // The installed build is read once and kept for the life of this composition, so every check and
  // re-check below compares against this same number.
  val installedBuild = remember { UpdateService.currentBuild(context) }
  // Keyed on `context`, so a new context rebuilds the store; it is handed the application context
  // rather than the screen's own.
  val diagnosticsStore = remember(context) { DiagnosticLogStore(context.applicationContext) }
  // Starts as Idle; only the button handlers and the `UpdateService` callbacks move it forward.
  val updateState = remember { mutableStateOf<ManualUpdateState>(ManualUpdateState.Idle) }
  val showDiagnostics = remember { mutableStateOf(false) }
  // Null means no clear has been tried yet, so no result line is shown.
  val diagnosticMessage = remember { mutableStateOf<String?>(null) }

  Column(
    Modifier
      .fillMaxSize()
      .verticalScroll(rememberScrollState())
      .padding(16.dp),
    verticalArrangement = Arrangement.spacedBy(12.dp),
  ) {
    Text(
      "Info",
      style = MaterialTheme.typography.headlineMedium,
      fontWeight = FontWeight.Bold,
    )

    InfoCard("Fernrohr") {
      Text("Fernrohr zeigt Flugzeuge, Hubschrauber und Gliderpilots in der Nähe am Live-Kamerabild.")
      Text("Die Maps-, Punkteingabe- und Trackingintervall-Funktionen aus der Einstellungs-IA bleiben unverändert erreichbar.")
    }

    InfoCard("Hauptfunktionen") {
      Text("• Live-Tracking über OpenSky, adsb.lol oder ADSBexchange")
      Text("• Optionale GPS-Punkteingabe mit unverändertem Entfernungs-/Bearing-Overlay")
      Text("• Radar, Filter, Kamera und Airline-Erkennung")
      Text("• Route-Lookup über Adsbdb, optional mit CheckWX-Color-Informationen")
      Text("• Optionale Windanzeige für Glidertargets (Meteoblue → OWM → Open-Meteo)")
    }

    InfoCard("Daten & Datenschutz") {
      Text("Fernrohr protokolliert Positionen, Tracks, Flugdaten und Geofences ausschließlich lokal auf diesem Gerät.")
      Text("Archivierte Standard-/Benutzer-Geofences werden gespeichert. Nicht exportierte Debug-Geofences bleiben flüchtig und werden beim App-Start bereinigt.")
      Text("Die letzte Live-Tracking-Geofence bleibt für die Wiederverwertung gespeichert und wird beim direkten App-Start automatisch reaktiviert.")
      Text("Daten verlassen das Gerät nur aktiv durch dich im Export-/Import-Bereich.")
    }

    InfoCard("Entwicklerdiagnose") {
      // Diagnostics stay collapsed by default; this flag only switches what is drawn and never
      // touches the stored log.
      if (!showDiagnostics.value) {
        Text("Technische Tracking-Diagnose ist im normalen Betrieb ausgeblendet.", style = MaterialTheme.typography.bodySmall)
        Button(
          onClick = { showDiagnostics.value = true },
          content = { Text("Diagnose anzeigen") },
        )
      } else {
        Text("Tracking-Diagnosen werden automatisch lokal protokolliert und dienen nur der Entwicklung.", style = MaterialTheme.typography.bodySmall)
        InfoRow("Diagnosedatei", diagnosticsStore.pathLabel())
        // When the store has no route lookup this returns null, and the whole "last lookup" block
        // is left out instead of showing empty rows.
        diagnosticsStore.latestRouteLookup()?.let { entry ->
          Text("Letzter Route-Lookup", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
          // Prefers the normalized callsign, falls back to the raw one, and shows an em dash when
          // both are null, as the optional fields below also do.
          InfoRow("Callsign", entry.normalizedCallsign ?: entry.callsign ?: "\u2014")
          InfoRow("Route lookup", entry.lookupStatus)
          InfoRow("Provider", entry.provider)
          InfoRow("Departure", entry.departure ?: "\u2014")
          InfoRow("Destination", entry.destination ?: "\u2014")
          InfoRow("HTTP status", entry.httpStatus?.toString() ?: "\u2014")
        }
        diagnosticMessage.value?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
        // `clear()` reports success as a Boolean; only the message text records the result, and
        // the lookup block is re-read on the next recomposition.
        Button(
          onClick = {
            val cleared = diagnosticsStore.clear()
            diagnosticMessage.value = if (cleared) "Diagnose wurde lokal geleert." else "Diagnose konnte nicht geleert werden."
          },
          content = { Text("Diagnose lokal löschen") },
        )
        Button(
          onClick = { showDiagnostics.value = false },
          content = { Text("Diagnose ausblenden") },
        )
      }
    }

    InfoCard("Rechtliches / Attribution") {
      Text("Standort- und Kartendaten: OpenStreetMap contributors / ODbL")
      Text("ADS-B Live-Daten: OpenSky Network, adsb.lol oder ADSBexchange entsprechend der aktiven Provider-Auswahl")
      Text("Route-Lookup: Adsbdb sowie optional CheckWX; Dom- und Regional-Details können separat deaktiviert werden")
      Text("Update-Quelle: updates.example/version.json; Download nur nach Prüfsumme und Android-Install-Bestätigung")
    }

    InfoCard("Updates") {
      InfoRow("Installierte Version", "0.7.0 (Build $installedBuild)")
      Text("Quelle: https://updates.example/version.json", style = MaterialTheme.typography.bodySmall)
      // Each state draws its own text and button, so the user can never start a second check or
      // download while one is running.
      when (val state = updateState.value) {
        ManualUpdateState.Idle -> {
          Text("Noch keine manuelle Pr\u00fcfung in dieser Sitzung.")
          // Idle and all later retry buttons go through `checkUpdate`, which sets Checking before
          // the request starts.
          Button(onClick = { checkUpdate(context, updateState, installedBuild) }, content = { Text("Auf Update prüfen") })
        }
        ManualUpdateState.Checking -> {
          Text("Update wird gepr\u00fcft \u2026")
          // A disabled button stands in for the action while the check runs, so the card layout
          // stays the same.
          Button(onClick = {}, enabled = false, content = { Text("Prüfung läuft …") })
        }
        is ManualUpdateState.Result -> {
          InfoRow("Verf\u00fcgbare Version", "${state.latest.version} (Build ${state.latest.build})")
          when (state.availability) {
            UpdateAvailability.UP_TO_DATE -> {
              Text("Status: aktuell", fontWeight = FontWeight.Bold)
              Button(onClick = { checkUpdate(context, updateState, installedBuild) }, content = { Text("Erneut prüfen") })
            }
            UpdateAvailability.AVAILABLE -> {
              Text("Status: Update verf\u00fcgbar", fontWeight = FontWeight.Bold)
              Text(state.latest.changelog)
              // Only builds that the update info marks as signed may use the in-app download and
              // install path; other builds get only a browser link.
              if (state.latest.signed) {
                Button(
                  onClick = {
                    updateState.value = ManualUpdateState.Downloading(state.latest, 0)
                    UpdateService.downloadAndInstall(
                      context,
                      state.latest,
                      { percent -> updateState.value = ManualUpdateState.Downloading(state.latest, percent) },
                    ) { outcome ->
                      outcome.fold(
                        onSuccess = { updateState.value = ManualUpdateState.InstallerStarted },
                        onFailure = { error ->
                          updateState.value = ManualUpdateState.Error(error.message ?: "Update konnte nicht installiert werden.")
                        },
                      )
                    }
                  },
                  content = { Text("Update herunterladen und installieren") },
                )
              } else {
                Text(
                  "Der Server-Build ist nicht dauerhaft release-signiert. Der vorhandene sichere In-App-Installer bleibt deshalb gesperrt.",
                  style = MaterialTheme.typography.bodySmall,
                )
                // Hands the APK URL to whichever app handles ACTION_VIEW; nothing is tracked
                // afterwards, so the state stays at Result.
                Button(onClick = { openInBrowser(context, state.latest) }, content = { Text("Download im Browser öffnen") })
              }
            }
          }
        }
        is ManualUpdateState.Downloading -> {
          Text("Update wird geladen: ${state.progress} %")
          Button(onClick = {}, enabled = false, content = { Text("Download läuft …") })
        }
        ManualUpdateState.InstallerStarted -> {
          Text("Androids Paketinstaller wurde ge\u00f6ffnet.")
          // Runs the ordinary check again against the remembered installed build.
          Button(onClick = { checkUpdate(context, updateState, installedBuild) }, content = { Text("Installation prüfen") })
        }
        is ManualUpdateState.Error -> {
          Text("Status: Pr\u00fcfung fehlgeschlagen", fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.error)
          Text(state.message)
          Button(onClick = { checkUpdate(context, updateState, installedBuild) }, content = { Text("Erneut prüfen") })
        }
      }
    }
  }
}

/**
 * Sets Checking, asks `UpdateService.fetchLatest` for the newest build, then maps its `Result` to
 * the next screen state. On success, `resolveUpdateAvailability` compares the installed build with
 * the server's build. On failure, the exception message is shown, or a fixed German text if the
 * message is null.
 */
private fun checkUpdate(
  context: Context,
  state: MutableState<ManualUpdateState>,
  installedBuild: Long,
) {
  // Set before the fetch so the UI switches to the disabled "running" button at once, even if the
  // callback comes back later.
  state.value = ManualUpdateState.Checking
  UpdateService.fetchLatest(context) { result ->
    state.value = result.fold(
      onSuccess = { latest ->
        ManualUpdateState.Result(latest, resolveUpdateAvailability(installedBuild, latest.build))
      },
      onFailure = { error ->
        ManualUpdateState.Error(error.message ?: "Update-Pr\u00fcfung fehlgeschlagen.")
      },
    )
  }
}

/**
 * Parses `apkUrl` as given and starts a view intent on the caller's context; no handler check is
 * done here.
 */
private fun openInBrowser(context: Context, info: UpdateInfo) {
  context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(info.apkUrl)))
}

@Composable
private fun InfoCard(title: String, content: @Composable () -> Unit) {
  Card(Modifier.fillMaxWidth()) {
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp), content = {
      Text(title, fontWeight = FontWeight.Bold)
      content()
    })
  }
}

@Composable
internal fun InfoRow(label: String, value: String) {
  Row(
    Modifier.fillMaxWidth(),
    horizontalArrangement = Arrangement.SpaceBetween,
    verticalAlignment = Alignment.Top,
  ) {
    Text(label, modifier = Modifier.weight(0.45f), fontWeight = FontWeight.Medium)
    Text(value, modifier = Modifier.weight(0.55f))
  }
}
