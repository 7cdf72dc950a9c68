/*
 * Checks JobTool.cmdParser's required-option and mode errors, and how list options collect values.
 * The parsed arrays are read back from JobTool's static fields by reflection.
 */
package com.weltavia.dcfs.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.weltavia.dcfs.exception.DcfsException;

import org.junit.Test;

public class JobToolTest {

  // JobTool keeps the options in static fields, so the cases go in this order.
  @Test
  public void optionsAreCheckedAndListsRunUpToTheNextOption() throws Exception {
    // Each case supplies one more option, which shows the checks run in the order mode,
    // datasource, commands.
    expectError("Missing required options: mode", "--name", "N");
    expectError("Missing required options: datasource", "--mode", "single");
    expectError("Missing required options: commands", "--mode", "single", "--datasource", "file:///d");
    // --commands directly followed by another option collects nothing and counts as missing.
    expectError("Missing required options: commands", "--datasource", "file:///d", "--commands", "--files", "f");
    // Datasource is absent here, yet the mode error wins, so the mode value is checked first.
    expectError("Unsupported mode `batch`.", "--mode", "batch", "--commands", "ls");

    // Each list takes values up to the next option: commands gets three, files gets two.
    JobTool.cmdParser(new String[] {"--commands", "cp", "dcfsInput", "out/", "--mode", "watch",
        "--files", "a.sh", "b.txt", "--name", "N"});
    assertArrayEquals(new String[] {"cp", "dcfsInput", "out/"}, field("commands"));
    assertArrayEquals(new String[] {"a.sh", "b.txt"}, field("files"));
  }

  private static void expectError(String message, String... args) {
    try {
      JobTool.cmdParser(args);
      fail("no error for " + String.join(" ", args));
    } catch (DcfsException e) {
      assertEquals(message, e.getMessage());
    }
  }

  private static String[] field(String name) throws Exception {
    java.lang.reflect.Field field = JobTool.class.getDeclaredField(name);
    // get(null) works because the field is static, and setAccessible lets it be read whatever its
    // access modifier.
    field.setAccessible(true);
    return (String[]) field.get(null);
  }
}
