/*
 * Creates one shared YarnConfiguration subclass on the first getDcfsConfiguration call,
 * registering dcfs-default-config.xml as a default resource, and returns that same object on every
 * later call.
 */
package com.weltavia.dcfs.config;

import org.apache.hadoop.yarn.conf.YarnConfiguration;

public class DcfsConfiguration extends YarnConfiguration {
  private static DcfsConfiguration configuration;

  private static void init() {
    configuration = new DcfsConfiguration();
    configuration.loadDefaults();
  }

  public static DcfsConfiguration getDcfsConfiguration() {
    if (configuration == null) {
      init();
    }
    return configuration;
  }

  private void loadDefaults() {
    addDefaultResource("dcfs-default-config.xml");
  }
}
