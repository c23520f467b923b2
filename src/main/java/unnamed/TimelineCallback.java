package unnamed;

/**
 * What a timeline screen hands a TimelineSource when creating it.
 */
public interface TimelineCallback {
}
