package com.mivorio.dev800077.app987397;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.mpatric.mp3agic.Mp3File;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The Android host's part for tests and the start: it launches a screen as Android would, runs the
 * services that the app starts and binds (create, onStartCommand, onBind, stopSelf, onDestroy on the
 * main thread), lets broadcasts and background work run until all is quiet, and gives Robolectric's
 * media player the duration that a device's decoder reports for each track.
 */
final class Host {
    /**
     * Static so that ContextShadow, which Robolectric creates, reaches the host; while it is null,
     * service calls get Robolectric's own handling.
     */
    private static Host current;
    /** The duration of a source without a length: a live stream. */
    private static final int LIVE = Integer.MIN_VALUE;

    private final Application app = RuntimeEnvironment.getApplication();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<Class<?>, Running> services = new HashMap<>();
    private final Map<ServiceConnection, Running> connections = new HashMap<>();
    private final AtomicInteger asyncTasks = new AtomicInteger();
    private final ExecutorService asyncPool = Executors.newCachedThreadPool();
    private final Map<Long, Integer> assetDurations = new HashMap<>();
    /**
     * Filled from any thread under its own lock, drained only on the main thread.
     */
    private final ArrayDeque<Runnable> operations = new ArrayDeque<>();
    /**
     * Main thread only. Keeps a runOperations posted while service creation runs the main looper
     * from starting the next call inside the one in hand.
     */
    private boolean inOperation;
    private ActivityController<? extends Activity> activity;

    /** A service the host runs. */
    private static final class Running {
        Service service;
        IBinder binder;
        int lastStartId;
        boolean started;
        int bound;
    }

    static Host start() {
        current = new Host();
        current.install();
        return current;
    }

    private void install() {
        // The source string carries its duration: "ms:1500:<fd>@0" for a 1.5 s track; durationOf
        // reads the number between "ms:" and the next colon.
        DataSource.setFileDescriptorTransform((fd, offset) -> "ms:" + durationOfDescriptor(fd, offset) + ":" + fd + "@" + offset);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            int duration = durationOf(source);
            // A live stream has no duration and no end: an endless entry that reports -1, as a device does.
            // A source that can't be read fails at once with a player error, as on a device (at 1 ms:
            // the shadow fires only events after the position where playback starts).
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(duration < 0 ? Integer.MAX_VALUE : duration, 0);
            if (duration < 0) {
                info.duration = -1;
                if (duration != LIVE) {
                    info.scheduleErrorAtOffset(1, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
                }
            }
            return info;
        });
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            asyncTasks.incrementAndGet();
            asyncPool.execute(() -> {
                try {
                    task.run();
                } finally {
                    // In finally so a task that throws still leaves the count; runUntilIdle waits
                    // with no limit while it is above zero.
                    asyncTasks.decrementAndGet();
                }
            });
        });
    }

    /** Creates, starts, resumes and shows the screen, then runs until idle. */
    <T extends Activity> T launch(Class<T> activityClass, Intent launchIntent) {
        Intent intent = launchIntent != null ? launchIntent : new Intent();
        intent.setClass(app, activityClass);
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent);
        activity = controller;
        controller.setup();
        runUntilIdle();
        return controller.get();
    }

    /** The screen's controller, for restarts and recreation. */
    ActivityController<? extends Activity> controller() {
        return activity;
    }

    @SuppressWarnings("unchecked")
    <S extends Service> S service(Class<S> serviceClass) {
        Running running = services.get(serviceClass);
        return running == null ? null : (S) running.service;
    }

    /** Runs the main looper, the background loopers and the async tasks until nothing is left to do. */
    void runUntilIdle() {
        // At most 200 rounds; if still busy after them, it returns without failing.
        for (int round = 0; round < 200; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = false;
            for (Looper looper : new ArrayList<>(ShadowLooper.getAllLoopers())) {
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    try {
                        // Checked before idling, so a looper that had work costs another round to
                        // catch what it posted.
                        busy |= !shadowOf(looper).isIdle();
                        shadowOf(looper).idle();
                    } catch (RuntimeException quit) {
                        // A looper that has quit (a service that ended) has no work left.
                    }
                }
            }
            busy |= stopServicesThatStoppedThemselves();
            while (asyncTasks.get() > 0) {
                busy = true;
                sleep();
            }
            // Quiet only when no looper had work, no service stopped itself, no task ran and the
            // main looper is empty.
            if (!busy && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
        }
    }

    /** Stops the screen and every service, as the system does when the app goes away. */
    void finish() {
        if (activity != null) {
            try {
                activity.pause().stop().destroy();
            } catch (RuntimeException alreadyFinished) {
                // The test finished it itself.
            }
            activity = null;
        }
        // Lets queued service calls and pending work finish before the services are destroyed.
        runUntilIdle();
        // Copied because destroy removes from the map.
        for (Running running : new ArrayList<>(services.values())) {
            destroy(running);
        }
        asyncPool.shutdownNow();
        ShadowPausedAsyncTask.reset();
        DataSource.reset();
        current = null;
    }

    /**
     * Service calls run on the main thread one at a time, in the order they were made, as the
     * system delivers them; creating a service runs the main looper, and a call queued meanwhile
     * waits for the one in hand.
     */
    private void enqueue(Runnable operation) {
        synchronized (operations) {
            operations.add(operation);
        }
        // Posted even from the main thread, so a call made inside a service callback runs after
        // it, not inside it. Surplus posts find the queue empty.
        main.post(this::runOperations);
    }

    private void runOperations() {
        if (inOperation) {
            return;
        }
        inOperation = true;
        try {
            Runnable operation;
            while ((operation = nextOperation()) != null) {
                operation.run();
            }
        } finally {
            // Cleared in finally so a call that throws doesn't block later ones; what is left in
            // the queue runs at the next post.
            inOperation = false;
        }
    }

    private Runnable nextOperation() {
        synchronized (operations) {
            return operations.poll();
        }
    }

    private Running running(Class<?> serviceClass, Intent intent) {
        Running running = services.get(serviceClass);
        if (running == null) {
            running = new Running();
            // One instance per class; create() calls onCreate, and another service call may be
            // queued meanwhile.
            running.service = (Service) Robolectric.buildService(serviceClass.asSubclass(Service.class), intent).create().get();
            services.put(serviceClass, running);
        }
        return running;
    }

    private Class<?> serviceClass(Intent intent) {
        try {
            // Only explicit intents: one without a component fails here with an
            // IllegalArgumentException.
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException | NullPointerException e) {
            throw new IllegalArgumentException("Not a service intent of this app: " + intent, e);
        }
    }

    private ComponentName startService(Intent intent) {
        // Copied because the call runs later; changes the caller makes to its intent afterwards
        // don't reach it.
        final Intent copy = new Intent(intent);
        final Class<?> serviceClass = serviceClass(copy);
        enqueue(() -> {
            Running running = running(serviceClass, copy);
            running.started = true;
            // Start ids begin at 1 and grow by one per start of this instance.
            running.service.onStartCommand(copy, 0, ++running.lastStartId);
        });
        return copy.getComponent();
    }

    private boolean stopService(Intent intent) {
        // Looked up at call time: while the service's first start is still queued it isn't found
        // and false is returned.
        Running running = services.get(serviceClass(intent));
        if (running == null) {
            return false;
        }
        running.started = false;
        enqueue(() -> destroyIfUnused(running));
        return true;
    }

    private boolean bindService(Intent intent, ServiceConnection connection) {
        final Intent copy = new Intent(intent);
        final Class<?> serviceClass = serviceClass(copy);
        enqueue(() -> {
            Running running = running(serviceClass, copy);
            // onBind runs once per instance; later binds get the same binder.
            if (running.binder == null) {
                running.binder = running.service.onBind(copy);
            }
            running.bound++;
            connections.put(connection, running);
            connection.onServiceConnected(copy.getComponent(), running.binder);
        });
        return true;
    }

    private void unbindService(ServiceConnection connection) {
        Running running = connections.remove(connection);
        if (running != null) {
            running.bound--;
            enqueue(() -> destroyIfUnused(running));
        }
    }

    /**
     * A service that called stopSelf() or stopSelf(startId) with its latest start id is no longer
     * started; it ends once nothing is bound to it either.
     */
    private boolean stopServicesThatStoppedThemselves() {
        boolean stopped = false;
        for (Running running : new ArrayList<>(services.values())) {
            ShadowService shadow = shadowOf(running.service);
            // An id of 0 or below is taken as a plain stopSelf(). With starts 1, 2 and 3,
            // stopSelf(2) keeps the service started and stopSelf(3) ends it.
            int stopId = Math.max(shadow.getStopSelfId(), shadow.getStopSelfResultId());
            if (running.started && shadow.isStoppedBySelf() && (stopId <= 0 || stopId >= running.lastStartId)) {
                running.started = false;
                destroyIfUnused(running);
                stopped = true;
            }
        }
        return stopped;
    }

    private void destroyIfUnused(Running running) {
        // The membership check keeps onDestroy to one call when a stop and an unbind both queue a
        // destroy.
        if (!running.started && running.bound <= 0 && services.containsValue(running)) {
            destroy(running);
        }
    }

    private void destroy(Running running) {
        services.values().remove(running);
        // Its connections go too, so a later unbind does nothing.
        connections.values().removeIf(r -> r == running);
        // Removed first, so service() already returns null during onDestroy.
        running.service.onDestroy();
    }

    private static void sleep() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---- media durations, as a device's decoder would report them (seconds of audio, in ms) ----

    /** An asset is read at its offset in the app's package; any other descriptor is a whole file. */
    private int durationOfDescriptor(FileDescriptor fd, long offset) {
        try {
            if (offset == 0) {
                return durationOfBytes(new FileInputStream(fd).readAllBytes());
            }
            // An asset is found by its start offset in the package and its duration cached per
            // offset; no match gives -1, a player error.
            if (!assetDurations.containsKey(offset)) {
                for (String asset : app.getAssets().list("audio")) {
                    try (AssetFileDescriptor afd = app.getAssets().openFd("audio/" + asset);
                         InputStream in = afd.createInputStream()) {
                        if (afd.getStartOffset() == offset) {
                            assetDurations.put(offset, durationOfBytes(in.readAllBytes()));
                        }
                    }
                }
            }
            Integer duration = assetDurations.get(offset);
            return duration == null ? -1 : duration;
        } catch (Exception e) {
            return -1;
        }
    }

    private int durationOf(DataSource source) {
        String name;
        try {
            // DataSource keeps its source string in a private field, read by reflection.
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            name = (String) field.get(source);
        } catch (ReflectiveOperationException e) {
            return -1;
        }
        try {
            if (name.startsWith("ms:")) {
                return Integer.parseInt(name.substring(3, name.indexOf(':', 3)));
            }
            if (name.startsWith("http:") || name.startsWith("https:")) {
                return durationOfUrl(name);
            }
            // A file: URI is reduced to its path; any other string is taken as a path.
            return durationOfFile(new File(name.startsWith("file:") ? android.net.Uri.parse(name).getPath() : name));
        } catch (Exception e) {
            return -1;
        }
    }

    private static int durationOfUrl(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(2000);
        connection.setReadTimeout(2000);
        try {
            // Any other status gives -1 and so a player error.
            if (connection.getResponseCode() != 200) {
                return -1;
            }
            // No Content-Length marks a live stream: an endless entry without an error.
            if (connection.getContentLengthLong() < 0) {
                return LIVE;
            }
            try (InputStream in = connection.getInputStream()) {
                return durationOfBytes(in.readAllBytes());
            }
        } finally {
            connection.disconnect();
        }
    }

    private static int durationOfFile(File file) throws Exception {
        return (int) new Mp3File(file.getPath()).getLengthInMilliseconds();
    }

    private static int durationOfBytes(byte[] bytes) throws Exception {
        // Mp3File reads from a path, so the bytes go through a temporary file that is deleted
        // afterwards.
        File temp = File.createTempFile("track", ".mp3");
        try {
            Files.write(temp.toPath(), bytes);
            return durationOfFile(temp);
        } finally {
            temp.delete();
        }
    }

    // ---- the shadows through which the app's Context and Service calls reach the host ----

    /** Routes the app's service calls to the host while one runs; Robolectric's own handling otherwise. */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class ContextShadow extends ShadowContextImpl {
        @Implementation
        @Override
        protected ComponentName startService(Intent service) {
            return current != null ? current.startService(service) : super.startService(service);
        }

        @Implementation
        protected ComponentName startForegroundService(Intent service) {
            // A foreground start is handled as a plain start.
            return startService(service);
        }

        @Implementation
        @Override
        protected boolean stopService(Intent name) {
            return current != null ? current.stopService(name) : super.stopService(name);
        }

        @Implementation
        @Override
        protected boolean bindService(Intent service, ServiceConnection conn, int flags) {
            // The flags are not used by the host.
            return current != null ? current.bindService(service, conn) : super.bindService(service, conn, flags);
        }

        @Implementation
        @Override
        protected void unbindService(ServiceConnection conn) {
            if (current != null) {
                current.unbindService(conn);
            } else {
                super.unbindService(conn);
            }
        }
    }
}
