/*
 * Runs the data storage and watcher tests against a one-DataNode MiniDFSCluster, which the class
 * starts once in a temporary folder and shuts down at the end. Files are written through the
 * cluster's FileSystem. The storage is addressed by root, the file system URI, followed by an
 * absolute path.
 */
package com.weltavia.dcfs.datastorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.weltavia.dcfs.datastorage.watcher.DataWatcher;

import java.util.Collections;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.hdfs.MiniDFSCluster;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HDFSDataStorageTest {
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    private static MiniDFSCluster cluster;
    private static FileSystem fs;
    private static String root;

    @BeforeClass
    public static void startCluster() throws Exception {
        System.setProperty("user.dir", tmp.getRoot().getPath());
        cluster = new MiniDFSCluster.Builder(new Configuration(), tmp.newFolder("dfs")).numDataNodes(1).build();
        // Blocks until the cluster is up, so getFileSystem and the tests find it ready.
        cluster.waitActive();
        fs = cluster.getFileSystem();
        // root has no trailing slash, so paths are appended with their leading one.
        root = fs.getUri().toString();
    }

    @AfterClass
    public static void stopCluster() {
        if (cluster != null) {
            cluster.shutdown();
        }
    }

    @Test
    public void listsFilesAndCopiesThemIntoDcfsTemp() throws Exception {
        StorageFixtures.writeAll(fs, "/data");
        StorageFixtures.assertListsAndCopies(DSProtocol.HDFS, root + "/data", tmp.getRoot());
    }

    @Test
    public void refusesAFileOfAnotherProtocol() throws Exception {
        StorageFixtures.write(fs, "/other/a.txt", StorageFixtures.A);
        // The path is an HDFS path but the tag is NFS, so the HDFS storage must return null.
        DSFile file = new DSFile(DSProtocol.NFS, "a.txt", root + "/other/a.txt");
        assertNull(DataStorage.getHDFSDataStorage().getDSFile(file));
    }

    @Test
    public void watcherReportsANewFileOnce() throws Exception {
        StorageFixtures.write(fs, "/watch/old.txt", StorageFixtures.A);
        WatchRecorder rec = new WatchRecorder();
        try (DataWatcher watcher = new DataWatcher(root + "/watch", rec, 1)) {
            watcher.startWatcher();
            rec.awaitRounds(1);
            StorageFixtures.write(fs, "/watch/new.txt", StorageFixtures.A);
            rec.awaitRounds(4);
        }
        // old.txt predates the watcher and is left out; new.txt is reported once over four rounds.
        assertEquals(Collections.singletonList(root + "/watch/new.txt"), rec.paths());
    }
}
