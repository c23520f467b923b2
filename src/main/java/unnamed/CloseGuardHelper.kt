/*
 * Reaches the platform's CloseGuard through reflection, so resource-leak warnings are raised where
 * that class exists and skipped where it does not. Factory.create looks up the static get,
 * open(String) and warnIfOpen methods once; if any lookup fails, all three stay null. Callers
 * first call openGuard and keep the returned instance, then later pass it to warnIfOpen, which
 * does nothing and returns false for a null instance.
 */
package unnamed

import java.lang.reflect.Method

internal class CloseGuardHelper(
            private val getMethod: Method?,
            private val openMethod: Method?,
            private val warnIfOpenMethod: Method?
    ) {

            fun openGuard(closer: String): Any? {
                        if (getMethod != null) {
                                try {
                                            // get is static, hence the null receiver; a null
                                            // openMethod makes !! throw a NullPointerException,
                                            // which the catch absorbs, so null is returned.
                                            val closeGuardInstance = getMethod.invoke(null)
                                            openMethod!!.invoke(closeGuardInstance, closer)
                                            return closeGuardInstance
                                        } catch (e: Exception) {
                                            // Ignore
                                        }

                            }
                        return null
                    }

            fun warnIfOpen(closeGuardInstance: Any?): Boolean {
                        var reported = false
                        if (closeGuardInstance != null) {
                                try {
                                            warnIfOpenMethod!!.invoke(closeGuardInstance)
                                            // True only when the call did not throw.
                                            reported = true
                                        } catch (ignored: Exception) {
                                            // Ignore
                                        }

                            }
                        return reported
                    }

            companion object Factory {
        fun create(): CloseGuardHelper {
                    var getMethod: Method?
                    var openMethod: Method?
                    var warnIfOpenMethod: Method?
                    try {
                                val closeGuardClass = Class.forName("dalvik.system.CloseGuard")
                                getMethod = closeGuardClass.getMethod("get")
                                openMethod = closeGuardClass.getMethod("open", String::class.java)
                                warnIfOpenMethod = closeGuardClass.getMethod("warnIfOpen")
                            } catch (ignored: Exception) {
                                getMethod = null
                                openMethod = null
                                warnIfOpenMethod = null
                            }

                    return CloseGuardHelper(getMethod, openMethod, warnIfOpenMethod)
                }
    }

        }
