package cn.valnetra.logback.android

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * 使用示例（kotlin）：
 * ```
 * Logs.logcat.info("有报错了8848  => ")
 * Logs.bug.error("发生崩溃")
 * Logs.file.debug("请求接口 => ")
 * Logs.bug.error("会导致程序崩溃")
 * ```
 */
object Logs {

    /**
     * 只调试logcat
     */
    val logcat: Logger = LoggerFactory.getLogger("Logcat")

    /**
     * 只记录文件
     */
    val file: Logger = LoggerFactory.getLogger("AsyncAppLog")

    /**
     * 输出到异常文件
     */
    val bug: Logger = LoggerFactory.getLogger("Bug")
}
