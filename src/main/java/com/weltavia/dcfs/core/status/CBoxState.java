/*
 * Names the six states a CBox can be in; no transitions are defined here.
 */
package com.weltavia.dcfs.core.status;

public enum CBoxState {
    NONE,
    NEW_ALLOCATE,
    CONTAINER_STARTED,
    RUNNING,
    CONTAINER_PREEMPTED,
    CONTAINER_STOPPED
}
