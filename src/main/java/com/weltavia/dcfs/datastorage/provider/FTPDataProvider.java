/*
 * Lists and downloads files on an FTP server named by a URI that may carry user, password and
 * query parameters. Each public call parses its URI into the package-visible fields, then connects
 * the one shared FTPClient with them and disconnects it in a finally block, so parsing must
 * precede connecting and the fields reflect the latest call. listFiles hands out full file URIs,
 * query included, which getDSFile parses again to reach the same server and file.
 */
package com.weltavia.dcfs.datastorage.provider;

import com.weltavia.dcfs.datastorage.DSFile;
import com.weltavia.dcfs.datastorage.DSProtocol;
import com.weltavia.dcfs.datastorage.DataStorage;
import com.weltavia.dcfs.exception.DcfsException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class FTPDataProvider extends DataStorage {

    private static final Logger LOG = LogManager.getLogger(FTPDataProvider.class);
    private final FTPClient client;

    String ftpHost = "";
    int ftpPort = -1;
    String ftpUsername = "";
    String ftpPassword = "";
    String ftpDirectory = "";
    String ftpFullPath = "";
    String ftpQuery = "";

    public FTPDataProvider() {
        super();
        this.client = new FTPClient();
        this.client.setControlEncoding("UTF-8");
        this.protocol = DSProtocol.FTP;
    }

    /**
     * Login's own result is not checked, but the reply code read afterwards still comes from the
     * login because setting keep-alive sends no command, so a refused login raises DcfsException.
     * Binary type is set last so downloads are copied byte for byte.
     */
    private void connect() throws DcfsException, IOException {
        client.connect(ftpHost, ftpPort);
        client.enterLocalPassiveMode();
        client.login(ftpUsername, ftpPassword);
        client.setKeepAlive(true);
        if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
            throw new DcfsException("FTP Connection failed.");
        }
        client.setFileType(FTP.BINARY_FILE_TYPE);
    }

    private void uriParser(String path) throws URISyntaxException {
        URI uri = new URI(path);
        ftpHost = uri.getHost();
        ftpPort = uri.getPort();
        ftpDirectory = uri.getPath();
        ftpFullPath = uri.getScheme() + "://" + uri.getRawAuthority() + uri.getRawPath();
        ftpQuery = uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery();

        // A URI without a port yields -1, so the standard FTP port is used instead.
        if (ftpPort == -1) {
            ftpPort = FTP.DEFAULT_PORT;
        }

        ftpUsername = uri.getUserInfo();

        List<NameValuePair> queryParams = URLEncodedUtils.parse(uri, StandardCharsets.UTF_8);
        Map<String, String> paramsMap = new HashMap<>();
        queryParams.forEach(param -> {
            paramsMap.put(param.getName(), param.getValue());
        });

        // A password query parameter takes precedence; otherwise user info "user:pw" gives
        // password "pw" and user name "user"; with neither, ftpPassword keeps the value an earlier
        // call left.
        if (paramsMap.containsKey("password")) {
            ftpPassword = paramsMap.get("password");
        } else if (ftpUsername != null && ftpUsername.contains(":")) {
            ftpPassword = ftpUsername.split(":", 2)[1];
            ftpUsername = ftpUsername.split(":")[0];
        }
    }

    @Override
    public List<DSFile> listFiles(String path) throws Exception {
        uriParser(path);
        try {
            connect();

            return Arrays.stream(this.client.mlistDir(ftpDirectory, FTPFile::isFile))
                    .filter(FTPFile::isFile)
                    .map(ftpFile -> new DSFile(DSProtocol.FTP, ftpFile.getName(), ftpFullPath + "/" + ftpFile.getName() + ftpQuery))
                    .collect(Collectors.toList());
        } finally {
            client.disconnect();
        }
    }

    @Override
    public String getDSFile(DSFile dsFile) {
        Path dst = Paths.get(generateFileName(dsFile));
        try {
            checkProtocol(dsFile);
            uriParser(dsFile.getFilePath());
            connect();

            Files.createDirectories(this.tempDirectory);
            try (OutputStream os = Files.newOutputStream(dst)) {
                // Here ftpDirectory holds the path of the file itself, taken from the file URI; a
                // false result means the server refused the transfer, and its reply text goes into
                // the message.
                if (!this.client.retrieveFile(ftpDirectory, os)) {
                    throw new DcfsException("FTP transfer failed. (" + client.getReplyString().trim() + ")");
                }
            }

            client.logout();
        } catch (Exception ex) {
            // The file path may carry FTP credentials, so only the file name is logged
            LOG.error("Failed to get DSFile: " + dsFile.getFileName() + " (" + ex + ")");
            // Any failure is logged and reported to the caller as null rather than thrown.
            return null;
        } finally {
            try {
                client.disconnect();
            } catch (IOException ignored) {
            }
        }
        return dst.toString();
    }
}
