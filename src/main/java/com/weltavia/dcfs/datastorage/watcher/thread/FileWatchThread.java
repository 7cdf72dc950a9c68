/*
 * Polls a local directory once per run call and passes the regular files created since the
 * previous round to the callback as DSFile entries. Each round keeps files whose creation time
 * falls between lastCheck and the current clock and skips paths already in lastList. It then
 * records the reported paths with the round's time before moving lastCheck.
 */
package com.weltavia.dcfs.datastorage.watcher.thread;

import com.weltavia.dcfs.datastorage.DSFile;
import com.weltavia.dcfs.datastorage.DSProtocol;
import com.weltavia.dcfs.datastorage.watcher.DataWatchCallback;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class FileWatchThread extends WatchThread {

    private static final Logger LOG = LogManager.getLogger(FileWatchThread.class);

    Path directory;

    public FileWatchThread(String path, DataWatchCallback callback) throws URISyntaxException {
        super(callback);
        // The path is parsed as a URI, so it must be given in URI form; a malformed string throws
        // URISyntaxException.
        this.directory = Paths.get(new URI(path));
    }

    @Override
    public void run() {
        try {
            currentTime = System.currentTimeMillis();
            try (Stream<Path> fileList = Files.list(directory)) {
                // Forgets entries recorded at or before the window start, since a file recorded
                // that early was also created that early and cannot match the window again; after
                // stop() sets lastCheck to 0 nothing is removed.
                lastList.values().removeIf(v -> v <= lastCheck);
                this.files = fileList.filter(f -> {
                    try {
                        BasicFileAttributes attr = Files.readAttributes(f.toAbsolutePath(), BasicFileAttributes.class);
                        return f.toFile().isFile() && attr.creationTime().toMillis() > lastCheck && attr.creationTime().toMillis() <= currentTime && !lastList.containsKey(f.toAbsolutePath().toUri().toString());
                    } catch (IOException ex) {
                        // A file whose attributes can't be read, for example one deleted between
                        // listing and reading, is left out of this round.
                        return false;
                    }
                })
                                    .map(f -> new DSFile(DSProtocol.FILE, f.getFileName().toString(), f.toAbsolutePath().toUri()
                                                            .toString())).collect(Collectors.toList());
                this.files.forEach(v -> {
                    lastList.put(v.getFilePath(), currentTime);
                });
            }
            // creation times lag the clock (coarse file system clocks):
            // look a second back next round; lastList keeps a file from being reported twice
            this.lastCheck = currentTime - 1000;
            this.callback.onFileWatching(this.files);
        } catch (Exception ex) {
            LOG.error("An error occurred while monitoring Local data. (" + ex + ")");
        }
    }

    @Override
    public void close() throws IOException {
    }
}
