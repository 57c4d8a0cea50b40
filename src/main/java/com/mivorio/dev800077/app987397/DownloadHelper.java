package com.mivorio.dev800077.app987397;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

/** HTTP download into a file, in chunks, with progress and cancel. */
public class DownloadHelper {
    public interface ProgressCallback {
        int getBufferSize();
        /** Returns true to stop. */
        boolean onProgress(long progressBytes);
        void setTotalBytes(long totalBytes);
    }

    public static void download(String url, File target, String acceptHeader, Collection<String> unacceptableMimeTypes, ProgressCallback callback) throws IOException { throw new UnsupportedOperationException("SKELETON"); }
}
