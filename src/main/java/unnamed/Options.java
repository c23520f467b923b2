package unnamed;

import java.util.HashMap;

/**
 * Named options of a load.
 */
public class Options extends HashMap<String, Object> {
}
