/*
 * Unchecked counterpart of the checked exception in this package, for errors that callers should
 * not have to declare; each constructor forwards straight to RuntimeException.
 */
package com.weltavia.dcfs.exception;

public class DcfsRuntimeException extends RuntimeException {
  public DcfsRuntimeException() {
  }

  public DcfsRuntimeException(String message) {
    super(message);
  }

  public DcfsRuntimeException(String message, Throwable cause) {
    super(message, cause);
  }

  public DcfsRuntimeException(Throwable cause) {
    super(cause);
  }

  /**
   * Only subclasses may disable suppression or stack trace capture.
   */
  protected DcfsRuntimeException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
    super(message, cause, enableSuppression, writableStackTrace);
  }
}
