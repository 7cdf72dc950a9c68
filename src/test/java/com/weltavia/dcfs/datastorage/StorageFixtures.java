package com.weltavia.dcfs.datastorage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.util.Arrays;
import java.util.TreeSet;

import org.apache.hadoop.fs.FSDataOutputStream;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;

/** The data every storage test serves: a.txt and b.bin, and sub/c.txt that listFiles must skip. */
final class StorageFixtures {
    /**
     * Mixed CRLF and bare LF: a transfer that rewrites line endings changes these bytes.
     */
    static final byte[] A = "line1\r\nline2\n".getBytes(StandardCharsets.US_ASCII);
    /**
     * NUL, high bytes, and lone and paired CR/LF: any text or charset conversion shows up in the
     * comparison.
     */
    static final byte[] B = {0, (byte) 0xff, '\r', '\n', '\n', 0x7f, (byte) 0x80};

    private StorageFixtures() {
    }

    static void write(FileSystem fs, String path, byte[] data) throws Exception {
        try (FSDataOutputStream out = fs.create(new Path(path))) {
            out.write(data);
        }
    }

    static void writeAll(FileSystem fs, String dir) throws Exception {
        write(fs, dir + "/a.txt", A);
        write(fs, dir + "/b.bin", B);
        // One level down; listFiles lists only the files directly in dir.
        write(fs, dir + "/sub/c.txt", A);
    }

    static void writeAll(java.nio.file.Path dir) throws Exception {
        Files.createDirectories(dir.resolve("sub"));
        Files.write(dir.resolve("a.txt"), A);
        Files.write(dir.resolve("b.bin"), B);
        Files.write(dir.resolve("sub/c.txt"), A);
    }

    /** Writes a local file stamped the given time back: time stamps lag the clock (MLSD facts in whole seconds, coarse file system clocks). */
    static void writeStamped(java.nio.file.Path file, byte[] data, long millisBack) throws Exception {
        Files.createDirectories(file.getParent());
        Files.write(file, data);
        // Set after writing, since the write itself stamps the current time.
        Files.setLastModifiedTime(file, FileTime.fromMillis(System.currentTimeMillis() - millisBack));
    }

    /** Lists dir and copies every file with the same DataStorage, as a Computing Box does task after task. */
    static void assertListsAndCopies(DSProtocol protocol, String dir, File userDir) throws Exception {
        // One instance for every file, so each copy must leave it usable for the next.
        DataStorage ds = DataStorage.getDataStorage(protocol);
        TreeSet<String> names = new TreeSet<>();
        for (DSFile file : ds.listFiles(dir)) {
            names.add(file.getFileName());
            assertEquals(protocol, file.getProtocol());
            String copy = ds.getDSFile(file);
            // The separator is written as "/", so the check assumes Unix-style paths.
            assertTrue(file.getFilePath() + " -> " + copy, copy != null && copy.startsWith(userDir + "/dcfs_temp/"));
            assertArrayEquals(file.getFileName(), file.getFileName().equals("a.txt") ? A : B, Files.readAllBytes(Paths.get(copy)));
        }
        // A set, so listing order does not matter; sub/c.txt would make it differ.
        assertEquals(new TreeSet<>(Arrays.asList("a.txt", "b.bin")), names);
    }
}
