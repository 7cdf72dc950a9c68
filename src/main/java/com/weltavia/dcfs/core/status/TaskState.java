package com.weltavia.dcfs.core.status;

public enum TaskState {
    /**
     * The task state initializes as NONE prior the task being committed.
     */
    NONE,

    /**
     * The task state is IDLE after the task being committed.
     */
    IDLE,

    /**
     * The task state is ASSIGNED while the task has been assigned to a cbox.
     */
    ASSIGNED,

    /**
     * If the task fails to be assigned to a computing box, the relevant
     * task takes the state of REJECTED.
     */
    REJECTED,

    /**
     * When the task begins running in the computing box, its state is set to RUNNING.
     */
    RUNNING,

    /**
     * The task has ended abnormally, taking FAILED state which can be re-assigned again.
     */
    FAILED,

    /**
     * The task has ended in resource preemption scenario, entering the KILLED state
     * which can be restored.
     */
    KILLED,

    /**
     * The task state is FINISHED on normal completion.
     */
    FINISHED,

    /**
     * The task has been accepted.
     */
    ACCEPTED
}
