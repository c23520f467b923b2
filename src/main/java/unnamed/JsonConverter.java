/*
 * Converts a DataModel into a JSONObject, passing a boolean minimum flag on to implementations.
 */
package unnamed;

import org.json.JSONObject;

public interface JsonConverter {
    public JSONObject toJson(DataModel value, boolean minimum);
}
