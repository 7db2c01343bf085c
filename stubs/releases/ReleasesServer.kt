// Stand-in for the releases API: the HTTPS server on the internet that
// SharedPreferencesUpdateRepository asks for releases and from which UpdateInstaller downloads the
// APK. These machines cannot reach it, so a test runs this small HTTP server on 127.0.0.1 and stores
// releasesUrl in the app's "releases_api" setting. Written from what parseReleases reads.
package com.welvarix.stubs.releases

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLEncoder
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class ReleasesServer {

    private class Release(
        val tag: String,
        val prerelease: Boolean,
        val body: String,
        val assetName: String,
        val assetBytes: ByteArray?,
    )

    private val releases = CopyOnWriteArrayList<Release>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val baseUrl get() = "http://127.0.0.1:${server.address.port}"

    /** While set, an APK's second half is sent only after this opens (or after 10 s). */
    @Volatile
    var gate: CountDownLatch? = null

    /** The address to store in the app's "releases_api" setting. */
    val releasesUrl: String get() = "$baseUrl/releases"

    /** Lists a release; it gets an asset named [assetName] only when [assetBytes] is given. */
    fun addRelease(
        tag: String,
        prerelease: Boolean = false,
        body: String = "",
        assetBytes: ByteArray? = null,
        assetName: String = APK_NAME,
    ) {
        releases += Release(tag, prerelease, body, assetName, assetBytes)
    }

    fun start() {
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.start()
    }

    fun stop() {
        server.stop(0)
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath
        if (exchange.requestMethod != "GET") {
            exchange.sendResponseHeaders(404, -1)
        } else if (path == "/releases") {
            val json = releases.joinToString(",", "[", "]") { releaseJson(it) }
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            send(exchange, json.toByteArray(Charsets.UTF_8))
        } else {
            val release = releases.firstOrNull { it.assetBytes != null && assetPath(it) == path }
            if (release == null) {
                exchange.sendResponseHeaders(404, -1)
            } else {
                val bytes = release.assetBytes!!
                val half = bytes.size / 2
                exchange.responseHeaders.add("Content-Type", "application/vnd.android.package-archive")
                exchange.sendResponseHeaders(200, bytes.size.toLong())
                exchange.responseBody.write(bytes, 0, half)
                exchange.responseBody.flush()
                gate?.await(10, TimeUnit.SECONDS)
                exchange.responseBody.write(bytes, half, bytes.size - half)
            }
        }
    }

    // sendResponseHeaders with the body's length sets Content-Length.
    private fun send(exchange: HttpExchange, bytes: ByteArray) {
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun releaseJson(release: Release): String {
        val assets = if (release.assetBytes == null) {
            "[]"
        } else {
            "[{\"name\":${quote(release.assetName)}," +
                "\"browser_download_url\":${quote(baseUrl + assetPath(release))}}]"
        }
        return "{\"tag_name\":${quote(release.tag)}," +
            "\"prerelease\":${release.prerelease}," +
            "\"html_url\":${quote("$baseUrl/releases/tag/${encode(release.tag)}")}," +
            "\"body\":${quote(release.body)}," +
            "\"assets\":$assets}"
    }

    private fun assetPath(release: Release) =
        "/releases/download/${encode(release.tag)}/${encode(release.assetName)}"

    private fun encode(value: String) = URLEncoder.encode(value, "UTF-8").replace("+", "%20")

    private fun quote(value: String): String = buildString {
        append('"')
        for (c in value) {
            when {
                c == '"' -> append("\\\"")
                c == '\\' -> append("\\\\")
                c == '\n' -> append("\\n")
                c == '\r' -> append("\\r")
                c == '\t' -> append("\\t")
                c < ' ' -> append("\\u%04x".format(c.code))
                else -> append(c)
            }
        }
        append('"')
    }

    companion object {
        /** The asset name the app looks for. */
        const val APK_NAME = "题匣.apk"
    }
}
