/*
 * Reports files created in one local directory through a java.nio WatchService registered for
 * ENTRY_CREATE events only. Each run polls without blocking. If a key is ready, it turns that
 * key's events into DSFile entries with absolute file URIs, keeping only entries that are regular
 * files when checked, and passes them to the callback. The key is then reset so that later events
 * can be queued.
 */
package com.weltavia.dcfs.datastorage.watcher.thread;

import com.weltavia.dcfs.datastorage.DSFile;
import com.weltavia.dcfs.datastorage.DSProtocol;
import com.weltavia.dcfs.datastorage.watcher.DataWatchCallback;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.stream.Collectors;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class FileWatchServiceThread extends WatchThread {

    private static final Logger LOG = LogManager.getLogger(FileWatchServiceThread.class);

    WatchService watchService = FileSystems.getDefault().newWatchService();
    WatchKey watchKey;
    Path directory, dir, file;

    public FileWatchServiceThread(String path, DataWatchCallback callback) throws IOException, URISyntaxException {
        super(callback);
        // Paths.get accepts only a URI its file system provider handles, such as an absolute
        // "file:" URI; any other URI makes the constructor throw.
        this.directory = Paths.get(new URI(path));
        register();
    }

    private void register() {
        try {
            this.directory.register(watchService, StandardWatchEventKinds.ENTRY_CREATE);
        } catch (IOException ex) {
            LOG.error("Failed to register ta file watcher. (" + ex + ")");
            // When the registration is called from the constructor, this exception makes
            // construction fail.
            throw new UncheckedIOException(ex);
        }
    }

    @Override
    public void run() {
        try {
            // poll returns null at once when no key is queued, and then the callback is not
            // called; at most one key is handled per run.
            watchKey = this.watchService.poll();
            if (watchKey != null) {
                dir = (Path) watchKey.watchable();
                this.files = watchKey.pollEvents().stream().filter(ev -> {
                    file = dir.resolve((Path) ev.context());
                    // Directories, and entries already deleted when checked, are dropped here.
                    return file.toFile().isFile();
                })
                                    .map(ev -> {
                                        // The name is resolved again because the shared file field
                                        // is overwritten for each event.
                                        file = dir.resolve((Path) ev.context());
                                        return new DSFile(DSProtocol.FILE, file.getFileName().toString(), file.toAbsolutePath().toUri()
                                                                .toString());
                                    }).collect(Collectors.toList());
                this.callback.onFileWatching(this.files);
            }
        } catch (ClosedWatchServiceException ex) {
            register();
        } catch (Exception ex) {
            LOG.error("An error occurred while monitoring Local data. (" + ex + ")");
        } finally {
            if (watchKey != null) {
                // Until it is reset, a signalled key queues no further events from the directory,
                // so skipping this would end the watching after the first batch.
                watchKey.reset();
            }
        }
    }

    @Override
    public void close() throws IOException {
        if (this.watchService != null) {
            this.watchService.close();
        }
    }
}
