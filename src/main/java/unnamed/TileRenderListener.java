package unnamed;

/**
 * Told by the tile view when it starts and ends drawing its tiles and when it changes detail level.
 */
public interface TileRenderListener {
    void onRenderStart();

    void onRenderComplete();

    void onDetailLevelChanged();
}
