package de.prilania.fernrohr

import android.view.KeyEvent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import de.prilania.fernrohr.data.scan.ScanDatabase
import de.prilania.fernrohr.start.FernrohrDevice
import de.prilania.fernrohr.start.awaitText
import de.prilania.fernrohr.ui.resetScanDatabase
import fernrohr.stubs.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TelescopeFlowTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private var server: StubServer? = null

    @Before
    fun freshDatabase() = resetScanDatabase()

    @After
    fun tearDown() {
        FernrohrDevice.shutdownCamera()
        server?.close()
        resetScanDatabase()
    }

    private fun scans() = runBlocking {
        ScanDatabase.getInstance(ApplicationProvider.getApplicationContext()).scanEntryDao().getAll()
    }

    @Test
    fun lockedAircraftIsRecordedOnceAndShowsInTheLog() {
        server = FernrohrDevice.prepare()
        // Opened here, so that the database already exists when the lock records its scan.
        assertEquals(0, scans().size)
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.awaitText("Fernrohr ausrichten")
            rule.awaitText("Neu ausrichten", step = { turn ->
                FernrohrDevice.aimAt(50.1, 8.7, 9_000 * 0.3048, jitterDegrees = if (turn % 2 == 0) 0.2 else -0.2)
            })
            rule.awaitText("A319-112")
            // The result stays on screen while polls and sensor events go on; still one scan.
            repeat(3) { FernrohrDevice.aimAt(50.1, 8.7, 9_000 * 0.3048, jitterDegrees = it.toDouble()) }
            rule.awaitText("Route anzeigen")
            val recorded = scans()
            assertEquals(1, recorded.size)
            assertEquals("3c6444", recorded.single().icao24)
            assertEquals("DLH4AB", recorded.single().callsign)

            rule.onNodeWithText("Neu ausrichten").performScrollTo().performClick()
            rule.awaitText("Fernrohr ausrichten")
            rule.onNodeWithText("Log").performClick()
            rule.awaitText("DLH4AB")
            assertEquals(1, scans().size)
        }
    }

    @Test
    fun volumeKeysZoomWhileACameraIsBoundAndFallThroughOtherwise() {
        server = FernrohrDevice.prepare(withCamera = false)
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            rule.awaitText("Kamera nicht verfügbar")
            scenario.onActivity { activity ->
                val press = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)
                assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, press))
            }
        }
        FernrohrDevice.prepare().close()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            rule.awaitText("Kamera wird gestartet", present = false)
            scenario.onActivity { activity ->
                val press = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)
                assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, press))
                assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)))
            }
            rule.awaitText("1.1×")
        }
    }
}
