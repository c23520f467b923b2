package unnamed;

/**
 * A model value that a JsonConverter writes as JSON.
 */
public interface DataModel {
}
