/*
 * Holds an ordered list of tracks, a separate play order of list indices and a current index, and
 * moves through them by the repeat and shuffle modes. Indices handed in or out are always list
 * indices; only move() goes through the play order, which add() keeps the same length as the list.
 * PlaylistExpander gathers tracks from string arrays and can fetch remote .m3u/.pls lists, with a
 * cancel another thread may call; build() then makes the Playlist. PlaylistLoader writes a
 * playlist to app-private JSON and reads it back, with its own cancel request and state flags.
 * Every shuffle shares one static Random, and both helpers share TaskState.
 */
package com.mivorio.dev800077.app987397;

import android.content.Context;
import android.content.res.Resources;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Random;

/**
 * An ordered list of AudioItems with a current index and repeat/shuffle modes. getItem keeps the
 * list order; shuffle() only changes the play order that moveToNext/moveToPrevious walk in
 * SHUFFLE mode.
 */
public class Playlist {
    /**
     * OFF stops at either end, ONE_TRACK replays the current track on an automatic advance, and
     * ALL_TRACKS wraps past either end.
     */
    public enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }
    public enum ShuffleMode { SEQUENTIAL, SHUFFLE }
    public enum LoadMode { AUTOMATIC }
    /**
     * AUTOMATIC is an advance at a track's end; MANUAL is a user request, which ONE_TRACK does not
     * hold back.
     */
    public enum AdvanceMode { MANUAL, AUTOMATIC }

    /** The generator every shuffle uses; made by prepare(). */
    private static Random random;

    public String id;
    public String title;
    public String author;
    public String link;
    public String description;
    public String imageUrl;
    public String audioFolder;
    public String ownerClassName;
    public LoadMode loadMode;
    public RepeatMode repeatMode = RepeatMode.OFF;
    public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    /**
     * Only kept, saved and loaded by name here; nothing in this class changes it.
     */
    public AudioService.PlaybackState playerState = AudioService.PlaybackState.Stopped;

    /**
     * Tracks in list order; currentIndex is an index into this list, not a position in order.
     */
    private final List<AudioItem> items = new ArrayList<>();
    /** List indices in shuffled play order. */
    private final List<Integer> order = new ArrayList<>();
    /**
     * -1 means no current track; move() treats it as before the first track, or past the last when
     * stepping back.
     */
    private int currentIndex = -1;

    /**
     * Keeps order in step with items: with two tracks present the new one gets index 2, so an
     * unshuffled order stays 0, 1, 2.
     */
    private void add(AudioItem item) {
        order.add(items.size());
        items.add(item);
    }

    /** Null when out of range. */
    public AudioItem getItem(int index) { return isValidIndex(index) ? items.get(index) : null; }
    public int getTrackCount() { return items.size(); }
    /** -1 when none. */
    public int getCurrentIndex() { return currentIndex; }
    /**
     * An index out of range clears the current track: on three tracks, 3 or -5 both give -1.
     */
    public void setCurrentIndex(int index) { currentIndex = isValidIndex(index) ? index : -1; }
    public AudioItem getCurrentItem() { return getItem(currentIndex); }
    public boolean isValidIndex(int index) { return index >= 0 && index < items.size(); }
    /**
     * -1 never matches, so with no current track no index counts as current.
     */
    public boolean isCurrentIndex(int index) { return index != -1 && index == currentIndex; }
    /** Same list id; other may be null. */
    public boolean isSamePlaylist(Playlist other) { return other != null && Objects.equals(id, other.id); }
    /** Same instance. */
    public boolean isSameAs(Playlist other) { return this == other; }

    /** Same play order of the same items. */
    public boolean hasSameOrder(Playlist other) {
        // Equal counts come first; then each play-order position is compared by URI, so [a, b]
        // with order [1, 0] matches [b, a] with order [0, 1].
        if (other == null || other.getTrackCount() != getTrackCount()) {
            return false;
        }
        for (int i = 0; i < order.size(); i++) {
            // getUri gives null for an index outside items, and two nulls count as equal.
            if (!Objects.equals(getUri(order.get(i)), other.getUri(other.order.get(i)))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The first list index whose item isSameItem matches, or -1.
     */
    public int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSameItem(item)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            // A null uri never matches, and the first match wins when URIs repeat.
            if (uri != null && uri.equals(items.get(i).uri)) {
                return i;
            }
        }
        return -1;
    }

    public String getUri(int index) { return isValidIndex(index) ? items.get(index).uri : null; }

    /** New play order; the current track stays current and comes first, so the rest follow it. */
    public void shuffle() {
        // Makes the shared generator on first use.
        prepare();
        Collections.shuffle(order, random);
        // Example: order [0, 1, 2, 3] with current 2 shuffles to [3, 2, 0, 1], then becomes [3, 0,
        // 1] and [2, 3, 0, 1].
        if (currentIndex != -1) {
            // Integer.valueOf makes remove() drop the value, not the element at that position.
            order.remove(Integer.valueOf(currentIndex));
            order.add(0, currentIndex);
        }
    }

    public boolean moveToPrevious() { return move(-1); }

    /** False when the end is reached and the repeat mode does not go on. */
    public boolean moveToNext(AdvanceMode mode) {
        // Repeating one track only holds at a track's end; the user's next still moves on.
        if (mode == AdvanceMode.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && currentIndex != -1) {
            // The index stays, so the same track plays again.
            return true;
        }
        return move(1);
    }

    /** Steps through the list, or through the play order when shuffling; only ALL_TRACKS wraps. */
    private boolean move(int step) {
        int count = items.size();
        if (count == 0) {
            return false;
        }
        boolean shuffled = shuffleMode == ShuffleMode.SHUFFLE;
        // In SHUFFLE mode the place of the current index in order; if order lacks it, indexOf
        // gives -1 and it counts as no current track.
        int position = currentIndex == -1 ? -1 : shuffled ? order.indexOf(currentIndex) : currentIndex;
        // With no current track a step back starts past the end: on three tracks, 3 minus 1 lands
        // on the last, 2.
        if (position == -1 && step < 0) {
            position = count;
        }
        position += step;
        if (position < 0 || position >= count) {
            if (repeatMode != RepeatMode.ALL_TRACKS) {
                return false;
            }
            // Adding count keeps the remainder non-negative: on three tracks, 3 becomes 0 and -1
            // becomes 2.
            position = (position + count) % count;
        }
        // A shuffled position maps back through order to a list index.
        currentIndex = shuffled ? order.get(position) : position;
        return true;
    }

    /** One-time static set-up before playlists are compared (the shared shuffle generator). */
    public static void prepare() {
        // Made lazily and kept for every playlist.
        if (random == null) {
            random = new Random();
        }
    }

    /** True if any track type in the arrays must be expanded by the manager. */
    public static boolean hasExpandableTracks(Context context, int typesArrayRes, int filesArrayRes) {
        Resources resources = context.getResources();
        String[] types = resources.getStringArray(typesArrayRes);
        // Only pairs present in both arrays are checked: five types and three files check the
        // first three types.
        int count = Math.min(types.length, resources.getStringArray(filesArrayRes).length);
        for (int i = 0; i < count; i++) {
            if (AudioItem.TrackType.parse(types[i]).isExpandable()) {
                return true;
            }
        }
        return false;
    }

    /**
     * PENDING until the first expand, load or save; RUNNING during it; FINISHED once it ends, also
     * by exception.
     */
    private enum TaskState { PENDING, RUNNING, FINISHED }

    /** Builds a playlist from the four track arrays; expands remote playlist entries. Cancellable. */
    public static class PlaylistExpander {
        public String id;
        public String title;
        public String author;
        public String link;
        public String description;
        public String imageUrl;
        /**
         * Used unless the caller sets another; build() copies it as is.
         */
        public String audioFolder = "audio";
        public String ownerClassName;
        public LoadMode loadMode;
        public ShuffleMode shuffleMode;
        public RepeatMode repeatMode;

        private final List<AudioItem> items = new ArrayList<>();
        /**
         * Volatile, as another thread may poll the state or call cancel() while expand() runs.
         */
        private volatile TaskState state = TaskState.PENDING;
        private volatile boolean cancelled;
        /** The fetch in progress, disconnected by cancel() so that a blocked read ends. */
        private volatile HttpURLConnection connection;

        /**
         * Keeps nothing from the context; the fields are set afterwards.
         */
        public PlaylistExpander(Context context) {
        }

        public PlaylistExpander(String id, String title) {
            this.id = id;
            this.title = title;
        }

        /** Adds the tracks of the four arrays as they are (nothing is fetched). */
        public PlaylistExpander fromResources(Context context, int filesRes, int titlesRes, int descriptionsRes, int typesRes) {
            Resources resources = context.getResources();
            String[] files = resources.getStringArray(filesRes);
            String[] titles = resources.getStringArray(titlesRes);
            String[] descriptions = resources.getStringArray(descriptionsRes);
            String[] types = resources.getStringArray(typesRes);
            // titles, descriptions and types must each have at least as many entries as files, or
            // an array index exception ends the call.
            for (int i = 0; i < files.length; i++) {
                items.add(new AudioItem(files[i], titles[i], descriptions[i], AudioItem.TrackType.parse(types[i])));
            }
            return this;
        }

        /**
         * Adds the tracks of the arrays, replacing each remote .m3u/.pls entry by the streams it
         * lists. An entry that cannot be fetched is left out, so the rest still builds.
         */
        public PlaylistExpander expand(String[] files, String[] titles, String[] descriptions, String[] types) {
            state = TaskState.RUNNING;
            try {
                // Cancel is checked before each entry; tracks added before it stay in items.
                for (int i = 0; i < files.length && !cancelled; i++) {
                    AudioItem.TrackType type = AudioItem.TrackType.parse(types[i]);
                    if (!type.isExpandable()) {
                        items.add(new AudioItem(files[i], titles[i], descriptions[i], type));
                        continue;
                    }
                    try {
                        // Each listed stream becomes its own STREAM track with the entry's title
                        // and description; a failed fetch adds none, as the list is returned only
                        // at its end.
                        for (String entry : fetchEntries(files[i])) {
                            items.add(new AudioItem(entry, titles[i], descriptions[i], AudioItem.TrackType.STREAM));
                        }
                    } catch (IOException e) {
                        // The entry is skipped and the next one still runs.
                        e.printStackTrace();
                    } catch (RuntimeException e) {
                        // cancel() disconnects from another thread, which a JVM's HttpURLConnection
                        // (unlike Android's) may report unchecked.
                        if (!cancelled) {
                            throw e;
                        }
                    }
                }
            } finally {
                state = TaskState.FINISHED;
            }
            return this;
        }

        /** The stream addresses of a .pls (FileN=) or .m3u (lines not starting with #) list. */
        private List<String> fetchEntries(String address) throws IOException {
            List<String> entries = new ArrayList<>();
            URL url = new URL(address);
            // Stored before any blocking call so cancel() can disconnect it.
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try {
                // Any code but 200 becomes an IOException, which expand() logs and skips.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + address);
                }
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
                // The [playlist] header switches to .pls parsing; lines before it are read as
                // .m3u.
                boolean pls = false;
                String line;
                // Cancel is checked after each line; entries read by then are still returned and
                // added.
                while ((line = reader.readLine()) != null && !cancelled) {
                    line = line.trim();
                    if (line.equalsIgnoreCase("[playlist]")) {
                        pls = true;
                    } else if (pls) {
                        // Takes lines like File1=...; Title1= and NumberOfEntries= are left out,
                        // and '=' must not be the first character.
                        if (line.regionMatches(true, 0, "File", 0, 4) && line.indexOf('=') > 0) {
                            // The value after the first '=' is resolved against the list's URL, so
                            // a relative entry becomes absolute and an absolute one stays.
                            entries.add(new URL(url, line.substring(line.indexOf('=') + 1).trim()).toString());
                        }
                    } else if (line.length() > 0 && !line.startsWith("#")) {
                        entries.add(new URL(url, line).toString());
                    }
                }
            } finally {
                connection.disconnect();
                // Cleared so a later cancel() does not reach a finished connection.
                connection = null;
            }
            return entries;
        }

        public Playlist build() {
            // May be called more than once; each call makes a new Playlist holding the same
            // AudioItem objects.
            Playlist playlist = new Playlist();
            playlist.id = id;
            playlist.title = title;
            playlist.author = author;
            playlist.link = link;
            playlist.description = description;
            playlist.imageUrl = imageUrl;
            playlist.audioFolder = audioFolder;
            playlist.ownerClassName = ownerClassName;
            playlist.loadMode = loadMode;
            // Null leaves the Playlist default, OFF.
            if (repeatMode != null) {
                playlist.repeatMode = repeatMode;
            }
            // Added through add() so order starts as 0, 1, 2 and so on before any shuffle.
            for (AudioItem item : items) {
                playlist.add(item);
            }
            // Null leaves SEQUENTIAL; the shuffle runs with currentIndex at -1, so no track is put
            // first.
            if (shuffleMode != null) {
                playlist.shuffleMode = shuffleMode;
                if (shuffleMode == ShuffleMode.SHUFFLE) {
                    playlist.shuffle();
                }
            }
            return playlist;
        }

        public boolean isPending() { return state == TaskState.PENDING; }
        public boolean isRunning() { return state == TaskState.RUNNING; }
        public boolean isCancelled() { return cancelled; }

        /** May be called from another thread: expand() stops at its next step. */
        public void cancel() {
            // The flag is set before the disconnect, so when the broken read throws, expand() sees
            // cancelled and swallows the error.
            cancelled = true;
            // A local copy, since fetchEntries() may clear the field between the check and the
            // call.
            HttpURLConnection running = connection;
            if (running != null) {
                running.disconnect();
            }
        }
    }

    /** Loads and saves a playlist as JSON in the app's private files. */
    public static class PlaylistLoader {
        public enum CancelMode { NONE, CANCEL }

        /**
         * Set from another thread; load() polls it between steps.
         */
        public volatile CancelMode cancelMode = CancelMode.NONE;
        /** Save time of the loaded file, in ms. */
        public long timestamp;

        /**
         * Null until a load succeeds, unless given to the constructor.
         */
        private Playlist playlist;
        private volatile TaskState state = TaskState.PENDING;
        private volatile boolean cancelled;
        private volatile boolean failed;

        public PlaylistLoader() {
        }

        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        /** Throws FileNotFoundException when the file is missing, IOException when it cannot be read. */
        public void load(Context context, String fileName) throws IOException {
            state = TaskState.RUNNING;
            try {
                // Each cancel check returns with no exception and leaves playlist as it was.
                if (isCancelRequested()) {
                    return;
                }
                String text;
                // A missing file throws FileNotFoundException, which the IOException catch marks
                // as failed.
                InputStream in = context.openFileInput(fileName);
                try {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        bytes.write(buffer, 0, count);
                    }
                    // The whole file is read into memory before parsing.
                    text = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
                } finally {
                    in.close();
                }
                if (isCancelRequested()) {
                    return;
                }
                JSONObject json = new JSONObject(text);
                Playlist loaded = new Playlist();
                loaded.id = string(json, "id");
                loaded.title = string(json, "title");
                loaded.author = string(json, "author");
                loaded.link = string(json, "link");
                loaded.description = string(json, "description");
                loaded.imageUrl = string(json, "imageUrl");
                loaded.audioFolder = string(json, "audioFolder");
                loaded.ownerClassName = string(json, "ownerClassName");
                String loadMode = string(json, "loadMode");
                // loadMode is optional; an unknown name throws IllegalArgumentException, which
                // counts as a corrupt file.
                loaded.loadMode = loadMode != null ? LoadMode.valueOf(loadMode) : null;
                // The modes are required: a missing key throws JSONException.
                loaded.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
                loaded.shuffleMode = ShuffleMode.valueOf(json.getString("shuffleMode"));
                loaded.playerState = AudioService.PlaybackState.valueOf(json.getString("playerState"));
                JSONArray items = json.getJSONArray("items");
                for (int i = 0; i < items.length() && !isCancelRequested(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    AudioItem audioItem = new AudioItem(string(item, "uri"), string(item, "title"),
                            string(item, "description"), AudioItem.TrackType.valueOf(item.getString("type")));
                    audioItem.artist = string(item, "artist");
                    audioItem.album = string(item, "album");
                    audioItem.year = string(item, "year");
                    loaded.items.add(audioItem);
                }
                if (isCancelRequested()) {
                    return;
                }
                JSONArray order = json.getJSONArray("order");
                for (int i = 0; i < order.length(); i++) {
                    loaded.order.add(order.getInt(i));
                }
                // Set after the items so isValidIndex checks against the loaded count; a saved
                // index out of range becomes -1.
                loaded.setCurrentIndex(json.getInt("currentIndex"));
                timestamp = json.getLong("timestamp");
                // The only place playlist changes, so a cancelled or failed load keeps the
                // previous one.
                playlist = loaded;
            } catch (JSONException | IllegalArgumentException e) {
                failed = true;
                throw new IOException("Corrupt playlist file " + fileName, e);
            } catch (IOException e) {
                failed = true;
                throw e;
            } finally {
                state = TaskState.FINISHED;
            }
        }

        /** Writes the playlist with the save time as timestamp. */
        public void save(Context context, String fileName) throws IOException {
            state = TaskState.RUNNING;
            try {
                long now = System.currentTimeMillis();
                JSONObject json = new JSONObject();
                // The same value later becomes timestamp, so the stored time and the field agree.
                json.put("timestamp", now);
                json.put("id", playlist.id);
                json.put("title", playlist.title);
                json.put("author", playlist.author);
                json.put("link", playlist.link);
                json.put("description", playlist.description);
                json.put("imageUrl", playlist.imageUrl);
                json.put("audioFolder", playlist.audioFolder);
                json.put("ownerClassName", playlist.ownerClassName);
                // put() with a null value removes the key, so null fields are left out and
                // string() reads them back as null.
                json.put("loadMode", playlist.loadMode != null ? playlist.loadMode.name() : null);
                json.put("repeatMode", playlist.repeatMode.name());
                json.put("shuffleMode", playlist.shuffleMode.name());
                json.put("playerState", playlist.playerState.name());
                json.put("currentIndex", playlist.currentIndex);
                // Saved as is next to the items, so a load restores the shuffled order without
                // shuffling again.
                json.put("order", new JSONArray(playlist.order));
                JSONArray items = new JSONArray();
                for (AudioItem audioItem : playlist.items) {
                    JSONObject item = new JSONObject();
                    item.put("uri", audioItem.uri);
                    item.put("title", audioItem.title);
                    item.put("artist", audioItem.artist);
                    item.put("album", audioItem.album);
                    item.put("year", audioItem.year);
                    item.put("description", audioItem.description);
                    item.put("type", audioItem.type.name());
                    items.put(item);
                }
                json.put("items", items);
                // MODE_PRIVATE replaces any existing file of that name.
                OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                try {
                    out.write(json.toString().getBytes(StandardCharsets.UTF_8));
                } finally {
                    out.close();
                }
                // Set only after the write ends without error.
                timestamp = now;
            } catch (JSONException e) {
                // save() does not set failed; only load() does.
                throw new IOException("Cannot write playlist " + fileName, e);
            } finally {
                state = TaskState.FINISHED;
            }
        }

        /**
         * The context is not used; null when nothing was loaded or given.
         */
        public Playlist getPlaylist(Context context) { return playlist; }
        public boolean isCancelled() { return cancelled; }
        public boolean hasFailed() { return failed; }
        public boolean isPending() { return state == TaskState.PENDING; }
        public boolean isRunning() { return state == TaskState.RUNNING; }

        /** Reads the cancel mode, which another thread may set while a load runs. */
        private boolean isCancelRequested() {
            // Latches: once CANCEL is seen, cancelled stays true even if cancelMode goes back to
            // NONE.
            if (cancelMode == CancelMode.CANCEL) {
                cancelled = true;
            }
            return cancelled;
        }

        private static String string(JSONObject json, String name) throws JSONException {
            // isNull is true for a missing key or a JSON null, so both read as null; other values
            // come back as their text.
            return json.isNull(name) ? null : json.getString(name);
        }
    }
}
