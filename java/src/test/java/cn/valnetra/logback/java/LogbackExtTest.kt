/*
 * Checks that logger() takes its name from the receiver's runtime class, so a call inherited from
 * Parent on a Child gives Child's name.
 */
package cn.valnetra.logback.java

import org.junit.Assert.assertEquals
import org.junit.Test

class LogbackExtTest {
    open class Parent {
        fun parentLogger() = logger()
    }

    class Child : Parent()

    @Test
    fun loggerIsNamedAfterTheReceiversRuntimeClass() {
        assertEquals(Parent::class.java.name, Parent().logger().name)
        assertEquals(Child::class.java.name, Child().parentLogger().name)
    }
}
