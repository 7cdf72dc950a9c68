package com.weltavia.dcfs.datastorage;

import com.weltavia.dcfs.datastorage.watcher.DataWatchCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/** Records what a DataWatcher reports, round by round. */
public class WatchRecorder implements DataWatchCallback {
    /**
     * Synchronized because the watcher's thread adds while the test thread reads; onFileWatching
     * locks this recorder, not the list.
     */
    public final List<DSFile> files = Collections.synchronizedList(new ArrayList<>());
    private int rounds;

    @Override
    public synchronized void onFileWatching(List<DSFile> found) {
        files.addAll(found);
        rounds++;
        // Wakes awaitRounds.
        notifyAll();
    }

    /** The reported paths, sorted: a round reports its files in the order the server lists them. */
    public List<String> paths() {
        // Streaming over a synchronized list needs the list's own lock held by hand.
        synchronized (files) {
            return files.stream().map(DSFile::getFilePath).sorted().collect(Collectors.toList());
        }
    }

    /** Waits for n more rounds after the current one (a round runs each interval). */
    public synchronized void awaitRounds(int n) throws InterruptedException {
        int target = rounds + n;
        // Gives up 60 s after the call; wait(1000) rechecks the deadline at least once a second.
        long end = System.currentTimeMillis() + 60000;
        while (rounds < target && System.currentTimeMillis() < end) {
            wait(1000);
        }
        // Fails with the number of rounds actually seen.
        if (rounds < target) {
            throw new AssertionError("the watcher ran " + rounds + " rounds, expected " + target);
        }
    }
}
