package cn.valnetra.logback.android

import android.content.Context
import androidx.startup.Initializer

/**
 * LogbackInitializer
 *
 * 这是一个基于 AndroidX App Startup 库的 Initializer。
 *
 * 功能：
 * 1. 初始化面向 Library 消费者的日志配置。
 * 2. 设置一个全局的未捕获异常处理器。
 */
class LogbackInitializer : Initializer<Unit> {

    /**
     * Always passes isDebug=true, whatever the host build type.
     */
    override fun create(context: Context) {
        // 1. 初始化日志文件记录的默认配置
        // 传入 context 和 isDebug=true
        LogbackManager.init(context, true)

        // 2. 设置全局未捕获异常处理器
        // 保存一个原始的处理器，以便在我们的代码执行后，宿主应用或其它库的处理器能够继续执行。
        val originalHandler = Thread.getDefaultUncaughtExceptionHandler()
        // Replaces any existing default handler. The error is logged before the context is
        // stopped, and the saved handler runs last; if there was none, nothing runs after.
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            // 记录关键的崩溃信息
            Logs.bug.error("未捕获的异常", throwable)
            // 关键：停止 LoggerContext 以刷新所有缓冲区并确保日志被写入文件
            (org.slf4j.LoggerFactory.getILoggerFactory() as? ch.qos.logback.classic.LoggerContext)?.stop()
            // 将异常传递给原始的处理器（通常是宿主应用的处理器）
            originalHandler?.uncaughtException(thread, throwable)
        }

        android.util.Log.d(
            LogbackInitializer::class.java.simpleName,
            "Logback initialized by Startup from Lib"
        )
    }

    /**
     * 声明此 Initializer 的依赖项。
     * 返回一个空列表，表示此 Initializer 没有其他依赖。
     */
    override fun dependencies(): List<Class<out Initializer<*>>> {
        return emptyList()
    }
}
