// The start: `mvn -B test -Dtest=FernrohrStart` runs Fernrohr's MainActivity under Robolectric as a
// user meets it, against the stubs/ server, and saves a screenshot of each screen it reaches under
// target/screens/.
package de.prilania.fernrohr.start

import android.graphics.Bitmap
import android.view.KeyEvent
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import de.prilania.fernrohr.MainActivity
import fernrohr.stubs.StubServer
import java.io.File
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class FernrohrStart {
    @get:Rule
    val rule = createEmptyComposeRule()
    private lateinit var server: StubServer

    @After
    fun tearDown() {
        FernrohrDevice.shutdownCamera()
        server.close()
    }

    @Test
    fun telescopeTour() {
        server = FernrohrDevice.prepare()
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.awaitText("Fernrohr ausrichten")
        rule.awaitText("Kamera wird gestartet", present = false)
        rule.screenshot("1-searching")

        // DLH4AB flies north-east of the user at 9,000 ft; the phone is turned towards it until
        // the lock holds and the shutter closes.
        rule.awaitText("FERNROHR", step = { aimAtLufthansa(it) })
        rule.screenshot("2-shutter")
        rule.awaitText("Neu ausrichten")
        rule.awaitText("A319-112")
        rule.awaitText("Route anzeigen")
        rule.awaitText("Bildnachweis", substring = true)
        rule.screenshot("3-result")

        rule.onNodeWithText("Route anzeigen").performScrollTo().performClick()
        rule.awaitText("Großkreisroute")
        rule.screenshot("4-route-dialog", rule.onNode(isDialog()))
        rule.onNodeWithText("Schließen").performClick()

        rule.onNodeWithText("Auf Karte zeigen").performScrollTo().performClick()
        rule.awaitText("Karte ausblenden")
        rule.onNodeWithText("Neu ausrichten").performScrollTo()
        rule.screenshot("5-target-map")

        rule.onNodeWithText("Neu ausrichten").performScrollTo().performClick()
        rule.awaitText("Fernrohr ausrichten")
        FernrohrDevice.aimAt(50.0, 7.0, 0.0)
        scenario.onActivity { activity ->
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP))
        }
        rule.awaitText("×", substring = true)
        rule.screenshot("6-zoom")

        rule.onNodeWithText("Log").performClick()
        rule.awaitText("DLH4AB")
        rule.screenshot("7-log")
        rule.onNodeWithText("Info").performClick()
        rule.awaitText("Entwicklerdiagnose")
        rule.screenshot("8-info")
        scenario.close()
    }

    private fun aimAtLufthansa(step: Int) =
        FernrohrDevice.aimAt(50.1, 8.7, 9_000 * 0.3048, jitterDegrees = if (step % 2 == 0) 0.2 else -0.2)
}

/**
 * Waits until a node with [text] is there (or gone), driving Compose's clock, the main looper and
 * [step] on each turn, so that delays, polls and sensor events go on meanwhile.
 */
fun ComposeTestRule.awaitText(
    text: String,
    present: Boolean = true,
    substring: Boolean = false,
    timeoutMillis: Long = 30_000,
    step: (Int) -> Unit = {},
) {
    var turn = 0
    val reached = FernrohrDevice.awaitMain(timeoutMillis) {
        step(turn++)
        mainClock.advanceTimeBy(100)
        val found = onAllNodes(androidx.compose.ui.test.hasText(text, substring = substring), useUnmergedTree = true)
            .fetchSemanticsNodes().isNotEmpty()
        found == present
    }
    check(reached) { "\"$text\" ${if (present) "did not appear" else "did not go"} within $timeoutMillis ms" }
}

fun ComposeTestRule.screenshot(name: String, node: SemanticsNodeInteraction = onAllNodes(isRoot()).onFirst()) {
    val folder = File("target/screens").apply { mkdirs() }
    File(folder, "$name.png").outputStream().use {
        node.captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
    }
}
