package com.zalvono.license.domain;

import java.time.LocalDate;

/**
 * Limits a license to the days up to and including its expiration date.
 *
 */
public class ExpirationLicenseScheme implements LicenseScheme {
  public final LocalDate expiration;

  public ExpirationLicenseScheme(LocalDate expiration) {
    this.expiration = expiration;
  }
}
