package com.zalvono.license;

import com.zalvono.license.domain.License;

/**
 * Provides the current license.
 *
 */
public interface LicenseProvider {
  License getLicense();
}
