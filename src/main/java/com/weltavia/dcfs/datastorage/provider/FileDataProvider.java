/*
 * Local-filesystem provider: listFiles returns the regular entries directly inside a directory as
 * FILE descriptors with file URIs. getDSFile copies the file behind such a URI into the temp
 * folder and returns the copy's absolute path, or null on failure.
 */
package com.weltavia.dcfs.datastorage.provider;

import com.weltavia.dcfs.datastorage.DSFile;
import com.weltavia.dcfs.datastorage.DSProtocol;
import com.weltavia.dcfs.datastorage.DataStorage;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class FileDataProvider extends DataStorage {
    private static final Logger LOG = LogManager.getLogger(FileDataProvider.class);

    public FileDataProvider() {
        super();
        this.protocol = DSProtocol.FILE;
    }

    @Override
    public List<DSFile> listFiles(String path) throws Exception {
        if (!path.startsWith("file://") && !path.startsWith("FILE://")) {
            path = "file://" + path;
        }

        // Files.list is not recursive, and try-with-resources closes its stream.
        try (Stream<Path> fileList = Files.list(Paths.get(new URI(path)))) {
            return fileList.filter(f -> !Files.isDirectory(f))
                    .map(f -> new DSFile(DSProtocol.FILE, f.getFileName().toString(), f.toAbsolutePath().toUri().toString())).collect(Collectors.toList());
        }
    }

    @Override
    public String getDSFile(DSFile dsFile) {
        Path dst;
        try {
            checkProtocol(dsFile);
            Path src = Paths.get(new URI(dsFile.getFilePath()));
            dst = Paths.get(generateFileName(dsFile));

            // The temp folder is created first. Files.copy without options fails when the
            // generated name already exists, and that failure returns null.
            Files.createDirectories(this.tempDirectory);
            Files.copy(src, dst);
        } catch (Exception ex) {
            LOG.error("Failed to get DSFile: " + dsFile.getFilePath() + " (" + ex + ")");
            return null;
        }
        return dst.toAbsolutePath().toString();
    }
}
