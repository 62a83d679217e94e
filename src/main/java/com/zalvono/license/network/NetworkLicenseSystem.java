package com.zalvono.license.network;

import com.zalvono.license.LicenseException;
import com.zalvono.license.domain.License;

/**
 * Downloads the license from the license server.
 *
 */
public interface NetworkLicenseSystem {
  License download() throws LicenseException;
}
