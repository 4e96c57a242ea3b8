/*
 * Lets a sifting appender split logs by LogbackManager.fileNamePrefix, read afresh for each event
 * under the key fileNamePrefix.
 */
package cn.valnetra.logback.android

import ch.qos.logback.classic.spi.ILoggingEvent
import ch.qos.logback.core.sift.Discriminator

/**
 * 自定义 Discriminator，用于从 LogbackManager 获取当前的日志文件名前缀
 */
class FileNamePrefixDiscriminator : Discriminator<ILoggingEvent> {
    override fun getDiscriminatingValue(event: ILoggingEvent): String {
        return LogbackManager.fileNamePrefix
    }

    override fun getKey(): String = "fileNamePrefix"

    override fun start() {}

    override fun stop() {}

    /**
     * Always reports started, since start and stop hold no state.
     */
    override fun isStarted(): Boolean = true
}
