/*
 * Runs JobTool end to end on a one-datanode HDFS mini cluster and a one-node YARN mini cluster.
 * The test writes three input files and writes the cluster configuration where both the containers
 * and JobTool read it. It then submits a single-mode job whose attached shell script copies each
 * file into a local folder. Finally it polls YARN until the application ends and checks that it
 * succeeded and that the folder holds all three contents.
 */
package com.weltavia.dcfs.tools;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.hdfs.MiniDFSCluster;
import org.apache.hadoop.yarn.api.records.ApplicationReport;
import org.apache.hadoop.yarn.api.records.FinalApplicationStatus;
import org.apache.hadoop.yarn.api.records.YarnApplicationState;
import org.apache.hadoop.yarn.client.api.YarnClient;
import org.apache.hadoop.yarn.conf.YarnConfiguration;
import org.apache.hadoop.yarn.server.MiniYARNCluster;
import org.junit.Test;

/**
 * A JobTool single job over HDFS files on a MiniDFSCluster and a MiniYARNCluster: the master and
 * the boxes run in containers from the packaged dcfsCore.jar. Runs in target/ (failsafe), where
 * dcfsCore.jar is and where the job's dcfs-config.xml is written, as a user runs JobTool.
 */
public class JobToolIT {

  @Test(timeout = 300000)
  public void singleJobRunsEveryFileInTheBoxes() throws Exception {
    // The path is relative to the working directory and is made absolute, so the output path given
    // to the script does not depend on a container's own working directory.
    File work = new File("jobtool-it").getAbsoluteFile();
    File confDir = new File(work, "conf");
    File out = new File(work, "out");
    // Clearing earlier runs leaves only this run's copies in out for the content check.
    FileUtils.deleteDirectory(work);
    confDir.mkdirs();
    out.mkdirs();

    Configuration conf = new YarnConfiguration();
    // With the virtual memory check off, the NodeManager does not kill container JVMs for
    // exceeding their virtual memory limit.
    conf.setBoolean(YarnConfiguration.NM_VMEM_CHECK_ENABLED, false);
    MiniDFSCluster dfs = new MiniDFSCluster.Builder(conf).numDataNodes(1).build();
    // The arguments are one NodeManager, one local directory and one log directory.
    MiniYARNCluster yarn = new MiniYARNCluster("JobToolIT", 1, 1, 1);
    try {
      yarn.init(conf);
      yarn.start();
      FileSystem fs = dfs.getFileSystem();
      // The files hold "content 1" to "content 3", the exact list the final assertion expects.
      for (int i = 1; i <= 3; i++) {
        try (OutputStream os = fs.create(new Path("/in/file" + i + ".txt"))) {
          os.write(("content " + i).getBytes(StandardCharsets.UTF_8));
        }
      }

      // The cluster's client configuration, read by the containers too, with the Hadoop jars.
      Configuration clusterConf = new Configuration(yarn.getConfig());
      // Classpath entries under the parent of the working directory are dropped. confDir goes
      // first, so containers find the core-site.xml and yarn-site.xml written below.
      String project = new File("..").getCanonicalPath();
      List<String> classpath = new ArrayList<>();
      classpath.add(confDir.getPath());
      for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
        if (!entry.startsWith(project)) {
          classpath.add(entry);
        }
      }
      // YARN reads this setting as a comma-separated list.
      clusterConf.set(YarnConfiguration.YARN_APPLICATION_CLASSPATH, String.join(",", classpath));
      // The dcfs box counts are set on the same configuration, so they are also written into
      // dcfs-config.xml.
      clusterConf.set("dcfs.cbox.initial.amount", "2");
      clusterConf.set("dcfs.cbox.minimum.amount", "1");
      clusterConf.set("dcfs.cbox.maximum.amount", "2");
      // One configuration is written three times: twice into confDir for the containers'
      // classpath, and once as dcfs-config.xml in the working directory for JobTool.
      File[] confFiles = {new File(confDir, "core-site.xml"), new File(confDir, "yarn-site.xml"),
          new File("dcfs-config.xml")};
      for (File file : confFiles) {
        try (OutputStream os = new FileOutputStream(file)) {
          clusterConf.writeXml(os);
        }
      }
      // An attached script, run by the job's commands (a job parameter), copies each file.
      File script = new File(work, "copy.sh");
      // "$1" is quoted so a file name with spaces stays one argument, and out is absolute, so the
      // copies land in the test's folder.
      Files.write(script.toPath(), ("cp \"$1\" " + out + "/\n").getBytes(StandardCharsets.UTF_8));

      // The command names copy.sh by a relative path, so the script has to reach the containers
      // through --files.
      JobTool.main(new String[] {"--name", "JobToolIT", "--mode", "single",
          "--datasource", fs.getUri() + "/in", "--commands", "sh", "copy.sh", "dcfsInput",
          "--files", script.getPath()});

      // This is the only application submitted to the mini cluster, so the first report in a
      // terminal state is this job's.
      ApplicationReport report = waitForEnd(clusterConf);
      assertEquals(YarnApplicationState.FINISHED, report.getYarnApplicationState());
      assertEquals(FinalApplicationStatus.SUCCEEDED, report.getFinalApplicationStatus());
      try (Stream<java.nio.file.Path> files = Files.list(out.toPath())) {
        List<String> contents = files.map(f -> {
          try {
            return new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
          } catch (Exception e) {
            throw new IllegalStateException(e);
          }
        }).sorted().collect(Collectors.toList());
        assertEquals(List.of("content 1", "content 2", "content 3"), contents);
      }
    } finally {
      // The clusters are stopped even when an assertion or the job fails.
      yarn.stop();
      dfs.shutdown();
    }
  }

  /**
   * Polls all applications once a second and returns the first one that is FINISHED, FAILED or
   * KILLED. It has no limit of its own; the test's 300000 ms timeout bounds it.
   */
  private static ApplicationReport waitForEnd(Configuration conf) throws Exception {
    try (YarnClient client = YarnClient.createYarnClient()) {
      client.init(conf);
      client.start();
      while (true) {
        for (ApplicationReport report : client.getApplications()) {
          YarnApplicationState state = report.getYarnApplicationState();
          if (state == YarnApplicationState.FINISHED || state == YarnApplicationState.FAILED
              || state == YarnApplicationState.KILLED) {
            return report;
          }
        }
        Thread.sleep(1000);
      }
    }
  }
}
