package com.mivorio.dev800077.app987397;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

/** HTTP download into a file, in chunks, with progress and cancel. */
public class DownloadHelper {
    public interface ProgressCallback {
        int getBufferSize();
        /** Returns true to stop. */
        boolean onProgress(long progressBytes);
        void setTotalBytes(long totalBytes);
    }

    /**
     * Fetches url into target. A reply that is not 2xx, or whose Content-Type is one of
     * unacceptableMimeTypes (e.g. an HTML error page), is an IOException. A download that fails
     * or is stopped leaves no partial file behind, so it is never taken for a finished one.
     */
    public static void download(String url, File target, String acceptHeader, Collection<String> unacceptableMimeTypes, ProgressCallback callback) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        boolean started = false;
        boolean complete = false;
        try {
            if (acceptHeader != null) {
                connection.setRequestProperty("Accept", acceptHeader);
            }
            int code = connection.getResponseCode();
            if ((code < 200) || (code > 299)) {
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage() + ": " + url);
            }
            String contentType = connection.getContentType();
            String mimeType = (contentType != null) ? contentType.split(";")[0].trim() : "";
            if ((unacceptableMimeTypes != null) && unacceptableMimeTypes.contains(mimeType.toLowerCase())) {
                throw new IOException("Unacceptable content type " + mimeType + ": " + url);
            }
            callback.setTotalBytes(connection.getContentLengthLong());
            byte[] buffer = new byte[callback.getBufferSize()];
            long progress = 0;
            started = true;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                boolean stop = false;
                int count = 0;
                while (!stop && (count >= 0)) {
                    // Fill one chunk, write it and report it.
                    int filled = 0;
                    while ((filled < buffer.length) && ((count = in.read(buffer, filled, buffer.length - filled)) >= 0)) {
                        filled += count;
                    }
                    out.write(buffer, 0, filled);
                    progress += filled;
                    stop = callback.onProgress(progress);
                }
                complete = !stop;
            }
        } finally {
            connection.disconnect();
            if (started && !complete) {
                target.delete();
            }
        }
    }
}
