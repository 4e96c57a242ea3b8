/*
 * Runs under Robolectric to test logging setup: startup through InitializationProvider, the crash
 * handler, missing external storage, init with a given directory, the logcat appender and a
 * changed file-name prefix. Logcat output is read through ShadowLog, and files are read from the
 * app's external "logs" directory or a temporary folder. The default uncaught-exception handler
 * and LogbackManager.fileNamePrefix are global, so restore puts both back after each test.
 */
package cn.valnetra.logback.android

import android.content.ContextWrapper
import android.util.Log
import androidx.startup.InitializationProvider
import ch.qos.logback.classic.Level
import ch.qos.logback.classic.LoggerContext
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import org.slf4j.LoggerFactory

@RunWith(RobolectricTestRunner::class)
class LogbackAndroidTest {
    @get:Rule
    val folder = TemporaryFolder()
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Captured when the test instance is built, before a test installs its own handler, so restore
     * can reinstate it.
     */
    private val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()

    @After
    fun restore() {
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler)
        // The other tests expect files named app.log, so a prefix changed by one test must not
        // carry into the next.
        LogbackManager.fileNamePrefix = "app"
    }

    private fun logcat() = ShadowLog.getLogs().map { it.tag to it.msg }

    /** Waits for the queue's thread to write [text]: stopping the context would drop LOG_DIR before it drains. */
    private fun awaitText(file: File, text: String): Boolean {
        // Polls up to 500 times, 10 ms apart, so it gives up after about five seconds.
        repeat(500) { if (file.isFile && text in file.readText()) return true else Thread.sleep(10) }
        return false
    }

    @Test
    fun startupConfiguresLogcatAndFiles() {
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        // The provider runs LogbackInitializer, which announces itself with this logcat line.
        assertTrue(logcat().contains("LogbackInitializer" to "Logback initialized by Startup from Lib"))

        Logs.file.info("file line")
        Logs.bug.error("bug line")
        Logs.logcat.info("logcat line")
        val dir = context.getExternalFilesDir("logs")!!
        assertTrue(awaitText(File(dir, "app.log"), "file line"))
        // Unlike app.log, crash.log is read at once, so the bug line must already be there without
        // waiting.
        assertTrue(File(dir, "crash.log").readText().contains("bug line"))
        // Of the three lines, only the one sent to Logs.logcat should reach logcat, and it should
        // be tagged with this test class's simple name.
        assertEquals(listOf("LogbackAndroidTest" to "logcat line"), logcat().filter { "line" in it.second })
    }

    @Test
    fun crashHandlerWritesTheCrashAndHandsItOn() {
        var handed: Throwable? = null
        // Installed before create, so the initializer's handler has a previous handler to pass the
        // crash on to, and handed records what it receives.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> handed = e }
        LogbackInitializer().create(context)
        val crash = IllegalStateException("boom")
        // Calls the installed handler directly with the same exception, so assertSame can check
        // that it reaches the earlier handler unchanged.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)

        assertSame(crash, handed)
        val text = File(context.getExternalFilesDir("logs"), "crash.log").readText()
        assertTrue(text.contains("未捕获的异常") && text.contains("java.lang.IllegalStateException: boom"))
    }

    @Test
    fun startupWithoutExternalStorageReportsTheError() {
        // Returning null from getExternalFilesDir makes create take its no-storage path, and the
        // test expects the error in the logger context's status list.
        val noStorage = object : ContextWrapper(context) { override fun getExternalFilesDir(type: String?): File? = null }
        LogbackInitializer().create(noStorage)
        val statuses = (LoggerFactory.getILoggerFactory() as LoggerContext).statusManager.copyOfStatusList
        assertTrue(statuses.any { it.throwable?.message == "无法获取外部存储目录" })
    }

    @Test
    fun initWithoutDebugWritesUnderTheGivenDirAndNothingToLogcat() {
        // With false as the second argument, the error sent to Logs.logcat must not appear in
        // logcat, while both files are still written under folder.root.
        LogbackManager.init(context, false, folder.root)
        Logs.logcat.error("hidden")
        Logs.file.info("file line")
        Logs.bug.error("bug line")

        assertTrue(awaitText(File(folder.root, "app.log"), "file line"))
        assertTrue(File(folder.root, "crash.log").readText().contains("bug line"))
        assertFalse(logcat().any { "hidden" in it.second })
    }

    @Test
    fun logcatAppenderTagsWithTheCallerAndMapsLevels() {
        LogbackManager.init(context, true, folder.root)
        (Logs.logcat as ch.qos.logback.classic.Logger).level = Level.TRACE
        with(Logs.logcat) { trace("t"); debug("d"); info("i"); warn("w"); error("e") }
        assertEquals(
            listOf(Log.VERBOSE to "t", Log.DEBUG to "d", Log.INFO to "i", Log.WARN to "w", Log.ERROR to "e"),
            ShadowLog.getLogsForTag("LogbackAndroidTest").map { it.type to it.msg },
        )

        val loggerContext = LoggerFactory.getILoggerFactory() as LoggerContext
        // Built without an encoder, so start declines to start the appender and records a "No
        // encoder set" status.
        val bare = LogcatAppender().apply { this.context = loggerContext; start() }
        assertFalse(bare.isStarted)
        assertTrue(loggerContext.statusManager.copyOfStatusList.any { "No encoder set" in it.message })
    }

    @Test
    fun changedPrefixSendsLaterEventsToAnotherFile() {
        LogbackManager.init(context, true, folder.root)
        val first = File(folder.root, "app.log")
        Logs.file.info("before")
        assertTrue(awaitText(first, "before"))
        // Changed only after "before" is on disk, so app.log already exists and only later events
        // can go to second.log.
        LogbackManager.fileNamePrefix = "second"
        Logs.file.info("after")

        assertTrue(awaitText(File(folder.root, "second.log"), "after"))
        // second.log already holds "after", so its absence from app.log shows that the event went
        // only to the new file.
        assertFalse(first.readText().contains("after"))
    }
}
