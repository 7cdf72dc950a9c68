package com.weltavia.dcfs.datastorage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.weltavia.dcfs.datastorage.watcher.DataWatcher;
import com.weltavia.dcfs.utils.DcfsUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.TimeoutException;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Apache FtpServer (it answers MLSD), user dcfs with password s3cret. */
public class FTPDataStorageTest {
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    private static FtpServer server;
    private static Path home;
    private static String host;
    private static Listener serverListener;

    @BeforeClass
    public static void startServer() throws Exception {
        // Set before any storage call, since assertListsAndCopies expects every copy to start with
        // this root followed by /dcfs_temp/.
        System.setProperty("user.dir", tmp.getRoot().getPath());
        home = tmp.newFolder("home").toPath();
        BaseUser user = new BaseUser();
        user.setName("dcfs");
        user.setPassword("s3cret");
        user.setHomeDirectory(home.toString());
        FtpServerFactory factory = new FtpServerFactory();
        factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        // Registers the user with the manager that the server will check logins against; without
        // it every login would fail.
        factory.getUserManager().save(user);
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 lets the system pick a free port; the real one is read back from the listener
        // once the server has started.
        listener.setPort(0);
        // passive mode only, as FTPDataProvider and FTPWatchThread ask for (and as NAT and firewalls need)
        DataConnectionConfigurationFactory dataConnection = new DataConnectionConfigurationFactory();
        // With active mode off, the server only accepts passive data connections, so a client that
        // tried active mode would fail here.
        dataConnection.setActiveEnabled(false);
        listener.setDataConnectionConfiguration(dataConnection.createDataConnectionConfiguration());
        factory.addListener("default", listener.createListener());
        server = factory.createServer();
        server.start();
        serverListener = factory.getListener("default");
        // host is the authority part of every URI the tests build: the loopback address plus the
        // bound port.
        host = "127.0.0.1:" + serverListener.getPort();
    }

    /** Waits for the server's count of open control connections to fall to at most n. */
    private static void assertConnectionsAtMost(int n) throws Exception {
        // Polled rather than read once, since the server may drop a session some time after the
        // client has closed it.
        DcfsUtils.waitFor(() -> serverListener.getActiveSessions().size() <= n, 100, 5000,
                new TimeoutException("more than " + n + " FTP connections stayed open"));
    }

    @AfterClass
    public static void stopServer() {
        // server stays null when startup failed before it was created.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void listsAndCopiesWithThePasswordInTheUserInfo() throws Exception {
        StorageFixtures.writeAll(home.resolve("data"));
        StorageFixtures.assertListsAndCopies(DSProtocol.FTP, "ftp://dcfs:s3cret@" + host + "/data", tmp.getRoot());
    }

    @Test
    public void listsAndCopiesWithThePasswordInTheQuery() throws Exception {
        StorageFixtures.writeAll(home.resolve("query"));
        StorageFixtures.assertListsAndCopies(DSProtocol.FTP, "ftp://dcfs@" + host + "/query?password=s3cret", tmp.getRoot());
    }

    @Test
    public void refusesAFileOfAnotherProtocol() throws Exception {
        Files.createDirectories(home.resolve("other"));
        Files.write(home.resolve("other/a.txt"), StorageFixtures.A);
        DSFile file = new DSFile(DSProtocol.HDFS, "a.txt", "ftp://dcfs:s3cret@" + host + "/other/a.txt");
        assertNull(DataStorage.getFTPDataStorage().getDSFile(file));
    }

    @Test
    public void aMissingFileIsNoCopyAndNoCallLeavesItsConnectionOpen() throws Exception {
        StorageFixtures.writeAll(home.resolve("closed"));
        String dir = "ftp://dcfs:s3cret@" + host + "/closed";
        DataStorage ds = DataStorage.getFTPDataStorage();
        // Two, not three, because sub/c.txt sits in a subfolder, which listing leaves out.
        assertEquals(2, ds.listFiles(dir).size());
        assertNotNull(ds.getDSFile(new DSFile(DSProtocol.FTP, "a.txt", dir + "/a.txt")));
        assertNull(ds.getDSFile(new DSFile(DSProtocol.FTP, "gone.txt", dir + "/gone.txt")));
        // A wrong password must also give null rather than an exception.
        assertNull(ds.getDSFile(new DSFile(DSProtocol.FTP, "a.txt", "ftp://dcfs:wrong@" + host + "/closed/a.txt")));
        // Zero open sessions after the listing, the copy and both failed fetches means that each
        // call closed its own connection, also when it failed.
        assertConnectionsAtMost(0);
    }

    @Test
    public void watcherReconnectingWithAWrongPasswordKeepsOneConnection() throws Exception {
        WatchRecorder rec = new WatchRecorder();
        try (DataWatcher watcher = new DataWatcher("ftp://dcfs:wrong@" + host + "/", rec, 1)) {
            watcher.startWatcher();
            // Rounds are expected to keep counting although every login fails; two of them mean
            // the watcher has tried again at least once.
            rec.awaitRounds(2);
            // At most one: a new attempt must not leave the failed connection of the round before
            // still open.
            assertConnectionsAtMost(1);
        }
    }

    @Test
    public void watcherReportsANewFileOnce() throws Exception {
        // old.txt exists before the watcher starts, stamped a minute back, so it must never be
        // reported.
        StorageFixtures.writeStamped(home.resolve("watch/old.txt"), StorageFixtures.A, 60000);
        WatchRecorder rec = new WatchRecorder();
        try (DataWatcher watcher = new DataWatcher("ftp://dcfs@" + host + "/watch?password=s3cret", rec, 1)) {
            watcher.startWatcher();
            rec.awaitRounds(1);
            // stamped behind the clock, as whole-second MLSD facts are
            StorageFixtures.writeStamped(home.resolve("watch/late.txt"), StorageFixtures.A, 200);
            Thread.sleep(300); // the round after the one that reports it looks back over it too
            Files.write(home.resolve("watch/new.txt"), StorageFixtures.B);
            // Several more rounds, so a file reported twice would show up in paths.
            rec.awaitRounds(4);
        }
        String dir = "ftp://dcfs@" + host + "/watch";
        // Each new file appears once and old.txt not at all; the query of the watched URI is
        // carried over onto each reported file path.
        assertEquals(Arrays.asList(dir + "/late.txt?password=s3cret", dir + "/new.txt?password=s3cret"), rec.paths());
        // the reported path carries what getDSFile needs to fetch the file
        DSFile file = rec.files.stream().filter(f -> f.getFileName().equals("new.txt")).findFirst().get();
        // Fetching through the reported DSFile alone checks that its path holds enough to log in
        // and download.
        String copy = DataStorage.getFTPDataStorage().getDSFile(file);
        assertArrayEquals(StorageFixtures.B, Files.readAllBytes(Paths.get(copy)));
    }
}
