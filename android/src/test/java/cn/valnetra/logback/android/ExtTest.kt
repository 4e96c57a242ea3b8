/*
 * Checks that methodName returns the bare method name for a frame in Derived, "Derived." plus the
 * name for a frame in Base, and the fallback text otherwise.
 */
package cn.valnetra.logback.android

import org.junit.Assert.assertEquals
import org.junit.Test

class ExtTest {
    open class Base {
        fun fromBase() = methodName
    }

    class Derived : Base() {
        fun fromDerived() = methodName
    }

    @Test
    fun methodNameNamesTheNearestFrameOfTheReceiversType() {
        assertEquals("fromDerived", Derived().fromDerived())
        assertEquals("Derived.fromBase", Derived().fromBase())
        assertEquals("无法获取方法名", Derived().methodName)
    }
}
