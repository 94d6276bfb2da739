/*
 * Shared helpers for the Robolectric Compose tests: the test application, a scan repository,
 * clicking tabs, waiting on texts, and reaching the MapLibreMap inside the activity's view tree.
 * The Compose rule is empty, so helpers that need the activity take the ActivityScenario the test
 * launched.
 */
package de.prilania.fernrohr.ui

import android.app.Application
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.core.view.children
import androidx.test.core.app.ActivityScenario
import de.prilania.fernrohr.MainActivity
import de.prilania.fernrohr.data.scan.ScanDatabase
import de.prilania.fernrohr.data.scan.ScanRepository
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView
import org.robolectric.RuntimeEnvironment

internal val app: Application get() = RuntimeEnvironment.getApplication()

/**
 * ScanDatabase keeps its instance in a static field, which outlives Robolectric's per-test files
 * dir; it is closed and dropped before and after each test, so no test (ours or a later class)
 * sees another's rows.
 */
internal fun resetScanDatabase() {
    // Reflection on the private static field: renaming it in ScanDatabase makes every caller throw
    // NoSuchFieldException.
    val field = ScanDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }
    (field.get(null) as ScanDatabase?)?.close()
    field.set(null, null)
}

internal fun scanRepository() = ScanRepository(ScanDatabase.getInstance(app).scanEntryDao())

internal fun ActivityScenario<MainActivity>.activity(): MainActivity {
    lateinit var a: MainActivity
    // onActivity runs the block on the main thread before returning, so a is set when it is read.
    onActivity { a = it }
    return a
}

/**
 * Requiring a click action picks the tab item itself, not some other text equal to the label.
 */
internal fun ComposeTestRule.tab(label: String) = onNode(hasText(label) and hasClickAction()).performClick()

internal fun ComposeTestRule.awaitText(text: String) =
    waitUntil(15_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

/**
 * Checks once, without waiting, so call it after an awaitText or waitForIdle that has settled the
 * screen.
 */
internal fun ComposeTestRule.hasNoText(text: String) = onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()

private fun View.findMapView(): MapView? = when (this) {
    is MapView -> this
    is ViewGroup -> children.firstNotNullOfOrNull { it.findMapView() }
    else -> null
}

/** The map of the MapView currently in the activity, or null when no map is shown. */
internal fun ComposeTestRule.shownMap(scenario: ActivityScenario<MainActivity>): MapLibreMap? {
    waitForIdle()
    var map: MapLibreMap? = null
    scenario.activity().window.decorView.findMapView()?.getMapAsync { map = it }
    // The second idle wait lets a callback posted by getMapAsync run; if it has not run, null
    // comes back as if no map were shown.
    waitForIdle()
    return map
}
