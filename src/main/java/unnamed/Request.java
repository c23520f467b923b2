package unnamed;

/**
 * A load request that filters and resolvers are built for.
 */
public class Request {
}
