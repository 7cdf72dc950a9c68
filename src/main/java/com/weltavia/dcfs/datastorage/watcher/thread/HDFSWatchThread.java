/*
 * Polls an HDFS path once per run call and reports the files modified since the previous round to
 * the callback. A file is kept when its modification time lies in the window (lastCheck,
 * currentTime] and its path is not held in lastList. The reported paths are recorded with the
 * round's time, and the window start moves up to the current time.
 */
package com.weltavia.dcfs.datastorage.watcher.thread;

import com.weltavia.dcfs.datastorage.DSFile;
import com.weltavia.dcfs.datastorage.DSProtocol;
import com.weltavia.dcfs.datastorage.watcher.DataWatchCallback;

import java.io.IOException;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class HDFSWatchThread extends WatchThread {

    private static final Logger LOG = LogManager.getLogger(HDFSWatchThread.class);

    private final Path hdfsPath;
    FileSystem hdfsFs;

    public HDFSWatchThread(String path, DataWatchCallback callback) throws IOException {
        super(callback);
        this.hdfsPath = new Path(path);
        // The file system is chosen from the path's URI with a default Configuration; connection
        // failures surface here as IOException.
        this.hdfsFs = FileSystem.get(this.hdfsPath.toUri(), new Configuration());
    }

    @Override
    public void run() {
        try {
            currentTime = System.currentTimeMillis();
            // Entries expire 15 s after being recorded: one stored at 100000 is removed in the
            // first round whose time is 115000 or later.
            lastList.values().removeIf(v -> currentTime - v >= 15000);
            this.files = Arrays.stream(this.hdfsFs.listStatus(this.hdfsPath))
                                .filter(fileStatus -> fileStatus.isFile() && fileStatus.getModificationTime() > lastCheck && fileStatus.getModificationTime() <= currentTime && (!lastList.containsKey(fileStatus.getPath()
                                                        .toString())))
                                .map(f -> new DSFile(DSProtocol.HDFS, f.getPath().getName(), f.getPath().toString()))
                                .collect(Collectors.toList());
            this.files.forEach(v -> {
                lastList.put(v.getFilePath(), currentTime);
            });
            this.lastCheck = currentTime;
            this.callback.onFileWatching(this.files);
        } catch (Exception ex) {
            LOG.error("An error occurred while monitoring HDFS data. (" + ex + ")");
        }
    }

    @Override
    public void close() throws IOException {
    }
}
