/*
 * Drives the About screen of MainActivity end to end under Robolectric against a local
 * ReleasesServer. Before navigating, the test writes the server's URL into the app's shared
 * preferences. Each test adds releases to the server, opens the screen through openAbout, and
 * clicks the check button. It then asserts on the shown text, the stored update channel, and the
 * intents the activity started, read back through Robolectric shadows. The second test switches
 * the stored URL between checks and expects each check to use the new one, so the URL is set
 * before each click that needs it.
 */
package com.welvarix.feature.settings

import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.welvarix.app.MainActivity
import com.welvarix.app.clickText
import com.welvarix.app.container
import com.welvarix.app.hasNoText
import com.welvarix.app.scrollTo
import com.welvarix.app.waitForText
import com.welvarix.core.data.SharedPreferencesUpdateRepository
import com.welvarix.core.model.UpdateChannel
import com.welvarix.stubs.releases.ReleasesServer
import java.net.ServerSocket
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** About (job 12) and download and install (job 13), from the app's start, against a ReleasesServer. */
@RunWith(AndroidJUnit4::class)
class AboutTest {
    /**
     * The rule launches MainActivity before each test, so every test starts from the app's first
     * screen.
     */
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * JUnit makes one instance per test method, so each test gets its own started server with no
     * releases carried over; stopServer shuts it afterwards.
     */
    private val server = ReleasesServer().apply { start() }
    private val activity get() = compose.activity
    /**
     * This is a getter rather than a stored value, so it always reads through the activity the
     * rule holds at that moment.
     */
    private val prefs get() = activity.getSharedPreferences("welvarix_settings", Context.MODE_PRIVATE)

    @After
    fun stopServer() = server.stop()

    /**
     * commit() finishes the write before returning and returns whether it succeeded, which api
     * passes back unused.
     */
    private fun api(url: String) = prefs.edit().putString("releases_api", url).commit()

    /**
     * Runs before any check so the app looks at this test's server; the final wait ensures the
     * About page is up before the caller clicks.
     */
    private fun openAbout() {
        api(server.releasesUrl)
        compose.clickText("设置")
        compose.clickText("题匣")
        compose.waitForText("关于题匣")
    }

    /**
     * Waits for the subtitle that belongs to the picked channel, so the choice has taken effect
     * before the caller asserts on storage.
     */
    private fun channel(label: String, subtitle: String) {
        compose.clickText("更新通道")
        compose.clickText(label)
        compose.waitForText(subtitle)
    }

    /**
     * Matches by substring, so expect may be just the leading part of a longer result message.
     */
    private fun check(expect: String) {
        compose.clickText("检查更新")
        compose.waitForText(expect, substring = true)
    }

    @Test
    fun about_showsVersionAndChangelog_andKeepsTheChannel() {
        openAbout()
        compose.waitForText("版本 v1.2.2")
        for (text in listOf("1.2.2", "新增", "JSON 备份导出与恢复", "检查更新：Beta / 正式版通道")) {
            compose.scrollTo(text)
            compose.waitForText(text)
        }
        // Before any choice the Beta subtitle is shown, so Beta is the channel used when nothing
        // is stored.
        compose.waitForText("包含 Beta 预览和正式版本")
        channel("正式版", "只检查正式版本")
        // Checked both as the raw preference and through the repository, which shows the enum name
        // is what gets stored.
        assertEquals("STABLE", prefs.getString("update_channel", null))
        assertEquals(UpdateChannel.STABLE, runBlocking { SharedPreferencesUpdateRepository(activity).observeChannel().first() })
        // Leaving and reopening the page shows the channel is read back from storage, not only
        // kept in screen state.
        compose.activity.onBackPressedDispatcher.onBackPressed()
        compose.clickText("题匣")
        compose.waitForText("只检查正式版本")
        channel("Beta 版", "包含 Beta 预览和正式版本")
        assertEquals("BETA", prefs.getString("update_channel", null))
    }

    @Test
    fun checkUpdate_findsNewestForChannel_orIsUpToDate_orFails() {
        // The Beta channel must offer the prerelease 1.4.0-beta, shown as v1.4.0 without the
        // suffix; the stable channel must skip it and offer 1.3.0.
        server.addRelease("v1.3.0", body = "稳定版说明")
        server.addRelease("v1.4.0-beta", prerelease = true, body = "预览版说明")
        openAbout()
        check("发现新版本 v1.4.0")
        compose.waitForText("预览版说明")
        compose.clickText("取消")
        // Waits for the dialog to close, so the next check's message is not matched against the
        // old one.
        compose.waitUntil(5_000) { compose.hasNoText("发现新版本", substring = true) }

        channel("正式版", "只检查正式版本")
        check("发现新版本 v1.3.0")
        compose.waitForText("稳定版说明")
        compose.clickText("打开发布页")
        // The release page opens as a VIEW intent on the releases URL plus /tag/ and the tag, here
        // .../tag/v1.3.0.
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertEquals(server.releasesUrl + "/tag/v1.3.0", page.dataString)
        compose.waitUntil(5_000) { compose.hasNoText("发现新版本", substring = true) }

        // The newest release here equals the shown version 1.2.2, and an equal version is not
        // offered as an update.
        val latest = ReleasesServer().apply { start(); addRelease("v1.2.2"); addRelease("v1.2.1") }
        api(latest.releasesUrl)
        check("已是最新版本")
        latest.stop()
        // Binding port 0 takes a free port, and use closes it again, so nothing listens there and
        // the check fails to connect.
        val closedPort = ServerSocket(0).use { it.localPort }
        api("http://127.0.0.1:$closedPort/releases")
        check("检查更新失败")
    }

    @Test
    fun downloadAndInstall_asksForPermission_thenDownloadsWithProgress_andInstalls() {
        // The 4096 bytes count up and wrap (127 is followed by -128), so a wrong or cut-short
        // download would not match at the end.
        val apk = ByteArray(4096) { it.toByte() }
        server.addRelease("v1.3.0", body = "说明", assetBytes = apk)
        openAbout()
        check("发现新版本 v1.3.0")
        // With install permission off, the click must open the unknown-sources settings for this
        // package instead of downloading.
        shadowOf(activity.packageManager).setCanRequestPackageInstalls(false)
        compose.clickText("下载并安装")
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.action)
        assertEquals("package:com.welvarix.app", settings.dataString)
        compose.waitForText("请先允许题匣安装应用", substring = true)

        shadowOf(activity.packageManager).setCanRequestPackageInstalls(true)
        // While the latch is closed, the test expects the download to sit at 50%; it expects the
        // download to finish only after countDown.
        val gate = CountDownLatch(1).also { server.gate = it }
        compose.clickText("下载并安装")
        compose.waitForText("正在下载 50%")
        gate.countDown()
        compose.waitUntil(10_000) { compose.hasNoText("发现新版本", substring = true) }
        val install = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The installer gets a content URI from the app's FileProvider; reading it back must give
        // exactly the bytes the server sent.
        assertEquals("content", install.data!!.scheme)
        assertEquals("com.welvarix.app.fileprovider", install.data!!.authority)
        assertArrayEquals(apk, activity.contentResolver.openInputStream(install.data!!)!!.use { it.readBytes() })
    }

    @Test
    fun releaseRules_equalNotNewer_highestWins_noApkFallsBackToPage_httpErrorsFail() {
        // Both a prerelease and a final 1.2.2 count as not newer than the installed 1.2.2.
        server.addRelease("v1.2.2-beta", prerelease = true)
        server.addRelease("v1.2.2")
        openAbout()
        check("已是最新版本")

        // 1.2.10 must beat 1.2.9, so version parts compare as numbers, not text. Its only asset is
        // named other.apk, and per the test name the download URL then falls back to the release
        // page.
        server.addRelease("v1.2.9", assetBytes = byteArrayOf(2))
        server.addRelease("v1.2.10", assetBytes = byteArrayOf(1), assetName = "other.apk")
        val info = runBlocking { container.checkUpdate("1.2.2") }!!
        assertEquals("1.2.10", info.version)
        assertEquals(info.releaseUrl, info.downloadUrl)
        shadowOf(activity.packageManager).setCanRequestPackageInstalls(true)
        check("发现新版本 v1.2.10")
        // No body was given for 1.2.10, so the dialog shows the fallback no-notes text.
        compose.waitForText("该版本暂无更新说明。")
        compose.clickText("下载并安装")
        // Downloading the page URL yields HTTP 404. The dialog then stays open with its button
        // back, and no install intent is started.
        compose.waitForText("下载更新失败（HTTP 404）")
        compose.waitForText("下载并安装")
        assertNull(shadowOf(activity).nextStartedActivity)
        compose.clickText("取消")

        // A path the server does not serve, so this check fails on an HTTP error rather than on a
        // refused connection.
        api(server.releasesUrl + "/none")
        check("检查更新失败")
    }
}
