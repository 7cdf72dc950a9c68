/*
 * Polls one FTP directory through MLSD listings and reports each regular file whose timestamp
 * falls after the last check and no later than the start of the round, skipping files it has
 * already reported. At construction, uriParser splits the path into host, port, directory,
 * credentials and the raw prefix and query used to build reported paths. Each run checks the
 * control connection with NOOP and reconnects if needed. It then lists the directory, records the
 * matches in lastList, moves lastCheck and hands the list to the callback.
 */
package com.weltavia.dcfs.datastorage.watcher.thread;

import com.weltavia.dcfs.datastorage.DSFile;
import com.weltavia.dcfs.datastorage.DSProtocol;
import com.weltavia.dcfs.datastorage.watcher.DataWatchCallback;

import java.io.IOException;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPConnectionClosedException;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class FTPWatchThread extends WatchThread {

    private static final Logger LOG = LogManager.getLogger(FTPWatchThread.class);

    private final FTPClient client;

    String ftpHost = "";
    int ftpPort = -1;
    String ftpUsername = "";
    String ftpPassword = "";
    String ftpDirectory = "";
    String ftpDirectoryString = "";
    String ftpQuery = "";

    public FTPWatchThread(String path, DataWatchCallback callback) throws Exception {
        super(callback);
        this.client = new FTPClient();
        this.client.setControlEncoding("UTF-8");
        uriParser(path);
    }

    protected void uriParser(String path) throws URISyntaxException {
        URI uri = new URI(path);
        this.ftpHost = uri.getHost();
        this.ftpPort = uri.getPort();
        this.ftpDirectory = uri.getPath();
        this.ftpDirectoryString = uri.getScheme() + "://" + uri.getRawAuthority() + uri.getRawPath();
        this.ftpQuery = uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery();
        if (this.ftpPort == -1) {
            // Without a port in the URI, the FTP default port from commons-net is used.
            this.ftpPort = FTP.DEFAULT_PORT;
        }

        this.ftpUsername = uri.getUserInfo();
        // Query values are decoded; if a name repeats, the later value replaces the earlier one in
        // the map.
        List<NameValuePair> queryParams = URLEncodedUtils.parse(uri, StandardCharsets.UTF_8);
        Map<String, String> paramsMap = new HashMap<>();
        queryParams.forEach((param) -> {
            paramsMap.put(param.getName(), param.getValue());
        });
        // A password query parameter takes precedence over user info. Otherwise user info "u:p:q"
        // gives the password "p:q", because of the limit of 2, and the username "u".
        if (paramsMap.containsKey("password")) {
            this.ftpPassword = paramsMap.get("password");
        } else if (this.ftpUsername != null && this.ftpUsername.contains(":")) {
            this.ftpPassword = ftpUsername.split(":", 2)[1];
            this.ftpUsername = ftpUsername.split(":")[0];
        }
    }

    protected boolean connect() {
        try {
            // Close the earlier control connection before opening a new one.
            close();
            this.client.connect(ftpHost, ftpPort);
            this.client.enterLocalPassiveMode();
            this.client.login(ftpUsername, ftpPassword);
            this.client.setKeepAlive(true);
            // Success is judged from the last reply code, which comes from the login, so a
            // rejected login counts as a failure even after the connect succeeds.
            return FTPReply.isPositiveCompletion(this.client.getReplyCode());
        } catch (IOException ex) {
            LOG.error("Failed to connect to FTP server. (" + ex + ")");
        }
        return false;
    }

    protected boolean ping() {
        try {
            return this.client.sendNoOp();
        } catch (IOException ex) {
            return false;
        }
    }

    @Override
    public void run() {
        try {
            if (!ping()) {
                // Up to three connect attempts are made back to back with no pause; if all of them
                // fail, the listing below is still attempted.
                for (int times = 0; times < 3; times++) {
                    if (connect()) {
                        break;
                    }
                }
            }

            currentTime = System.currentTimeMillis();
            // An entry survives only while its recording time is newer than lastCheck. For
            // example, a file recorded in the round at 10000 ms survives the round at 70000 ms
            // (lastCheck 9000) and is dropped in the round at 130000 ms (lastCheck 69000), by
            // which time its timestamp is already at or below lastCheck.
            lastList.values().removeIf(v -> v <= lastCheck);
            this.files = Arrays.stream(this.client.mlistDir(this.ftpDirectory, (ftpFile) -> {
                // The window is (lastCheck, currentTime], so a file stamped after the round began
                // waits for the next round instead of being missed.
                return ftpFile.isFile() && ftpFile.getTimestamp().getTime().getTime() > lastCheck && ftpFile.getTimestamp().getTime().getTime() <= currentTime && !lastList.containsKey(this.ftpDirectoryString + "/" + ftpFile.getName() + this.ftpQuery);
            }))
                        .map(f -> new DSFile(DSProtocol.FTP, f.getName(), this.ftpDirectoryString + "/" + f.getName() + this.ftpQuery))
                        .collect(Collectors.toList());
            this.files.forEach(v -> {
                lastList.put(v.getFilePath(), currentTime);
            });
            // time stamps lag the clock (MLSD facts in whole seconds, coarse file system clocks):
            // look a second back next round; lastList keeps a file from being reported twice
            this.lastCheck = currentTime - 1000;
            this.callback.onFileWatching(this.files);
        } catch (SocketException | FTPConnectionClosedException ex) {
            if (!ping()) {
                connect();
            }
        } catch (Exception ex) {
            LOG.error("An error occurred while monitoring FTP data. (" + ex + ")");
        }
    }

    @Override
    public void close() throws IOException {
        // connect calls this first, so it must tolerate a client that was never connected.
        if (this.client.isConnected()) {
            this.client.disconnect();
        }
    }
}
