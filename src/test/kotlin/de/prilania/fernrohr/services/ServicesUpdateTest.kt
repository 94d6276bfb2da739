/*
 * Tests UpdateService's update check and its download-and-install flow against a StubServer, using
 * the APK in stubs/data as the reference for checksum and content. UpdateService reports through
 * callbacks, so latest and install collect the result in an AtomicReference, and await spins the
 * main looper until it is set. The check case also serves a modified release and asks for an
 * unknown URL. The install cases inspect the started installer intent, the cached file and the
 * rejection of a wrong checksum.
 */
package de.prilania.fernrohr.services

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import de.prilania.fernrohr.update.UpdateAvailability
import de.prilania.fernrohr.update.UpdateInfo
import de.prilania.fernrohr.update.UpdateService
import de.prilania.fernrohr.update.resolveUpdateAvailability
import fernrohr.stubs.StubServer
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The manual update check and install through UpdateService against the stand-in update server. */
@RunWith(RobolectricTestRunner::class)
class ServicesUpdateTest {
    /**
     * TemporaryFolder removes the modified copy of the server data after each test.
     */
    @get:Rule val temp = TemporaryFolder()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val server = StubServer()
    private val apk = File("stubs/data/fernrohr-0.8.0.apk")

    @Before fun start() = server.start().pointAppHere()

    @After fun stop() = server.close()

    /** UpdateService works on a background thread and posts to the main looper; idle it until [box] is set. */
    private fun <T> await(box: AtomicReference<T>): T {
        // The 15 s deadline turns a missing callback into a failed check instead of a hung test.
        // The 5 ms sleep between idles leaves time for the background thread to progress.
        val deadline = System.currentTimeMillis() + 15_000
        while (box.get() == null) {
            check(System.currentTimeMillis() < deadline) { "no callback from UpdateService" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return box.get()
    }

    /**
     * Each call starts a new fetch with its own box, so the result of an earlier call cannot be
     * mistaken for this one.
     */
    private fun latest(): Result<UpdateInfo> = AtomicReference<Result<UpdateInfo>>().also { box ->
        UpdateService.fetchLatest(app) { box.set(it) }
    }.let(::await)

    private fun install(info: UpdateInfo, progress: MutableList<Int>): Result<Unit> = AtomicReference<Result<Unit>>().also { box ->
        UpdateService.downloadAndInstall(app, info, { progress += it }, { box.set(it) })
    }.let(::await)

    /**
     * Produces a lower-case hex digest, two digits per byte, to compare with the checksum in the
     * release data.
     */
    private fun sha256(bytes: ByteArray) = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

    @Test
    fun checkReportsAvailableUpToDateAndFailure() {
        // currentBuild is the build of the app under test. The served release is newer than it, so
        // the check gives AVAILABLE.
        val installed = UpdateService.currentBuild(app)
        val info = latest().getOrThrow()
        assertEquals("0.8.0", info.version)
        assertEquals("${server.baseUrl}/fernrohr-0.8.0.apk", info.apkUrl)
        assertEquals(sha256(apk.readBytes()), info.sha256)
        assertTrue(info.signed)
        assertEquals(UpdateAvailability.AVAILABLE, resolveUpdateAvailability(installed, info.build))

        // A server whose release is the installed build.
        val data = temp.newFolder("data").also { File("stubs/data").copyRecursively(it) }
        // Setting build to the installed value makes the second server's release equal to the app,
        // so the check reports UP_TO_DATE. use closes that server at the end of the block.
        File(data, "release.json").apply { writeText(JSONObject(readText()).put("build", installed).toString()) }
        StubServer(data).start().use {
            it.pointAppHere()
            assertEquals(UpdateAvailability.UP_TO_DATE, resolveUpdateAvailability(installed, latest().getOrThrow().build))
        }

        // The system property overrides the URL the check reads, so asking for a path the server
        // lacks produces a failure that mentions HTTP 404.
        System.setProperty("fernrohr.update.url", "${server.baseUrl}/missing/version.json")
        val failure = latest().exceptionOrNull()!!
        assertTrue(failure.message!!, failure.message!!.contains("HTTP 404"))
    }

    @Test
    fun downloadVerifiesAndStartsThePackageInstaller() {
        val progress = mutableListOf<Int>()
        val info = latest().getOrThrow()
        assertTrue(install(info, progress).isSuccess)

        // Progress must end at 100 and never go down.
        assertEquals(100, progress.last())
        assertEquals(progress.sorted(), progress)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        // The installer receives a content URI under updates/, whose authority ends in
        // .fileprovider, together with read permission, rather than a file path.
        assertEquals("content://de.prilania.fernrohr.fileprovider/updates/fernrohr-${info.build}.apk", intent.data.toString())
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // The cached file is named after the build and matches the served APK byte for byte.
        assertArrayEquals(apk.readBytes(), File(app.cacheDir, "updates/fernrohr-${info.build}.apk").readBytes())
    }

    @Test
    fun downloadWithWrongChecksumIsRejected() {
        // Only the checksum is replaced, so the downloaded bytes fail verification.
        val info = latest().getOrThrow().copy(sha256 = "0".repeat(64))
        val result = install(info, mutableListOf())

        // A rejected download starts no installer and leaves no file in the cache.
        assertTrue(result.isFailure)
        assertNull(shadowOf(app).nextStartedActivity)
        assertFalse(File(app.cacheDir, "updates/fernrohr-${info.build}.apk").exists())
    }
}
