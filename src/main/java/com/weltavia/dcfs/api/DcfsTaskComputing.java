package com.weltavia.dcfs.api;

import static com.weltavia.dcfs.constants.DcfsConstants.DCFS_ENV_JOB_PARAMETER_PREFIX;

import java.util.Map;

public abstract class DcfsTaskComputing {
  /**
   * Job parameters arrive as environment variables whose names carry
   * DCFS_ENV_JOB_PARAMETER_PREFIX. The environment is captured when the instance is created.
   */
  private final Map<String, String> env = System.getenv();
  
  /**
   * Init method. Users can override it to initialize the computing class.
   */
  public void init() {}
  
  /**
   * Computing method. Users need to override it to get both the data and action
   * then implement the computing logic.
   * 
   * @param task Task submitted from triggers.
   */
  public abstract void computing(Task task);
  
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
