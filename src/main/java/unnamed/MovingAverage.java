package unnamed;

/**
 * Averages through Math.log, so inputs must be positive. getValue() returns -1.0 until the first
 * update.
 */
public class MovingAverage {

    private final double alpha;
    private final int windowSize;
    private double value = -1.0; // An invalid value as sentinel initial value.
    private int count;

    public MovingAverage(double alpha) {
        this.alpha = alpha;
        // An alpha of 0 makes the window unbounded, giving a running geometric mean. For example,
        // alpha 0.25 gives a window of 4.
        this.windowSize = alpha == 0.0 ? Integer.MAX_VALUE : (int) Math.ceil(1 / alpha);
    }

    // Weighted geometric moving average; the first values are weighted by their count.
    public void update(double newValue) {
        double weight = 1.0 - alpha;
        if (count > windowSize) {
            value = Math.exp(weight * Math.log(value) + alpha * Math.log(newValue));
        } else if (count > 0) {
            // For example, with alpha 0.5, updates 4 then 16 give a weight of 0.25 and a value of
            // 4^0.25 * 16^0.75 ≈ 11.31.
            double currentWeight = weight * count / (count + 1.0);
            value = Math.exp(currentWeight * Math.log(value) + (1.0 - currentWeight) * Math.log(newValue));
        } else {
            value = newValue;
        }
        count++;
    }

    public double getValue() {
        return value;
    }
}
