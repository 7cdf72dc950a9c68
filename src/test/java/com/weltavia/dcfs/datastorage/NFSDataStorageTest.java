package com.weltavia.dcfs.datastorage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.weltavia.dcfs.datastorage.watcher.DataWatcher;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.hdfs.MiniDFSCluster;
import org.apache.hadoop.hdfs.nfs.conf.NfsConfiguration;
import org.apache.hadoop.hdfs.nfs.nfs3.Nfs3;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Hadoop's NFS gateway over a MiniDFSCluster, exporting /export, found through portmap on port 111. */
public class NFSDataStorageTest {
    private static final String URI = "nfs://localhost/export";
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    private static MiniDFSCluster cluster;
    private static FileSystem fs;
    private static Object portmap;
    private static Nfs3 gateway;

    @BeforeClass
    public static void startGateway() throws Exception {
        System.setProperty("user.dir", tmp.getRoot().getPath());
        NfsConfiguration conf = new NfsConfiguration();
        // Lets the user named root act for any user from any host; it is set on the same
        // configuration the cluster is built from.
        conf.set("hadoop.proxyuser.root.hosts", "*");
        conf.set("hadoop.proxyuser.root.groups", "*");
        cluster = new MiniDFSCluster.Builder(conf, tmp.newFolder("dfs")).numDataNodes(1).build();
        cluster.waitActive();
        fs = cluster.getFileSystem();
        // The export folder must exist before the gateway starts exporting it.
        fs.mkdirs(new Path("/export"));

        // Portmap is package-private in hadoop-nfs: start it as its main() would, on loopback
        Constructor<?> c = Class.forName("org.apache.hadoop.portmap.Portmap").getDeclaredConstructor();
        c.setAccessible(true);
        portmap = c.newInstance();
        Method start = portmap.getClass().getDeclaredMethod("start", int.class, SocketAddress.class, SocketAddress.class);
        start.setAccessible(true);
        start.invoke(portmap, 5000, new InetSocketAddress("127.0.0.1", 111), new InetSocketAddress("127.0.0.1", 111));

        conf.set("nfs.export.point", "/export");
        // Port 0 for the NFS and mount services lets the system pick free ports, which clients
        // then learn from portmap.
        conf.setInt("nfs.server.port", 0);
        conf.setInt("nfs.mountd.port", 0);
        conf.set("nfs.http.address", "127.0.0.1:0");
        conf.set("nfs.dump.dir", tmp.newFolder("nfs-dump").getPath());
        gateway = new Nfs3(conf);
        gateway.startServiceInternal(true);
    }

    @AfterClass
    public static void stopGateway() throws Exception {
        if (gateway != null) {
            // The gateway stops first, then portmap, then the cluster, so each stops before what
            // it depends on.
            gateway.stop();
        }
        if (portmap != null) {
            Method shutdown = portmap.getClass().getDeclaredMethod("shutdown");
            shutdown.setAccessible(true);
            shutdown.invoke(portmap);
        }
        if (cluster != null) {
            cluster.shutdown();
        }
    }

    @After
    public void emptyExport() throws Exception {
        for (FileStatus f : fs.listStatus(new Path("/export"))) {
            // The delete is recursive, so a folder such as sub is removed along with its contents.
            fs.delete(f.getPath(), true);
        }
    }

    @Test
    public void listsFilesAndCopiesThemIntoDcfsTemp() throws Exception {
        StorageFixtures.writeAll(fs, "/export");
        StorageFixtures.assertListsAndCopies(DSProtocol.NFS, URI, tmp.getRoot());
    }

    @Test
    public void refusesAFileOfAnotherProtocol() throws Exception {
        StorageFixtures.write(fs, "/export/other.txt", StorageFixtures.A);
        // The tag is FTP on an otherwise valid NFS file, so the NFS storage must return null.
        DSFile file = new DSFile(DSProtocol.FTP, "other.txt", "nfs://localhost/other.txt").setParameter1("/export");
        assertNull(DataStorage.getNFSDataStorage().getDSFile(file));
    }

    @Test
    public void aFailedMountCopiesNothingFromTheEarlierExport() throws Exception {
        StorageFixtures.write(fs, "/export/a.txt", StorageFixtures.A);
        DataStorage ds = DataStorage.getNFSDataStorage();
        assertNotNull(ds.getDSFile(ds.listFiles(URI).get(0)));
        // the same name under an export the gateway does not share
        assertNull(ds.getDSFile(new DSFile(DSProtocol.NFS, "a.txt", "nfs://localhost/a.txt").setParameter1("/other")));
    }

    @Test
    public void watcherReportsANewFileOnce() throws Exception {
        StorageFixtures.write(fs, "/export/old.txt", StorageFixtures.A);
        WatchRecorder rec = new WatchRecorder();
        try (DataWatcher watcher = new DataWatcher(URI, rec, 1)) {
            watcher.startWatcher();
            rec.awaitRounds(1);
            StorageFixtures.write(fs, "/export/new.txt", StorageFixtures.B);
            rec.awaitRounds(4);
        }
        // The path is relative to the export, without /export in it, and old.txt is not reported.
        assertEquals(Collections.singletonList("nfs://localhost/new.txt"), rec.paths());
        // The reported DSFile alone must be enough to mount the export and copy new.txt.
        String copy = DataStorage.getNFSDataStorage().getDSFile(rec.files.get(0));
        assertArrayEquals(StorageFixtures.B, Files.readAllBytes(Paths.get(copy)));
    }
}
