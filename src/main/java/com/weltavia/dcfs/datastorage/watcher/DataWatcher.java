/*
 * Turns a path's URI scheme into one of four polling watchers and runs it on a single-thread
 * scheduler so that each round's new files reach the callback. The constructor fixes the interval,
 * taking the configured default when -1 is passed, and picks the watcher class before anything is
 * scheduled. startWatcher calls the watcher's start and then schedules it. stopWatcher cancels it
 * and shuts the executor down. startWatcher may be called again after a stop, and close stops the
 * schedule before closing the watcher.
 */
package com.weltavia.dcfs.datastorage.watcher;

import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_API_DATAWATCHER_INTERVAL;
import static com.weltavia.dcfs.config.DcfsConfigKeys.DCFS_API_DATAWATCHER_INTERVAL_DEFAULT;

import com.weltavia.dcfs.config.DcfsConfiguration;
import com.weltavia.dcfs.datastorage.watcher.thread.FTPWatchThread;
import com.weltavia.dcfs.datastorage.watcher.thread.FileWatchThread;
import com.weltavia.dcfs.datastorage.watcher.thread.HDFSWatchThread;
import com.weltavia.dcfs.datastorage.watcher.thread.NFSWatchThread;
import com.weltavia.dcfs.datastorage.watcher.thread.WatchThread;
import com.weltavia.dcfs.exception.DcfsException;

import java.io.Closeable;
import java.io.IOException;
import java.net.URI;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataWatcher implements Closeable {

    private static final Logger LOG = LoggerFactory.getLogger(DataWatcher.class);

    private WatchThread watchThread;
    private ScheduledExecutorService watchService;
    private final int watchInterval;
    private ScheduledFuture<?> watchFuture = null;

    /**
     * DataWatcher 객체 생성
     * 
     * @param path     scheme ://user:password@host:port/path?password=password
     * @param callback onFileWatching callback function
     * @throws Exception
     */
    public DataWatcher(String path, DataWatchCallback callback) throws Exception {
        this(path, callback, -1);
    }

    /**
     * DataWatcher 객체 생성
     * 
     * @param path     scheme ://user:password@host:port/path?password=password
     * @param callback onFileWatching callback function
     * @param interval watcher interval
     * @throws Exception
     */
    public DataWatcher(String path, DataWatchCallback callback, int interval) throws Exception {
        DcfsConfiguration conf = DcfsConfiguration.getDcfsConfiguration();
        int watchIntervalDefault = conf.getInt(DCFS_API_DATAWATCHER_INTERVAL, DCFS_API_DATAWATCHER_INTERVAL_DEFAULT);
        // Only -1 selects the configured default; 0 or another negative value is kept, and
        // scheduleWithFixedDelay rejects a delay that is not positive when startWatcher runs.
        watchInterval = interval == -1 ? watchIntervalDefault : interval;
        watchService = Executors.newSingleThreadScheduledExecutor();
        init(path, callback);
    }

    private void init(String path, DataWatchCallback callback) throws Exception {
        URI uri = new URI(path);
        String scheme = uri.getScheme().toUpperCase();
        switch (scheme) {
        case "FILE":
            watchThread = new FileWatchThread(path, callback);
            break;
        case "HDFS":
            watchThread = new HDFSWatchThread(path, callback);
            break;
        case "FTP":
            watchThread = new FTPWatchThread(path, callback);
            break;
        case "NFS":
            watchThread = new NFSWatchThread(path, callback);
            break;
        default:
            // Any other scheme, for example "s3", makes the constructor throw, so no half-built
            // watcher is returned.
            throw new DcfsException("Scheme \"" + scheme + "\" not supported.");
        }
    }

    public void startWatcher() {
        // A non-null future means a schedule is active, so a second start call does nothing until
        // stopWatcher clears it.
        if (watchThread != null && watchFuture == null) {
            // stopWatcher shuts the executor down, and a shut-down executor rejects new tasks, so
            // restarting needs a fresh one.
            if (watchService.isShutdown()) {
                watchService = Executors.newSingleThreadScheduledExecutor();
            }
            watchThread.start();
            // The first round runs at once, and each later round begins watchInterval seconds
            // after the previous one ends, so rounds never overlap.
            watchFuture = watchService.scheduleWithFixedDelay(watchThread, 0, watchInterval, TimeUnit.SECONDS);
        }
    }

    public void stopWatcher() {
        if (watchFuture != null) {
            watchThread.stop();
            // cancel(true) interrupts a round that is in progress; clearing the future lets
            // startWatcher schedule again.
            watchFuture.cancel(true);
            watchFuture = null;
            watchService.shutdownNow();
        }
    }

    @Override
    public void close() throws IOException {
        stopWatcher();
        watchThread.close();
    }

    /**
     * Joining the current thread never finishes by itself, so the caller blocks until it is
     * interrupted, and then it returns quietly.
     */
    public void sync() {
        try {
            Thread.currentThread().join();
        } catch (InterruptedException ignored) {
        }
    }
}
