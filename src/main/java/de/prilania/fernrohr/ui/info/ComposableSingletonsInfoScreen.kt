/*
 * Holds fixed Compose content for the info screen as lambdas stored in one object, so each lambda
 * is created once and reused on every recomposition. The plain `() -> Unit` values emit text
 * sections. The `RowScope` values hold only a label, and their receiver type lets them fill a
 * row-scoped content slot such as a Material3 button's content.
 */
package de.prilania.fernrohr.ui.info

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Static content sections and button labels used by the info screen.
 */
internal object ComposableSingletonsInfoScreen {
    /**
     * Emits the description, then two `InfoRow` label/value pairs. The version and build number
     * are hard-coded literals, not read at runtime.
     */
    val introAndVersion: @Composable () -> Unit = {
        Text(
            text = "Fernrohr simuliert ein klassisches Münz-Fernrohr und verbindet Kamera, Standort und später Live-Daten von Flugzeugen und Schiffen.",
        )
        InfoRow("App-Version", "0.7.0")
        InfoRow("Buildnummer", "8")
    }

    /**
     * These lines emit with no container of their own, so the caller's layout decides whether they
     * stack.
     */
    val sensorList: @Composable () -> Unit = {
        Text("• Kamera")
        Text("• GPS")
        Text("• ADS-B Live-Tracking")
        Text("• AIS (vorbereitet)")
    }

    /**
     * The second text takes `bodySmall` from `MaterialTheme` during composition, so it follows the
     * active theme.
     */
    val historyInfo: @Composable () -> Unit = {
        Text("Der Scan-Verlauf wird derzeit ausschließlich lokal in der App-Datenbank gespeichert. Es gibt keine Cloud-Synchronisation des Verlaufs.")
        Text(
            text = "Die Log-Karte nutzt OpenStreetMap-Daten über OpenFreeMap/MapLibre. Beim Anzeigen der Karte entstehen technisch notwendige Kartenanfragen; gespeicherte Scan-Datensätze werden nicht an den Kartenanbieter übertragen.",
            style = MaterialTheme.typography.bodySmall,
        )
    }

    /**
     * Labels for showing diagnostics, clearing them and hiding them again.
     */
    val devDiagShow: @Composable RowScope.() -> Unit = { Text("Entwicklerdiagnose anzeigen") }

    val devDiagClear: @Composable RowScope.() -> Unit = { Text("Diagnose löschen") }

    val devDiagHide: @Composable RowScope.() -> Unit = { Text("Entwicklerdiagnose ausblenden") }

    val attributions: @Composable () -> Unit = {
        Text("Kartendaten: © OpenStreetMap contributors")
        Text("Kartendarstellung: OpenFreeMap / OpenMapTiles / MapLibre")
        Text("Weitere ADS-B-, AIS- und Fotoquellen werden vor produktiver Nutzung mit Lizenzhinweisen ergänzt.")
    }

    /**
     * Labels for the update check and download states.
     */
    val checkUpdate: @Composable RowScope.() -> Unit = { Text("Nach Update suchen") }

    val checkRunning: @Composable RowScope.() -> Unit = { Text("Prüfung läuft") }

    /**
     * `retryCheckA`, `retryCheckB` and `retryCheckC` render the same text, so changing the wording
     * means editing all three.
     */
    val retryCheckA: @Composable RowScope.() -> Unit = { Text("Erneut prüfen") }

    val downloadUpdate: @Composable RowScope.() -> Unit = { Text("Update herunterladen") }

    val openTestApk: @Composable RowScope.() -> Unit = { Text("Test-APK im Browser öffnen") }

    val downloadRunning: @Composable RowScope.() -> Unit = { Text("Download läuft") }

    val retryCheckB: @Composable RowScope.() -> Unit = { Text("Erneut prüfen") }

    val retryCheckC: @Composable RowScope.() -> Unit = { Text("Erneut prüfen") }
}
