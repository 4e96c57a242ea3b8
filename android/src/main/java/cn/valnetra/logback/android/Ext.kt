/*
 * Reports which method is running on the receiver by scanning a new stack trace, top frame first.
 */
package cn.valnetra.logback.android

val Any.methodName: String
    get() {
        Throwable().stackTrace.forEach {
            // 优先匹配当前类的栈帧；否则匹配其父类的栈帧，并以"类名.方法名"返回
            if (it.className == this.javaClass.name) {
                return it.methodName
            } else if (Class.forName(it.className).isAssignableFrom(this.javaClass)) {
                // Inherited frames are prefixed, e.g. "Child.onCreate".
                return "${this.javaClass.simpleName}.${it.methodName}"
            }

        }
        return "无法获取方法名"
    }
