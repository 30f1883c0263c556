/*
 * Unchecked exception with a fixed message for an object of the wrong runtime type; one
 * constructor adds the expected type and a cause.
 */
package com.vmware.socialcast.model;

public class WrongObjectTypeException extends RuntimeException {
  public WrongObjectTypeException() {
    super("A dynamically typed object of the wrong type was passed.");
  }

  public WrongObjectTypeException(String expectedType, Throwable cause) {
    super("A dynamically typed object of the wrong type was passed.  The expected type was " + expectedType, cause);
  }
}
