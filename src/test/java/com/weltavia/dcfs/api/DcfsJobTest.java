/*
 * Checks that DcfsJob.Builder.build rejects a job missing either the trigger or the computing
 * class, with the exact message for each.
 */
package com.weltavia.dcfs.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.weltavia.dcfs.exception.DcfsException;
import com.weltavia.dcfs.tools.JobTool;

import org.junit.Test;

public class DcfsJobTest {

  @Test
  public void buildNeedsTriggerAndComputingClass() {
    expectError("Parameter \"triggerClass\" must be set.",
        DcfsJob.newBuilder().setComputingClass(JobTool.TaskComputing.class));
    expectError("Parameter \"computingClass\" must be set.",
        DcfsJob.newBuilder().setTriggerClass(JobTool.TaskTrigger.class));
  }

  private static void expectError(String message, DcfsJob.Builder builder) {
    try {
      builder.build();
      // fail throws an AssertionError, which the DcfsException catch does not swallow, so a build
      // that succeeds fails the test.
      fail("built without " + message);
    } catch (DcfsException e) {
      assertEquals(message, e.getMessage());
    }
  }
}
