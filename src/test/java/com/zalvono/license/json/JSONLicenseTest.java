/*
 * Tests the JSON generator and parser, and provides fixtures used by the module tests: a fixed id,
 * a signature that verifies against no license, a license builder and a message assertion.
 * Generation is checked against a fixed key order, with a null timestamp and signature left out.
 * Parsing is checked to fail at each stage.
 */
package com.zalvono.license.json;

import com.zalvono.license.LicenseException;
import com.zalvono.license.domain.CountLicenseScheme;
import com.zalvono.license.domain.ExpirationLicenseScheme;
import com.zalvono.license.domain.License;
import com.zalvono.license.domain.LicenseScheme;
import com.zalvono.license.domain.LicenseSchemeType;

import java.time.LocalDate;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

public class JSONLicenseTest {
  public static final UUID ID = UUID.fromString("6f1c2a34-0b5d-4e8f-9a7b-3c2d1e0f4a5b");

  /**
   * A well-formed DSA signature (r = 1, s = 1) that matches no license.
   */
  public static final String SIGNATURE = "MAYCAQECAQE=";

  public static License license(Long timestamp, String signature) {
    SortedMap<LicenseSchemeType, LicenseScheme> schemes = new TreeMap<>();
    schemes.put(LicenseSchemeType.Expiration, new ExpirationLicenseScheme(LocalDate.of(2030, 1, 2)));
    schemes.put(LicenseSchemeType.Count, new CountLicenseScheme(10));
    // The TreeSet sorts the features, so they are generated as export and then reports.
    return new License(ID, timestamp, signature, "Acme", schemes, new TreeSet<>(List.of("reports", "export")));
  }

  @Test
  public void generate() {
    // Schemes follow enum order, Count before Expiration, because TreeMap sorts enum keys by their
    // ordinal.
    String body = "\"features\":[\"export\",\"reports\"],"
        + "\"schemes\":{\"Count\":{\"count\":10},\"Expiration\":{\"expiration\":\"2030-01-02\"}}";
    assertEquals("{\"id\":\"" + ID + "\",\"companyName\":\"Acme\",\"timestamp\":5," + body + ",\"signature\":\"" + SIGNATURE + "\"}",
        JSONLicenseGenerator.generate(license(5L, SIGNATURE)));
    assertEquals("{\"id\":\"" + ID + "\",\"companyName\":\"Acme\"," + body + "}", JSONLicenseGenerator.generate(license(null, null)));
  }

  @Test
  public void parseEndsAtSignatureCheck() {
    // Well-formed JSON gets through parsing and fails only at the signature check, which is
    // reported as corruption.
    assertParseFails("Your license file appears to be corrupt", JSONLicenseGenerator.generate(license(5L, SIGNATURE)));
  }

  @Test
  public void parseRejectsBadIdAndSignature() {
    String json = JSONLicenseGenerator.generate(license(5L, SIGNATURE));
    // A missing id key or a bad UUID gives "Invalid license", while bad Base64 in the signature
    // gives the read error.
    assertParseFails("Invalid license", json.replace("\"id\"", "\"other\""));
    assertParseFails("Invalid license", json.replace(ID.toString(), "not-a-uuid"));
    assertParseFails("Unable to read your license file", json.replace(SIGNATURE, "not base64!"));
  }

  public static void assertFails(String message, Executable executable) {
    assertEquals(message, assertThrows(LicenseException.class, executable).getMessage());
  }

  private static void assertParseFails(String message, String json) {
    assertFails(message, () -> JSONLicenseParser.parse(json));
  }
}
