package com.weltavia.dcfs.datastorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.weltavia.dcfs.datastorage.watcher.DataWatcher;
import com.weltavia.dcfs.exception.DcfsException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileDataStorageTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Path dir;

    @Before
    public void setUp() throws Exception {
        // DataStorage copies into ${user.dir}/dcfs_temp: keep it out of the source tree
        System.setProperty("user.dir", tmp.getRoot().getPath());
        // Each test writes into its own data folder, which is fresh because the rule runs per
        // test.
        dir = tmp.newFolder("data").toPath();
    }

    @Test
    public void listsFilesAndCopiesThemIntoDcfsTemp() throws Exception {
        StorageFixtures.writeAll(dir);
        StorageFixtures.assertListsAndCopies(DSProtocol.FILE, dir.toUri().toString(), tmp.getRoot());
        // a plain path is taken as a file:// URI
        assertEquals(2, DataStorage.getFileDataStorage().listFiles(dir.toString()).size());
    }

    @Test
    public void deletesALocalCopyOnce() throws Exception {
        Files.write(dir.resolve("a.txt"), StorageFixtures.A);
        DataStorage ds = DataStorage.getFileDataStorage();
        // The only listed file is a.txt, so index 0 is its copy.
        String copy = ds.getDSFile(ds.listFiles(dir.toString()).get(0));
        assertTrue(ds.deleteLocalFile(copy));
        assertFalse(Files.exists(Paths.get(copy)));
        // The copy is already gone, so a second delete reports false instead of failing.
        assertFalse(ds.deleteLocalFile(copy));
    }

    @Test
    public void refusesAFileOfAnotherProtocol() throws Exception {
        Files.write(dir.resolve("a.txt"), StorageFixtures.A);
        String uri = dir.resolve("a.txt").toUri().toString();
        // The URI names a valid local file, but the DSFile is tagged HDFS, so the file storage
        // must return null.
        assertNull(DataStorage.getFileDataStorage().getDSFile(new DSFile(DSProtocol.HDFS, "a.txt", uri)));
    }

    @Test
    public void watcherReportsANewFileOnce() throws Exception {
        Files.write(dir.resolve("old.txt"), StorageFixtures.A);
        Thread.sleep(1500); // older than the second the watcher looks back
        WatchRecorder rec = new WatchRecorder();
        try (DataWatcher watcher = new DataWatcher(dir.toUri().toString(), rec, 1)) {
            watcher.startWatcher();
            rec.awaitRounds(1);
            // right after a round: its creation time may lag the clock that round read
            Files.write(dir.resolve("first.txt"), StorageFixtures.A);
            Thread.sleep(300); // the round after the one that reports it looks back over it too
            Files.write(dir.resolve("new.txt"), StorageFixtures.A);
            // Further rounds after new.txt would reveal any file reported twice.
            rec.awaitRounds(4);
        }
        // Both paths are in toUri form, each appears once, and old.txt is absent.
        assertEquals(Arrays.asList(dir.resolve("first.txt").toUri().toString(), dir.resolve("new.txt").toUri().toString()), rec.paths());
    }

    @Test(expected = DcfsException.class)
    public void watcherRejectsAnUnsupportedScheme() throws Exception {
        // Building the watcher is enough to throw; it is never started.
        new DataWatcher("s3://bucket/data", new WatchRecorder(), 1);
    }
}
