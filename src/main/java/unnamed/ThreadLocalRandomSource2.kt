/*
 * Serves the calling thread's ThreadLocalRandom, fetched afresh on each access.
 */
package unnamed

import java.util.Random
import java.util.concurrent.ThreadLocalRandom

public class ThreadLocalRandomSource2(): AbstractPlatformRandom() {

	override val impl: Random
		get() = ThreadLocalRandom.current()

}
