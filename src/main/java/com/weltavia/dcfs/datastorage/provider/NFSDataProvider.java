package com.weltavia.dcfs.datastorage.provider;

import com.emc.ecs.nfsclient.nfs.io.Nfs3File;
import com.emc.ecs.nfsclient.nfs.io.NfsFileInputStream;
import com.emc.ecs.nfsclient.nfs.nfs3.Nfs3;
import com.emc.ecs.nfsclient.rpc.CredentialUnix;
import com.weltavia.dcfs.datastorage.DSFile;
import com.weltavia.dcfs.datastorage.DSProtocol;
import com.weltavia.dcfs.datastorage.DataStorage;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class NFSDataProvider extends DataStorage {
    private static final Logger LOG = LogManager.getLogger(NFSDataProvider.class);
    Nfs3 client;
    Nfs3File nfsFile;

    String nfsHost = "";
    String nfsExportedPath = "";

    NfsFileInputStream inputStream;
    BufferedInputStream bis;

    public NFSDataProvider() {
        super();
        this.protocol = DSProtocol.NFS;
    }

    private void connect() throws IOException {
        try {
            this.client = new Nfs3(nfsHost, nfsExportedPath, new CredentialUnix(), 3);
        } catch (IOException ex) {
            // Keep no client of an earlier server: the next call connects again.
            this.client = null;
            throw ex;
        }
    }

    private void uriParser(String path) throws URISyntaxException {
        URI uri = new URI(path);
        this.nfsHost = uri.getHost();
        this.nfsExportedPath = uri.getPath();
        LOG.info("[NFSDataProvider::uriParser] \n nfsHost = " + uri.getHost() + " \n nfsExportedPath = " + uri.getPath());
    }

    @Override
    public List<DSFile> listFiles(String path) throws Exception {
        LOG.info("[NFSDataProvider::listFiles] 1");
        uriParser(path);
        LOG.info("[NFSDataProvider::listFiles] 2");
        connect();
        LOG.info("[NFSDataProvider::listFiles] 3");

        this.nfsFile = new Nfs3File(client, "/");
        LOG.info("[NFSDataProvider::listFiles] 4");
        // Directories and entries whose type cannot be read are dropped; each kept file's path
        // joins the host with its path inside the export, and parameter1 carries the export so
        // getDSFile can connect to it again.
        return this.nfsFile.listFiles().stream()
                .filter(f -> {
                    LOG.info("[NFSDataProvider::listFiles] f = " + f.getName());
                    try {
                        return f.isFile();
                    } catch (IOException e) {
                        return false;
                    }
                })
                .map(f -> new DSFile(DSProtocol.NFS, f.getName(), "nfs://" +nfsHost + f.getPath())
                        .setParameter1(nfsExportedPath)).collect(Collectors.toList());
    }

    @Override
    public String getDSFile(DSFile dsFile) {
        Path dst = Paths.get(generateFileName(dsFile));
        try {
            checkProtocol(dsFile);
            URI uri = new URI(dsFile.getFilePath());

            if (client == null || !nfsHost.equals(uri.getHost()) || !nfsExportedPath.equals(dsFile.getParameter1())) {
                this.nfsHost = uri.getHost();
                this.nfsExportedPath = dsFile.getParameter1();
                connect();
            }

            // The file is opened by name at the export root, so only the name, not the URI path,
            // selects it.
            this.nfsFile = new Nfs3File(client, "/" + dsFile.getFileName());
            this.inputStream = new NfsFileInputStream(nfsFile);
            this.bis = new BufferedInputStream(this.inputStream);

            try {
                Files.createDirectories(this.tempDirectory);
                Files.copy(this.bis, dst);
            } finally {
                this.bis.close();
                this.inputStream.close();
            }

            nfsFile = null;
        } catch (Exception ex) {
            LOG.error("Failed to get DSFile: " + dsFile.getFilePath() + " (" + ex + ")");
            return null;
        }
        return dst.toString();
    }
}
