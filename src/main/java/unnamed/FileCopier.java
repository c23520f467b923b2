package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Copies and deletes directory trees, counting the files it copies (SessionManager's database move). */
public class FileCopier {

    public interface ProgressListener {
        void onProgress(int count);
    }

    /**
     * Files copied so far, on top of the starting offset. It keeps growing across copyTree calls,
     * so the progress of several trees adds up.
     */
    private int progressOffset;

    public void setProgressOffset(int progressOffset) {
        this.progressOffset = progressOffset;
    }

    /** The number of plain files under the given file (1 for a plain file). */
    public int countFiles(File file) {
        File[] children = file.listFiles();
        // listFiles gives null for a plain file, a missing path or an unreadable directory; only a
        // plain file counts as 1.
        if (children == null) return file.isFile() ? 1 : 0;
        int count = 0;
        for (File child : children) count += countFiles(child);
        return count;
    }

    /** Copies src into dest; returns the progress offset plus the files copied, told to the listener after each. */
    public int copyTree(File src, File dest, ProgressListener listener) throws IOException {
        File[] children = src.listFiles();
        if (children == null) {
            // listFiles gave null, so src is copied as a single file, replacing anything already
            // at dest.
            Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
            progressOffset++;
            if (listener != null) listener.onProgress(progressOffset);
            return progressOffset;
        }
        // An existing directory is reused; mkdirs also creates missing parents.
        if (!dest.isDirectory() && !dest.mkdirs()) throw new IOException("cannot create " + dest);
        for (File child : children) copyTree(child, new File(dest, child.getName()), listener);
        return progressOffset;
    }

    public static boolean deleteRecursively(File file) {
        File[] children = file.listFiles();
        // Children go first because File.delete fails on a non-empty directory. The result is only
        // that of the top file.
        if (children != null) for (File child : children) deleteRecursively(child);
        return file.delete();
    }
}
