package com.zalvono.license;

/**
 * Thrown when a license can't be loaded, downloaded, stored or verified.
 *
 */
public class LicenseException extends RuntimeException {
  public LicenseException(String message) {
    super(message);
  }

  public LicenseException(String message, Throwable cause) {
    super(message, cause);
  }
}
