/*
 * Sends each logging event to Android logcat. The required encoder formats the message, the
 * caller's simple class name becomes the tag, and the level picks the Log method. start refuses to
 * start without an encoder, so append, which uses the encoder unchecked, runs only after a
 * successful start.
 */
package cn.valnetra.logback.android

import android.util.Log
import ch.qos.logback.classic.Level
import ch.qos.logback.classic.encoder.PatternLayoutEncoder
import ch.qos.logback.classic.spi.ILoggingEvent
import ch.qos.logback.core.AppenderBase

class LogcatAppender : AppenderBase<ILoggingEvent>() {
    lateinit var encoder: PatternLayoutEncoder

    override fun start() {
        if (!::encoder.isInitialized) {
            addError("No encoder set for AndroidLogcatAppender")
            return
        }
        encoder.context = context
        encoder.start()
        super.start()
    }

    override fun stop() {
        if (::encoder.isInitialized) encoder.stop()
        super.stop()
    }

    override fun append(eventObject: ILoggingEvent) {
        val message = String(encoder.encode(eventObject))

        // 获取调用者数据
        val callerData = eventObject.callerData
        // Falls back to the logger name when caller data is empty or its first frame is null.
        val callerClassName = (if (callerData.isNotEmpty()) callerData[0]?.className else null)
            // 如果无法获取调用者信息，则使用原始的 loggerName
            ?: eventObject.loggerName

        // For example, "com.app.MainActivity" gives the tag "MainActivity".
        val tag = if (callerClassName.contains(".")) {
            callerClassName.substringAfterLast(".")
        } else {
            // 处理在默认包中调用的情况
            callerClassName
        }

        when (eventObject.level.levelInt) {
            Level.DEBUG_INT -> Log.d(tag, message)
            Level.INFO_INT -> Log.i(tag, message)
            Level.WARN_INT -> Log.w(tag, message)
            Level.ERROR_INT -> Log.e(tag, message)
            else -> Log.v(tag, message)
        }
    }
}
