package unnamed;

/** Pages of device images for a gallery screen; GalleryPageLoader reads them from MediaStore. */
public interface PageSource {
    /**
     * Index into the paths loadImagePaths gathered.
     */
    String getPath(int index);

    /** Starts decoding the first page once the paths are in. */
    void refreshBatch();

    void loadImagePaths();

    /** Starts the next page when the last one is done. */
    void loadMore();

    /** Decodes one image at full size for the ImageListener. */
    void requestImage(String path);
}
