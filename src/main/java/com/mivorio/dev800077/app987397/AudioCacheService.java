/*
 * Keeps an in-memory audio cache map for the current cache file and drives downloads into it
 * through a separate FileDownloader service. It persists and restores that map through
 * AudioCacheSaver, AudioCacheLoader and AudioCacheUpdater services, and learns their outcomes from
 * local broadcasts caught by four inner receivers. A static registry keyed by file name holds the
 * map objects handed between this service and the loader and saver paths. Each status change in
 * the current map stamps lastChangeTime and is re-broadcast, and hasUnsavedChanges compares that
 * stamp with the last save. While downloads run, the service stays in the foreground;
 * activeDownloads counts them, and the last one to finish saves and drops the notification.
 * onCreate must run before any other call, because it sets up the broadcast manager, the
 * notification channel and the receivers.
 */
package com.mivorio.dev800077.app987397;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Bound clients receive a ServiceBinder around this instance, and started clients send the actions
 * handled in onStartCommand; both paths end up in the same public methods.
 */
public class AudioCacheService extends Service implements AudioCacheApi {
	/**
	 * Static, so it is shared by every instance of the service in the process; it is created on
	 * the first registerCache call with a usable name, and getCache returns null until then.
	 */
	private static Map<String, AudioCacheMap> cachesByName;
	/**
	 * Map currently in use and tied to currentFileName; it is set to null in onDestroy, which is
	 * why every public accessor checks it before use.
	 */
	private AudioCacheMap cache;
	private LocalBroadcastManager localBroadcastManager;
	private NotificationCompat.Builder notificationBuilder;
	private NotificationManager notificationManager;
	private FileDownloaderReceiver downloaderReceiver;
	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;
	private AudioCacheUpdaterReceiver updaterReceiver;
	/**
	 * Name of the file whose save is in flight: a second request for the same name is dropped, and
	 * saver result broadcasts for any other name are ignored. It is reset to "" when a result
	 * arrives and on create and destroy.
	 */
	private String pendingSaveFile;
	/**
	 * Same role as pendingSaveFile, for the loader: it blocks duplicate loads of one name and
	 * filters the loader's CANCELLED, FILE_NOT_FOUND and ERROR broadcasts.
	 */
	private String pendingLoadFile;
	/**
	 * Starts as "" so that the first switchCurrentCache call takes the merging branch of
	 * switchCache, and so that startSaver ignores saves made before any file is chosen.
	 */
	private String currentFileName = "";
	/**
	 * A file to load once the pending save finishes; the saver receiver loads it on each outcome,
	 * and loadCache clears it when it starts that name.
	 */
	private String queuedFileName = "";
	/**
	 * Millisecond wall-clock stamps; a change stamped later than the last save counts as unsaved,
	 * and both start at 0, so nothing is unsaved until a change arrives.
	 */
	private long lastSavedTime;
	private long lastChangeTime;
	/**
	 * Counts downloads started under the foreground notification; each end handler decrements it
	 * and clamps it at 0, so a surplus of end events cannot leave it negative.
	 */
	private int activeDownloads;
	/**
	 * Uris with a download started or reported running; it is set back to null whenever it
	 * empties, so null and empty both mean no pending downloads.
	 */
	private Set<String> pendingDownloads;
	/**
	 * Optional extra listener that receives each status change after the local broadcast has gone
	 * out.
	 */
	private StatusListener statusListener;

	/**
	 * Capacity passed to every AudioCacheMap this service creates, both in onCreate and in
	 * switchCache.
	 */
	static int defaultCacheSize() {
		return 1024;
	}

	/**
	 * The counter goes up before startForeground, and the same notification id is later used for
	 * progress updates, so those updates replace this notification rather than adding another.
	 */
	private void showForegroundNotification(Notification notification) {
		++activeDownloads;
		startForeground(R.id.audio_download_notification, notification);
	}

	/**
	 * Null or empty names are ignored; a null cache removes the name's entry. For example,
	 * ("a.cache", m) stores m, and ("a.cache", null) then removes it.
	 */
	public static void registerCache(String filename, AudioCacheMap cache) {
		if ((filename != null) && (filename.length() > 0)) {
			if (cachesByName == null) {
				cachesByName = new ConcurrentHashMap<>();
			}
			if (cachesByName != null) {
				if (cache != null) {
					cachesByName.put(filename, cache);
				} else {
					cachesByName.remove(filename);
				}
			}
		}
	}

	/**
	 * Returns null for a null or empty name, before any registration, or when nothing is stored
	 * under the name.
	 */
	public static AudioCacheMap getCache(String filename) {
		if ((filename != null) && (filename.length() > 0) && (cachesByName != null)) {
			return cachesByName.get(filename);
		}
		return null;
	}

	/**
	 * Stores a "notfound_" + filename flag in private preferences, which mergeAndLoad reads to
	 * skip that file later; apply writes to disk asynchronously.
	 */
	private static void markNotFound(Context context, String filename) {
		if ((filename != null) && (filename.length() > 0)) {
			SharedPreferences preferences = context.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
			if (preferences != null) {
				SharedPreferences.Editor editor = preferences.edit();
				if (editor != null) {
					editor.putBoolean("notfound_" + filename, true);
					editor.apply();
				}
			}
		}
	}

	/**
	 * The map is registered under the same name that goes into the intent extra before the saver
	 * starts. A repeat request for the file already being saved is dropped until the saver's
	 * result clears pendingSaveFile.
	 */
	private void startSaver(String filename, AudioCacheMap cache) {
		if ((filename != null) && (filename.length() > 0) && (cache != null)) {
			if (!filename.equals(pendingSaveFile)) {
				Intent intent = new Intent(this, AudioCacheSaver.class);
				registerCache(filename, cache);
				intent.putExtra("com.mivorio.dev800077.app987397.extra.FILENAME", filename);
				pendingSaveFile = filename;
				ContextCompat.startForegroundService(this, intent);
			}
		}
	}

	/**
	 * With no registered map for the name, the current map is replaced by a fresh empty one, which
	 * is registered and then loaded; the loader's LOADED handler calls back here with
	 * assignCurrent true. With a registered map, the listeners move onto it, and when
	 * assignCurrent holds and it is a different object, the old current map is merged into it
	 * first.
	 */
	private void switchCache(String filename, boolean assignCurrent) {
		AudioCacheMap newCache = AudioCacheService.getCache(filename);
		if (newCache == null) {
			cache = new AudioCacheMap(AudioCacheService.defaultCacheSize(), evictionListener);
			cache.statusListener = cacheListener;
			AudioCacheService.registerCache(filename, cache);
			loadCache(filename);
		} else {
			newCache.evictionListener = evictionListener;
			newCache.statusListener = cacheListener;
			if (assignCurrent && (cache != null)) {
				if (newCache != cache) {
					newCache.merge(cache);
				}
			}
			cache = newCache;
		}
		// This is set on both paths, and the loader's LOADED handler accepts a plain load only
		// when the loaded name equals this value.
		currentFileName = filename;
	}

	/**
	 * Used when the last active download ends and in onDestroy, so that the map is written only
	 * when a status change is newer than the last confirmed save.
	 */
	private void saveCacheIfChanged() {
		if (hasUnsavedChanges()) {
			startSaver(currentFileName, cache);
		}
	}

	/**
	 * Sent when download finds a ready entry whose file already exists, in place of starting a new
	 * download.
	 */
	private void broadcastAlreadyInCache(String uri, String path) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev800077.app987397.AudioCache.broadcast.ALREADY_IN_CACHE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev800077.app987397.extra.FROM_URI", uri);
		intent.putExtra("com.mivorio.dev800077.app987397.extra.TO_PATH", path);
		localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * For example, a change at 5000 and a save at 4000 give true, while equal stamps give false.
	 */
	private boolean hasUnsavedChanges() {
		return (lastChangeTime > lastSavedTime);
	}

	/**
	 * The builder is created once and shared: progress calls set content text and progress on it,
	 * and download resets only the content text, so a later build keeps any progress bar set
	 * earlier.
	 */
	private NotificationCompat.Builder getNotificationBuilder() {
		if (notificationBuilder == null) {
			notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
					.setContentTitle(getString(R.string.status_downloading))
					.setCategory(NotificationCompat.CATEGORY_SERVICE)
					.setSmallIcon(android.R.drawable.stat_sys_download)
					.setTicker("")
					.setOnlyAlertOnce(true)
					.setOngoing(true)
					.setShowWhen(false);
		}
		return notificationBuilder;
	}

	/**
	 * Takes the text after the last '/', or after the last '\\' when there is no '/'; a path with
	 * neither is returned whole, and null gives "". For example, "a/b/c.mp3" gives "c.mp3",
	 * "d\\x.ogg" gives "x.ogg", and "a/" gives "".
	 */
	static String fileNameOf(String path) {
		String fileName = "";
		if (path != null) {
			int pos = path.lastIndexOf('/');
			if (pos < 0) {
				pos = path.lastIndexOf('\\');
			}
			if (pos >= 0) {
				pos += 1;
				fileName = path.substring(pos);
			} else {
				fileName = path;
			}
		}
		return fileName;
	}

	private void saveCache(String filename) {
		startSaver(filename, cache);
	}

	/**
	 * The set is created lazily, and since it is a set, adding a uri twice keeps one entry.
	 */
	private void addPendingDownload(String uri) {
		if (pendingDownloads == null) {
			pendingDownloads = new ArraySet<>();
		}
		pendingDownloads.add(uri);
	}

	/**
	 * The load runs as a plain started service, and the result comes back to
	 * AudioCacheLoaderReceiver. A repeat request for the name already loading is dropped.
	 */
	final void loadCache(String filename) {
		if ((filename != null) && (filename.length() > 0)) {
			if (!filename.equals(pendingLoadFile)) {
				Intent intent = new Intent(this, AudioCacheLoader.class);
				intent.putExtra("com.mivorio.dev800077.app987397.extra.FILENAME", filename);
				pendingLoadFile = filename;
				startService(intent);
				if (filename.equals(queuedFileName)) {
					queuedFileName = "";
				}
			}
		}
	}

	/**
	 * Like the other item setters, this silently does nothing while no map is attached, for
	 * example after onDestroy.
	 */
	public final void setItemRank(String uri, int rank) {
		if (cache != null) {
			cache.setRank(uri, rank);
		}
	}

	public final void setItemRankAndStatus(String uri, int rank, CacheItem.CacheState status) {
		if (cache != null) {
			cache.setRankAndState(uri, rank, status);
		}
	}

	public final void setItemStatus(String uri, CacheItem.CacheState status) {
		if (cache != null) {
			cache.setState(uri, status);
		}
	}

	final void broadcastDownloaded(String uri, String path) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev800077.app987397.AudioCache.broadcast.DOWNLOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev800077.app987397.extra.FROM_URI", uri);
		intent.putExtra("com.mivorio.dev800077.app987397.extra.TO_PATH", path);
		localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * Pinning is recorded through the map's downloaded flag, the same flag the downloader receiver
	 * sets when a download completes.
	 */
	public final void setItemPinned(String uri, boolean pinned) {
		if (cache != null) {
			cache.setDownloaded(uri, pinned);
		}
	}

	/**
	 * Each call that starts the downloader for a uri not already pending raises activeDownloads
	 * through showForegroundNotification; calls that return earlier do not. The counter is
	 * lowered only by the DOWNLOADED, CANCELLED and ERROR handlers of the downloader and updater
	 * receivers.
	 */
	public final boolean download(String uri, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent) {
		// A uri already in pendingDownloads returns true at once, so repeat requests neither
		// restart the download nor raise activeDownloads.
		if (!isPendingDownload(uri)) {
			// Foreground notification, shown once the downloader starts
			Notification notification = getNotificationBuilder()
					.setContentText("")
					.build();

			// A missing map or an empty uri returns false before any state or counter changes.
			if ((cache == null) || (uri == null) || (uri.length() <= 0)) {
				return false;
			}

			// The cache-hit shortcut applies only without overwrite and only when the stored file
			// still exists on disk; a ready entry whose file is gone falls through and is
			// downloaded again.
			if (!overwrite && cache.isReady(uri)) {
				String path = cache.getPath(uri);
				if (new File(path).exists()) {
					// Already cached
					cache.setState(uri, CacheItem.CacheState.READY);
					broadcastAlreadyInCache(uri, path);
					return true;
				}
			}

			// Offline requests return false and leave the item's state untouched.
			if (ConnectionChecker.isConnected()) {
				// The state goes to QUEUED and the target directory and file name are fixed before
				// the intent is built, because getPath(uri) below depends on the file name just
				// set.
				cache.setState(uri, CacheItem.CacheState.QUEUED);
				new File(cache.getDirectory()).mkdirs();
				String name = cache.generateFileName(uri);
				cache.setFileName(uri, name);
				Intent intent = new Intent(this, FileDownloader.class);
				intent.putExtra("com.mivorio.dev800077.app987397.extra.FROM_URI", uri);
				intent.putExtra("com.mivorio.dev800077.app987397.extra.TO_PATH", cache.getPath(uri));
				intent.putExtra("com.mivorio.dev800077.app987397.extra.ACCEPT_HEADER", "audio/*");
				intent.putExtra("com.mivorio.dev800077.app987397.extra.AUTOPLAY", autoplay);
				// The receivers compare this name with currentFileName to decide whether a result
				// belongs to the current map or must go to the updater.
				intent.putExtra("com.mivorio.dev800077.app987397.extra.AUDIO_CACHE_FILENAME", currentFileName);
				intent.putExtra("com.mivorio.dev800077.app987397.extra.TIMESTAMP", System.currentTimeMillis());
				if (autoplayIntent != null) {
					intent.putExtra("com.mivorio.dev800077.app987397.extra.AUTOPLAY_INTENT", autoplayIntent);
				}
				intent.putExtra("com.mivorio.dev800077.app987397.extra.OVERWRITE", false);
				// Responses of type text/html are listed as unacceptable to the downloader.
				ArrayList<String> unacceptableMimeTypes = new ArrayList<>();
				unacceptableMimeTypes.add("text/html");
				intent.putStringArrayListExtra("com.mivorio.dev800077.app987397.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);

				// The counter rises before the service starts, and the uri joins pendingDownloads
				// last, so a later call for the same uri returns true at the first check.
				showForegroundNotification(notification);
				startService(intent);
				addPendingDownload(uri);
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	/**
	 * An empty string stands for no directory while no map is attached.
	 */
	public final String getCacheDirectory() {
		if (cache != null) {
			return cache.getDirectory();
		}
		return "";
	}

	final void broadcastDeleted(String uri, String path) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev800077.app987397.AudioCache.broadcast.DELETED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev800077.app987397.extra.FROM_URI", uri);
		intent.putExtra("com.mivorio.dev800077.app987397.extra.TO_PATH", path);
		localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * This variant sends an empty FILE extra and no message, for failures that have no uri or
	 * message to report.
	 */
	final void broadcastError() {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev800077.app987397.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev800077.app987397.extra.FILE", "");
		localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * fileName must be non-null. Names flagged by markNotFound and the current file name are
	 * skipped. The loader is started with MERGE_AND_DELETE, and the loader receiver merges the
	 * result into the current map and deletes that file.
	 */
	public final void mergeAndLoad(String fileName) {
		if (fileName.length() > 0) {
			boolean tryFile = true;
			if (fileName.length() > 0) {
				SharedPreferences preferences = getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
				if (preferences != null) {
					tryFile = !preferences.getBoolean("notfound_" + fileName, false);
				}
			}
			// tryFile stays true when no preferences are available, so the load is attempted.
			if (tryFile) {
				if (!fileName.equals(currentFileName)) {
					Intent intent = new Intent(this, AudioCacheLoader.class);
					intent.putExtra("com.mivorio.dev800077.app987397.extra.FILENAME", fileName);
					intent.putExtra("com.mivorio.dev800077.app987397.extra.MERGE_AND_DELETE", true);
					startService(intent);
				}
			}
		}
	}

	/**
	 * Unlike broadcastError(String), this puts the message in ERROR_MESSAGE and the uri in FILE.
	 */
	final void broadcastErrorMessage(String uri, String message) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev800077.app987397.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev800077.app987397.extra.ERROR_MESSAGE", message);
		intent.putExtra("com.mivorio.dev800077.app987397.extra.FILE", uri);
		localBroadcastManager.sendBroadcast(intent);
		return;
	}

	/**
	 * filename must be non-null. With current "a" and a request for "b", the "a" map is registered
	 * and saved, then switchCache("b", false) runs without merging. With no current name,
	 * switchCache("b", true) may merge the unnamed map into a registered "b". The same name does
	 * nothing, and with no map, switchCache(filename, false) runs.
	 */
	public final void switchCurrentCache(String filename) {
		if (filename.length() > 0) {
			if (cache != null) {
				if (!filename.equals(currentFileName)) {
					if ((currentFileName != null) && (currentFileName.length() > 0)) {
						registerCache(currentFileName, cache);
						saveCache(currentFileName);
					} else {
						switchCache(filename, true);
						return;
					}
				} else {
					return;
				}
			}
			switchCache(filename, false);
		}
	}

	/**
	 * Returns false when no downloads are pending or when uri is null.
	 */
	final boolean isPendingDownload(String uri) {
		if ((pendingDownloads != null) && (uri != null)) {
			return pendingDownloads.contains(uri);
		} else {
			return false;
		}
	}

	/**
	 * A plain download, with no overwrite and no autoplay.
	 */
	public final boolean queueDownload(String uri) {
		return download(uri, false, false, null);
	}

	/**
	 * A cancel is sent only for QUEUED or DOWNLOADING items; the state changes later, when the
	 * downloader's CANCELLED broadcast reaches FileDownloaderReceiver.
	 */
	public final void cancelDownload(final String uri) {
		if ((cache != null) && (uri != null) && (uri.length() > 0)) {
			CacheItem.CacheState state = cache.getState(uri);
			if ((state == CacheItem.CacheState.QUEUED) || (state == CacheItem.CacheState.DOWNLOADING)) {
				Intent intent = new Intent("com.mivorio.dev800077.app987397.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
				intent.putExtra("com.mivorio.dev800077.app987397.extra.FROM_URI", uri);
				intent.putExtra("com.mivorio.dev800077.app987397.extra.TIMESTAMP", System.currentTimeMillis());
				intent.putExtra("com.mivorio.dev800077.app987397.extra.AUDIO_CACHE_FILENAME", currentFileName);
				startService(intent);
			}
		}
	}


	/**
	 * This requires a map, a non-empty uri, connectivity and a ready item, and returns true once
	 * those hold, even when the path is empty or the deletion later fails. The outcome of a real
	 * delete arrives asynchronously through the FileDeleteTask callback.
	 */
	public final boolean deleteCachedFile(final String uri) {
		if (cache != null) {
			if ((uri != null) && (uri.length() > 0)) {
				if (ConnectionChecker.isConnected()) {
					if (cache.isReady(uri)) {
						final String filePath = cache.getPath(uri);
						if ((filePath != null) && (filePath.length() > 0)) {
							File file = new File(filePath);
							if (file.exists()) {
								new FileDeleteTask(new FileDeleteTask.FileDeleteCallback() {
									@Override
									public void onResult(boolean result) {
										// On success the item is unpinned but stays READY, and a
										// DELETED broadcast carries the uri and path; on failure
										// an error message naming the path is broadcast.
										if (result) {
											cache.setDownloaded(uri, false);
											cache.setState(uri, CacheItem.CacheState.READY);
											broadcastDeleted(uri, filePath);
										} else {
											broadcastErrorMessage(uri, getString(R.string.unable_to_delete_file, filePath));
										}
									}
								}).execute(filePath);
							} else {
								// When the file is already gone, the flags are reset the same way,
								// but no broadcast is sent.
								cache.setDownloaded(uri, false);
								cache.setState(uri, CacheItem.CacheState.READY);
							}
						}
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * When no map is attached, this returns CacheItem.empty() instead of null.
	 */
	public final CacheItem getCacheItem(String uri) {
		if (cache != null) {
			return cache.getItem(uri);
		}
		return CacheItem.empty();
	}

	public final boolean isItemPresent(String uri) {
		if (cache != null) {
			return cache.contains(uri);
		}
		return false;
	}

	public final boolean isItemReady(String uri) {
		if (cache != null) {
			return cache.isReady(uri);
		}
		return false;
	}

	public final String getFilePath(String uri) {
		if (cache != null) {
			return cache.getPath(uri);
		}
		return "";
	}

	public final String getFileName(String uri) {
		if (cache != null) {
			return cache.getFileName(uri);
		}
		return "";
	}

	/**
	 * The loader receiver sends this for both plain loads and completed merges, with the loaded
	 * file's name.
	 */
	final void broadcastLoaded(String fileName) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev800077.app987397.AudioCache.broadcast.LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev800077.app987397.extra.FILENAME", fileName);
		localBroadcastManager.sendBroadcast(intent);
	}

	final void broadcastCancelled(String fileName) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev800077.app987397.AudioCache.broadcast.CANCELLED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev800077.app987397.extra.FILENAME", fileName);
		localBroadcastManager.sendBroadcast(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind wraps this instance in a new ServiceBinder.
		return new ServiceBinder<AudioCacheService>(this);
	}

	@Override
	public boolean onUnbind (Intent intent){
		// Returning true has the system call onRebind, not onBind, when clients bind again after
		// all have unbound.
		return true;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// ConnectionChecker is initialised first because download and deleteCachedFile consult it.
		ConnectionChecker.init(this);
		// The directory is a static field, so it applies to every AudioCacheMap, not only the one
		// created here.
		AudioCacheMap.directory = new File(getFilesDir(), "audio_cache").getPath();

		// Get OS APIs.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		// This manager posts the progress notifications from FileDownloaderReceiver.
		notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

		// Create notification channels.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// From Android O onward a notification needs its channel, and this creates the
			// "audio_cache" channel used by getNotificationBuilder, at low importance, hidden on
			// the lock screen, with no badge, lights or vibration.
			NotificationChannel channel;
			channel = new NotificationChannel("audio_cache", getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
			channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
			channel.setShowBadge(false);
			channel.enableLights(false);
			channel.enableVibration(false);
			notificationManager.createNotificationChannel(channel);
		}

		// Set up audio cache.
		if ((cache == null) || (cache == AudioCacheMap.EMPTY)) {
			// A fresh instance has no map yet, so an empty one of the default size is made; the
			// EMPTY sentinel is replaced the same way.
			cache = new AudioCacheMap(AudioCacheService.defaultCacheSize(), evictionListener);
		}
		cache.statusListener = cacheListener;

		// Register receivers.
		if (downloaderReceiver == null) {
			// Each receiver is registered with the local broadcast manager under a null guard that
			// onDestroy resets, and the pending save and load names are cleared along with it.
			IntentFilter filter = new IntentFilter("com.mivorio.dev800077.app987397.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev800077.app987397.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction("com.mivorio.dev800077.app987397.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev800077.app987397.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev800077.app987397.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new FileDownloaderReceiver();
			if (downloaderReceiver != null) {
				localBroadcastManager.registerReceiver(downloaderReceiver, filter);
			}
		}

		if (saverReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev800077.app987397.AudioCacheSaver.broadcast.SAVED");
			filter.addAction("com.mivorio.dev800077.app987397.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev800077.app987397.AudioCacheSaver.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			saverReceiver = new AudioCacheSaverReceiver();
			if (saverReceiver != null) {
				localBroadcastManager.registerReceiver(saverReceiver, filter);
				pendingSaveFile = "";
			}
		}

		if (loaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev800077.app987397.AudioCacheLoader.broadcast.LOADED");
			filter.addAction("com.mivorio.dev800077.app987397.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
			filter.addAction("com.mivorio.dev800077.app987397.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev800077.app987397.AudioCacheLoader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			loaderReceiver = new AudioCacheLoaderReceiver();
			if (loaderReceiver != null) {
				localBroadcastManager.registerReceiver(loaderReceiver, filter);
				pendingLoadFile = "";
			}
		}

		if (updaterReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev800077.app987397.AudioCacheUpdater.broadcast.SAVED");
			filter.addAction("com.mivorio.dev800077.app987397.AudioCacheUpdater.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev800077.app987397.AudioCacheUpdater.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			updaterReceiver = new AudioCacheUpdaterReceiver();
			if (updaterReceiver != null) {
				localBroadcastManager.registerReceiver(updaterReceiver, filter);
			}
		}
	}

	@Override
	public void onDestroy() {
		// Receivers are unregistered before the final save, so that save's result broadcast is not
		// handled here. With no current name, startSaver ignores the empty name and nothing is
		// saved.
		if (downloaderReceiver != null) {
			localBroadcastManager.unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if (saverReceiver != null) {
			localBroadcastManager.unregisterReceiver(saverReceiver);
			saverReceiver = null;
			pendingSaveFile = "";
		}
		if (loaderReceiver != null) {
			localBroadcastManager.unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			pendingLoadFile = "";
		}
		if (updaterReceiver != null) {
			localBroadcastManager.unregisterReceiver(updaterReceiver);
			updaterReceiver = null;
		}
		saveCacheIfChanged();
		// Detaching the listeners keeps a map that stays in the static registry from calling back
		// into this destroyed instance.
		if (cache != null) {
			cache.statusListener = null;
			cache.evictionListener = null;
		}
		cache = null;
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Expects a non-null intent with an action; START and SET_ITEM only start the service, and
		// unknown actions are ignored.
		String action = intent.getAction();

		if (action.equals("com.mivorio.dev800077.app987397.AudioCache.action.START")) {
		} else if (action.equals("com.mivorio.dev800077.app987397.AudioCache.action.SAVE_CACHE")) {
			// A missing name falls back to the current file; if both are empty, startSaver
			// receives a null or empty name and does nothing.
			String filename = intent.getStringExtra("com.mivorio.dev800077.app987397.extra.FILENAME");
			if ((filename == null) || (filename.length() == 0)) {
				if ((currentFileName != null) && (currentFileName.length() > 0)) {
					filename = currentFileName;
				}
			}
			// With ONLY_IF_CHANGED set, the save runs only when a status change is newer than the
			// last save; otherwise it runs every time.
			boolean onlyIfChanged = intent.getBooleanExtra("com.mivorio.dev800077.app987397.extra.ONLY_IF_CHANGED", false);
			if (!onlyIfChanged || hasUnsavedChanges()) {
				saveCache(filename);
			}
		} else if (action.equals("com.mivorio.dev800077.app987397.AudioCache.action.LOAD_CACHE")) {
			String filename = intent.getStringExtra("com.mivorio.dev800077.app987397.extra.FILENAME");
			if ((filename == null) || (filename.length() == 0)) {
				if ((currentFileName != null) && (currentFileName.length() > 0)) {
					filename = currentFileName;
				}
			}
			loadCache(filename);
		} else if (action.equals("com.mivorio.dev800077.app987397.AudioCache.action.SET_ITEM")) {
		} else if (action.equals("com.mivorio.dev800077.app987397.AudioCache.action.DOWNLOAD")) {
			// The intent extras map directly onto download's parameters, and its return value is
			// discarded here.
			String uri = intent.getStringExtra("com.mivorio.dev800077.app987397.extra.FROM_URI");
			boolean overwrite = intent.getBooleanExtra("com.mivorio.dev800077.app987397.extra.OVERWRITE", false);
			boolean autoplay = intent.getBooleanExtra("com.mivorio.dev800077.app987397.extra.AUTOPLAY", false);
			PendingIntent autoplayIntent = intent.getParcelableExtra("com.mivorio.dev800077.app987397.extra.AUTOPLAY_INTENT");
			download(uri, overwrite, autoplay, autoplayIntent);
		} else if (action.equals("com.mivorio.dev800077.app987397.AudioCache.action.DELETE")) {
			String uri = intent.getStringExtra("com.mivorio.dev800077.app987397.extra.FROM_URI");
			deleteCachedFile(uri);
		} else {
		}

		// START_NOT_STICKY: if the process is killed, the system does not recreate the service
		// until another start or bind arrives.
		return START_NOT_STICKY;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
	}

	/**
	 * The map calls this with the outcome of deleting a file; success is broadcast as DELETED, and
	 * failure as an error naming the path.
	 */
	private AudioCacheMap.EvictionListener evictionListener = new AudioCacheMap.EvictionListener() {
		@Override public void onDeleted(final String uri, String path, boolean result) {
			if (result) {
				broadcastDeleted(uri, path);
			} else {
				broadcastErrorMessage(uri, getString(R.string.unable_to_delete_file, path));
			}
		}
	};

	/**
	 * Each status change stamps lastChangeTime, which is what makes hasUnsavedChanges true, then
	 * broadcasts the state's enum name with the uri and finally forwards the change to
	 * statusListener.
	 */
	private StatusListener cacheListener = new StatusListener() {
		@Override public void onStatusChanged(String uri, CacheItem.CacheState status) {
			lastChangeTime = System.currentTimeMillis();

			Intent intent = new Intent();
			intent.setAction("com.mivorio.dev800077.app987397.AudioCache.broadcast.STATUS_CHANGE");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra("com.mivorio.dev800077.app987397.extra.STATUS", status.name());
			intent.putExtra("com.mivorio.dev800077.app987397.extra.FILE", uri);
			localBroadcastManager.sendBroadcast(intent);

			if (statusListener != null) {
				statusListener.onStatusChanged(uri, status);
			}
		}
	};

	/**
	 * isCurrent holds when the result names the current cache file. Events are handled only when
	 * isCurrent holds or the uri is in the current map, except that a DOWNLOADED result for
	 * another file also goes to the updater.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String audioFileName = intent.getStringExtra("com.mivorio.dev800077.app987397.extra.AUDIO_CACHE_FILENAME");
			boolean isCurrent = (audioFileName != null) && audioFileName.equals(currentFileName);
			if ("com.mivorio.dev800077.app987397.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev800077.app987397.extra.FROM_URI");
				if ((uri != null) && (uri.length() > 0)) {
					if (isCurrent || cache.contains(uri)) {
						String path = intent.getStringExtra("com.mivorio.dev800077.app987397.extra.TO_PATH");
						cache.setState(uri, CacheItem.CacheState.DOWNLOADING);
						// The downloader can report a uri that download did not start here, so the
						// uri is added again; the set keeps one entry per uri.
						addPendingDownload(uri);
						broadcastDownloading(uri, path);
					}
				}
			}
			if ("com.mivorio.dev800077.app987397.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev800077.app987397.extra.FROM_URI");
				if ((uri != null) && (uri.length() > 0)) {
					if (isCurrent || cache.contains(uri)) {
						String path = intent.getStringExtra("com.mivorio.dev800077.app987397.extra.TO_PATH");
						// The downloaded flag is set before the state change, so listeners
						// reacting to DOWNLOADED already see the flag.
						cache.setDownloaded(uri, true);
						cache.setState(uri, CacheItem.CacheState.DOWNLOADED);
						boolean autoplay = intent.getBooleanExtra("com.mivorio.dev800077.app987397.extra.AUTOPLAY", false);
						if (autoplay) {
							PendingIntent autoplayIntent = intent.getParcelableExtra("com.mivorio.dev800077.app987397.extra.AUTOPLAY_INTENT");
							if (autoplayIntent != null) {
								try{
									// A cancelled PendingIntent is swallowed, so autoplay is
									// simply skipped.
									autoplayIntent.send();
								} catch (PendingIntent.CanceledException e) {
								}
							}
						}
						// This is computed before the uri leaves pendingDownloads, since
						// afterwards isPendingDownload would return false.
						boolean stopForeground = isCurrent || isPendingDownload(uri);
						if (pendingDownloads != null) {
							pendingDownloads.remove(uri);
							if (pendingDownloads.isEmpty()) {
								pendingDownloads = null;
							}
						}
						broadcastDownloaded(uri, path);
						if (stopForeground) {
							--activeDownloads;
							// When the last counted download ends, the map is saved if it changed,
							// and stopForeground(true) leaves the foreground and removes the
							// notification.
							if (activeDownloads <= 0) {
								activeDownloads = 0;
								saveCacheIfChanged();
								stopForeground(true);
							}
						}
					}

					// Downloads for another cache file are recorded in that file by the updater
					if (!isCurrent) {
						// A download made for another cache file is sent to AudioCacheUpdater with
						// all of the downloader's extras, including the autoplay flag and intent,
						// plus the file name, key and path. If the uri is also in the current map,
						// the block above updates that map as well.
						String path = intent.getStringExtra("com.mivorio.dev800077.app987397.extra.TO_PATH");
						if ((audioFileName != null) && (audioFileName.length() > 0) && (uri != null) && (uri.length() > 0) && (path != null) && (path.length() > 0)) {
							Intent updaterIntent = new Intent("com.mivorio.dev800077.app987397.AudioCacheUpdater.action.SET_DOWNLOADED", null, getApplicationContext(), AudioCacheUpdater.class);
							if (intent != null) {
								updaterIntent.putExtras(intent.getExtras());
							}
							updaterIntent.putExtra("com.mivorio.dev800077.app987397.extra.AUDIO_CACHE_FILENAME", audioFileName);
							updaterIntent.putExtra("com.mivorio.dev800077.app987397.extra.KEY", uri);
							updaterIntent.putExtra("com.mivorio.dev800077.app987397.extra.PATH", path);
							ContextCompat.startForegroundService(AudioCacheService.this, updaterIntent);
						}
					}
				}
			}
			if ("com.mivorio.dev800077.app987397.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev800077.app987397.extra.FROM_URI");
				if ((uri != null) && (uri.length() > 0)) {
					if (isCurrent || cache.contains(uri)) {
						// Both values default to 0 and are narrowed to int for setProgress; the
						// text shows only the last path segment, from fileNameOf.
						long bytes = intent.getLongExtra("com.mivorio.dev800077.app987397.extra.PROGRESS_BYTES", 0);
						long total = intent.getLongExtra("com.mivorio.dev800077.app987397.extra.TOTAL_BYTES", 0);
						String path = intent.getStringExtra("com.mivorio.dev800077.app987397.extra.TO_PATH");
						String name = AudioCacheService.fileNameOf(path);
						Notification notification = getNotificationBuilder()
								.setContentText(name)
								.setProgress((int)total, (int)bytes, false)
								.build();
						// The foreground id is reused, so each progress update replaces the
						// foreground notification.
						notificationManager.notify(R.id.audio_download_notification, notification);
					}
				}
			}
			if ("com.mivorio.dev800077.app987397.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev800077.app987397.extra.FROM_URI");
				if ((uri != null) && (uri.length() > 0)) {
					if (isCurrent || cache.contains(uri)) {
						// A cancelled item is marked CANCELLED even if this service did not start
						// it; the pending set and counter change only for the current file or a
						// pending uri.
						cache.setState(uri, CacheItem.CacheState.CANCELLED);
						if (isCurrent || isPendingDownload(uri)) {
							if (pendingDownloads != null) {
								pendingDownloads.remove(uri);
								if (pendingDownloads.isEmpty()) {
									pendingDownloads = null;
								}
							}
							--activeDownloads;
							if (activeDownloads <= 0) {
								activeDownloads = 0;
								saveCacheIfChanged();
								stopForeground(true);
							}
						}
					}
				}
			}
			if ("com.mivorio.dev800077.app987397.FileDownloader.broadcast.ERROR".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev800077.app987397.extra.FROM_URI");
				if ((uri != null) && (uri.length() > 0)) {
					if (isCurrent || cache.contains(uri)) {
						cache.setState(uri, CacheItem.CacheState.ERROR);
						// A non-empty message goes out through broadcastError(String), which puts
						// it in the FILE extra; without a message, FILE is empty.
						String errorMessage = intent.getStringExtra("com.mivorio.dev800077.app987397.extra.ERROR_MESSAGE");
						if ((errorMessage != null) && (errorMessage.length() > 0)) {
							broadcastError(errorMessage);
						} else {
							broadcastError();
						}
						if (isCurrent || isPendingDownload(uri)) {
							if (pendingDownloads != null) {
								pendingDownloads.remove(uri);
								if (pendingDownloads.isEmpty()) {
									pendingDownloads = null;
								}
							}
							--activeDownloads;
							if (activeDownloads <= 0) {
								activeDownloads = 0;
								saveCacheIfChanged();
								stopForeground(true);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Only results for pendingSaveFile are acted on. Each outcome clears the pending name and then
	 * loads any queued file, so a queued load waits for the save, whether it succeeded, was
	 * cancelled or failed.
	 */
	public class AudioCacheSaverReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev800077.app987397.AudioCacheSaver.broadcast.SAVED".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev800077.app987397.extra.FILENAME");
				if ((fileName != null) && (fileName.equals(pendingSaveFile))) {
					// Only SAVED advances lastSavedTime, so after a cancel or an error the changes
					// still count as unsaved.
					lastSavedTime = System.currentTimeMillis();
					broadcastSaved(fileName);
					pendingSaveFile = "";
					if ((queuedFileName != null) && (queuedFileName.length() > 0)) {
						loadCache(queuedFileName);
						queuedFileName = "";
					}
				}
			} else if ("com.mivorio.dev800077.app987397.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev800077.app987397.extra.FILENAME");
				if ((fileName != null) && (fileName.equals(pendingSaveFile))) {
					broadcastCancelled(fileName);
					pendingSaveFile = "";
					if ((queuedFileName != null) && (queuedFileName.length() > 0)) {
						loadCache(queuedFileName);
						queuedFileName = "";
					}
				}
			} else if ("com.mivorio.dev800077.app987397.AudioCacheSaver.broadcast.ERROR".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev800077.app987397.extra.FILENAME");
				if ((fileName != null) && (fileName.equals(pendingSaveFile))) {
					broadcastError();
					pendingSaveFile = "";
					if ((queuedFileName != null) && (queuedFileName.length() > 0)) {
						loadCache(queuedFileName);
						queuedFileName = "";
					}
				}
			}
		}
	}

	/**
	 * Plain loads are accepted only for the current file, while MERGE_AND_DELETE loads, from
	 * mergeAndLoad, are folded into the current map under the current name.
	 */
	public class AudioCacheLoaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev800077.app987397.AudioCacheLoader.broadcast.LOADED".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev800077.app987397.extra.FILENAME");
				if ((fileName != null) && (fileName.length() > 0)) {
					// The file's map is looked up in the registry. If one is found, the current
					// map is merged into it, it becomes current under currentFileName, the file is
					// deleted from private storage and flagged not found, and its registry entry
					// is removed.
					if (intent.getBooleanExtra("com.mivorio.dev800077.app987397.extra.MERGE_AND_DELETE", false)) {
						// Don't overwrite current cache, merge it with loaded instead and delete the file
						boolean merged = false;
						if ((fileName != null) && (fileName.length() > 0) && !fileName.equals(currentFileName)) {
							AudioCacheMap newCache = AudioCacheService.getCache(fileName);
							if (newCache != null) {
								if (newCache != null) {
									newCache.evictionListener = evictionListener;
									newCache.statusListener = cacheListener;
									if ((newCache != cache) && (cache != null)) {
										newCache.merge(cache);
									}
									cache = newCache;
									// Registering under currentFileName means the next save writes
									// the merged content to the current file, not to the merged
									// one.
									AudioCacheService.registerCache(currentFileName, cache);

									// Now that we've merged the payload from this file into current file, delete it
									File file = getFileStreamPath(fileName);
									final String path = file.getAbsolutePath();
									if (file.exists()) {
										new FileDeleteTask(new FileDeleteTask.FileDeleteCallback() {
											@Override
											public void onResult(boolean result) {
												// The result of deleting the merged file is ignored.
											}
										}).execute(path);
									}
									// The flag makes later mergeAndLoad calls for this name return
									// without starting the loader.
									markNotFound(AudioCacheService.this, fileName);
									if ((fileName != null) && (fileName.length() > 0)) {
										if (cachesByName != null) {
											cachesByName.remove(fileName);
										}
									}
									merged = true;
								}
							}
						}
						if (merged) {
							// The merged content counts as an unsaved change, so the next save
							// writes it.
							lastChangeTime = System.currentTimeMillis();
							broadcastLoaded(fileName);
						}
					} else {
						// switchCache finds the map registered under the current name and, when it
						// is a different object from the one in use, merges the one in use into it
						// before adopting it.
						if (fileName.equals(currentFileName)) {
							switchCache(fileName, true);
							if (fileName.equals(queuedFileName)) {
								queuedFileName = "";
							}
							lastChangeTime = System.currentTimeMillis();
							broadcastLoaded(fileName);
							pendingLoadFile = "";
						}
					}
				}
			} else if ("com.mivorio.dev800077.app987397.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev800077.app987397.extra.FILENAME");
				// Cancels are reported only for the load in flight, and clearing the pending name
				// lets the same file be requested again.
				if ((fileName != null) && (fileName.equals(pendingLoadFile))) {
					broadcastCancelled(fileName);
					pendingLoadFile = "";
				}
			} else if ("com.mivorio.dev800077.app987397.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev800077.app987397.extra.FILENAME");
				// For a merge, a missing file is only flagged so it is not tried again, with no
				// broadcast; for a plain load, it is reported as an error when it matches the
				// pending name.
				if (intent.getBooleanExtra("com.mivorio.dev800077.app987397.extra.MERGE_AND_DELETE", false)) {
					markNotFound(AudioCacheService.this, fileName);
				} else {
					if ((fileName != null) && (fileName.equals(pendingLoadFile))) {
						broadcastError();
						pendingLoadFile = "";
					}
				}
			} else if ("com.mivorio.dev800077.app987397.AudioCacheLoader.broadcast.ERROR".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev800077.app987397.extra.FILENAME");
				// Merge failures are dropped silently, and the pending load is unaffected.
				if (!intent.getBooleanExtra("com.mivorio.dev800077.app987397.extra.MERGE_AND_DELETE", false)) {
					if ((fileName != null) && (fileName.equals(pendingLoadFile))) {
						broadcastError();
						pendingLoadFile = "";
					}
				}
			}
		}
	}

	/**
	 * Handles results for downloads recorded in another cache file. The pending set and counter
	 * change only for uris in pendingDownloads, without the isCurrent test the downloader receiver
	 * uses.
	 */
	public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev800077.app987397.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev800077.app987397.extra.KEY");
				if ((uri != null) && (uri.length() > 0)) {
					String path = intent.getStringExtra("com.mivorio.dev800077.app987397.extra.PATH");
					boolean autoplay = intent.getBooleanExtra("com.mivorio.dev800077.app987397.extra.AUTOPLAY", false);
					if (autoplay) {
						PendingIntent autoplayIntent = intent.getParcelableExtra("com.mivorio.dev800077.app987397.extra.AUTOPLAY_INTENT");
						if (autoplayIntent != null) {
							try{
								autoplayIntent.send();
							} catch (PendingIntent.CanceledException e) {
							}
						}
					}
					// This is taken before removal, as in the downloader receiver; the autoplay
					// intent arrives in the updater's broadcast extras.
					boolean stopForeground = isPendingDownload(uri);
					if (pendingDownloads != null) {
						pendingDownloads.remove(uri);
						if (pendingDownloads.isEmpty()) {
							pendingDownloads = null;
						}
					}
					broadcastDownloaded(uri, path);
					if (stopForeground) {
						--activeDownloads;
						if (activeDownloads <= 0) {
							activeDownloads = 0;
							saveCacheIfChanged();
							stopForeground(true);
						}
					}
				}
			} else if ("com.mivorio.dev800077.app987397.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev800077.app987397.extra.KEY");
				if ((uri != null) && (uri.length() > 0)) {
					if (isPendingDownload(uri)) {
						if (pendingDownloads != null) {
							pendingDownloads.remove(uri);
							if (pendingDownloads.isEmpty()) {
								pendingDownloads = null;
							}
						}
						// A cancel for a pending uri ends its foreground count, just as a
						// completed download does.
						--activeDownloads;
						if (activeDownloads <= 0) {
							activeDownloads = 0;
							saveCacheIfChanged();
							stopForeground(true);
						}
					}
				}
			} else if ("com.mivorio.dev800077.app987397.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev800077.app987397.extra.KEY");
				if ((uri != null) && (uri.length() > 0)) {
					if (isPendingDownload(uri)) {
						if (pendingDownloads != null) {
							pendingDownloads.remove(uri);
							if (pendingDownloads.isEmpty()) {
								pendingDownloads = null;
							}
						}
						--activeDownloads;
						if (activeDownloads <= 0) {
							activeDownloads = 0;
							saveCacheIfChanged();
							stopForeground(true);
						}
					}
				}
			}
		}
	}

	/**
	 * Sent after a save of the pending file is confirmed, carrying the file name.
	 */
	protected void broadcastSaved(String fileName) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev800077.app987397.AudioCache.broadcast.SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev800077.app987397.extra.FILENAME", fileName);
		localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * The given text goes in the FILE extra, and no ERROR_MESSAGE extra is set.
	 */
	protected void broadcastError(String file) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev800077.app987397.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev800077.app987397.extra.FILE", file);
		localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * Sent when the downloader reports that a download has started, with its uri and target path.
	 */
	protected void broadcastDownloading(String uri, String path) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev800077.app987397.AudioCache.broadcast.DOWNLOADING");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev800077.app987397.extra.FROM_URI", uri);
		intent.putExtra("com.mivorio.dev800077.app987397.extra.TO_PATH", path);
		localBroadcastManager.sendBroadcast(intent);
	}
}
