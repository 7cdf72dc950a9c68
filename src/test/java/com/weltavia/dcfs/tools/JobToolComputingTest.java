/*
 * Checks that JobTool's task computing, with a file-scheme datasource, runs the configured command
 * on a local copy of the input file. The copy reaches the output folder under a prefixed name, the
 * source stays, and the working copy in dcfs_temp is removed. The helper must parse options before
 * init and computing run, since those use the parsed command.
 */
package com.weltavia.dcfs.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weltavia.dcfs.api.Task;
import com.weltavia.dcfs.datastorage.DataStorage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JobToolComputingTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** Runs `cp dcfsInput OUT` on the one file of the source's directory, as a box runs its task. */
  private File[] copyThroughJobTool(Path source) throws Exception {
    File out = tmp.newFolder("out");
    String in = "file://" + source.getParent();
    JobTool.cmdParser(new String[] {"--mode", "single", "--datasource", in,
        "--commands", "cp", "dcfsInput", out.getPath()});

    Task task = new Task("t1");
    // get(0) relies on the source directory holding only the one file the test wrote.
    task.put("file", DataStorage.getFileDataStorage().listFiles(in).get(0));
    JobTool.TaskComputing computing = new JobTool.TaskComputing();
    computing.init();
    computing.computing(task);
    return out.listFiles();
  }

  @Test
  public void fileSourceRunsTheCommandOnALocalCopy() throws Exception {
    Path source = new File(tmp.newFolder("in"), "a.txt").toPath();
    Files.write(source, "a".getBytes(StandardCharsets.UTF_8));

    File[] copies = copyThroughJobTool(source);
    assertEquals(1, copies.length);
    // The output name keeps the source name after an underscore, so a prefix was added in front.
    assertTrue(copies[0].getName().endsWith("_a.txt"));
    assertArrayEquals("a".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(copies[0].toPath()));
    assertTrue("the source stays", Files.exists(source));
    // dcfs_temp is resolved against the working directory, and it must exist there because
    // File.list returns null for a missing directory.
    assertEquals("the local copy is deleted", 0, new File("dcfs_temp").list().length);
  }

  @Test
  public void aFileNameWithASpaceReachesTheCommandAsOneArgument() throws Exception {
    Path source = new File(tmp.newFolder("in"), "a b.txt").toPath();
    Files.write(source, "a".getBytes(StandardCharsets.UTF_8));

    File[] copies = copyThroughJobTool(source);
    assertEquals(1, copies.length);
    // The suffix still contains the space, which shows that cp received the whole path as one
    // argument.
    assertTrue(copies[0].getName().endsWith("_a b.txt"));
  }
}
