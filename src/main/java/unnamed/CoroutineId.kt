/*
 * Tags the current thread's name with the coroutine's name and numeric id while the coroutine
 * runs, and puts the earlier name back afterwards. Two ids are equal when their numbers match.
 */
package unnamed

internal class CoroutineId(
        val id: Long
) : AbstractContextElement(CoroutineId), ThreadStateElement<String> {
    companion object Key : ScopedContext.Key<CoroutineId>

    override fun toString(): String = "CoroutineId($id)"

    override fun updateThreadName(context: ScopedContext): String {
        val coroutineName = context[CoroutineName]?.name ?: "coroutine"
        val currentThread = Thread.currentThread()
        val oldName = currentThread.name
        // Anything from the last " @" onward is cut off, so tags replace each other instead of
        // piling up. For example, "worker @job#3" with the name "load" and id 7 becomes "worker
        // @load#7".
        var lastIndex = oldName.lastIndexOf(" @")
        if (lastIndex < 0) lastIndex = oldName.length
        Thread.currentThread().name = buildString(lastIndex + coroutineName.length + 10) {
            append(oldName, 0, lastIndex)
            append(" @")
            append(coroutineName)
            append('#')
            append(id)
        }
        // The untouched name is handed back later to restoreThreadName as oldState.
        return oldName
    }

    override fun restoreThreadName(context: ScopedContext, oldState: String) {
        Thread.currentThread().name = oldState
    }

    override fun equals(other: Any?) =
            this === other || other is CoroutineId && id == other.id

    override fun hashCode() = id.hashCode()
}
