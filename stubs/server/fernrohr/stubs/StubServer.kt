// Stand-in for the outside services the app talks to: the ADS-B feed (adsb.lol), ADSBdb,
// Airport-Data photos and the update server. Used by the start command and the tests. Every answer
// is computed from the request and the JSON/APK files in the data folder (read on each request).
package fernrohr.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.concurrent.Executors
import javax.imageio.ImageIO
import kotlin.math.*
import org.json.JSONArray
import org.json.JSONObject

class StubServer(private val dataDir: File = File("stubs/data")) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val pool = Executors.newCachedThreadPool { Thread(it, "stub-server").apply { isDaemon = true } }
    val baseUrl = "http://127.0.0.1:${server.address.port}"
    private val properties = mapOf(
        "fernrohr.adsb.url" to baseUrl,
        "fernrohr.adsbdb.url" to "$baseUrl/v0",
        "fernrohr.airportdata.url" to "$baseUrl/api/ac_thumb.json",
        "fernrohr.update.url" to "$baseUrl/version.json",
    )

    fun start(): StubServer = apply {
        server.executor = pool
        server.createContext("/") { ex ->
            try {
                route(ex)
            } catch (e: Exception) {
                runCatching { text(ex, 500, "stub server: $e") }
            } finally {
                ex.close()
            }
        }
        server.start()
    }

    fun pointAppHere() = properties.forEach { (k, v) -> System.setProperty(k, v) }

    /** Stops serving; settings still aimed at this server are cleared. */
    override fun close() {
        server.stop(0)
        pool.shutdownNow()
        properties.forEach { (k, v) -> if (System.getProperty(k) == v) System.clearProperty(k) }
    }

    private fun route(ex: HttpExchange) {
        val uri = ex.requestURI
        val seg = uri.rawPath.trim('/').split('/').map(::dec)
        val query = uri.rawQuery.orEmpty().split('&').map { it.split('=', limit = 2) }
            .filter { it.size == 2 }.associate { dec(it[0]) to dec(it[1]) }
        fun at(vararg p: String) = seg.size == p.size + 1 && p.indices.all { seg[it] == p[it] }
        when {
            ex.requestMethod != "GET" -> text(ex, 405, "only GET")
            seg.size == 5 && seg[0] == "v2" && seg[1] == "point" -> point(ex, seg[2], seg[3], seg[4])
            at("v0", "aircraft") -> aircraft(ex, seg[2])
            at("v0", "callsign") -> callsign(ex, seg[2])
            uri.rawPath == "/api/ac_thumb.json" -> thumbnail(ex, query["m"].orEmpty(), query["r"])
            at("photos") -> photo(ex, seg[1])
            uri.rawPath == "/version.json" -> version(ex)
            seg.size == 1 && seg[0] == release().getString("apk") ->
                send(ex, 200, "application/vnd.android.package-archive", apkBytes())
            else -> text(ex, 404, "not found: ${uri.rawPath}")
        }
    }

    /** adsb.lol: aircraft within radius nautical miles (great circle) of lat/lon. */
    private fun point(ex: HttpExchange, la: String, lo: String, ra: String) {
        val lat = la.toDoubleOrNull()?.takeIf { it.isFinite() && abs(it) <= 90 }
            ?: return text(ex, 400, "invalid latitude: $la")
        val lon = lo.toDoubleOrNull()?.takeIf { it.isFinite() && abs(it) <= 180 }
            ?: return text(ex, 400, "invalid longitude: $lo")
        val radius = ra.toDoubleOrNull()?.takeIf { it.isFinite() && it > 0 }
            ?: return text(ex, 400, "invalid radius: $ra")
        val ac = JSONArray()
        // Positions are read from aircraft.json as it stands on each request, so aircraft move
        // only when the file changes, where the live feed moves them between polls.
        for (a in fleet()) {
            if (nauticalMiles(lat, lon, a.getDouble("lat"), a.getDouble("lon")) > radius.coerceAtMost(250.0)) continue
            ac.put(JSONObject(a.toString()).apply { remove("adsbdb"); remove("photo") })
        }
        json(ex, 200, JSONObject().put("ac", ac).put("msg", "No error").put("now", System.currentTimeMillis()).put("total", ac.length()))
    }

    /** ADSBdb /aircraft/{hex}: the aircraft's "adsbdb" details plus registration and photo urls. */
    private fun aircraft(ex: HttpExchange, hex: String) {
        if (!HEX.matches(hex)) return json(ex, 400, JSONObject().put("response", "invalid mode_s: $hex"))
        val a = find(hex)
        val details = a?.optJSONObject("adsbdb") ?: return json(ex, 404, JSONObject().put("response", "unknown aircraft"))
        val photo: Any = if (details.optBoolean("photo")) photoUrl(hex) else JSONObject.NULL
        // Both photo fields get the same full-size address, where ADSBdb gives the thumbnail an
        // address of its own.
        val out = JSONObject(details.toString()).apply { remove("photo") }
            .put("mode_s", hex.uppercase()).put("registration", a.opt("r") ?: JSONObject.NULL)
            .put("url_photo", photo).put("url_photo_thumbnail", photo)
        json(ex, 200, JSONObject().put("response", JSONObject().put("aircraft", out)))
    }

    /** ADSBdb /callsign/{callsign}: the route from callsigns.json. */
    private fun callsign(ex: HttpExchange, raw: String) {
        val cs = raw.uppercase()
        if (!CALLSIGN.matches(cs)) return json(ex, 400, JSONObject().put("response", "invalid callsign: $raw"))
        val route = JSONObject(read("callsigns.json")).optJSONObject(cs)
            ?: return json(ex, 404, JSONObject().put("response", "unknown callsign"))
        route.put("callsign", cs).put("callsign_icao", cs)
        json(ex, 200, JSONObject().put("response", JSONObject().put("flightroute", route)))
    }

    /** Airport-Data ac_thumb.json: found by hex (m), else by registration (r); status in the body. */
    private fun thumbnail(ex: HttpExchange, m: String, r: String?) {
        val a = find(m) ?: r?.let { reg -> fleet().firstOrNull { it.optString("r").equals(reg, true) } }
        val credit = a?.optJSONObject("photo")
            ?: return json(ex, 200, JSONObject().put("status", 404).put("error", "No photo found for $m"))
        val item = JSONObject(credit.toString()).put("image", photoUrl(a.getString("hex")))
        json(ex, 200, JSONObject().put("status", 200).put("count", 1).put("data", JSONArray().put(item)))
    }

    /** A plain 160x100 PNG in the colour that the hex spells as RGB. */
    private fun photo(ex: HttpExchange, name: String) {
        val hex = name.removeSuffix(".png")
        if (!name.endsWith(".png") || !HEX.matches(hex)) return text(ex, 404, "no photo: $name")
        // The picture is generated in one flat colour, where Airport-Data serves photographs of
        // the aircraft.
        val image = BufferedImage(160, 100, BufferedImage.TYPE_INT_RGB)
        val rgb = hex.toInt(16)
        for (x in 0 until 160) for (y in 0 until 100) image.setRGB(x, y, rgb)
        val png = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        send(ex, 200, "image/png", png)
    }

    /** Update server: release.json plus where the APK is and its SHA-256. */
    private fun version(ex: HttpExchange) {
        val r = release()
        val sha = MessageDigest.getInstance("SHA-256").digest(apkBytes()).joinToString("") { "%02x".format(it) }
        json(ex, 200, JSONObject().put("version", r.getString("version")).put("build", r.getLong("build"))
            .put("apkUrl", "$baseUrl/${r.getString("apk")}").put("sha256", sha)
            .put("changelog", r.optString("changelog")).put("signed", r.optBoolean("signed")))
    }

    private fun photoUrl(hex: String) = "$baseUrl/photos/${hex.lowercase()}.png"
    private fun read(name: String) = File(dataDir, name).readText()
    private fun release() = JSONObject(read("release.json"))
    private fun apkBytes() = File(dataDir, release().getString("apk")).readBytes()
    private fun fleet() = JSONArray(read("aircraft.json")).let { a -> List(a.length()) { a.getJSONObject(it) } }
    private fun find(hex: String) = fleet().firstOrNull { it.getString("hex").equals(hex, true) }
    private fun dec(s: String) = URLDecoder.decode(s, "UTF-8")

    private fun nauticalMiles(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        fun hav(deg: Double) = sin(Math.toRadians(deg) / 2).let { it * it }
        val h = hav(lat2 - lat1) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * hav(lon2 - lon1)
        return 2 * 6371.0088 * asin(sqrt(h)) / 1.852
    }

    private fun json(ex: HttpExchange, code: Int, body: JSONObject) =
        send(ex, code, "application/json", body.toString().toByteArray())

    private fun text(ex: HttpExchange, code: Int, body: String) =
        send(ex, code, "text/plain; charset=utf-8", body.toByteArray())

    private fun send(ex: HttpExchange, code: Int, type: String, body: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        ex.responseBody.write(body)
    }

    private companion object {
        val HEX = Regex("[0-9a-fA-F]{6}")
        val CALLSIGN = Regex("[A-Z0-9]{2,8}")
    }
}
