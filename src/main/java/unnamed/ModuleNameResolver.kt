/*
 * Finds the Java module name of a continuation's class through reflection, so the code also loads
 * on runtimes that have no java.lang.Module. The reflected methods are looked up on first use and
 * kept in cachedMethods. A failed lookup stores FALLBACK, after which getModuleName returns null
 * without retrying.
 */
package unnamed

import java.lang.reflect.Method

object ModuleNameResolver {

    private class ModuleReflectionMethods(
        val moduleMethod: Method?,
        val descriptorMethod: Method?,
        val nameMethod: Method?
    )

    private val FALLBACK = ModuleReflectionMethods(null, null, null)

    private var cachedMethods: ModuleReflectionMethods? = null

    /**
     * Module and ModuleDescriptor are loaded through the continuation's class loader. Any missing
     * class or method lands in the catch and selects FALLBACK.
     */
    private fun resolveMethods(c: ContinuationStep): ModuleReflectionMethods = try {
        val getModule = Class::class.java.getDeclaredMethod("getModule")
        val moduleClass = c::class.java.classLoader.loadClass("java.lang.Module")
        val getDescriptor = moduleClass.getDeclaredMethod("getDescriptor")
        val descriptorClass =
            c::class.java.classLoader.loadClass("java.lang.module.ModuleDescriptor")
        val getNameFromDescriptor = descriptorClass.getDeclaredMethod("name")
        ModuleReflectionMethods(
            moduleMethod = getModule,
            descriptorMethod = getDescriptor,
            nameMethod = getNameFromDescriptor
        ).also { cachedMethods = it }
    } catch (e: Exception) {
        FALLBACK.also { cachedMethods = FALLBACK }
    }

    fun getModuleName(continuation: ContinuationStep): String? {
        val methods = cachedMethods ?: resolveMethods(continuation)
        if (methods === FALLBACK) return null
        // Each step returns null early when an invoke gives null, and a name that is not a String
        // also yields null.
        val module = methods.moduleMethod?.invoke(continuation::class.java) ?: return null
        val descriptor = methods.descriptorMethod?.invoke(module) ?: return null
        val name = methods.nameMethod?.invoke(descriptor) as? String
        return name
    }
}
