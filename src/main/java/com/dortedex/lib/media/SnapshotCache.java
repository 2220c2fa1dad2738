/*
 * Holds one process-wide cache of bitmaps keyed by string, each stamped with its insertion time.
 * Each entry is weighed by its byte count against a budget of a seventh of the app's heap class,
 * and least recently used entries are evicted once the total exceeds it. Reads ignore age, so
 * callers run validateSnapshot to drop entries older than a minute.
 */
package com.dortedex.lib.media;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.media.data.Snapshot;

public class SnapshotCache extends LruCache<String, Snapshot> {

    private static final int CACHE_TIMEOUT_MILLIS = 60 * 1000; // 60 seconds

    private SnapshotCache(final Context context) {
        super(calculateCacheSize(context));
    }

    public static SnapshotCache getInstance() {
        return SnapShotCacheHolder.INSTANCE;
    }

    public boolean addSnapshotToMemoryCache(final String key, final Bitmap bitmap) {
        AxisLog.v("Adding Snapshot for: " + key);
        if (key == null || bitmap == null) {
            return false;
        }
        // put replaces any entry under the same key, so re-adding a key resets its age.
        final Snapshot snapshot = new Snapshot(System.currentTimeMillis(), bitmap);
        put(key, snapshot);
        return true;
    }

    public Bitmap getBitmap(final String key) {
        // A single get both checks and reads the entry, so it cannot be evicted in between.
        final Snapshot snapshot = get(key);
        if (snapshot == null) {
            return null;
        } else {
            return snapshot.getBitmap();
        }
    }

    public Snapshot getSnapshot(final String key) {
        return get(key);
    }

    // Drops snapshot when expired
    public void validateSnapshot(final String key) {
        final Snapshot snapshot = get(key);
        if (snapshot == null) {
            return;
        }
        final long currentTime = System.currentTimeMillis();
        // The comparison is strictly greater, so an entry exactly 60000 ms old is kept. The get
        // above also marks the entry as recently used.
        if ((currentTime - snapshot.getTimestamp()) > CACHE_TIMEOUT_MILLIS) {
            AxisLog.v("Snapshot has Expired   " + key);
            remove(key);
        }
    }

    @Override
    protected int sizeOf(final String key, final Snapshot snapshot) {
        // Returns bytes, matching the byte budget from calculateCacheSize.
        return snapshot.getBitmap().getByteCount();
    }

    private static int calculateCacheSize(final Context context) {
        final int cacheSizeDivisor = 7;

        //Check if using large heap
        final ActivityManager am = getService(context, Context.ACTIVITY_SERVICE);
        final boolean hasLargeHeap = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
        // Example: a memoryClass of 256 gives 256*1048576/7 = 38347922 bytes. The long cast keeps
        // the product from overflowing int once memoryClass reaches 2048.
        final int memoryClass = hasLargeHeap ? am.getLargeMemoryClass() : am.getMemoryClass();

        //Calculate cache size in bytes
        return (int) ((long) memoryClass * 1024 * 1024 / cacheSizeDivisor);
    }

    private static <T> T getService(final Context context, final String serviceName) {
        @SuppressWarnings("unchecked")
        final T service = (T) context.getSystemService(serviceName);
        return service;
    }

    private static class SnapShotCacheHolder {
        /**
         * Built on the first getInstance call, so ContextProvider.context must already be set by
         * then.
         */
        private static final SnapshotCache INSTANCE = new SnapshotCache(ContextProvider.context);
    }
}
