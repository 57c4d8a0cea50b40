package com.mivorio.dev800077.app987397;

import android.os.AsyncTask;

import java.io.File;

/** Deletes a file off the main thread and reports the result on it. */
public class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
    public interface FileDeleteCallback { void onResult(boolean result); }

    private final FileDeleteCallback callback;

    public FileDeleteTask(FileDeleteCallback callback) {
        this.callback = callback;
    }

    /** True when every given file was deleted. */
    @Override protected Boolean doInBackground(String... paths) {
        // With no paths the result is true.
        boolean result = true;
        for (String path : paths) {
            // &= evaluates its right side every time, so every file is tried even after one fails.
            result &= new File(path).delete();
        }
        return result;
    }

    @Override protected void onPostExecute(Boolean result) {
        // With a null callback the files are still deleted; only the report is skipped.
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
