package com.mivorio.dev800077.app987397;

import android.os.AsyncTask;

/** Deletes a file off the main thread and reports the result on it. */
public class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
    public interface FileDeleteCallback { void onResult(boolean result); }

    public FileDeleteTask(FileDeleteCallback callback) { throw new UnsupportedOperationException("SKELETON"); }

    @Override protected Boolean doInBackground(String... paths) { throw new UnsupportedOperationException("SKELETON"); }
}
