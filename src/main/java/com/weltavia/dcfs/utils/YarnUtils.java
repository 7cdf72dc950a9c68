/*
 * Prepares the inputs for launching a YARN container. Files are registered as public localizable
 * resources in a caller-owned map, keyed by their name inside the container. addLocalResource
 * first uploads a local file under the filesystem home directory, while addHdfsResource registers
 * a file already on the filesystem. The environment's CLASSPATH is built from the YARN application
 * classpath plus the working directory, and a single java launch command line is assembled.
 */
package com.weltavia.dcfs.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.yarn.api.ApplicationConstants;
import org.apache.hadoop.yarn.api.records.LocalResource;
import org.apache.hadoop.yarn.api.records.LocalResourceType;
import org.apache.hadoop.yarn.api.records.LocalResourceVisibility;
import org.apache.hadoop.yarn.api.records.URL;
import org.apache.hadoop.yarn.conf.YarnConfiguration;
import org.apache.hadoop.yarn.util.Apps;

public class YarnUtils {
    private YarnUtils() {
        throw new IllegalStateException("YarnUtils class");
    }

    public static String addLocalResource(FileSystem fs, String jobName, String jobId,
                                          Map<String, LocalResource> localResources,
                                          String fileSrcPath, String fileDstPath) throws IOException {

        if (fileDstPath == null) {
            // With no destination name, the source's last path component is used, e.g.
            // "/tmp/app.jar" becomes "app.jar"; that name is both the map key and the last segment
            // of the upload path.
            fileDstPath = FilenameUtils.getName(fileSrcPath);
        }

        // For job "etl", id "7" and name "app.jar", the upload goes to "dcfs/etl/7/app.jar" under
        // the home directory.
        String dstSuffix = "dcfs/" + jobName + "/" + jobId + "/" + fileDstPath;

        Path src = new Path(fileSrcPath);
        Path dst = new Path(fs.getHomeDirectory(), dstSuffix);
        dst = fs.makeQualified(dst);
        try {
            // The local source is kept and an existing destination is overwritten; length and
            // modification time are read back from the uploaded copy because YARN checks them when
            // it localizes the file.
            fs.copyFromLocalFile(false, true, src, dst);
            FileStatus dstStatus = fs.getFileStatus(dst);

            LocalResource localRes = LocalResource.newInstance(URL.fromURI(dst.toUri()),
                    LocalResourceType.FILE, LocalResourceVisibility.PUBLIC,
                    dstStatus.getLen(), dstStatus.getModificationTime());
            localResources.put(fileDstPath, localRes);

            return dstStatus.getPath().toString();
        } catch (FileNotFoundException ex) {
            return null;
        }
    }

    public static void addHdfsResource(FileSystem fs,
                                       Map<String, LocalResource> localResources,
                                       String fileSrcPath, String fileDstPath) throws IOException {

        Path srcPath = new Path(fileSrcPath);
        srcPath = fs.makeQualified(srcPath);

        if (fileDstPath == null) {
            fileDstPath = FilenameUtils.getName(fileSrcPath);
        }

        // A missing source is skipped without error, leaving the map unchanged.
        if (fs.exists(srcPath)) {
            FileStatus srcStatus = fs.getFileStatus(srcPath);
            LocalResource localRes = LocalResource.newInstance(URL.fromURI(srcPath.toUri()),
                    LocalResourceType.FILE, LocalResourceVisibility.PUBLIC,
                    srcStatus.getLen(), srcStatus.getModificationTime());
            localResources.put(fileDstPath, localRes);
        }
    }

    public static void setupYarnEnvironment(YarnConfiguration conf,
                                            Map<String, String> env) {
        // Each configured entry is trimmed and appended to CLASSPATH with the platform path
        // separator; YARN's default list is used when the key is unset.
        for (String c : conf.getStrings(
                YarnConfiguration.YARN_APPLICATION_CLASSPATH,
                YarnConfiguration.DEFAULT_YARN_APPLICATION_CLASSPATH)) {
            Apps.addToEnvironment(env, ApplicationConstants.Environment.CLASSPATH.name(),
                    c.trim(), File.pathSeparator);
        }

        // The working-directory wildcard comes last, so jars localized into the container
        // directory are also on the classpath.
        Apps.addToEnvironment(env,
                ApplicationConstants.Environment.CLASSPATH.name(),
                ApplicationConstants.Environment.PWD.$() + File.separator + "*",
                File.pathSeparator);
    }

    public static List<String> setupExecCommand(String className, int xmx, int xms,
                                                String module, String jobId, String containerId) {
        final ArrayList<CharSequence> args = new ArrayList<>(30);
        args.add("\"" + ApplicationConstants.Environment.JAVA_HOME.$$() + "/bin/java\"");
        args.add("-Xmx" + xmx + "m");
        args.add("-Xms" + xms + "m");
        args.add(className);
        args.add(module);
        args.add(jobId);
        args.add(containerId);
        // YARN replaces <LOG_DIR> with the container log directory, so stdout and stderr go to
        // files there.
        args.add("1><LOG_DIR>/stdout");
        args.add("2><LOG_DIR>/stderr");

        StringBuilder argsToStr = new StringBuilder();
        for (CharSequence str : args) {
            argsToStr.append(str).append(" ");
        }
        final List<String> execCommands = new ArrayList<>();
        // The arguments are joined into one space-separated string, with a trailing space, and
        // returned as a one-element list.
        execCommands.add(argsToStr.toString());
        return execCommands;
    }
}
