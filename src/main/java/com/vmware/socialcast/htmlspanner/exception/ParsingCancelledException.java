package com.vmware.socialcast.htmlspanner.exception;

/**
 * Exception that gets thrown if a parsing operation is cancelled.
 */
@SuppressWarnings("serial")
public class ParsingCancelledException extends RuntimeException {

  /**
   * No message. It is a RuntimeException, so throwing code need not declare it.
   */
  public ParsingCancelledException() {
    super();
  }
}
