/*
 * Gives any non-null object an SLF4J logger named after its runtime class.
 */
package cn.valnetra.logback.java

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * A subclass instance gets a logger named for the subclass.
 */
fun <T : Any> T.logger(): Logger = LoggerFactory.getLogger(this.javaClass)
