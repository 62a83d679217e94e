package com.zalvono.license.domain;

import java.time.LocalDate;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.UUID;

/**
 * A license: who holds it, the schemes that limit it, the features it grants and the signature over all of these.
 *
 */
public class License {
  public final UUID id;
  public final Long timestamp;
  public final String signature;
  public final String companyName;
  public final SortedMap<LicenseSchemeType, LicenseScheme> schemes;
  public final SortedSet<String> features;
  private final boolean disabled;

  public License(UUID id, Long timestamp, String signature, String companyName,
                 SortedMap<LicenseSchemeType, LicenseScheme> schemes, SortedSet<String> features) {
    this(id, timestamp, signature, companyName, schemes, features, false);
  }

  private License(UUID id, Long timestamp, String signature, String companyName,
                  SortedMap<LicenseSchemeType, LicenseScheme> schemes, SortedSet<String> features, boolean disabled) {
    this.id = id;
    this.timestamp = timestamp;
    this.signature = signature;
    this.companyName = companyName;
    this.schemes = schemes;
    this.features = features;
    this.disabled = disabled;
  }

  /**
   * @return A copy of this license that fails every scheme type.
   */
  public License disable() {
    return new License(id, timestamp, signature, companyName, schemes, features, true);
  }

  /**
   * Checks the license's schemes.
   *
   * @param values The amounts to check against the schemes, such as the current count for {@link LicenseSchemeType#Count}.
   * @return The scheme types that this license fails.
   */
  public Set<LicenseSchemeType> invalidTypes(Map<LicenseSchemeType, Long> values) {
    if (disabled) {
      return EnumSet.allOf(LicenseSchemeType.class);
    }

    Set<LicenseSchemeType> invalid = EnumSet.noneOf(LicenseSchemeType.class);
    ExpirationLicenseScheme expirationScheme = (ExpirationLicenseScheme) schemes.get(LicenseSchemeType.Expiration);
    if (expirationScheme != null && LocalDate.now().isAfter(expirationScheme.expiration)) {
      invalid.add(LicenseSchemeType.Expiration);
    }

    CountLicenseScheme countScheme = (CountLicenseScheme) schemes.get(LicenseSchemeType.Count);
    Long count = values.get(LicenseSchemeType.Count);
    if (countScheme != null && count != null && count > countScheme.count) {
      invalid.add(LicenseSchemeType.Count);
    }

    return invalid;
  }
}
