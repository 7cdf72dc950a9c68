/*
 * Lists and copies files from a Hadoop file system given by path URIs, keeping one FileSystem
 * handle across calls. getFS replaces that handle only when needed, listFiles returns the plain
 * files directly under a directory, and getDSFile copies one file into the local temp directory,
 * returning its local path or null on failure.
 */
package com.weltavia.dcfs.datastorage.provider;

import com.weltavia.dcfs.datastorage.DSFile;
import com.weltavia.dcfs.datastorage.DSProtocol;
import com.weltavia.dcfs.datastorage.DataStorage;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class HDFSDataProvider extends DataStorage {
    private static final Logger LOG = LogManager.getLogger(HDFSDataProvider.class);
    FileSystem hdfsFs;
    private final Configuration conf;

    public HDFSDataProvider() {
        super();
        this.protocol = DSProtocol.HDFS;
        conf = new Configuration();

    }

    private void getFS(Path path) throws IOException {
        if (hdfsFs == null || !hdfsFs.getScheme().equals("hdfs")
                || !Objects.equals(hdfsFs.getUri().getAuthority(), path.toUri().getAuthority())) {
            LOG.error("getFS start");
            LOG.error(path.toUri().toString());
            LOG.error(path.toUri().getScheme());
            try {
                hdfsFs = FileSystem.get(path.toUri(), conf);
            } catch(Exception ex) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                ex.printStackTrace(pw);
                LOG.error("[getFS]stackTrace = " + sw.toString());
                LOG.error("[getFS]" + ex.getMessage());
                // The failure is rethrown after logging, leaving hdfsFs at its earlier value.
                throw ex;
            }
            LOG.error("getFS end");
        }
    }

    @Override
    public List<DSFile> listFiles(String path) throws Exception {
        try {
            Path hdfsPath = new Path(path);
            getFS(hdfsPath);

            // Directories are dropped; each DSFile keeps the path string reported by the listing,
            // so getDSFile can read it back.
            return Arrays.stream(hdfsFs.listStatus(hdfsPath)).filter(FileStatus::isFile)
                    .map(f -> new DSFile(DSProtocol.HDFS, f.getPath().getName(), f.getPath().toString()))
                    .collect(Collectors.toList());
        } catch (Exception ex) {
            LOG.error(ex.getMessage());
            throw ex;
        }
    }

    @Override
    public String getDSFile(DSFile dsFile) {
        Path dst;
        try {
            checkProtocol(dsFile);
            Path src = new Path(dsFile.getFilePath());
            dst = new Path(generateFileName(dsFile));
            getFS(src);
            Files.createDirectories(this.tempDirectory);
            hdfsFs.copyToLocalFile(src, dst);
        } catch (Exception ex) {
            LOG.error("Failed to get DSFile: " + dsFile.getFilePath() + " (" + ex + ")");
            // Errors are logged and turned into a null result rather than thrown.
            return null;
        }
        return dst.toString();
    }
}
