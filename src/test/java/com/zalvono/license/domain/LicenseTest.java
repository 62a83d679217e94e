/*
 * Unit tests of License.invalidTypes, using a license with both schemes, so the result depends
 * only on today's date and the count passed in.
 */
package com.zalvono.license.domain;

import java.time.LocalDate;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

public class LicenseTest {
  private static License license(LocalDate expiration, long count) {
    TreeMap<LicenseSchemeType, LicenseScheme> schemes = new TreeMap<>();
    schemes.put(LicenseSchemeType.Expiration, new ExpirationLicenseScheme(expiration));
    schemes.put(LicenseSchemeType.Count, new CountLicenseScheme(count));
    return new License(null, null, null, "Acme", schemes, new TreeSet<>());
  }

  @Test
  public void invalidTypes() {
    LocalDate today = LocalDate.now();
    // A license that expires today and a count equal to the limit both pass, because expiration
    // fails only after its date and count fails only when greater.
    assertEquals(Set.of(), license(today, 3).invalidTypes(Map.of(LicenseSchemeType.Count, 3L)));
    // An empty values map skips the count check, so only the past date fails.
    assertEquals(Set.of(LicenseSchemeType.Expiration), license(today.minusDays(1), 3).invalidTypes(Map.of()));
    assertEquals(Set.of(LicenseSchemeType.Count), license(today, 3).invalidTypes(Map.of(LicenseSchemeType.Count, 4L)));
  }

  @Test
  public void disabledLicenseFailsEveryType() {
    assertEquals(Set.of(LicenseSchemeType.values()), license(LocalDate.now(), 3).disable().invalidTypes(Map.of()));
  }
}
