/*
 * Serializes a License to a JSON string with a fixed key order: id, companyName, timestamp when
 * present, features, schemes, then signature when present. The order matters because
 * JSONLicenseParser regenerates this string, without the signature, to verify the signature.
 * Identical license data must therefore always produce identical bytes.
 */
package com.zalvono.license.json;

import com.zalvono.license.domain.CountLicenseScheme;
import com.zalvono.license.domain.ExpirationLicenseScheme;
import com.zalvono.license.domain.License;
import com.zalvono.license.domain.LicenseSchemeType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.simple.JSONObject;

/**
 * Generates a JSON license file from the {@link License} object.
 *
 */
public class JSONLicenseGenerator {
  public static String generate(License license) {
    // LinkedHashMap keeps keys in insertion order, which makes the output deterministic.
    Map<String, Object> licenseObject = new LinkedHashMap<>();
    licenseObject.put("id", license.id.toString());
    licenseObject.put("companyName", license.companyName);
    if (license.timestamp != null) {
      licenseObject.put("timestamp", license.timestamp);
    }

    List<String> features = new ArrayList<>();
    // Features keep the iteration order of license.features. The parser supplies a TreeSet, so
    // they come out sorted.
    features.addAll(license.features);
    licenseObject.put("features", features);

    // The TreeMap orders schemes by each type's string, so the output does not depend on the
    // source map's order.
    SortedMap<String, Map<String, Object>> schemes = new TreeMap<>();
    licenseObject.put("schemes", schemes);

    for (LicenseSchemeType type : license.schemes.keySet()) {
      Map<String, Object> schemeData = new LinkedHashMap<>();

      // Any scheme type other than Expiration or Count is written as an empty object.
      if (type == LicenseSchemeType.Expiration) {
        ExpirationLicenseScheme expirationScheme = (ExpirationLicenseScheme) license.schemes.get(type);
        schemeData.put("expiration", expirationScheme.expiration.toString());
      } else if (type == LicenseSchemeType.Count) {
        CountLicenseScheme countScheme = (CountLicenseScheme) license.schemes.get(type);
        schemeData.put("count", countScheme.count);
      }

      schemes.put(type.toString(), schemeData);
    }

    // Leaving out a null signature is what lets the parser rebuild the unsigned form of the
    // document.
    if (license.signature != null) {
      licenseObject.put("signature", license.signature);
    }

    return JSONObject.toJSONString(licenseObject);
  }
}
