package unnamed;

/**
 * Turns a resource of one type into a resource of another.
 */
public interface ResourceTranscoder<Z, R> {
    /**
     * The options are the same as the load's.
     */
    Resource2<R> transcode(Resource2<Z> toTranscode, Options options);
}
