/*
 * Base for data-store providers that list files under a path and copy a described file into a
 * local temp folder. getDataStorage picks a provider by protocol, and a provider sets protocol in
 * its constructor so that checkProtocol rejects files of any other kind.
 */
package com.weltavia.dcfs.datastorage;

import com.weltavia.dcfs.datastorage.provider.FTPDataProvider;
import com.weltavia.dcfs.datastorage.provider.FileDataProvider;
import com.weltavia.dcfs.datastorage.provider.HDFSDataProvider;
import com.weltavia.dcfs.datastorage.provider.NFSDataProvider;
import com.weltavia.dcfs.exception.DcfsException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public abstract class DataStorage {
    private static final Logger LOG = LogManager.getLogger(DataStorage.class);
    private final SecureRandom rnd;
    protected final Path tempDirectory;
    protected final Path currentDirectory;
    protected DSProtocol protocol;

    protected DataStorage() {
        this.rnd = new SecureRandom();
        this.currentDirectory = Paths.get(System.getProperty("user.dir"));
        // The temp folder is fixed as dcfs_temp inside the JVM's working directory when the
        // instance is built.
        this.tempDirectory = Paths.get(currentDirectory + "/dcfs_temp");
    }

    public abstract String getDSFile(DSFile dsFile);

    public abstract List<DSFile> listFiles(String cPath) throws Exception;

    public static DataStorage getFileDataStorage() {
        return new FileDataProvider();
    }

    public static DataStorage getHDFSDataStorage() {
        return new HDFSDataProvider();
    }

    public static DataStorage getNFSDataStorage() {
        return new NFSDataProvider();
    }

    public static DataStorage getFTPDataStorage() {
        return new FTPDataProvider();
    }

    public static DataStorage getDataStorage(DSProtocol protocol) {
        // Switching on a null protocol throws NullPointerException, and each of the four constants
        // has its own case, so none of them reaches the default.
        switch (protocol) {
            case HDFS: return getHDFSDataStorage();
            case FILE: return getFileDataStorage();
            case NFS: return getNFSDataStorage();
            case FTP: return getFTPDataStorage();
            default: return null;
        }
    }

    protected void checkProtocol(DSFile dsFile) throws DcfsException {
        if (dsFile.getProtocol() != this.protocol) {
            throw new DcfsException("Unsupported Protocol `" + dsFile.getProtocol() + "`");
        }
    }

    public boolean deleteLocalFile(String filePath) {
        // Any failure, including a missing file, is logged and reported as false instead of being
        // thrown.
        try {
            Files.delete(Paths.get(filePath));
            return true;
        } catch (Exception ex) {
            LOG.error("Failed to delete local file: " + filePath + " (" + ex + ")");
            return false;
        }
    }

    protected String generateFileName(DSFile dsFile) {
        // nextInt(89999) yields 0 to 89998, so the prefix runs from 10000 to 99998; for example,
        // working directory /work and file a.txt give /work/dcfs_temp/12345_a.txt. The folder
        // itself is not created here.
        return String.format("%s/dcfs_temp/%d_%s", currentDirectory, rnd.nextInt(89999) + 10000, dsFile.getFileName());
    }
}
