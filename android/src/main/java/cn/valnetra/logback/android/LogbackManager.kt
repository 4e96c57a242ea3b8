package cn.valnetra.logback.android

import android.content.Context
import ch.qos.logback.classic.LoggerContext
import ch.qos.logback.classic.joran.JoranConfigurator
import ch.qos.logback.core.joran.spi.JoranException
import ch.qos.logback.core.status.ErrorStatus
import ch.qos.logback.core.util.StatusPrinter2
import java.io.File
import org.slf4j.LoggerFactory

/**
 * 全局Logback管理器，用于初始化日志配置。
 */
object LogbackManager {
    /**
     * Volatile because the discriminator reads it on logging threads while other threads may set
     * it.
     */
    @Volatile
    var fileNamePrefix = "app" // 默认文件名前缀

    /**
     * 初始化和配置Logback。
     */
    fun init(context: Context,isDebug: Boolean, logDir: File? = null) {
        // Throws ClassCastException if SLF4J is bound to a backend other than logback.
        val loggerContext = LoggerFactory.getILoggerFactory() as LoggerContext

        // A missing storage directory or logback.xml asset becomes an error status printed below,
        // not a failed app start; the context is then left reset, with no configuration.
        try {
            // 初始化 Joran 配置器
            val configurator = JoranConfigurator()
            configurator.context = loggerContext

            // 重置 Logback 上下文，以清除任何现有的配置
            loggerContext.reset()

            // 确定日志目录。如果未提供，则默认使用外部存储的 'logs' 目录。
            val actualLogDir = logDir ?: context.getExternalFilesDir("logs")
            ?: throw Exception("无法获取外部存储目录")

            // 将日志目录路径存入 Logback 的属性中，以便在配置文件中引用
            loggerContext.putProperty(
                "LOG_DIR",
                actualLogDir.absolutePath
            )

            // Stored as the string "true" or "false" for logback.xml to reference.
            loggerContext.putProperty("isDebug", isDebug.toString())


            // 从 assets 目录加载 logback.xml 配置文件
            context.assets.open("logback.xml").use { inputStream ->
                configurator.doConfigure(inputStream)
            }
        } catch (je: JoranException) {
            // 配置错误由下方的 StatusPrinter2 输出
        } catch (e: Exception) {
            loggerContext.statusManager.add(ErrorStatus("Logback 初始化失败", this, e))
        }

        // 打印任何配置错误或警告
        StatusPrinter2().printInCaseOfErrorsOrWarnings(loggerContext)
    }

}
