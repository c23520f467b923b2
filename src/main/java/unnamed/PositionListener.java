package unnamed;

/**
 * Listener notified when a position starts changing, changes and stops changing.
 */
public interface PositionListener {

	/**
	 * Called when the movement has started.
	 */
	void onStart();

	/**
	 * Called when the position has changed.
	 *
	 * @param x the horizontal position.
	 * @param y the vertical position.
	 */
	void onMove(double x, double y);

	/**
	 * Called when the movement has ended.
	 */
	void onStop();
}
