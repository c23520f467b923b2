/*
 * Keeps app files on device storage. It creates and cleans per-user overlay folders under the
 * overlay images directory and per-project folders under the SVG directory. It copies bundled
 * assets (scripts, styles, status images, the HTML page) into the SVG directory, extracts tile
 * archives, and writes attachments from the local database to disk. Paths that come from entry or
 * attachment names are checked against their target folder before anything is written. Most
 * methods swallow their exceptions, so callers learn of failure only by checking the files
 * afterwards.
 */
package unnamed;

import android.content.Context;

import com.couchbase.lite.Attachment;
import com.couchbase.lite.CouchbaseLiteException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WebAssetManager {

    /**
     * Deletes every entry of the overlay images directory whose name differs from the current
     * user's email, keeping only that user's folder; userName is never read. A failed deletion is
     * printed and the loop moves on to the next entry.
     */
    public void clearOtherCaches(String userName)  {
        File parentDir = AppUtils.getInstance().getOverlayTileViewImagesDir();
        // A null email, or the null that listFiles returns when the directory is missing or
        // unreadable, throws a NullPointerException. The empty catch swallows it, so nothing is
        // deleted.
        try {

            String me = AttachmentStore.getUserEmail();

            File[] files = parentDir.listFiles();
            for (File file : files) {


                if (!me.equals(file.getName())) {
                    // the directory belongs to another user, remove it
                    try {
                        FileUtils.deleteRecursive(file);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

            }
        } catch (NullPointerException np) {

        }
    }

    /**
     * Builds <overlay images dir>/<user email>/<overlayId> and creates it with any missing
     * parents. The mkdirs result is ignored, so the returned folder is not guaranteed to exist.
     */
    public File getUserDirectory(String overlayId) {
        File parentDir = AppUtils.getInstance().getOverlayTileViewImagesDir();
        File myFile = new File(parentDir,
                "/" + AttachmentStore.getUserEmail() + "/" + overlayId);
        myFile.mkdirs();
        return myFile;
    }

    /**
     * Works like getUserDirectory but under the SVG directory, keyed by the current project id;
     * the argument only names the leaf folder.
     */
    public final File getExternalUserDirectory(String overlayId) {
        File parentDir = AppUtils.getInstance().getSvgDir();
        // The project's folder, where the map downloads (ProjectAdapter.downloadMapFile) put its SVG.
        File myFile = new File(parentDir,
                "/" + AppConfig.getInstance().getCurrentProject().getProjectId() + "/" + overlayId);
        myFile.mkdirs();
        return myFile;
    }

    /**
     * Returns true when a "tiles" entry exists in the user's overlay folder. Calling it also
     * creates that folder, as a side effect of getUserDirectory.
     */
    public boolean hasTiles(String overlayId) {
        File tilesFile = new File(getUserDirectory(overlayId).getAbsolutePath() + "/" + "tiles");
        return tilesFile.exists();
    }

    /**
     * Copies each file only when it is absent, so an existing copy is never refreshed. The first
     * failure skips the remaining copies and is ignored.
     */
    public void copyBootstrapAssets(Context ctx) {
        try {


            File file = new File(AppUtils.getInstance().getSvgDir(), "bootstrap.min.css");
            if (!file.exists()) {
                copyAssetToFile(ctx, file, "bootstrap.min.css");
            }
            file = new File(AppUtils.getInstance().getSvgDir(), "bootstrap.min.js");
            if (!file.exists()) {
                copyAssetToFile(ctx, file, "bootstrap.min.js");
            }

            file = new File(AppUtils.getInstance().getSvgDir(), "jquery-3.2.1.js");
            if (!file.exists()) {
                copyAssetToFile(ctx, file, "jquery-3.2.1.js");
            }

            file = new File(AppUtils.getInstance().getSvgDir(), "jquery-3.2.1.min.js");
            if (!file.exists()) {
                copyAssetToFile(ctx, file, "jquery-3.2.1.min.js");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Unlike copyBootstrapAssets, replaces every status image on each call. An exception ends the
     * sequence, so earlier images may already be replaced while later ones are not written.
     */
    public void copyStatusImages(Context ctx) {
        try {

            File file = new File(AppUtils.getInstance().getSvgDir(), "created.png");
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            copyAssetToFile(ctx, file, "created.png");

            file = new File(AppUtils.getInstance().getSvgDir(), "started.png");
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            copyAssetToFile(ctx, file, "started.png");

            file = new File(AppUtils.getInstance().getSvgDir(), "completed.png");
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            copyAssetToFile(ctx, file, "completed.png");

            file = new File(AppUtils.getInstance().getSvgDir(), "created_archive.png");
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            copyAssetToFile(ctx, file, "created_archive.png");

            file = new File(AppUtils.getInstance().getSvgDir(), "started_archive.png");
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            copyAssetToFile(ctx, file, "started_archive.png");

            file = new File(AppUtils.getInstance().getSvgDir(), "completed_archive.png");
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            copyAssetToFile(ctx, file, "completed_archive.png");

        } catch (Exception e) {
        }


    }

    /**
     * Walks the archive entries in order, writing each non-directory entry under targetPath and
     * creating its missing parent folders. Directory entries are skipped because parent folders
     * are created as files need them.
     */
    public final void unzipStream(InputStream is, File targetPath) throws IOException {
        TarStreamReader stream = new TarStreamReader(is);
        TarStreamReader.Entry entry = stream.nextEntry();
        while (entry != null) {
            if (!entry.isDirectory()) {
                // With targetPath /a/b, an entry named ../c resolves to /a/c and fails the prefix
                // test. The appended separator also stops a sibling such as /a/bc from matching
                // /a/b.
                File targetFile = new File(targetPath, entry.getName());
                // skip entries that would be written outside the target directory
                if (!targetFile.getCanonicalPath().startsWith(targetPath.getCanonicalPath() + File.separator)) {
                    entry = stream.nextEntry();
                    continue;
                }
                File parent = targetFile.getParentFile();

                if (!parent.exists()) {
                    parent.mkdirs();
                }

                OutputStream out = new FileOutputStream(targetFile);

                // Copies from the reader into this file; the output is closed before advancing, so
                // each entry gets its own stream.
                StreamUtils.copy(stream, out);

                out.close();
                entry = stream.nextEntry();
            } else {
                entry = stream.nextEntry();
            }
        }

        stream.close();
    }

    /**
     * Extracts the archive into the user's overlay folder only when no tiles entry exists yet. It
     * returns that folder whether or not extraction ran or succeeded, and errors are swallowed.
     */
    public File extractIfNeeded(File file, String overlayId) {
        File targetPath = getUserDirectory(overlayId);
        if (!hasTiles(overlayId)) {
            // the archive needs to be unzipped
            try {
                InputStream fis = new FileInputStream(file);

                unzipStream(fis, targetPath);
            } catch (Exception e) {
            }
        }
        return targetPath;
    }

    /**
     * Returns null until the page has been copied, so callers must check the result before loading
     * it.
     */
    public File getHtmlFile() {
        File htmlFile = new File(AppUtils.getInstance().getSvgDir(), "EDSvgWebView.html");
        return htmlFile.exists() ? htmlFile : null;
    }


    /**
     * Creates the page file and fills it from the bundled asset of the same name; any error is
     * ignored.
     */
    public void copyHtmlAsset(Context ctx) {
        try {
            File file = new File(AppUtils.getInstance().getSvgDir(), "EDSvgWebView.html");
            if (!file.exists()) {
                file.delete();
            }
            file.createNewFile();
            copyAssetToFile(ctx, file, "EDSvgWebView.html");
        } catch (Exception e) {
        }
    }

    /**
     * Writes the attachment's content into the current project's folder under the attachment's own
     * name, replacing any existing file. A name that resolves outside the folder, such as ../x, is
     * refused. The copy uses a 1 KB buffer and ends when read returns -1.
     */
    public void saveAttachment(Attachment attachment, String proudctId) {
        try {

            File userDir = getExternalUserDirectory(proudctId);
            File file = new File(userDir, attachment.getName());
            if (!isInsideDirectory(userDir, file)) {
                return;
            }

            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            OutputStream os = new FileOutputStream(file);
            InputStream is = new BufferedInputStream(attachment.getContent());
            int bRead = 0;
            byte[] buf = new byte[1024];
            while ((bRead = is.read(buf)) > 0) {
                os.write(buf, 0, bRead);
            }
            os.flush();
            os.close();
            is.close();
        } catch (IOException | CouchbaseLiteException e) {
        }
    }

    /**
     * Copies attachmentName from the project folder to sample.svg in the SVG directory. If the
     * source does not exist, sample.svg is left as it was.
     */
    public void copySampleSvg(Context ctx, String attachmentName, String productID) {
        try {
            File userDir = getExternalUserDirectory(productID);
            File svgFile = new File(userDir, attachmentName);
            if (!isInsideDirectory(userDir, svgFile)) {
                return;
            }
            File file = new File(AppUtils.getInstance().getSvgDir(), "sample.svg");
            InputStream is = null;
            OutputStream os = null;
            try {
                if (svgFile.exists()) {
                    is = new FileInputStream(svgFile);
                    os = new FileOutputStream(file);
                    byte[] buf = new byte[1024];
                    int bRead = 0;
                    while ((bRead = is.read(buf)) > 0) {
                        os.write(buf, 0, bRead);

                    }
                    os.flush();
                }
            } finally {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            }
        } catch (IOException e) {
        }
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. The
     * trailing separator makes dir itself, or a sibling sharing its prefix, return false.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        return file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator);
    }

    /**
     * Streams a bundled asset into the file through a 1 KB buffer. The output is opened first,
     * which creates or truncates the file before the asset is read. Copy and close failures are
     * rethrown unchecked, and the callers' catch blocks absorb them.
     */
    public final void copyAssetToFile(Context ctx, File file, String assetName) throws Exception {
        OutputStream os = new FileOutputStream(file);
        InputStream is = ctx.getAssets().open(assetName);
        try {
            byte[] buf = new byte[1024];
            int bRead = 0;
            while ((bRead = is.read(buf)) > 0) {
                os.write(buf, 0, bRead);
            }
            os.flush();
        } catch (Exception cause) {
            throw new RuntimeException(cause);
        } finally {
            try {
                os.close();
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }


}
