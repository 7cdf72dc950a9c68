package com.weltavia.dcfs.api;

import static com.weltavia.dcfs.constants.DcfsConstants.DCFS_ENV_JOB_PARAMETER_PREFIX;

import com.weltavia.dcfs.core.taskmgr.TaskManager;
import com.weltavia.dcfs.exception.DcfsRuntimeException;

import java.util.Map;

public abstract class DcfsTaskTrigger {
  /**
   * The TaskManager singleton is captured once per trigger instance.
   */
  private final TaskManager taskMgr = TaskManager.getInstance();
  /**
   * Parameters are read from environment variables named with DCFS_ENV_JOB_PARAMETER_PREFIX.
   */
  private final Map<String, String> env = System.getenv();
  
  /**
   * Init method. Users can override it to initialize the trigger class.
   */
  public void init() {}
  
  /**
   * Trigger method. Users need to override it and implement the logic of how to
   * generate tasks.
   * 
   * @throws Exception If the trigger cannot generate tasks (e.g. I/O error).
   */
  public abstract void trigger() throws Exception;
  
  /**
   * Users call the method to submit the task to the DCFS framework.
   * 
   * @param task Task to be submitted.
   * @throws DcfsRuntimeException if failed to submit task.
   */
  public void submit(Task task) {
    boolean result = taskMgr.pushToTaskQueue(task);
    // A rejected push becomes an unchecked exception, so trigger code does not need to check a
    // return value. The task is not retried.
    if (!result) {
      throw new DcfsRuntimeException("Failed to submit the task.");
    }
  }
  
  /**
   * Get customized parameter of the DCFS Job.
   * 
   * @param keyName The key name.
   * @return The value of the specified key.
   */
  public String getParameter(String keyName) {
    // Without this check, a null key would be concatenated as the text "null" and looked up.
    if (keyName != null) {
      return env.get(DCFS_ENV_JOB_PARAMETER_PREFIX + keyName);
    }
    return null;
  }
}
