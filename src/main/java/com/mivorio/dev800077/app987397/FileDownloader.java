/*
 * Downloads a URI to a local file on this IntentService's single worker thread, one queued request
 * at a time, and reports each stage as a local broadcast: downloading, progress, downloaded,
 * cancelled or error. Every broadcast starts from the request intent's extras and then sets
 * EXTRA_FROM_URI, so receivers get back whatever extras they sent. Cancel requests are handled on
 * the main thread in onStartCommand, before the queue reaches them. They match against the fromUri
 * and timestamp fields that onHandleIntent stores for the current download. A match sets the
 * shared volatile cancel flags, while other URIs are parked in queuedCancels until their turn. The
 * ProgressListener handed to DownloadHelper carries the cancel flag back to the download loop
 * through onProgress's return value.
 */
package com.mivorio.dev800077.app987397;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class FileDownloader extends IntentService {

    /**
     * A cancel intent names its target with EXTRA_FROM_URI and may add EXTRA_TIMESTAMP; with no
     * URI at all it cancels the running download.
     */
    public static final String ACTION_CANCEL = "com.mivorio.dev800077.app987397.FileDownloader.action.CANCEL";
    public static final String BROADCAST_CANCELLED = "com.mivorio.dev800077.app987397.FileDownloader.broadcast.CANCELLED";
    public static final String BROADCAST_DOWNLOADED = "com.mivorio.dev800077.app987397.FileDownloader.broadcast.DOWNLOADED";
    public static final String BROADCAST_DOWNLOADING = "com.mivorio.dev800077.app987397.FileDownloader.broadcast.DOWNLOADING";
    public static final String BROADCAST_ERROR = "com.mivorio.dev800077.app987397.FileDownloader.broadcast.ERROR";
    public static final String BROADCAST_PROGRESS = "com.mivorio.dev800077.app987397.FileDownloader.broadcast.PROGRESS";
    public static final String EXTRA_ACCEPT_HEADER = "com.mivorio.dev800077.app987397.extra.ACCEPT_HEADER";
    public static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev800077.app987397.extra.ERROR_MESSAGE";
    public static final String EXTRA_FROM_URI = "com.mivorio.dev800077.app987397.extra.FROM_URI";
    /**
     * Read with a default of true, so an existing file is replaced unless the sender passes false.
     */
    public static final String EXTRA_OVERWRITE = "com.mivorio.dev800077.app987397.extra.OVERWRITE";
    public static final String EXTRA_PROGRESS_BYTES = "com.mivorio.dev800077.app987397.extra.PROGRESS_BYTES";
    /**
     * Zero, the default when absent, turns off the age check on cancel requests.
     */
    public static final String EXTRA_TIMESTAMP = "com.mivorio.dev800077.app987397.extra.TIMESTAMP";
    public static final String EXTRA_TOTAL_BYTES = "com.mivorio.dev800077.app987397.extra.TOTAL_BYTES";
    public static final String EXTRA_TO_PATH = "com.mivorio.dev800077.app987397.extra.TO_PATH";

    public static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.mivorio.dev800077.app987397.extra.UNACCEPTABLE_MIME_TYPES";

    /**
     * Replaced for each download; the main thread sets its cancelled flag, which the worker reads
     * through onProgress.
     */
    volatile ProgressListener listener;

    /**
     * Assigned in onCreate, which runs before any intent is delivered, so every send path finds it
     * set.
     */
    LocalBroadcastManager broadcastManager;

    /**
     * Written by onStartCommand and onDestroy on the main thread and reset by onHandleIntent for
     * each new request, hence volatile.
     */
    private volatile boolean cancelled;

    /**
     * URI of the request most recently taken by the worker; onStartCommand compares cancel targets
     * against it.
     */
    private volatile String fromUri;

    private volatile long timestamp;

    /** URIs cancelled while their download waited in the queue. */
    private final Set<String> queuedCancels = ConcurrentHashMap.newKeySet();

    public FileDownloader() {
        // Name given to the worker thread that runs onHandleIntent.
        super("FileDownloader");
    }

    /**
     * Returns the target file, or null when either path is null or an IOException occurred after
     * an error broadcast. A download interrupted by cancel still returns the file, so callers must
     * check the cancel flag first.
     */
    private File downloadFile(String fromUri, String toPath, String acceptHeader, Collection<String> unacceptableMimeTypes, boolean overwrite, Intent parent) {
        File file = null;
        if (fromUri != null && toPath != null) {
            file = new File(toPath);
            // A directory target gets a file name derived from the URI, so toPath "/dl" with
            // "a.pdf" resolves to "/dl/a.pdf".
            if (file.isDirectory()) {
                // The file name is guessed from fromUri; if no name can be guessed, an
                // IllegalArgumentException is thrown, which the IOException handler does not catch.
                String guessedFilename = URLUtil.guessFileName(fromUri, null, null);
                if (guessedFilename != null) {
                    file = new File(file, guessedFilename);
                } else {
                    throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
                }
            }

            // If overwrite is false and the file exists, nothing is fetched and that file is
            // returned, so the caller reports it as downloaded.
            if (overwrite || !file.exists()) {
                WifiManager.WifiLock wifiLock = null;
                try {
                    Context context = getApplicationContext();
                    WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
                    // A full-mode Wi-Fi lock keeps the radio active for the length of the
                    // download.
                    wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");

                    if(wifiLock != null) {
                        // Without reference counting, the single release in finally undoes the
                        // acquire.
                        wifiLock.setReferenceCounted(false);
                        try {
                            wifiLock.acquire();
                        } catch(UnsupportedOperationException e) {
                            e.printStackTrace();
                        }
                    }
                    String destPath = file.getAbsolutePath();
                    // Broadcast the fact that we are now downloading
                    Intent downloadingIntent = new Intent();
                    downloadingIntent.setAction(BROADCAST_DOWNLOADING);
                    downloadingIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    if (parent != null) {
                        downloadingIntent.putExtras(parent.getExtras());
                    }
                    downloadingIntent.putExtra(EXTRA_FROM_URI, fromUri);
                    // Carries the resolved absolute path rather than the requested toPath,
                    // overriding any same-named extra copied from the parent.
                    downloadingIntent.putExtra(EXTRA_TO_PATH, destPath);
                    broadcastManager.sendBroadcast(downloadingIntent);

                    // The listener gets a copy of the request intent, so progress broadcasts echo
                    // the sender's extras.
                    listener = new ProgressListener(fromUri, new Intent(parent));
                    // A cancel that came before the listener was stored is carried over to it.
                    listener.cancelled = cancelled;
                    // Blocks the worker thread until the transfer finishes, fails or is stopped
                    // through the listener.
                    DownloadHelper.download(fromUri, file, acceptHeader, unacceptableMimeTypes, listener);

                } catch (IOException e) {
                    e.printStackTrace();
                    sendErrorBroadcast(fromUri, e.getMessage(), parent);
                    return null;
                } finally {
                    // Runs on success and failure alike, so the lock never outlives the download.
                    if(wifiLock != null && wifiLock.isHeld()) {
                        wifiLock.release();
                    }
                }
            }
        }
        return file;
    }

    private void sendCancelledBroadcast(String fromUri, Intent parent){
        Intent cancelledIntent = new Intent();
        cancelledIntent.setAction(BROADCAST_CANCELLED);
        cancelledIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if(parent != null) {
            cancelledIntent.putExtras(parent.getExtras());
        }
        cancelledIntent.putExtra(EXTRA_FROM_URI,fromUri);
        broadcastManager.sendBroadcast(cancelledIntent);
    }

    private void sendErrorBroadcast(String fromUri, String errorMessage, Intent parent) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if(parent != null) {
            errorIntent.putExtras(parent.getExtras());
        }
        errorIntent.putExtra(EXTRA_FROM_URI, fromUri);
        errorIntent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
        broadcastManager.sendBroadcast(errorIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy(){
        // Marks both flags so a download still running on the worker sees the cancel at its next
        // progress callback.
        cancelled = true;
        if(listener != null) {
            listener.cancelled = true;
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // onStartCommand has handled a cancel; the queue only brings it here afterwards.
        if (ACTION_CANCEL.equals(intent.getAction())) {
            return;
        }
        // A download cancelled while it was queued is not started.
        cancelled = queuedCancels.remove(String.valueOf(intent.getStringExtra(EXTRA_FROM_URI)));

        // Stored in fields so cancel requests arriving on the main thread can be matched against
        // the running download.
        fromUri = intent.getStringExtra(EXTRA_FROM_URI);
        timestamp = intent.getLongExtra(EXTRA_TIMESTAMP,0L);

        String toPath = intent.getStringExtra(EXTRA_TO_PATH);
        String acceptHeader = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
        ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
        boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE,true);

        // Both the source URI and target path are required; otherwise an error broadcast reports
        // invalid parameters.
        if(fromUri != null && toPath != null) {

            File result = cancelled ? null : downloadFile(fromUri,toPath,acceptHeader,unacceptableMimeTypes,overwrite,intent);

            // Checked before the result, so a download stopped partway reports cancelled even
            // though downloadFile returned a file; a null result reports nothing further, since
            // the error was already broadcast.
            if( cancelled ) {
                // If we were cancelled, send the cancelled broadcast and exit
                sendCancelledBroadcast(fromUri,intent);
            } else if (result != null) {
                String savedFile = result.getAbsolutePath();
                Intent downloadedIntent = new Intent();
                downloadedIntent.setAction(BROADCAST_DOWNLOADED);
                downloadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                if(intent != null) {
                    downloadedIntent.putExtras(intent.getExtras());
                }
                downloadedIntent.putExtra(EXTRA_FROM_URI, fromUri);
                downloadedIntent.putExtra(EXTRA_TO_PATH, savedFile);
                broadcastManager.sendBroadcast(downloadedIntent);
            }
        } else {
            sendErrorBroadcast(fromUri, getString(R.string.error_invalid_parameters), intent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null) {
            final String action = intent.getAction();
            if(action != null && action.equals(ACTION_CANCEL)) {

                String cancelThis = intent.getStringExtra(FileDownloader.EXTRA_FROM_URI);
                long cancelTimestamp = intent.getLongExtra(FileDownloader.EXTRA_TIMESTAMP,0L);

                // A cancel request older than the current download is ignored
                boolean sameTimestamp = true;
                // A cancel stamped 100 against a running download stamped 200 is stale and
                // ignored; if either stamp is 0 the check is skipped.
                if(cancelTimestamp != 0L && timestamp != 0L && cancelTimestamp < timestamp) {
                    sameTimestamp = false;
                }

                // A null URI cancels whatever is running; an empty string matches nothing and is
                // dropped.
                if(cancelThis == null || (cancelThis.length() > 0 && cancelThis.equals(fromUri) && sameTimestamp)) {
                    cancelled = true;
                    if(listener != null) {
                        listener.cancelled = true;
                    }
                    stopSelf();
                }
                else if(cancelThis.length() > 0 && !cancelThis.equals(fromUri)) {
                    // onHandleIntent sends the cancelled broadcast when this download's turn comes.
                    queuedCancels.add(cancelThis);
                }
            }
        }
        // Cancel intents are still queued here and are then discarded by onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

    final class ProgressListener implements DownloadHelper.ProgressCallback {

        private Intent intent;

        private String url;

        /**
         * Stays 0 until setTotalBytes is called, so early progress broadcasts may report a total
         * of 0.
         */
        private long totalBytes;

        volatile boolean cancelled;

        ProgressListener(String url, Intent parent) {
            this.url = url;
            this.intent = parent;
        }

        @Override
        public final int getBufferSize() {
            // Five percent of the total, with 2097152 bytes as the floor: 100,000,000 bytes gives
            // 5,000,000, while 10,000,000 gives 500,000 and is raised to 2097152.
            return Math.max((int)(0.05 * totalBytes),2097152);
        }

        @Override
        public final boolean onProgress(long progressBytes) {
            // Progress is broadcast only while not cancelled; the return value tells the caller
            // whether to stop.
            if(!cancelled) {
                Intent progressIntent = new Intent();
                progressIntent.setAction(BROADCAST_PROGRESS);
                progressIntent.addCategory(Intent.CATEGORY_DEFAULT);
                if(intent != null) {
                    progressIntent.putExtras(intent.getExtras());
                }
                progressIntent.putExtra(EXTRA_FROM_URI,url);
                progressIntent.putExtra(EXTRA_PROGRESS_BYTES,progressBytes);
                progressIntent.putExtra(EXTRA_TOTAL_BYTES,totalBytes);
                broadcastManager.sendBroadcast(progressIntent);
            }
            return cancelled;
        }

        @Override
        public final void setTotalBytes(long totalBytes) {
            this.totalBytes = totalBytes;
        }
    }

}
