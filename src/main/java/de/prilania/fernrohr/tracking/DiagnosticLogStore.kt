/*
 * Keeps a bounded JSON-lines diagnostic log in app-private storage. append records a snapshot of
 * the tracking state and appendRouteLookup records one route lookup result; each writes a single
 * JSON object per line and then trims the file to the newest MAX_LINES lines. latestRouteLookup
 * scans the lines newest-first for the last route-lookup record and rebuilds it as a
 * RouteDiagnosticSnapshot. Appends, reads and clear are synchronized on the instance, so within
 * one store they never interleave.
 */
package de.prilania.fernrohr.tracking

import android.content.Context
import java.io.File
import org.json.JSONObject

class DiagnosticLogStore(context: Context) {
    private val file = File(context.filesDir, "tracking-diagnostics.jsonl")

    @Synchronized
    fun append(
        reason: String,
        state: TrackingUiState,
        latitude: Double?,
        longitude: Double?
    ) {
        val locked = state.locked
        // Null values such as missing coordinates or no locked candidate leave their key out,
        // because JSONObject.put with a null value removes the mapping.
        JSONObject()
            .put("time", System.currentTimeMillis())
            .put("reason", reason)
            .put("latitude", latitude)
            .put("longitude", longitude)
            .put("heading", state.orientation.azimuthDegrees)
            .put("pitch", state.orientation.pitchDegrees)
            .put("roll", state.orientation.rollDegrees)
            .put("zoom", state.camera.zoomRatio)
            .put("horizontalFov", state.camera.horizontalFovDegrees)
            .put("verticalFov", state.camera.verticalFovDegrees)
            .put("fovSource", state.camera.fovSource)
            .put("adsbRadiusKm", state.adsb.radiusKm)
            .put("providerObjects", state.adsb.receivedCount)
            .put("providerState", state.adsbProviderState.name)
            .put("visibleCandidates", state.candidates.count { it.isVisible })
            .put("selectedIcao24", locked?.aircraft?.icao24)
            .put("selectedCallsign", locked?.aircraft?.callsign)
            .put("selectedScore", locked?.score)
            .also { file.appendText("${it}\n") }

        // Trimming after every write keeps the file bounded, but it rereads the whole file each
        // time.
        trim()
    }

    private fun trim() {
        if (!file.exists()) return

        val lines = file.readLines()
        // For example, 251 lines keep the newest 250 and drop the oldest one; 250 or fewer leave
        // the file untouched.
        if (lines.size <= MAX_LINES) return

        // The trailing newline lets the next appendText start on a fresh line.
        file.writeText(lines.takeLast(MAX_LINES).joinToString(separator = "\n", postfix = "\n"))
    }

    @Synchronized
    fun appendRouteLookup(icao24: String, callsign: String?, lookup: AircraftRouteLookup) {
        JSONObject()
            .put("time", System.currentTimeMillis())
            .put("reason", "route-lookup")
            .put("icao24", icao24)
            .put("callsign", callsign)
            .put("normalizedCallsign", lookup.normalizedCallsign)
            .put("routeLookup", lookup.status.name.lowercase())
            .put("provider", lookup.provider)
            .put("departure", lookup.origin?.displayCode)
            .put("destination", lookup.destination?.displayCode)
            .put("httpStatus", lookup.httpStatus)
            .put("error", lookup.errorMessage)
            .also { file.appendText("${it}\n") }

        trim()
    }

    @Synchronized
    fun latestRouteLookup(): RouteDiagnosticSnapshot? {
        // A missing file and a log without any route lookup both give null.
        if (!file.exists()) return null

        // Lines are read newest-first, and lines that fail to parse are skipped instead of
        // aborting the search.
        return file.readLines()
            .asReversed()
            .asSequence()
            .mapNotNull { line -> runCatching { JSONObject(line) }.getOrNull() }
            .firstOrNull { json -> json.optString("reason") == "route-lookup" }
            ?.let { json ->
                RouteDiagnosticSnapshot(
                    callsign = json.optNullableString("callsign"),
                    normalizedCallsign = json.optNullableString("normalizedCallsign"),
                    lookupStatus = json.optString("routeLookup").ifBlank { "unknown" },
                    provider = json.optString("provider").ifBlank { "unknown" },
                    departure = json.optNullableString("departure"),
                    destination = json.optNullableString("destination"),
                    httpStatus = if (json.has("httpStatus") && !json.isNull("httpStatus")) {
                        // The presence and null checks come first because optInt would otherwise
                        // report 0 for a missing status.
                        json.optInt("httpStatus")
                    } else {
                        null
                    }
                )
            }
    }

    @Synchronized
    fun clear(): Boolean = !file.exists() || file.delete()

    /**
     * Gives only the file name, not the full path.
     */
    fun pathLabel(): String = file.name

    private fun JSONObject.optNullableString(key: String): String? {
        if (!has(key) || isNull(key)) return null
        // Blank values and the literal text "null" are treated as absent.
        return optString(key).trim().takeIf { it.isNotBlank() && it != "null" }
    }

    private companion object {
        /**
         * Both record kinds share this limit, so a run of tracking entries can push the last route
         * lookup out of the file.
         */
        const val MAX_LINES = 250
    }
}
