/*
 * Loads the class named by a system property through reflection, calls its optional no-argument
 * init and its required no-argument trigger, then polls the task manager every 100 ms until all
 * tasks are completed or the thread is interrupted. The master is stopped in every case, told
 * whether completion was seen.
 */
package com.weltavia.dcfs.core.taskmgr;

import static com.weltavia.dcfs.constants.DcfsConstants.DCFS_ENV_JOB_TRIGGER_CLASS;

import com.weltavia.dcfs.core.DcfsMaster;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class TaskTrigger implements Runnable {

    private static final Logger LOG = LogManager.getLogger(TaskTrigger.class);

    /**
     * If the property is unset, Class.forName fails and run stops the master with false.
     */
    private final String className = System.getProperty(DCFS_ENV_JOB_TRIGGER_CLASS);
    private final DcfsMaster dcfsMaster;
    private final TaskManager taskMgr;

    public TaskTrigger() {
        this.dcfsMaster = DcfsMaster.getInstance();
        this.taskMgr = TaskManager.getInstance();
    }

    @Override
    public void run() {
        Class<?> clazz;
        Constructor<?> ctor;
        Object object;
        boolean finishedFlag = false;
        try {
            LOG.info("Initializing custom class \"" + className + "\".");
            clazz = Class.forName(className);
            // Only a public no-argument constructor is found here.
            ctor = clazz.getConstructor();
            object = ctor.newInstance();

            // Init custom task trigger (optional method).
            try {
                // getDeclaredMethod sees only methods declared on the class itself, so an
                // inherited init or trigger is not found; a missing trigger lands in the catch
                // below.
                Method initMethod = clazz.getDeclaredMethod("init");
                initMethod.invoke(object);
            } catch (NoSuchMethodException e) {
                // Ignore.
            }

            // Trigger task (required method).
            LOG.info("Task Trigger starts to trigger new tasks.");
            Method triggerMethod = clazz.getDeclaredMethod("trigger");
            triggerMethod.invoke(object);

            // Watch task progress.
            while (!Thread.currentThread().isInterrupted()) {
                if (taskMgr.checkTaskCompleted()) {
                    LOG.info("All tasks have been completed.");
                    finishedFlag = true;
                    break;
                }
                Thread.sleep(100);
            }
        } catch (Exception ex) {
            LOG.error("An error occurred while triggering the task. (" + ex + ")");
        } finally {
            // True only after completion was seen; errors and interrupts pass false.
            dcfsMaster.stop(finishedFlag);
        }
    }
}
