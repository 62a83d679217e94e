package com.zalvono.license.domain;

/**
 * Limits a license to an amount of something, such as users or servers.
 *
 */
public class CountLicenseScheme implements LicenseScheme {
  public final long count;

  public CountLicenseScheme(long count) {
    this.count = count;
  }
}
