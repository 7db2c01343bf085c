/*
 * Keeps the update channel in shared preferences with a state flow mirror, and checks a releases
 * endpoint for a newer version. checkForUpdate fetches a JSON array over HTTP on the IO
 * dispatcher. parseReleases then filters it by channel and version and returns the highest newer
 * release, or null. A string stored under the releases_api key replaces the built-in endpoint when
 * present.
 */
package com.welvarix.core.data

import android.content.Context
import com.welvarix.core.domain.repository.UpdateRepository
import com.welvarix.core.domain.update.UpdateVersion
import com.welvarix.core.model.UpdateChannel
import com.welvarix.core.model.UpdateInfo
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONArray

class SharedPreferencesUpdateRepository(context: Context) : UpdateRepository {

    private val preferences = context.applicationContext.getSharedPreferences(
        PREFERENCES,
        Context.MODE_PRIVATE,
    )
    private val _channel = MutableStateFlow(readChannel())

    override fun observeChannel(): Flow<UpdateChannel> = _channel.asStateFlow()

    override suspend fun setChannel(channel: UpdateChannel) {
        preferences.edit().putString(KEY_CHANNEL, channel.name).apply()
        _channel.value = channel
    }

    override suspend fun checkForUpdate(currentVersion: String): UpdateInfo? =
        withContext(Dispatchers.IO) {
            val url = URL(preferences.getString(KEY_RELEASES_API, RELEASES_API) ?: RELEASES_API)
            val connection = (url.openConnection() as HttpURLConnection).apply {
                connectTimeout = 12_000
                readTimeout = 15_000
                requestMethod = "GET"
                setRequestProperty("Accept", "application/json")
                setRequestProperty("User-Agent", "Welvarix-Android")
            }
            try {
                val code = connection.responseCode
                // Any non-2xx status throws IllegalStateException, and connection and JSON errors
                // also propagate, so null means only that no newer release was found.
                if (code !in 200..299) {
                    error("Gitee HTTP $code")
                }
                val body = connection.inputStream.bufferedReader().use { it.readText() }
                // The channel is read at call time, so a channel change applies from the next
                // check on.
                parseReleases(body, currentVersion, _channel.value)
            } finally {
                connection.disconnect()
            }
        }

    private fun parseReleases(
        body: String,
        currentVersion: String,
        channel: UpdateChannel,
    ): UpdateInfo? {
        val array = JSONArray(body)
        var best: UpdateInfo? = null
        for (index in 0 until array.length()) {
            val item = array.optJSONObject(index) ?: continue
            val prerelease = item.optBoolean("prerelease", false)
            // Only STABLE drops prereleases, and any other channel keeps them.
            if (channel == UpdateChannel.STABLE && prerelease) {
                continue
            }
            val tag = item.optString("tag_name")
            // For example, tag v1.4.0-beta.2 gives version 1.4.0. A tag without the v prefix is
            // used as is up to its first hyphen, and an empty tag is skipped below.
            val version = tag.removePrefix("v").substringBefore("-")
            // Only releases that UpdateVersion.isNewer accepts against the installed version stay
            // candidates.
            if (version.isBlank() || !UpdateVersion.isNewer(version, currentVersion)) {
                continue
            }
            val htmlUrl = item.optString("html_url")
            // Falls back to the release page when no asset carries the expected APK name, and the
            // first matching asset wins.
            var downloadUrl = htmlUrl
            val assets = item.optJSONArray("assets")
            if (assets != null) {
                for (assetIndex in 0 until assets.length()) {
                    val asset = assets.optJSONObject(assetIndex) ?: continue
                    if (asset.optString("name") == APK_NAME) {
                        downloadUrl = asset.optString("browser_download_url", htmlUrl)
                        break
                    }
                }
            }
            val notes = item.optString("body").trim()
            val candidate = UpdateInfo(
                version = version,
                tag = tag,
                prerelease = prerelease,
                notes = notes,
                releaseUrl = htmlUrl,
                downloadUrl = downloadUrl,
            )
            // Keeps the highest version whatever the array order, and on equal versions the
            // earlier entry stays.
            if (best == null || UpdateVersion.compare(version, best.version) > 0) {
                best = candidate
            }
        }
        return best
    }

    /**
     * Defaults to BETA when nothing is stored or the stored name matches no UpdateChannel.
     */
    private fun readChannel(): UpdateChannel {
        val value = preferences.getString(KEY_CHANNEL, UpdateChannel.BETA.name)
        return runCatching { UpdateChannel.valueOf(value ?: UpdateChannel.BETA.name) }
            .getOrDefault(UpdateChannel.BETA)
    }

    private companion object {
        const val PREFERENCES = "welvarix_settings"
        const val KEY_CHANNEL = "update_channel"
        const val KEY_RELEASES_API = "releases_api"
        const val RELEASES_API =
            "https://gitee.com/api/v5/repos/example-user/example-app/releases?per_page=50"
        const val APK_NAME = "题匣.apk"
    }
}
