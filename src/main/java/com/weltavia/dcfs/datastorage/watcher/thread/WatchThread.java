/*
 * Shared polling state: the round's time window and lastList, which maps each reported file path
 * to the round time that reported it.
 */
package com.weltavia.dcfs.datastorage.watcher.thread;

import com.weltavia.dcfs.datastorage.DSFile;
import com.weltavia.dcfs.datastorage.watcher.DataWatchCallback;

import java.io.Closeable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class WatchThread implements Runnable, Closeable {

    protected List<DSFile> files;
    protected final DataWatchCallback callback;
    protected Long lastCheck;
    protected Long currentTime;
    protected final Map<String, Long> lastList;

    protected WatchThread(DataWatchCallback callback) {
        this.callback = callback;
        lastList = new HashMap<>();
    }

    public void start() {
        lastList.clear();
        // Starting the window 15 s ahead makes the first round report nothing; that round then
        // moves lastCheck back to about its own time.
        lastCheck = System.currentTimeMillis() + 15000;
    }

    public void stop() {
        // The next round then considers every file not held in lastList.
        lastCheck = 0L;
    }
}
