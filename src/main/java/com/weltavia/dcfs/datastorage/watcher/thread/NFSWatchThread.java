/*
 * Polls the top directory of an NFSv3 export and reports each regular file modified after the last
 * check and no later than the start of the round, skipping paths reported within the last 15
 * seconds. The constructor takes the host and export path from the URI and builds the Nfs3 client.
 * Each run lists "/" under the export, records the matches in lastList, sets lastCheck to the
 * round's start time and calls the callback. close releases nothing.
 */
package com.weltavia.dcfs.datastorage.watcher.thread;

import com.emc.ecs.nfsclient.nfs.io.Nfs3File;
import com.emc.ecs.nfsclient.nfs.nfs3.Nfs3;
import com.emc.ecs.nfsclient.rpc.CredentialUnix;
import com.weltavia.dcfs.datastorage.DSFile;
import com.weltavia.dcfs.datastorage.DSProtocol;
import com.weltavia.dcfs.datastorage.watcher.DataWatchCallback;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.stream.Collectors;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class NFSWatchThread extends WatchThread {

    private static final Logger LOG = LogManager.getLogger(NFSWatchThread.class);

    Nfs3 client;
    Nfs3File nfsFiles;
    String nfsHost = "";
    String nfsExported = "";

    public NFSWatchThread(String path, DataWatchCallback callback) throws Exception {
        super(callback);
        uriParser(path);
        this.client = new Nfs3(this.nfsHost, this.nfsExported, new CredentialUnix(), 3);
    }

    protected void uriParser(String path) throws URISyntaxException {
        URI uri = new URI(path);
        this.nfsHost = uri.getHost();
        this.nfsExported = uri.getPath();
    }

    @Override
    public void run() {
        try {
            currentTime = System.currentTimeMillis();
            // "/" is the root of the export, and only its direct children are listed, so files in
            // subdirectories are not reported.
            this.nfsFiles = new Nfs3File(this.client, "/");
            // Entries expire 15000 ms after they are recorded; a path recorded at 100000 ms is
            // dropped by the first round at or after 115000 ms.
            lastList.values().removeIf(v -> currentTime - v >= 15000);
            this.files = this.nfsFiles.listFiles()
                                .stream()
                                .filter(f -> {
                                    try {
                                        return f.isFile() && f.lastModified() > lastCheck && f.lastModified() <= currentTime && (!lastList.containsKey("nfs://" + this.nfsHost + f.getPath()));
                                    } catch (IOException ex) {
                                        // an unread file ends this round before lastCheck moves past it: the next round reads it again
                                        throw new UncheckedIOException(ex);
                                    }
                                })
                                .map(f -> new DSFile(DSProtocol.NFS, f.getName(), "nfs://" + this.nfsHost + f.getPath()).setParameter1(this.nfsExported))
                                .collect(Collectors.toList());
            this.files.forEach(v -> {
                lastList.put(v.getFilePath(), currentTime);
            });

            // Unlike the FTP watcher, there is no one-second look-back, so the next window starts
            // exactly where this one ended.
            this.lastCheck = currentTime;
            this.callback.onFileWatching(this.files);
        } catch (Exception ex) {
            LOG.error("An error occurred while monitoring NFS data. (" + ex + ")");
        }
    }

    @Override
    public void close() throws IOException {
    }
}
