package com.zalvono.license.domain;

/**
 * The types of license schemes. The names are the keys of the schemes in the JSON license.
 *
 */
public enum LicenseSchemeType {
  Count,
  Expiration
}
