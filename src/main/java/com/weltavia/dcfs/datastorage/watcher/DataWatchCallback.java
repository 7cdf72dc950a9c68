/*
 * Receives the files a watcher found new in one polling round.
 */
package com.weltavia.dcfs.datastorage.watcher;

import com.weltavia.dcfs.datastorage.DSFile;

import java.util.List;

public interface DataWatchCallback {

    void onFileWatching(List<DSFile> files) throws Exception;
}
