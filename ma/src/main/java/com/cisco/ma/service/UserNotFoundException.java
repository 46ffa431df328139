package com.cisco.ma.service;

/**
 * UserNotFoundException is thrown when an unknown user is referenced by the MA
 * service.
 */
public class UserNotFoundException extends Exception {

  /**
   * The message is passed unchanged to Exception.
   */
  public UserNotFoundException(final String message) {
    super(message);
  }
}
