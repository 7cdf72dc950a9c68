/*
 * Command-line entry that turns options into a DCFS job whose trigger submits one task per file of
 * a data source, either listed once or watched, and whose computing side runs a user command on
 * each file. cmdParser fills the static fields, and main copies mode, source and commands into job
 * parameters under JT_ keys. The nested TaskTrigger and TaskComputing read those keys back into
 * the same statics in their init methods, so init must run before trigger or computing use them.
 */
package com.weltavia.dcfs.tools;

import com.weltavia.dcfs.api.DcfsJob;
import com.weltavia.dcfs.api.DcfsTaskComputing;
import com.weltavia.dcfs.api.DcfsTaskTrigger;
import com.weltavia.dcfs.api.Task;
import com.weltavia.dcfs.datastorage.DSFile;
import com.weltavia.dcfs.datastorage.DataStorage;
import com.weltavia.dcfs.datastorage.watcher.DataWatcher;
import com.weltavia.dcfs.exception.DcfsException;

import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecuteResultHandler;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.ExecuteException;
import org.apache.commons.exec.Executor;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/*
#################### Example ####################

$ cd DCFS Client
$ bin/dcfs com.weltavia.dcfs.tools.JobTool \
--name ExampleWatch \
--mode watch \
--datasource hdfs://namenode.example:9000/tmp/data/ \
--commands python script.py -siz dcfsInput \
--files /path/to/script.py
*/
public class JobTool {
    private static final Logger LOG = LogManager.getLogger(JobTool.class);
    /**
     * Option values filled by cmdParser and read by main; the nested classes overwrite jobMode,
     * dataSource and commands from job parameters and then read them.
     */
    private static String jobName = null;
    private static String jobMode = null;
    private static String dataSource = null;
    private static String configPath = null;
    private static String[] commands = null;
    private static String[] files = null;
    private static String autoResizing = null;
    private static String autoScaling = null;

    /**
     * Value options read args[i + 1], so each must be followed by its value. The loop does not
     * skip that value; it is scanned again and falls to default unless it equals an option name.
     */
    public static void cmdParser(String[] args) throws DcfsException {
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--name":
                    jobName = args[i + 1];
                    break;
                case "--mode":
                    jobMode = args[i + 1];
                    break;
                case "--datasource":
                    dataSource = args[i + 1];
                    break;
                case "--configpath":
                    configPath = args[i + 1];
                    break;
                case "--commands":
                    // Takes every argument up to the next one starting with "--". For [--commands,
                    // python, script.py, -siz, dcfsInput, --files, a.py] with i = 0, findNext
                    // returns 5 and commands becomes [python, script.py, -siz, dcfsInput];
                    // single-dash arguments are kept.
                    commands = Arrays.copyOfRange(args, i + 1, findNext(i, args));
                    break;
                case "--files":
                    files = Arrays.copyOfRange(args, i + 1, findNext(i, args));
                    break;
                case "--autoresizing":
                    autoResizing = args[i + 1];
                    break;
                case "--autoscaling":
                    autoScaling = args[i + 1];
                    break;
                default:
                    break;
            }
        }
        if (jobName == null) {
            jobName = "DCFSJob";
        }
        if (jobMode == null) {
            throw new DcfsException("Missing required options: mode");
        }
        if (dataSource == null) {
            throw new DcfsException("Missing required options: datasource");
        }
        // An empty list occurs when --commands is directly followed by another "--" option or is
        // the last argument.
        if (commands == null || commands.length == 0) {
            throw new DcfsException("Missing required options: commands");
        }
        // Checked after the null check so equals cannot be called on null; only "watch" and
        // "single" pass.
        if (!jobMode.equals("watch") && !jobMode.equals("single")) {
            throw new DcfsException("Unsupported mode `" + jobMode + "`.");
        }
    }

    public static void main(String[] args) {
        try {
            cmdParser(args);
            DcfsJob.Builder jobBuilder = DcfsJob.newBuilder().setJobName(jobName)
                    .setComputingClass(TaskComputing.class)
                    .setTriggerClass(TaskTrigger.class);
            // Only the exact strings "on" or "true" enable the flag, and any other value sets it
            // to false; if the option is absent the builder's own setting is left untouched.
            if (autoScaling != null) {
                jobBuilder.setAutoScaling(autoScaling.equals("on") || autoScaling.equals("true"));
            }
            if (autoResizing != null) {
                jobBuilder.setAutoResizing(autoResizing.equals("on") || autoResizing.equals("true"));
            }
            if (configPath != null) {
                jobBuilder.setConfigPath(configPath);
            }
            if (files != null) {
                // Arrays.asList wraps its array without copying, so the clone keeps the list
                // separate from the static field.
                jobBuilder.setAttachedFile(Arrays.asList(files.clone()));
            }
            // TaskTrigger.init and TaskComputing.init read these three keys back.
            Map<String, String> parameter = new HashMap<>();
            parameter.put("JT_JobMode", jobMode);
            parameter.put("JT_DataSource", dataSource);
            // Each command is URL-encoded before the comma join, so a comma inside an argument
            // becomes %2C and the split in TaskComputing.init restores the list; [echo, a,b] is
            // sent as "echo,a%2Cb".
            parameter.put("JT_Commands", Arrays.stream(commands) //The `commands` cannot be 0.
                    .map(c -> URLEncoder.encode(c, StandardCharsets.UTF_8)).collect(Collectors.joining(",")));
            jobBuilder.setParameter(parameter);
            final DcfsJob job = jobBuilder.build();
            boolean result = job.run();
            if (!result) {
                LOG.error("Failed to create a DCFS Job.");
            }
        } catch (Exception ex) {
            // Parsing errors and build or run failures are only logged, so main returns normally
            // in every case.
            LOG.error("An error occurred when DCFS JobTool created a DCFS Job, error message: " + ex);
        }
    }

    /**
     * Returns the index of the first argument after index that starts with "--", or args.length if
     * there is none, so copyOfRange runs to the end. With index as the last position it returns
     * index + 1, giving an empty range.
     */
    public static int findNext(int index, String[] args) {
        for (int i = index + 1; i < args.length; i++) {
            if (args[i].startsWith("--")) {
                return i;
            }
        }
        return args.length;
    }

    // User-defined TaskTrigger
    public static class TaskTrigger extends DcfsTaskTrigger {
        /**
         * ds is set only in single mode and dw only in watch mode.
         */
        DataStorage ds;
        DataWatcher dw;

        @Override
        public void init() {
            // Restores the shared statics from the values main stored, before trigger reads them.
            jobMode = getParameter("JT_JobMode");
            dataSource = getParameter("JT_DataSource");
        }

        @Override
        public void trigger() {
            try {
                if (jobMode.equals("watch")) {
                    // The watcher hands batches of files to this callback, and each file becomes
                    // its own task under the key "file", which TaskComputing reads.
                    dw = new DataWatcher(dataSource, dsFiles -> {
                        for (DSFile f : dsFiles) {
                            final Task task = new Task();
                            task.put("file", f);
                            submit(task);
                        }
                    });
                    dw.startWatcher();
                    dw.sync();
                } else if (jobMode.equals("single")) {
                    final URI uri = new URI(dataSource);
                    final String scheme = uri.getScheme() == null ? "FILE" : uri.getScheme().toUpperCase();
                    switch (scheme) {
                        case "FILE":
                            ds = DataStorage.getFileDataStorage();
                            break;
                        case "HDFS":
                        case "HDS":
                            ds = DataStorage.getHDFSDataStorage();
                            break;
                        case "FTP":
                            ds = DataStorage.getFTPDataStorage();
                            break;
                        case "NFS":
                            ds = DataStorage.getNFSDataStorage();
                            break;
                        default:
                            // This exception, like a URISyntaxException from the URI constructor,
                            // is caught below, so no task is submitted.
                            throw new DcfsException("Scheme \"" + scheme + "\" not supported.");
                    }
                    // Lists the source once and submits one task per file.
                    ds.listFiles(dataSource).forEach(dsFile -> {
                        final Task task = new Task();
                        task.put("file", dsFile);
                        submit(task);
                    });
                }
            } catch (Exception ex) {
                // Errors end triggering but are only logged.
                LOG.error("An error occurred while triggering the task. (" + ex + ")");
            }
        }
    }

    // User-defined TaskComputing
    public static class TaskComputing extends DcfsTaskComputing {
        /**
         * One store per protocol, all created in init, so computing can pick one by each file's
         * protocol.
         */
        DataStorage dsNFS;
        DataStorage dsFTP;
        DataStorage dsHDFS;
        DataStorage dsFile;

        @Override
        public void init() {
            String command = getParameter("JT_Commands");
            if (command != null) {
                // Reverses main's encoding; if JT_Commands is absent the static commands keep
                // their current value.
                commands = Arrays.stream(command.split(","))
                        .map(c -> URLDecoder.decode(c, StandardCharsets.UTF_8)).toArray(String[]::new);
            }
            dsNFS = DataStorage.getNFSDataStorage();
            dsFTP = DataStorage.getFTPDataStorage();
            dsHDFS = DataStorage.getHDFSDataStorage();
            dsFile = DataStorage.getFileDataStorage();
        }

        @Override
        public void computing(Task task) {
            String fileInput = null;
            try {
                final DSFile file = (DSFile) task.get("file");
                // The store's getDSFile yields a local path, which is put into the command and
                // later deleted. A protocol outside these cases leaves fileInput null, so nothing
                // runs; a null protocol makes the switch throw NullPointerException, which is
                // caught and logged below.
                switch (file.getProtocol()) {
                    case NFS:
                        fileInput = dsNFS.getDSFile(file);
                        break;
                    case FILE:
                        fileInput = dsFile.getDSFile(file);
                        break;
                    case HDFS:
                        fileInput = dsHDFS.getDSFile(file);
                        break;
                    case FTP:
                        fileInput = dsFTP.getDSFile(file);
                        break;
                    default:
                        break;
                }
                if (fileInput != null) {
                    // commands[0] is the executable, and every "dcfsInput" argument is replaced by
                    // the local path. With [python, script.py, -siz, dcfsInput] and path /tmp/x
                    // this runs python script.py -siz /tmp/x. Passing false for quoting hands
                    // arguments over unchanged.
                    final CommandLine cmdLine = new CommandLine(commands[0]);
                    for (int i = 1; i < commands.length; i++) {
                        String cmd = commands[i];
                        if (cmd.equals("dcfsInput")) {
                            cmd = fileInput;
                        }
                        cmdLine.addArgument(cmd, false);
                    }
                    // execute with a result handler is asynchronous, so waitFor blocks until the
                    // process ends. Because the expected exit value is 0, any other exit code
                    // comes back as an ExecuteException, which is rethrown into the catch below
                    // and logged.
                    final DefaultExecuteResultHandler resultHandler = new DefaultExecuteResultHandler();
                    final Executor executor = new DefaultExecutor();
                    executor.setExitValue(0);
                    executor.execute(cmdLine, resultHandler);
                    resultHandler.waitFor();
                    final ExecuteException exception = resultHandler.getException();
                    if (exception != null) {
                        throw exception;
                    }
                }
            } catch (InterruptedException ex) {
                LOG.error(getClass().getName() + " is interrupted. Exiting.");
                // Restores the interrupt flag that waitFor cleared by throwing, so callers can
                // still see it.
                Thread.currentThread().interrupt();
            } catch (Exception ex) {
                LOG.error("An error occurred while executing the computation. (" + ex + ")");
            } finally {
                // The local copy is deleted through the FILE store whichever store fetched it,
                // even when the command failed.
                if (fileInput != null) {
                    dsFile.deleteLocalFile(fileInput);
                }
            }
        }
    }
}
