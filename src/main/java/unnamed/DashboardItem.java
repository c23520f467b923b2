package unnamed;

/**
 * One dashboard tile: the work-item key it counts and the count.
 */
public class DashboardItem {
    public String key;
    /**
     * Boxed Double, so a tile's count can be null; setCount may store null too.
     */
    public Double count;

    public DashboardItem(String key, Double count) {
        this.key = key;
        this.count = count;
    }

    public String getKey() {
        return key;
    }

    public Double getCount() {
        return count;
    }

    public void setCount(Double count) {
        this.count = count;
    }
}
