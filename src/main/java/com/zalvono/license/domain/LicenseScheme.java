package com.zalvono.license.domain;

/**
 * A scheme that limits a license, one for each {@link LicenseSchemeType}.
 *
 */
public interface LicenseScheme {
}
