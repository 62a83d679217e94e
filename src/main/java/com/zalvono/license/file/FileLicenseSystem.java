package com.zalvono.license.file;

import com.zalvono.license.LicenseException;
import com.zalvono.license.domain.License;

/**
 * Loads the license from and stores it to the local file system.
 *
 */
public interface FileLicenseSystem {
  /**
   * @return The license from the file system, or null when there is no license file.
   */
  License load() throws LicenseException;

  void store(License license) throws LicenseException;
}
