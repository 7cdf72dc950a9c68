/*
 * Checked exception for errors inside the dcfs code; each constructor passes its arguments
 * unchanged to the matching Exception constructor.
 */
package com.weltavia.dcfs.exception;

/**
 * DCFS 内部错误.
 */
public class DcfsException extends Exception {
  public DcfsException() {
  }

  public DcfsException(String message) {
    super(message);
  }

  public DcfsException(String message, Throwable cause) {
    super(message, cause);
  }

  public DcfsException(Throwable cause) {
    super(cause);
  }

  /**
   * Protected so only subclasses can turn off suppressed exceptions or skip capturing the stack
   * trace.
   */
  protected DcfsException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
    super(message, cause, enableSuppression, writableStackTrace);
  }
}
