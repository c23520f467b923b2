/*
 * Declares one method that supplies a Resource when asked.
 */
package unnamed

interface HandleProvider {
    fun handle(): Resource
}
