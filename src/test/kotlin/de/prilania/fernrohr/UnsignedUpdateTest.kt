/*
 * Checks that a release marked unsigned is sent to the browser instead of being installed in the
 * app. The test copies stubs/data into a temporary directory and flips the release's signed flag
 * to false. It then serves that copy from a StubServer the app is pointed at, drives MainActivity
 * through the Compose UI, and inspects the next activity Robolectric recorded as started.
 */
package de.prilania.fernrohr

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import de.prilania.fernrohr.start.awaitText
import fernrohr.stubs.StubServer
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UnsignedUpdateTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun unsignedUpdateOpensInTheBrowser() {
        // Working on a copy keeps the edit away from stubs/data, which other tests serve
        // unchanged. The replace only changes the file if release.json holds the exact text
        // "signed": true with one space; otherwise the test runs against a signed release.
        val data = Files.createTempDirectory("release").toFile()
        File("stubs/data").copyRecursively(data)
        val release = File(data, "release.json")
        release.writeText(release.readText().replace("\"signed\": true", "\"signed\": false"))
        StubServer(data).start().use { server ->
            server.pointAppHere()
            ActivityScenario.launch(MainActivity::class.java).use {
                rule.onNodeWithText("Info").performClick()
                rule.onNodeWithText("Auf Update prüfen").performScrollTo().performClick()
                // The check result arrives some time after the click, so the test waits for the
                // status text before it looks for the download button.
                rule.awaitText("Status: Update verfügbar")
                rule.onNodeWithText("Download im Browser öffnen").performScrollTo().performClick()
                val opened = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
                // Comparing a Pair checks the action and the URL in one assertion. The expected
                // URL is the APK path under the server's base URL, as given in the release data.
                assertEquals(Intent.ACTION_VIEW to "${server.baseUrl}/fernrohr-0.8.0.apk", opened.action to opened.dataString)
            }
        }
    }
}
